/*
 * Represents one center node under the ZooKeeper root, owning its services, config, clusters and
 * policies sub-catalogs. It builds all four in the constructor and starts itself there. Its own
 * init does nothing, and close closes the four in turn.
 */
package com.ai.aif.csf.servicerouter.catelog.centers.center;

import com.ai.aif.csf.servicerouter.catelog.AbsCatalog;
import com.ai.aif.csf.servicerouter.catelog.centers.center.clusters.ClustersCatalog;
import com.ai.aif.csf.servicerouter.catelog.centers.center.config.ConfigCatalog;
import com.ai.aif.csf.servicerouter.catelog.centers.center.policies.PoliciesCatalog;
import com.ai.aif.csf.servicerouter.catelog.centers.center.services.ServicesCatalog;
import com.ai.aif.csf.servicerouter.config.RouterEnvConfig;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 中心下面的目录，每个目录代表zk上每个中心下的节点<br>
 *
 */
public class CenterCatalog extends AbsCatalog {

    private static final Logger LOGGER = LoggerFactory.getLogger(CenterCatalog.class);

    private final ServicesCatalog serviceCatalog;

    private final ConfigCatalog configCatalog;

    private final ClustersCatalog clustersCatalog;

    private final PoliciesCatalog policiesCatalog;

    public CenterCatalog(String centerCode) {
        // Root plus code, with no separator added.
        super(centerCode, RouterEnvConfig.getZkRootPath() + centerCode);
        this.serviceCatalog = new ServicesCatalog(centerCode);
        this.configCatalog = new ConfigCatalog(centerCode);
        this.clustersCatalog = new ClustersCatalog(centerCode);
        this.policiesCatalog = new PoliciesCatalog(centerCode);
        // Starting here puts every new instance in STARTED, which close needs before it will run
        // closeOnce.
        start();
    }

    @Override
    protected void initOnce() {

    }

    @Override
    protected void closeOnce() throws IOException {
        // Logged at error level on every close, including normal removal of a center.
        LOGGER.error("关闭中心:" + centerCode);
        // If one sub-catalog close throws, the later ones are not closed, and the state stays
        // STARTED so close can run again.
        this.serviceCatalog.close();
        this.configCatalog.close();
        this.clustersCatalog.close();
        this.policiesCatalog.close();
    }

    public ServicesCatalog getServicesCatalog() {
        return serviceCatalog;
    }

    public ConfigCatalog getConfigCatalog() {
        return configCatalog;
    }

    public ClustersCatalog getClustersCatalog() {
        return clustersCatalog;
    }

    public PoliciesCatalog getPoliciesCatalog() {
        return policiesCatalog;
    }
}
