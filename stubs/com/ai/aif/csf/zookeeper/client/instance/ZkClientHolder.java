package com.ai.aif.csf.zookeeper.client.instance;

import com.ai.aif.csf.zookeeper.client.api.ZkClient;

import java.util.HashMap;
import java.util.Map;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryNTimes;

/**
 * 替身（stand-in）：按连接串缓存客户端，同一个连接串只建一个已启动的 Curator 客户端。<br>
 */
public class ZkClientHolder {

    private static final Map<String, ZkClient> CLIENTS = new HashMap<String, ZkClient>();

    public static synchronized ZkClient getInstance(String connectString, int connectTimeoutMs, int sessionTimeoutMs,
                                                    int retryTimes, int retrySleepMs) {
        ZkClient client = CLIENTS.get(connectString);
        if (client == null) {
            CuratorFramework curator = CuratorFrameworkFactory.newClient(connectString, sessionTimeoutMs,
                    connectTimeoutMs, new RetryNTimes(retryTimes, retrySleepMs));
            curator.start();
            client = new ZkClient(curator);
            CLIENTS.put(connectString, client);
        }
        return client;
    }
}
