/*
 * Acts as a host application against the ZooKeeper configured in router.properties. It sets the
 * server and client properties, writes a small center layout if missing, registers, prints service
 * and group lookups, lists all providers and unregisters. Nodes are only created when absent, so
 * reruns against the same server do not fail.
 */
package com.ai.aif.csf.servicerouter.example;

import com.ai.aif.csf.servicerouter.ServiceRouter;
import com.ai.aif.csf.servicerouter.catelog.centers.center.clusters.cluster.ClusterCatalog;
import com.ai.aif.csf.servicerouter.common.RouterInfo;
import com.ai.aif.csf.servicerouter.config.RouterEnvConfig;
import com.ai.aif.csf.zookeeper.client.api.ZkClient;

/**
 * 示例：扮演宿主应用，对着router.properties配置的ZooKeeper走一遍路由的各项工作，打印的都是从ZooKeeper读到的<br>
 * 可以对同一个ZooKeeper反复运行<br>
 */
public class RouterExample {

    private static final String CENTER = "demo";

    public static void main(String[] args) throws Exception {
        // 应用设置的参数：本服务端的中心、集群、组、地址和大区，以及本客户端调用该中心的集群
        System.setProperty("server.center", CENTER);
        System.setProperty("server.cluster", "c1");
        System.setProperty("server.group", "g1");
        System.setProperty("server.address", "127.0.0.1:20880");
        System.setProperty("server.bigdistrict", "east");
        // The key suffix must equal the center code for getCluster(CENTER) to find its cluster.
        System.setProperty("client.cluster." + CENTER, "c1");

        // 缺少时写入一个小的布局：中心的两个服务，数据为cross的集群和它的cross组
        String centerPath = RouterEnvConfig.getZkRootPath() + CENTER;
        String clusterPath = centerPath + RouterEnvConfig.getZkClusterNodePath() + "/c1";
        // Existing nodes keep their current data, so a cluster node created earlier with other
        // data is not overwritten.
        createIfMissing(centerPath + "/services/demo_IUserSV_getUser", "");
        createIfMissing(centerPath + "/services/demo_IOrderSV_getOrder", "");
        createIfMissing(clusterPath, "cross");
        createIfMissing(clusterPath + "/cross/127.0.0.1:20890", "");

        ServiceRouter.register();
        System.out.println("register后组g1的提供者: " + ServiceRouter.getClient().getChildren(clusterPath + "/g1"));
        System.out.println("getServiceInfo(demo_IUserSV_getUser): " + ServiceRouter.getServiceInfo("demo_IUserSV_getUser"));
        // No center "none" is expected to exist, so this normally prints null.
        System.out.println("getServiceInfo(none_IUnknownSV_call): " + ServiceRouter.getServiceInfo("none_IUnknownSV_call"));

        ClusterCatalog cluster = ServiceRouter.getCluster(CENTER);
        RouterInfo region = new RouterInfo("571");
        System.out.println("choseGroup(false).list(null): " + cluster.choseGroup(false).list(null));
        System.out.println("choseGroup(false).list(" + region + "): " + cluster.choseGroup(false).list(region));
        System.out.println("choseGroup(true).list(null): " + cluster.choseGroup(true).list(null));
        System.out.println("choseGroup(true).list(" + region + "): " + cluster.choseGroup(true).list(region));
        // This covers every center on the server, not only demo.
        System.out.println("fetchAllCenterHosts: " + new ServiceRouter().fetchAllCenterHosts());

        // Deletes the ephemeral g1 node now; otherwise it would remain until the ZooKeeper session
        // ends.
        ServiceRouter.unRegister();
        System.out.println("unRegister后组g1的提供者: " + ServiceRouter.getClient().getChildren(clusterPath + "/g1"));
    }

    private static void createIfMissing(String path, String data) throws Exception {
        ZkClient client = ServiceRouter.getClient();
        if (!client.exists(path)) {
            client.createPersistent(path, data.getBytes("UTF-8"));
        }
    }
}
