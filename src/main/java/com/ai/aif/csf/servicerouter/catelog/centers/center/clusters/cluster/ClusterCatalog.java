/*
 * Tracks one cluster node, whose data holds a cross-center flag and whose children are group
 * nodes, each cached as a GroupCatalog. Two engines watch the same path: one turns the node's
 * bytes into a string for refreshClusterFlag, the other passes the child list to refreshChildren,
 * which diffs it and opens or closes group catalogs. choseGroup reads this shared state. It
 * returns the group named "cross" when the caller asks for cross-center and the flag equals
 * "cross", and otherwise the single group not named "cross". initOnce starts both watches;
 * closeOnce closes them and then the cached groups.
 */
package com.ai.aif.csf.servicerouter.catelog.centers.center.clusters.cluster;

import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.servicerouter.ServiceRouter;
import com.ai.aif.csf.servicerouter.catelog.AbsCatalog;
import com.ai.aif.csf.servicerouter.catelog.centers.center.clusters.cluster.group.GroupCatalog;
import com.ai.aif.csf.servicerouter.utils.RouterUtils;
import com.ai.aif.csf.zookeeper.client.changer.engine.ChildrenChangedEngine;
import com.ai.aif.csf.zookeeper.client.changer.engine.DataChangedEngine;
import com.ai.aif.csf.zookeeper.client.utils.CommonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClusterCatalog extends AbsCatalog {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClusterCatalog.class);

    private final String clusterName;

    private final DataChangedEngine dataChangedEngine;
    private final ChildrenChangedEngine childrenChangedEngine;

    /**
     * Keyed by group node name, with "cross" used as the cross-center group; written by the child
     * watch, read by choseGroup.
     */
    private final ConcurrentHashMap<String, GroupCatalog> groupCaches = new ConcurrentHashMap<String, GroupCatalog>();

    /**
     * Starts empty, so until the node data arrives every cross-center request falls back to the
     * non-cross group.
     */
    private final AtomicReference<String> clusterFlag = new AtomicReference<String>("");

    public ClusterCatalog(final String centerCode, String parentPath, String clusterName) {
        // The node path is the parent path plus "/" plus the cluster name.
        super(centerCode, parentPath + "/" + clusterName);
        this.clusterName = clusterName;

        this.dataChangedEngine = new DataChangedEngine(path, ServiceRouter.getClient(),
                new DataChangedEngine.IDataRefresher() {
                    @Override
                    public void refresh(String path, byte[] data, boolean isInit) {
                        refreshClusterFlag(CommonUtils.constructStrFromByte(data));
                    }
                }
        );

        this.childrenChangedEngine = new ChildrenChangedEngine(path, ServiceRouter.getClient(),
                new ChildrenChangedEngine.IChildrenRefresher() {
                    @Override
                    public void refresh(String path, List<String> newChildrenList, boolean isInit) {
                        refreshChildren(newChildrenList);
                    }
                }
        );
    }

    private void refreshChildren(List<String> newList) {
        // 只有状态不是关闭，才刷新。即初始化和开启时才刷新
        if (state.get() == State.CLOSED) {
            return;
        }
        // keySet is a live view, so the diff runs against the groups cached right now.
        Set<String> oldGroups = groupCaches.keySet();
        RouterUtils.Diffs diff = RouterUtils.diff(oldGroups, newList);
        if (diff.shouldLog()) {
            LOGGER.info(logPrefix + "本次刷新新增集群组:" + diff.toAdd + ",删除集群组:" + diff.toRemove);
        }
        // 新增组一级目录
        for (String newGroup : diff.toAdd) {
            // putIfAbsent keeps an entry already present rather than replacing it, and the clash
            // is only logged.
            GroupCatalog rtn = groupCaches.putIfAbsent(newGroup,
                    new GroupCatalog(centerCode, path, newGroup));
            if (rtn != null) {
                LOGGER.info(logPrefix + "增加集群组" + newGroup + "的缓存的时候，发现已经存在该缓存");
            }
        }

        // 移除集群组一级目录
        for (String oldGroup : diff.toRemove) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info(logPrefix + "移除集群组目录:" + oldGroup);
            }
            // Closing the removed group stops its watch; a failure is logged and the remaining
            // names are still processed.
            GroupCatalog removed = groupCaches.remove(oldGroup);
            try {
                removed.close();
            } catch (IOException e) {
                LOGGER.error(logPrefix + "关闭集群组:" + oldGroup + "目录失败", e);
            }
        }
    }

    private void refreshClusterFlag(String newFlag) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(logPrefix + "集群" + clusterName + "的跨中心标识从:" + clusterFlag.get() + "修改为新值:" + newFlag);
        }
        // The flag is replaced whole with no check of its value; any string other than "cross"
        // turns cross-center routing off for this cluster.
        clusterFlag.set(newFlag);
    }

    @Override
    protected void initOnce() {
        this.dataChangedEngine.start();
        this.childrenChangedEngine.start();
    }

    @Override
    protected void closeOnce() throws IOException {
        this.dataChangedEngine.close();
        this.childrenChangedEngine.close();
        RouterUtils.clearCloseableMap(groupCaches);
    }


    public GroupCatalog choseGroup(boolean isCrossCenter) throws CsfException {
        this.start();
        // Both conditions are needed: for example, a cross-center call against a cluster whose
        // flag is "" goes to the else branch, logs the fallback and gets the ordinary group.
        if (isCrossCenter && "cross".equals(clusterFlag.get())) {
            return getCrossCenterGroup();
        } else {
            if (LOGGER.isInfoEnabled() && isCrossCenter && !"cross".equals(clusterFlag.get())) {
                LOGGER.info(logPrefix + "客户端以跨中心方式调用服务，但集群" + clusterName + "并不提供跨中心服务，系统自动走不跨中心方式调用服务！");
            }
            return getNotCrossCenterGroup();
        }

    }

    private GroupCatalog getGroup(String group) throws CsfException {
        GroupCatalog rtn = groupCaches.get(group);
        // A missing name raises GROUP_NOT_EXIST, for example a cross-center call when the flag is
        // "cross" but no "cross" child has been seen yet.
        if (rtn == null) {
            throw new CsfException(CsfError.GROUP_NOT_EXIST, group);
        }
        return rtn;
    }

    private GroupCatalog getCrossCenterGroup() throws CsfException {
        return getGroup("cross");
    }

    private GroupCatalog getNotCrossCenterGroup() throws CsfException {
        // Works on a copy of the keys so that removing "cross" does not touch the cache.
        List<String> groupList = new ArrayList<String>(groupCaches.keySet());
        groupList.remove("cross");
        // Exactly one non-cross group must exist: with groups cross and g1 this returns g1, with
        // g1 and g2 it throws INVALID_GROUP_NUM carrying 2, and with only cross it throws carrying
        // 0.
        if (groupList.size() != 1) {
            throw new CsfException(CsfError.INVALID_GROUP_NUM, groupList.size());
        }
        return getGroup(groupList.get(0));
    }
}
