/*
 * Registers this process once per JVM as an ephemeral ZooKeeper node under client.register.path.
 * The node name is the local host address and the process id joined by '_'. A static flag makes
 * later calls no-ops, and failures are only logged.
 */
package com.ai.aif.csf.servicerouter.client.register;

import com.ai.aif.csf.servicerouter.ServiceRouter;
import com.ai.aif.csf.servicerouter.config.RouterEnvConfig;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 把本进程作为客户端注册到zookeeper<br>
 */
public class ClientRegister {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClientRegister.class);

    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

    /**
     * 只在第一次调用时注册：在client.register.path下建一个以本机地址和进程号命名的临时节点<br>
     * 这个路径在中心根路径之外，否则会被当成一个中心；注册失败只记日志<br>
     */
    public static void clientRegister() {
        // The flag is set before the attempt, so a registration that fails is not tried again in
        // this JVM.
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }
        String path = RouterEnvConfig.getProperty("client.register.path");
        try {
            // The runtime name usually has the form "<pid>@<host>", so the text before '@' is
            // taken; for example, "12345@box" gives "12345".
            String pid = StringUtils.substringBefore(ManagementFactory.getRuntimeMXBean().getName(), "@");
            path = path + "/" + InetAddress.getLocalHost().getHostAddress() + "_" + pid;
            // An ephemeral node disappears when the ZooKeeper session that created it ends, so no
            // removal call is needed on exit.
            ServiceRouter.getClient().createEphemeral(path);
            LOGGER.info("注册客户端:" + path);
        } catch (Exception e) {
            LOGGER.error("注册客户端" + path + "失败", e);
        }
    }
}
