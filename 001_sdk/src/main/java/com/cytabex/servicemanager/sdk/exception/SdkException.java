package com.cytabex.servicemanager.sdk.exception;

/**
 * Sdk异常基类，所有SDK相关的异常都继承自该类
 */
public class SdkException extends RuntimeException {

    /**
     * 构造函数
     *
     * @param msg 异常消息
     */
    public SdkException(String msg) {
        // Extends RuntimeException, so every SDK failure is unchecked.
        super(msg);
    }
}
