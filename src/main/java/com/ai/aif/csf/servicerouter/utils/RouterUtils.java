/*
 * Helpers for catalog refreshes. They compute which keys to add and remove between a cache and a
 * fresh child list, close and clear a map of Closeable values, and treat a null list as empty.
 */
package com.ai.aif.csf.servicerouter.utils;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 目录刷新用到的工具方法<br>
 */
public class RouterUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(RouterUtils.class);

    /**
     * 缓存与zookeeper上最新子节点的差异，两个列表都是拷贝，调用方可以边遍历边修改缓存
     */
    public static class Diffs {
        public final List<String> toAdd;
        public final List<String> toRemove;

        private Diffs(List<String> toAdd, List<String> toRemove) {
            this.toAdd = toAdd;
            this.toRemove = toRemove;
        }

        public boolean shouldLog() {
            // A refresh that changed nothing returns false here, so callers can skip logging it.
            return !toAdd.isEmpty() || !toRemove.isEmpty();
        }
    }

    /**
     * 比较缓存的键与最新的子节点列表
     *
     * @param cachedKeySet 缓存的键
     * @param newList      最新的子节点列表
     * @return 需要新增和需要删除的键
     */
    public static Diffs diff(Set<String> cachedKeySet, List<String> newList) {
        List<String> toAdd = new ArrayList<String>(newList);
        // List.removeAll drops every occurrence. For example, a cache of {a,b} and a new list of
        // [b,c] give toAdd [c] and toRemove [a].
        toAdd.removeAll(cachedKeySet);
        List<String> toRemove = new ArrayList<String>(cachedKeySet);
        toRemove.removeAll(newList);
        return new Diffs(toAdd, toRemove);
    }

    /**
     * 关闭map中所有的值，再清空map；关闭失败只记日志
     */
    public static void clearCloseableMap(Map<String, ? extends Closeable> map) {
        for (Map.Entry<String, ? extends Closeable> entry : map.entrySet()) {
            try {
                // Only IOException is caught, so a RuntimeException from close stops the loop and
                // the map is not cleared.
                entry.getValue().close();
            } catch (IOException e) {
                LOGGER.error("关闭" + entry.getKey() + "失败", e);
            }
        }
        map.clear();
    }

    public static boolean isEmpty(List<?> list) {
        // Null counts as empty.
        return list == null || list.isEmpty();
    }
}
