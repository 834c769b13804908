/*
 * Keeps one ClusterCatalog for each child node under a center's cluster path, in step with the
 * child list that ChildrenChangedEngine reports. The constructor wires the engine's callback to
 * refreshChildren, and initOnce starts the watch. Each callback diffs the reported names against
 * the cached keys, builds catalogs for new names and closes those whose names vanished. getCluster
 * is the lookup for callers, and closeOnce closes the watch and then every cached cluster.
 */
package com.ai.aif.csf.servicerouter.catelog.centers.center.clusters;

import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.servicerouter.ServiceRouter;
import com.ai.aif.csf.servicerouter.catelog.AbsCatalog;
import com.ai.aif.csf.servicerouter.catelog.centers.center.clusters.cluster.ClusterCatalog;
import com.ai.aif.csf.servicerouter.config.RouterEnvConfig;
import com.ai.aif.csf.servicerouter.utils.RouterUtils;
import com.ai.aif.csf.zookeeper.client.changer.engine.ChildrenChangedEngine;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClustersCatalog extends AbsCatalog {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClustersCatalog.class);

    private final ChildrenChangedEngine childrenChangedEngine;

    /**
     * Keyed by cluster node name; concurrent because the watch callback writes it while getCluster
     * reads it.
     */
    private final ConcurrentHashMap<String, ClusterCatalog> clusterCaches = new ConcurrentHashMap<String, ClusterCatalog>();

    public ClustersCatalog(final String centerCode) {
        // The watched path is the configured root, then the center code, then the configured
        // cluster node suffix, joined with no separator added here.
        super(centerCode, RouterEnvConfig.getZkRootPath() + centerCode + RouterEnvConfig.getZkClusterNodePath());
        this.childrenChangedEngine = new ChildrenChangedEngine(path, ServiceRouter.getClient(),
                new ChildrenChangedEngine.IChildrenRefresher() {
                    @Override
                    public void refresh(String path, List<String> newChildrenList, boolean isInit) {
                        refreshChildren(newChildrenList);
                    }
                }
        );
    }


    @Override
    protected void initOnce() {
        childrenChangedEngine.start();
    }

    private void refreshChildren(List<String> newList) {
        // 只有状态不是关闭，才刷新。即初始化和开启时才刷新
        if (state.get() == State.CLOSED) {
            return;
        }
        // keySet is a live view of the map, so the diff compares the new list against whatever is
        // cached at this moment.
        Set<String> oldClusters = clusterCaches.keySet();
        RouterUtils.Diffs diff = RouterUtils.diff(oldClusters, newList);
        if (diff.shouldLog()) {
            LOGGER.info(logPrefix + "本次刷新新增集群:" + diff.toAdd + ",删除集群:" + diff.toRemove);
        }
        // 新增集群一级目录
        for (String newCluster : diff.toAdd) {
            // putIfAbsent keeps an entry that is already present instead of overwriting it; the
            // clash is only logged.
            ClusterCatalog rtn = clusterCaches.putIfAbsent(newCluster, new ClusterCatalog(centerCode, path, newCluster));
            if (rtn != null) {
                LOGGER.info(logPrefix + "增加集群" + newCluster + "的缓存的时候，发现已经存在该缓存");
            }
        }

        // 移除集群一级目录
        for (String oldCluster : diff.toRemove) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info(logPrefix + "移除集群目录:" + oldCluster);
            }
            // Each removed catalog is closed so its own watches stop; a close failure is only
            // logged and the loop goes on with the next name.
            ClusterCatalog removed = clusterCaches.remove(oldCluster);
            try {
                removed.close();
            } catch (IOException e) {
                LOGGER.error(logPrefix + "关闭集群:" + oldCluster + "目录失败", e);
            }
        }
    }

    @Override
    protected void closeOnce() throws IOException {
        childrenChangedEngine.close();
        RouterUtils.clearCloseableMap(clusterCaches);
    }

    public ClusterCatalog getCluster(String clusterName) throws CsfException {
        // The lookup only sees names the child watch has already delivered; an unknown name raises
        // CLUSTER_NOT_EXIST rather than returning null.
        this.start();
        ClusterCatalog cluster = clusterCaches.get(clusterName);
        if (cluster == null) {
            throw new CsfException(CsfError.CLUSTER_NOT_EXIST, clusterName);
        }
        return cluster;
    }

}
