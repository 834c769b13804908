/*
 * Maps a center code to the cluster this client calls in that center, read from the property
 * client.cluster.<center code>.
 */
package com.ai.aif.csf.servicerouter.client.fetch;

import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.servicerouter.config.RouterEnvConfig;

/**
 * 获取客户端在各个中心可以访问的集群名称<br>
 */
public class NameFetcher {

    /**
     * @param centerCode 中心编码
     * @return 配置client.cluster.&lt;中心编码&gt;的值
     * @throws CsfException 没有配置该中心的集群时
     */
    public static String fetchClusterName(String centerCode) throws CsfException {
        // For example, center "route" reads client.cluster.route; a missing or blank value makes
        // getRequiredProperty throw CONFIG_NOT_EXIST.
        return RouterEnvConfig.getRequiredProperty("client.cluster." + centerCode);
    }
}
