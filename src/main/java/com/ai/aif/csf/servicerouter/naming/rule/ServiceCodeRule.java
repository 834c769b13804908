/*
 * Derives a center code from a service code by taking the text before the first underscore.
 */
package com.ai.aif.csf.servicerouter.naming.rule;

import org.apache.commons.lang.StringUtils;

/**
 * 服务编码的命名规则：中心编码_接口_方法，例如crm_IUserSV_getUser属于中心crm<br>
 */
public class ServiceCodeRule {

    /**
     * @param serviceCode 服务编码
     * @return 第一个'_'之前的中心编码，编码中没有'_'时返回null
     */
    public static String getCenterByServiceCode(String serviceCode) {
        int i = StringUtils.indexOf(serviceCode, '_');
        // commons-lang returns -1 for a null input, so null gives null; a leading '_' as in "_x"
        // gives "", and "crm_IUserSV_getUser" gives "crm".
        return i >= 0 ? serviceCode.substring(0, i) : null;
    }
}
