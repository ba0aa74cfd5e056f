package com.cytabex.servicemanager.sdk.entity;

import lombok.Data;

/**
 * image导出URL
 *
 */
@Data
public class ExportUrlInfo {
    //image类型：png/pdf/svg
    private String type;
    //导出URL
    private String exportUrl;
    //状态查询URL
    private String exportStatusUrl;
}
