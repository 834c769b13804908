/*
 * A center's config node, at the root path plus the center code plus /config. Both lifecycle hooks
 * are empty, so starting or closing this catalog neither reads nor watches anything.
 */
package com.ai.aif.csf.servicerouter.catelog.centers.center.config;

import com.ai.aif.csf.servicerouter.catelog.AbsCatalog;
import com.ai.aif.csf.servicerouter.config.RouterEnvConfig;

/**
 * 中心下的配置目录，对应节点&lt;根路径&gt;&lt;中心&gt;/config，目前路由不读取它<br>
 */
public class ConfigCatalog extends AbsCatalog {

    public ConfigCatalog(String centerCode) {
        super(centerCode, RouterEnvConfig.getZkRootPath() + centerCode + "/config");
    }

    @Override
    protected void initOnce() {

    }

    @Override
    protected void closeOnce() {

    }
}
