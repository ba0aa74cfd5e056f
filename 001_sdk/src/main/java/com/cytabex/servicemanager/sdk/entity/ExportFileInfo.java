package com.cytabex.servicemanager.sdk.entity;

import lombok.Data;

/**
 * 导出状态
 *
 */
@Data
public class ExportFileInfo {
    // 导出状态：2 完成，-1 失败
    private int status;

    // 导出文件的远程路径
    private String path;
}
