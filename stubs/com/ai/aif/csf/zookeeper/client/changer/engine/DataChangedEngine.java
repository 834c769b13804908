package com.ai.aif.csf.zookeeper.client.changer.engine;

import com.ai.aif.csf.zookeeper.client.api.ZkClient;

/**
 * 替身（stand-in）：监听一个节点的数据，节点不存在时交出null。<br>
 */
public class DataChangedEngine extends AbsChangedEngine<byte[]> {

    public interface IDataRefresher {
        void refresh(String path, byte[] data, boolean isInit);
    }

    private final IDataRefresher refresher;

    public DataChangedEngine(String path, ZkClient client, IDataRefresher refresher) {
        super(path, client);
        this.refresher = refresher;
    }

    @Override
    protected byte[] read() throws Exception {
        return client.getCurator().getData().usingWatcher(watcher).forPath(path);
    }

    @Override
    protected void deliver(byte[] value, boolean isInit) {
        refresher.refresh(path, value, isInit);
    }
}
