package com.cytabex.servicemanager.sdk.entity;

import lombok.Data;

/**
 * 以result包装的返回
 *
 */
@Data
public class ResultInfo {
    // 返回结果
    private String result;
}
