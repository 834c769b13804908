package com.ai.aif.csf.servicerouter.client.fetch;

import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.servicerouter.config.RouterEnvConfig;

import org.apache.commons.lang.StringUtils;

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
        String key = "client.cluster." + centerCode;
        String clusterName = RouterEnvConfig.getProperty(key);
        if (StringUtils.isBlank(clusterName)) {
            throw new CsfException(CsfError.CONFIG_NOT_EXIST, key);
        }
        return clusterName;
    }
}
