/*
 * Base lifecycle for catalogs bound to a ZooKeeper path, moving one way from LATENT to STARTED to
 * CLOSED. start runs initOnce at most once, and close runs closeOnce only from STARTED.
 */
package com.ai.aif.csf.servicerouter.catelog;

import com.google.common.base.Preconditions;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang.StringUtils;

public abstract class AbsCatalog implements Closeable {

    /**
     * 用于标识目录类的生命状态
     */
    protected enum State {
        LATENT,//第一次启动，这个状态只能维持一次
        STARTED,//启动后的状态
        CLOSED//关闭以后的状态
    }

    private final Object stateLocker = new Object();

    protected final AtomicReference<State> state = new AtomicReference<State>(State.LATENT);

    protected final String path;

    protected final String centerCode;

    protected final String logPrefix;

    public AbsCatalog(String centerCode, String path) {
        this.centerCode = centerCode;
        this.path = path;
        // A blank path throws IllegalArgumentException; a blank centerCode is allowed, as the root
        // catalog passes "".
        Preconditions.checkArgument(StringUtils.isNotBlank(this.path),
                "不能创建路径为空的目录");
        this.logPrefix = "[中心:" + this.centerCode + ",路径:" + this.path + "]";
    }

    /**
     * Double-checked under stateLocker so concurrent callers run initOnce once. If initOnce
     * throws, the state stays LATENT and a later start retries; a closed catalog never restarts.
     */
    protected void start() {
        if (state.get() == State.LATENT) {

            synchronized (stateLocker) {
                if (state.get() == State.LATENT) {
                    initOnce();
                    state.set(State.STARTED);
                }
            }
        }

    }

    /**
     * 初始化真正需要做的事情<br>
     * 这个方法在start方法中会被调用一次，仅且调用一次<br>
     */
    protected abstract void initOnce();

    @Override
    public void close() throws IOException {
        // Close before start does nothing and leaves LATENT, so start still works. If closeOnce
        // throws, the state stays STARTED and close can be retried.
        if (state.get() == State.STARTED) {
            synchronized (stateLocker) {
                if (state.get() == State.STARTED) {
                    closeOnce();
                    state.set(State.CLOSED);
                }
            }
        }
    }

    /**
     * 关闭被真正需要做的事情<br>
     * 这个方法在close方法中会被调用一次，仅且调用一次<br>
     */
    protected abstract void closeOnce() throws IOException;
}
