/*
 * A singleton that registers this server as one ephemeral provider node and remembers its path.
 * start builds the path from required properties, creates the node, and only then records the
 * path. stop deletes exactly the recorded path. Both methods are synchronized on the instance, so
 * concurrent start and stop calls cannot interleave on registeredPath.
 */
package com.ai.aif.csf.servicerouter.register;

import com.ai.aif.csf.servicerouter.ServiceRouter;
import com.ai.aif.csf.servicerouter.config.RouterEnvConfig;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 把本服务端作为提供者注册到zookeeper<br>
 * 节点为临时节点：&lt;根路径&gt;&lt;中心&gt;&lt;集群节点路径&gt;/&lt;集群&gt;/&lt;组&gt;/&lt;host:port&gt;[?bigdistrict=&lt;大区&gt;]<br>
 */
public class RegisterManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(RegisterManager.class);

    private static final RegisterManager INSTANCE = new RegisterManager();

    public static RegisterManager getInstance() {
        return INSTANCE;
    }

    /**
     * 已注册的节点路径，没有注册时为null
     */
    private String registeredPath = null;

    private RegisterManager() {
    }

    public synchronized void start() throws Exception {
        // A second start is a no-op even if the properties have changed since the first one.
        if (registeredPath != null) {
            return;
        }
        String path = RouterEnvConfig.getZkRootPath() + RouterEnvConfig.getRequiredProperty("server.center")
                + RouterEnvConfig.getZkClusterNodePath()
                + "/" + RouterEnvConfig.getRequiredProperty("server.cluster")
                + "/" + RouterEnvConfig.getRequiredProperty("server.group")
                + "/" + RouterEnvConfig.getRequiredProperty("server.address");
        String district = RouterEnvConfig.getProperty("server.bigdistrict");
        if (StringUtils.isNotBlank(district)) {
            // A non-blank district adds a query, such as "...:20880?bigdistrict=east"; a missing
            // or blank district adds nothing.
            path = path + "?bigdistrict=" + district;
        }
        ServiceRouter.getClient().createEphemeral(path);
        // The path is recorded only after createEphemeral succeeds, so a failed create leaves
        // start able to run again.
        registeredPath = path;
        LOGGER.info("注册服务提供者:" + path);
    }

    public synchronized void stop() throws Exception {
        if (registeredPath == null) {
            return;
        }
        ServiceRouter.getClient().delete(registeredPath);
        LOGGER.info("注销服务提供者:" + registeredPath);
        // The path is cleared only after delete succeeds, so if delete throws, stop can be called
        // again for the same path.
        registeredPath = null;
    }
}
