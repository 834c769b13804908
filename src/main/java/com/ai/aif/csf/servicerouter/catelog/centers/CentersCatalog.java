/*
 * Singleton that mirrors the children of the ZooKeeper root path as CenterCatalog objects keyed by
 * center code. A ChildrenChangedEngine on the shared router client passes each new child list to
 * refreshChildren. refreshChildren diffs that list against the cache, then adds new centers and
 * closes vanished ones. getInstance starts the catalog, which starts the engine, before publishing
 * it. Lookups read the concurrent map directly.
 */
package com.ai.aif.csf.servicerouter.catelog.centers;

import com.ai.aif.csf.servicerouter.ServiceRouter;
import com.ai.aif.csf.servicerouter.catelog.AbsCatalog;
import com.ai.aif.csf.servicerouter.catelog.centers.center.CenterCatalog;
import com.ai.aif.csf.servicerouter.config.RouterEnvConfig;
import com.ai.aif.csf.servicerouter.utils.RouterUtils;
import com.ai.aif.csf.zookeeper.client.changer.engine.ChildrenChangedEngine;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 中心目录<br>
 * 聚合管理所有的中心目录，通过中心编码找到相应的中心目录<br>
 *
 */
public class CentersCatalog extends AbsCatalog {

    private static final Logger LOGGER = LoggerFactory.getLogger(CentersCatalog.class);

    private static volatile CentersCatalog INSTANCE = null;

    private static final Object INSTANCE_LOCKER = new Object();

    public static CentersCatalog getInstance() {
        if (INSTANCE == null) {
            synchronized (INSTANCE_LOCKER) {
                if (INSTANCE == null) {
                    CentersCatalog t = new CentersCatalog();
                    t.start();
                    INSTANCE = t;
                }
            }
        }
        return INSTANCE;
    }

    private final ChildrenChangedEngine childrenChangedEngine;

    private final ConcurrentHashMap<String, CenterCatalog> centerCaches = new ConcurrentHashMap<String, CenterCatalog>();

    private CentersCatalog() {
        // The trailing slash is stripped here, while CenterCatalog appends the code to the raw
        // root. With root "/csf/", this path is "/csf" and center "crm" lives at "/csf/crm".
        super("", StringUtils.removeEnd(RouterEnvConfig.getZkRootPath(), "/"));
        this.childrenChangedEngine = new ChildrenChangedEngine(this.path, ServiceRouter
                .getClient(), new ChildrenChangedEngine.IChildrenRefresher() {
            @Override
            public void refresh(String path, List<String> newChildrenList, boolean isInit) {
                CentersCatalog.this.refreshChildren(newChildrenList);
            }
        });
    }

    @Override
    protected void initOnce() {
        childrenChangedEngine.start();
    }

    private void refreshChildren(List<String> centerList) {
        // Drops change callbacks that arrive after the catalog has closed.
        if (this.state.get() == State.CLOSED) {
            return;
        }
        //原来已经存在的
        Set<String> oldCenters = centerCaches.keySet();
        RouterUtils.Diffs diff = RouterUtils.diff(oldCenters, centerList);

        if (diff.shouldLog()) {
            LOGGER.info(logPrefix + "本次刷新新增中心:" + diff.toAdd + ",删除中心:" + diff.toRemove);
        }

        for (String newCenter : diff.toAdd) {
            // putIfAbsent keeps an entry that already exists and only logs the duplicate.
            CenterCatalog rtn = centerCaches
                    .putIfAbsent(newCenter, new CenterCatalog(newCenter));
            if (rtn != null) {
                LOGGER.info(logPrefix + "增加中心" + newCenter + "的缓存的时候，发现已经存在该缓存");
            }
        }

        for (String oldCenter : diff.toRemove) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info(logPrefix + "移除中心目录:" + oldCenter);
            }
            CenterCatalog removed = centerCaches.remove(oldCenter);
            // A failed close is logged and does not stop the removal of the remaining centers.
            try {
                removed.close();
            } catch (IOException e) {
                LOGGER.error(logPrefix + "关闭中心:" + oldCenter + "目录失败", e);
            }
        }
    }

    @Override
    protected void closeOnce() {
        // refreshChildren checks only for CLOSED, which is set after closeOnce returns, so the
        // watcher is closed before the cache is emptied.
        childrenChangedEngine.close();
        RouterUtils.clearCloseableMap(centerCaches);
    }

    /**
     * Returns null for a code that is unknown or not yet loaded by the watcher.
     */
    public CenterCatalog getCenter(String centerCode) {
        return centerCaches.get(centerCode);
    }

    /**
     * A read-only view, so later refreshes show through while a caller iterates it.
     */
    public Collection<CenterCatalog> centers() {
        return Collections.unmodifiableCollection(centerCaches.values());
    }
}
