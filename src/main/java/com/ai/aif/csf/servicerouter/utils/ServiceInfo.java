/*
 * An immutable pair of service code and center code. Only the center has a getter, and the service
 * code appears only in toString.
 */
package com.ai.aif.csf.servicerouter.utils;

/**
 * 服务的详细信息：服务编码和提供它的中心<br>
 */
public class ServiceInfo {

    private final String serviceCode;

    private final String centerCode;

    public ServiceInfo(String serviceCode, String centerCode) {
        this.serviceCode = serviceCode;
        this.centerCode = centerCode;
    }

    public String getCenterCode() {
        return centerCode;
    }

    @Override
    public String toString() {
        return "ServiceInfo[serviceCode=" + serviceCode + ",centerCode=" + centerCode + "]";
    }
}
