/*
 * Loads router.properties from the classpath once, during class initialisation, into a static
 * Properties. Every getter checks a JVM system property with the same key first and then the file.
 * A missing or unreadable file is only logged, so lookups then return null unless a system
 * property is set.
 */
package com.ai.aif.csf.servicerouter.config;

import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.alibaba.fastjson.util.IOUtils;

import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 路由的配置，读取类路径上的router.properties<br>
 * 同名的JVM系统属性优先，便于应用或测试指向另外的zookeeper<br>
 */
public class RouterEnvConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger(RouterEnvConfig.class);

    private static final String CONFIG_FILE = "router.properties";

    /**
     * Built by the static initialiser. Load failures are caught inside load(), so class loading
     * still succeeds with an empty or partly filled Properties.
     */
    private static final Properties PROPERTIES = load();

    private static Properties load() {
        Properties p = new Properties();
        InputStream in = null;
        try {
            in = RouterEnvConfig.class.getClassLoader().getResourceAsStream(CONFIG_FILE);
            if (in != null) {
                p.load(in);
            } else {
                LOGGER.error("类路径上没有找到" + CONFIG_FILE);
            }
        } catch (Exception e) {
            LOGGER.error("解析" + CONFIG_FILE + "失败", e);
        } finally {
            IOUtils.close(in);
        }
        return p;
    }

    public static String getProperty(String key) {
        // A system property that is set, even to an empty string, wins over the file. For example,
        // -Dzk.root.path= yields "" even if the file has /csf/.
        return System.getProperty(key, PROPERTIES.getProperty(key));
    }

    public static String getProperty(String key, String defaultValue) {
        String value = getProperty(key);
        // The default applies only when neither source has the key; an empty string is returned as
        // it is.
        return value != null ? value : defaultValue;
    }

    /**
     * 应用必须设置的参数
     *
     * @throws CsfException 没有设置或为空时
     */
    public static String getRequiredProperty(String key) throws CsfException {
        String value = getProperty(key);
        // isBlank treats null, "" and whitespace-only values such as "  " as not set.
        if (StringUtils.isBlank(value)) {
            throw new CsfException(CsfError.CONFIG_NOT_EXIST, key);
        }
        return value;
    }

    /**
     * 所有中心的根路径，以'/'结尾，例如"/csf/"
     */
    public static String getZkRootPath() {
        // There is no default, so this returns null when neither source sets the key. Callers
        // append the center code straight after it.
        return getProperty("zk.root.path");
    }

    /**
     * 中心下集群节点的相对路径，以'/'开头，例如"/clusters"
     */
    public static String getZkClusterNodePath() {
        // This is appended directly after the center code, as in "/csf/" + "crm" + "/clusters".
        return getProperty("zk.cluster.node.path");
    }
}
