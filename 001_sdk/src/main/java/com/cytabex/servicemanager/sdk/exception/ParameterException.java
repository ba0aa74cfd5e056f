package com.cytabex.servicemanager.sdk.exception;

/**
 * 参数异常类，当传入的参数不合法时抛出该异常
 */
public class ParameterException extends SdkException {

    /**
     * 构造函数
     *
     * @param msg 异常消息
     */
    public ParameterException(String msg) {
        // Unchecked like every SdkException, so callers need no throws clause.
        super(msg);
    }
}
