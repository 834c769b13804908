/*
 * A center's policies node, at the root path plus the center code plus /policies. Both lifecycle
 * hooks are empty, so starting or closing this catalog neither reads nor watches anything.
 */
package com.ai.aif.csf.servicerouter.catelog.centers.center.policies;

import com.ai.aif.csf.servicerouter.catelog.AbsCatalog;
import com.ai.aif.csf.servicerouter.config.RouterEnvConfig;

/**
 * 中心下的策略目录，对应节点&lt;根路径&gt;&lt;中心&gt;/policies，目前路由不读取它<br>
 */
public class PoliciesCatalog extends AbsCatalog {

    public PoliciesCatalog(String centerCode) {
        super(centerCode, RouterEnvConfig.getZkRootPath() + centerCode + "/policies");
    }

    @Override
    protected void initOnce() {

    }

    @Override
    protected void closeOnce() {

    }
}
