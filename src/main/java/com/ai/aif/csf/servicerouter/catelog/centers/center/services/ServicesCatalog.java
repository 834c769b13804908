/*
 * Keeps an in-memory set of the service codes listed as children of a center's services node. A
 * ChildrenChangedEngine calls back into refreshChildren on the first read and on each change, and
 * every callback swaps in a whole new set. getServiceInfo calls start() before each lookup, and
 * initOnce starts the engine. closeOnce stops the engine and empties the set, and a callback that
 * arrives after the state is CLOSED is dropped.
 */
package com.ai.aif.csf.servicerouter.catelog.centers.center.services;

import com.ai.aif.csf.servicerouter.ServiceRouter;
import com.ai.aif.csf.servicerouter.catelog.AbsCatalog;
import com.ai.aif.csf.servicerouter.config.RouterEnvConfig;
import com.ai.aif.csf.servicerouter.utils.ServiceInfo;
import com.ai.aif.csf.zookeeper.client.changer.engine.ChildrenChangedEngine;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 中心下的服务目录，每个子节点是该中心提供的一个服务编码<br>
 */
public class ServicesCatalog extends AbsCatalog {

    private static final Logger LOGGER = LoggerFactory.getLogger(ServicesCatalog.class);

    private final ChildrenChangedEngine childrenChangedEngine;

    /**
     * The set is replaced, never changed in place, so getServiceInfo reads a complete snapshot
     * without locking. It starts empty, so a lookup before the first refresh returns null.
     */
    private final AtomicReference<Set<String>> serviceCodes = new AtomicReference<Set<String>>(new HashSet<String>());

    public ServicesCatalog(String centerCode) {
        super(centerCode, RouterEnvConfig.getZkRootPath() + centerCode + "/services");
        // path is the inherited field that super set to the root path plus the center code plus
        // /services; the anonymous refresher only forwards the new child list.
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
        // 只有状态不是关闭，才刷新
        if (state.get() == State.CLOSED) {
            return;
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(logPrefix + "本次刷新的服务:" + newList);
        }
        // Copying into a HashSet detaches the set from the caller's list, collapses duplicate
        // names and makes contains a hash lookup.
        serviceCodes.set(new HashSet<String>(newList));
    }

    @Override
    protected void initOnce() {
        childrenChangedEngine.start();
    }

    @Override
    protected void closeOnce() {
        childrenChangedEngine.close();
        // Emptied after the engine is closed, so lookups after close report that this center does
        // not provide the service.
        serviceCodes.set(new HashSet<String>());
    }

    /**
     * 第一次调用时开始监听服务节点
     *
     * @param serviceCode 服务编码
     * @return 本中心提供该服务时返回服务信息，否则返回null
     */
    public ServiceInfo getServiceInfo(String serviceCode) {
        this.start();
        // Membership is an exact string match against the latest snapshot, and each hit builds a
        // new ServiceInfo.
        return serviceCodes.get().contains(serviceCode) ? new ServiceInfo(serviceCode, centerCode) : null;
    }
}
