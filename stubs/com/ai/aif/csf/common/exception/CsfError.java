package com.ai.aif.csf.common.exception;

/**
 * 替身（stand-in）：公共模块的错误码，本仓库里只有路由用到的几个。<br>
 * 每个错误带一个 {@link java.text.MessageFormat} 格式的提示，由 {@link CsfException} 按参数填充。<br>
 */
public enum CsfError {
    CLUSTER_NOT_EXIST("集群{0}不存在"),
    GROUP_NOT_EXIST("集群组{0}不存在"),
    INVALID_GROUP_NUM("非跨中心集群组的数量应为1，实际为{0}"),
    CONFIG_NOT_EXIST("没有配置参数:{0}");

    private final String message;

    CsfError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
