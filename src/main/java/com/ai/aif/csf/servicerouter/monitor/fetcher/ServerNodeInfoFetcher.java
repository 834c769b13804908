/*
 * Lists every provider address by walking four levels of children: center, cluster, group and
 * host. The walk starts at the root path and enters each center's cluster node path. Each host
 * node name is parsed with URL.valueOf.
 */
package com.ai.aif.csf.servicerouter.monitor.fetcher;

import com.ai.aif.csf.servicerouter.ServiceRouter;
import com.ai.aif.csf.servicerouter.config.RouterEnvConfig;
import com.ai.aif.csf.zookeeper.client.URL;
import com.ai.aif.csf.zookeeper.client.api.ZkClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 监控用：直接从zookeeper读取所有中心的服务提供者<br>
 */
public class ServerNodeInfoFetcher {

    /**
     * @return 所有中心、所有集群、所有组下的提供者地址
     */
    public static List<URL> fetchAllCenterHosts() {
        List<URL> hosts = new ArrayList<URL>();
        ZkClient client = ServiceRouter.getClient();
        String root = RouterEnvConfig.getZkRootPath();
        try {
            // ZooKeeper paths may not end in '/', so the trailing slash is removed before listing
            // the centers; for example, "/csf/" becomes "/csf".
            for (String center : client.getChildren(StringUtils.removeEnd(root, "/"))) {
                // The root path ends in '/' and the cluster node path starts with '/', giving for
                // example "/csf/" + "crm" + "/clusters".
                String clustersPath = root + center + RouterEnvConfig.getZkClusterNodePath();
                for (String cluster : client.getChildren(clustersPath)) {
                    String clusterPath = clustersPath + "/" + cluster;
                    for (String group : client.getChildren(clusterPath)) {
                        for (String host : client.getChildren(clusterPath + "/" + group)) {
                            hosts.add(URL.valueOf(host));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure at any level discards the hosts collected so far and surfaces as an
            // unchecked exception.
            throw new IllegalStateException("读取所有中心的服务提供者失败", e);
        }
        return hosts;
    }
}
