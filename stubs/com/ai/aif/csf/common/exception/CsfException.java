package com.ai.aif.csf.common.exception;

import java.text.MessageFormat;

/**
 * 替身（stand-in）：公共模块的受检异常，提示由错误码和参数拼成。<br>
 */
public class CsfException extends Exception {

    private final CsfError error;

    public CsfException(CsfError error, Object... args) {
        super(MessageFormat.format(error.getMessage(), args));
        this.error = error;
    }

    public CsfError getError() {
        return error;
    }
}
