package com.ai.aif.csf.zookeeper.client;

import java.util.HashMap;
import java.util.Map;

/**
 * 替身（stand-in）：服务提供者地址。zookeeper节点名不能含'/'，所以地址的形式是
 * <code>host:port</code>，后面可以跟 <code>?key=value&amp;key2=value2</code> 形式的参数。<br>
 */
public class URL {

    private final String url;

    private final Map<String, String> parameters;

    private URL(String url, Map<String, String> parameters) {
        this.url = url;
        this.parameters = parameters;
    }

    public static URL valueOf(String url) {
        Map<String, String> parameters = new HashMap<String, String>();
        int i = url.indexOf('?');
        if (i >= 0) {
            for (String pair : url.substring(i + 1).split("&")) {
                int j = pair.indexOf('=');
                if (j > 0) {
                    parameters.put(pair.substring(0, j), pair.substring(j + 1));
                }
            }
        }
        return new URL(url, parameters);
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    @Override
    public String toString() {
        return url;
    }
}
