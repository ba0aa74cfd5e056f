package com.cytabex.servicemanager.sdk.exception;

/**
 * 上传异常类，当文件上传过程中发生错误时抛出该异常
 */
public class UploadException extends SdkException {

    /**
     * 构造函数
     *
     * @param msg 异常消息
     */
    public UploadException(String msg) {
        // Unchecked; it reaches the caller unless something catches SdkException.
        super(msg);
    }
}
