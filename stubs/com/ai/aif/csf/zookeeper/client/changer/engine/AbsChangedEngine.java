package com.ai.aif.csf.zookeeper.client.changer.engine;

import com.ai.aif.csf.zookeeper.client.api.ZkClient;

import org.apache.curator.framework.api.CuratorWatcher;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 替身（stand-in）：监听一个节点的引擎的公共部分。<br>
 * start时同步读取一次并交给刷新器(isInit=true)，之后节点每次变化都重新读取、重新监听并交给刷新器(isInit=false)。<br>
 * 节点不存在时交出null，并监听它的创建；引擎不创建任何节点。<br>
 *
 * @param <T> 读到的内容
 */
public abstract class AbsChangedEngine<T> {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbsChangedEngine.class);

    protected final String path;

    protected final ZkClient client;

    private volatile boolean closed = false;

    protected final CuratorWatcher watcher = new CuratorWatcher() {
        @Override
        public void process(WatchedEvent event) {
            // 连接状态的事件不代表节点变化，watcher仍然有效
            if (event.getType() == Watcher.Event.EventType.None) {
                return;
            }
            try {
                refresh(false);
            } catch (RuntimeException e) {
                LOGGER.error("刷新节点" + path + "失败", e);
            }
        }
    };

    protected AbsChangedEngine(String path, ZkClient client) {
        this.path = path;
        this.client = client;
    }

    /**
     * 读取节点内容并留下监听
     */
    protected abstract T read() throws Exception;

    /**
     * 把内容交给刷新器，节点不存在时value为null
     */
    protected abstract void deliver(T value, boolean isInit);

    public void start() {
        refresh(true);
    }

    /**
     * 关闭后不再刷新，也不再留下监听
     */
    public void close() {
        closed = true;
    }

    private synchronized void refresh(boolean isInit) {
        if (closed) {
            return;
        }
        T value = null;
        try {
            while (true) {
                try {
                    value = read();
                    break;
                } catch (KeeperException.NoNodeException e) {
                    // 节点不存在就监听它的创建；监听前它又出现了，就重新读取
                    if (client.getCurator().checkExists().usingWatcher(watcher).forPath(path) == null) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("读取节点" + path + "失败", e);
        }
        deliver(value, isInit);
    }
}
