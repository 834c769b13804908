/*
 * Runs the router against one in-process ZooKeeper TestingServer that is shared by every test in
 * the class. Each test writes its own nodes under a distinct center so the tests do not see each
 * other's layout. Center catalogs are filled by watchers, so tests poll with awaitCenter before
 * routing. The literal paths assume a root path of "/csf/" and a cluster node path of "/clusters".
 */
package com.ai.aif.csf.servicerouter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.servicerouter.catelog.centers.center.clusters.cluster.ClusterCatalog;
import com.ai.aif.csf.servicerouter.common.RouterInfo;
import com.ai.aif.csf.zookeeper.client.URL;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.curator.test.TestingServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 每个测试用自己的中心，在同一个进程内的zookeeper上通过ServiceRouter走一遍路由的各项工作
 */
class ServiceRouterTest {

    private static TestingServer server;

    @BeforeAll
    static void startZooKeeper() throws Exception {
        server = new TestingServer();
        // RouterEnvConfig prefers system properties, so this points zk.server.list at the test
        // server. It runs before any test touches ServiceRouter.
        System.setProperty("zk.server.list", server.getConnectString());
    }

    @AfterAll
    static void stopZooKeeper() throws Exception {
        server.close();
    }

    private static void create(String path, String data) throws Exception {
        // createPersistent also creates missing parents, so one call can lay down a whole center,
        // services and cluster chain.
        ServiceRouter.getClient().createPersistent(path, data.getBytes("UTF-8"));
    }

    /** 中心目录由watcher异步刷新，有限时间内轮询 */
    private static void awaitCenter(String center, boolean present) throws InterruptedException {
        // Polls every 20 ms for up to 10 s; once the deadline passes, assertTrue fails the test
        // with the center named.
        long deadline = System.currentTimeMillis() + 10000;
        while ((ServiceRouter.getCenter(center) != null) != present) {
            assertTrue(System.currentTimeMillis() < deadline, "等待中心" + center + "超时");
            Thread.sleep(20);
        }
    }

    private static Set<String> hosts(List<URL> urls) {
        Set<String> rtn = new HashSet<String>();
        for (URL url : urls) {
            // Comparing toString values as sets makes the checks independent of the order that
            // getChildren returns.
            rtn.add(url.toString());
        }
        return rtn;
    }

    private static Set<String> set(String... values) {
        return new HashSet<String>(Arrays.asList(values));
    }

    @Test
    void registerAddsAndRemovesProviderNode() throws Exception {
        // These system properties stay set for the rest of the JVM run, including later tests.
        System.setProperty("server.center", "reg");
        System.setProperty("server.cluster", "c1");
        System.setProperty("server.group", "g1");
        System.setProperty("server.address", "127.0.0.1:20880");
        System.setProperty("server.bigdistrict", "east");
        // The expected node is the root path, server.center, the cluster node path, the cluster,
        // the group, the address and the district query.
        String node = "/csf/reg/clusters/c1/g1/127.0.0.1:20880?bigdistrict=east";

        ServiceRouter.register();
        assertTrue(ServiceRouter.getClient().exists(node));
        ServiceRouter.unRegister();
        assertFalse(ServiceRouter.getClient().exists(node));
    }

    @Test
    void getServiceInfoByRuleThenByScan() throws Exception {
        create("/csf/svca/services/svca_IUserSV_getUser", "");
        // This code is listed under center svca although its prefix names svcb.
        create("/csf/svca/services/svcb_IOrderSV_getOrder", "");
        create("/csf/svcb/services/svcb_IOtherSV_call", "");
        awaitCenter("svca", true);
        awaitCenter("svcb", true);

        assertEquals("svca", ServiceRouter.getServiceInfo("svca_IUserSV_getUser").getCenterCode());
        // The assertion expects the lookup to find the code under svca even though the naming rule
        // points at svcb.
        assertEquals("svca", ServiceRouter.getServiceInfo("svcb_IOrderSV_getOrder").getCenterCode());
        // No center svcx exists, so the lookup is expected to return null.
        assertNull(ServiceRouter.getServiceInfo("svcx_IUnknownSV_call"));
        // Expects exactly one client node after these lookups, because client registration happens
        // once per JVM.
        assertEquals(1, ServiceRouter.getClient().getChildren("/csf_clients").size());
    }

    @Test
    void centerAddedAndRemovedInZooKeeper() throws Exception {
        create("/csf/live", "");
        awaitCenter("live", true);
        ServiceRouter.getClient().delete("/csf/live");
        awaitCenter("live", false);
    }

    @Test
    void choseGroupAndListHosts() throws Exception {
        String cluster = "/csf/route/clusters/c1";
        // The cluster node's data is "cross"; the assertions below expect choseGroup(true) to
        // return the cross group.
        create(cluster, "cross");
        create(cluster + "/cross/127.0.0.1:20890", "");
        create(cluster + "/g1/127.0.0.1:20881?bigdistrict=east", "");
        create(cluster + "/g1/127.0.0.1:20882?bigdistrict=south", "");
        // Tells getCluster("route") which cluster to use for this center.
        System.setProperty("client.cluster.route", "c1");
        awaitCenter("route", true);

        final ClusterCatalog c1 = ServiceRouter.getCluster("route");
        assertEquals(set("127.0.0.1:20881?bigdistrict=east", "127.0.0.1:20882?bigdistrict=south"),
                hosts(c1.choseGroup(false).list(null)));
        assertEquals(set("127.0.0.1:20890"), hosts(c1.choseGroup(true).list(new RouterInfo("571"))));
        // Expects region 571 to keep only the east provider, and region 999 to throw.
        assertEquals(set("127.0.0.1:20881?bigdistrict=east"), hosts(c1.choseGroup(false).list(new RouterInfo("571"))));
        assertThrows(RuntimeException.class, () -> c1.choseGroup(false).list(new RouterInfo("999")));
    }

    @Test
    void routingErrors() throws Exception {
        // 集群不是跨中心的，跨中心调用也走非cross组，而非cross组有两个
        String cluster = "/csf/two/clusters/c1";
        create(cluster, "");
        create(cluster + "/cross/127.0.0.1:20890", "");
        create(cluster + "/g1/127.0.0.1:20881", "");
        create(cluster + "/g2/127.0.0.1:20882", "");
        System.setProperty("client.cluster.two", "c1");
        awaitCenter("two", true);

        CsfException e = assertThrows(CsfException.class, () -> ServiceRouter.getCluster("two").choseGroup(true));
        assertEquals(CsfError.INVALID_GROUP_NUM, e.getError());
        // No client.cluster.nocluster property is set, so getRequiredProperty's CONFIG_NOT_EXIST
        // is expected.
        e = assertThrows(CsfException.class, () -> ServiceRouter.getCluster("nocluster"));
        assertEquals(CsfError.CONFIG_NOT_EXIST, e.getError());
    }

    @Test
    void fetchAllCenterHostsOfTwoCenters() throws Exception {
        create("/csf/mon1/clusters/c1/g1/127.0.0.1:20881", "");
        create("/csf/mon2/clusters/c1/g1/127.0.0.1:20882?bigdistrict=east", "");
        create("/csf/mon2/clusters/c1/cross/127.0.0.1:20883", "");

        // Uses containsAll rather than equals, because centers left by other tests on the same
        // server also contribute providers.
        assertTrue(hosts(new ServiceRouter().fetchAllCenterHosts()).containsAll(
                set("127.0.0.1:20881", "127.0.0.1:20882?bigdistrict=east", "127.0.0.1:20883")));
    }
}
