package com.cytabex.servicemanager.sdk.entity;

import lombok.Data;

import java.util.List;

/**
 * 图纸导入请求
 *
 */
@Data
public class ImportRequest {
    // 上传后的文件ID
    private final String fileId;

    // 组织ID
    private final String organization_id;

    // 用户ID
    private final String user_id;

    // 所有者
    private final String owner;

    // 物料编码
    private List<String> material_codes;
}
