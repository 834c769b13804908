/*
 * Static entry point that maps a service code to its service details and a center code to its
 * cluster, using catalogs mirrored from ZooKeeper. getServiceInfo derives a center code from the
 * service code and asks that center's services catalog. Only if that finds nothing does it scan
 * every cached center. All catalogs share one ZooKeeper client, which a private holder builds from
 * router environment properties on first use. register and unRegister only start and stop the
 * register manager.
 */
package com.ai.aif.csf.servicerouter;

import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.servicerouter.catelog.centers.CentersCatalog;
import com.ai.aif.csf.servicerouter.catelog.centers.center.CenterCatalog;
import com.ai.aif.csf.servicerouter.catelog.centers.center.clusters.cluster.ClusterCatalog;
import com.ai.aif.csf.servicerouter.client.fetch.NameFetcher;
import com.ai.aif.csf.servicerouter.client.register.ClientRegister;
import com.ai.aif.csf.servicerouter.config.RouterEnvConfig;
import com.ai.aif.csf.servicerouter.monitor.fetcher.ServerNodeInfoFetcher;
import com.ai.aif.csf.servicerouter.naming.rule.ServiceCodeRule;
import com.ai.aif.csf.servicerouter.register.RegisterManager;
import com.ai.aif.csf.servicerouter.utils.ServiceInfo;
import com.ai.aif.csf.zookeeper.client.URL;
import com.ai.aif.csf.zookeeper.client.api.ZkClient;
import com.ai.aif.csf.zookeeper.client.instance.ZkClientHolder;

import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 进行服务路由的类<br>
 *
 */
public class ServiceRouter {
    private static transient Log LOGGER = LogFactory.getLog(ServiceRouter.class);

    /**
     * 获取路由所使用的zookeeper客户端，<br>
     * 注意，这个客户端虽然可以和zookeeper进行正常的操作，<br>
     * 但是不能执行关闭操作！<br>
     *
     * @return 做router所使用的zookeeper客户端
     */

    public static ZkClient getClient() {
        // The holder and its client are built on the first call only; later calls return the same
        // client.
        return ClientResourceHolder.getInstance().getClient();
    }

    public static void register() throws Exception {
        RegisterManager.getInstance().start();
    }

    public static void unRegister() throws Exception {
        RegisterManager.getInstance().stop();
    }

    /**
     * 根据契约编码去获取它对应的服务详细信息
     *
     * @param serviceCode 契约编码
     * @return 它对应的服务详细信息
     */
    public static ServiceInfo getServiceInfo(String serviceCode) {
        // Called before every lookup; ClientRegister registers only on the first call.
        ClientRegister.clientRegister();
        String centerCode = ServiceCodeRule.getCenterByServiceCode(serviceCode);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("根据服务编码:" + serviceCode + "获取到的中心编码为:" + centerCode);
        }

        // Stays null when the center code has no cached center, which sends the lookup to the full
        // scan below.
        ServiceInfo rtn = null;
        CenterCatalog center = getCenter(centerCode);
        if (center != null) {
            rtn = center.getServicesCatalog().getServiceInfo(serviceCode);
        }

        //如果从默认的中心获取不到对应的服务，才会触发遍历所有的中心
        return rtn != null ? rtn : iterateAllCenters(serviceCode);
    }

    /**
     * Returns the first match in the order the centers collection yields, or null when no center
     * knows the code or no center is cached yet.
     */
    private static ServiceInfo iterateAllCenters(String serviceCode) {
        ServiceInfo rtn = null;
        Collection<CenterCatalog> centers = CentersCatalog.getInstance().centers();
        for (CenterCatalog center : centers) {
            rtn = center.getServicesCatalog().getServiceInfo(serviceCode);
            if (rtn != null) {
                break;
            }
        }
        return rtn;
    }

    public static CenterCatalog getCenter(String centerCode) {
        return CentersCatalog.getInstance().getCenter(centerCode);
    }

    /**
     * Returns null when the center is not cached; the cluster name comes from NameFetcher and is
     * not checked here.
     */
    public static ClusterCatalog getCluster(String centerCode) throws CsfException {
        String clusterName = NameFetcher.fetchClusterName(centerCode);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("根据中心编码:" + centerCode + "获取到的可访问集群名称为:" + clusterName);
        }
        CenterCatalog center = getCenter(centerCode);

        return center != null ? center.getClustersCatalog().getCluster(clusterName) : null;
    }

    /**
     * Unlike the other members this is an instance method, so callers need a ServiceRouter object.
     */
    public List<URL> fetchAllCenterHosts() {
        return ServerNodeInfoFetcher.fetchAllCenterHosts();
    }

    private static class ClientResourceHolder {
        /**
         * Volatile, so a thread that reads a non-null INSTANCE also sees the client that init
         * assigned.
         */
        private static volatile ClientResourceHolder INSTANCE = null;
        private static Object INSTANCE_LOCKER = new Object();

        public static ClientResourceHolder getInstance() {
            if (INSTANCE == null) {
                synchronized (INSTANCE_LOCKER) {
                    if (INSTANCE == null) {
                        // init runs before INSTANCE is published. If it throws, for example
                        // NumberFormatException from a bad property, INSTANCE stays null and the
                        // next call tries again.
                        ClientResourceHolder t = new ClientResourceHolder();
                        t.init();
                        INSTANCE = t;
                    }
                }
            }
            return INSTANCE;
        }

        private ZkClient client;

        private void init() {
            // zk.server.list has no default. The others fall back to 4000, 40000, 5 retries and
            // 1000 ms between retries, and each must parse as an int.
            String connectStr = RouterEnvConfig.getProperty("zk.server.list");
            String connTimeoutStr = RouterEnvConfig.getProperty("zk.timeout", "4000");
            String sessionTimeoutStr = RouterEnvConfig.getProperty("zk.session.timeout", "40000");
            String retryTimesStr = RouterEnvConfig.getProperty("zk.retry.times", "5");
            String retrySleepStr = RouterEnvConfig.getProperty("zk.retry.sleep.ms", "1000");
            client = ZkClientHolder.getInstance(connectStr, Integer.parseInt(connTimeoutStr),
                    Integer.parseInt(sessionTimeoutStr), Integer.parseInt(retryTimesStr),
                    Integer.parseInt(retrySleepStr));
        }

        public ZkClient getClient() {
            return client;
        }
    }
}
