/*
 * Carries a caller's region id for provider selection. There is no validation, so a null id is
 * accepted and kept.
 */
package com.ai.aif.csf.servicerouter.common;

/**
 * 调用方的路由信息，大区模式下按区域id选取提供者<br>
 */
public class RouterInfo {

    private String regionId;

    public RouterInfo(String regionId) {
        this.regionId = regionId;
    }

    public String getRegionId() {
        return regionId;
    }

    @Override
    public String toString() {
        return "RouterInfo[regionId=" + regionId + "]";
    }
}
