package com.cytabex.servicemanager.sdk.entity;

import lombok.Data;

/**
 * 物料码
 *
 */
@Data
public class MaterialCodeInfo {
    // 图纸ID
    private String drawingId;

    // 创建时间
    private String createTime;

    // 更新时间
    private String lastUpdate;

    // 物料码
    private String materialCodes;
}
