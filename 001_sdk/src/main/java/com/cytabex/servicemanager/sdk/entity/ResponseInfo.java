package com.cytabex.servicemanager.sdk.entity;

import lombok.Data;

/**
 * 以data包装的返回
 *
 */
@Data
public class ResponseInfo {
    // 返回数据
    private String data;
}
