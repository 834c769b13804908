package com.ai.aif.csf.zookeeper.client.utils;

import java.nio.charset.Charset;

/**
 * 替身（stand-in）：zookeeper客户端模块的工具类。<br>
 */
public class CommonUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * 节点数据按UTF-8转成字符串，没有数据时返回null
     */
    public static String constructStrFromByte(byte[] data) {
        return data == null ? null : new String(data, UTF8);
    }
}
