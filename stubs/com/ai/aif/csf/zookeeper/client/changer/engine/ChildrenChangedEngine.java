package com.ai.aif.csf.zookeeper.client.changer.engine;

import com.ai.aif.csf.zookeeper.client.api.ZkClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 替身（stand-in）：监听一个节点的子节点列表，节点不存在时交出空列表。<br>
 */
public class ChildrenChangedEngine extends AbsChangedEngine<List<String>> {

    public interface IChildrenRefresher {
        void refresh(String path, List<String> newChildrenList, boolean isInit);
    }

    private final IChildrenRefresher refresher;

    public ChildrenChangedEngine(String path, ZkClient client, IChildrenRefresher refresher) {
        super(path, client);
        this.refresher = refresher;
    }

    @Override
    protected List<String> read() throws Exception {
        return client.getCurator().getChildren().usingWatcher(watcher).forPath(path);
    }

    @Override
    protected void deliver(List<String> value, boolean isInit) {
        refresher.refresh(path, value != null ? value : new ArrayList<String>(), isInit);
    }
}
