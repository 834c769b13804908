package com.ai.aif.csf.zookeeper.client.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.curator.framework.CuratorFramework;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;

/**
 * 替身（stand-in）：zookeeper客户端模块的客户端，只有路由用到的操作，全部交给 Curator 去做。<br>
 */
public class ZkClient {

    private final CuratorFramework curator;

    public ZkClient(CuratorFramework curator) {
        this.curator = curator;
    }

    public CuratorFramework getCurator() {
        return curator;
    }

    /**
     * 创建持久节点，缺少的父节点一并创建
     */
    public void createPersistent(String path, byte[] data) throws Exception {
        curator.create().creatingParentsIfNeeded().withMode(CreateMode.PERSISTENT).forPath(path, data);
    }

    /**
     * 创建临时节点，会话结束后自动消失；缺少的父节点以持久节点创建
     */
    public void createEphemeral(String path) throws Exception {
        curator.create().creatingParentsIfNeeded().withMode(CreateMode.EPHEMERAL).forPath(path);
    }

    public boolean exists(String path) throws Exception {
        return curator.checkExists().forPath(path) != null;
    }

    public void delete(String path) throws Exception {
        curator.delete().forPath(path);
    }

    /**
     * 获取子节点，节点不存在时返回空列表
     */
    public List<String> getChildren(String path) throws Exception {
        try {
            return curator.getChildren().forPath(path);
        } catch (KeeperException.NoNodeException e) {
            return new ArrayList<String>();
        }
    }
}
