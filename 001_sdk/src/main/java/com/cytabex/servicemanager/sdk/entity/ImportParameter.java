package com.cytabex.servicemanager.sdk.entity;

import lombok.Data;

import java.io.File;
import java.util.List;

/**
 * 图纸导入参数
 *
 */
@Data
public class ImportParameter {
    // 导入的文件
    private File file;

    // 所有者
    private String owner;

    // 用户ID
    private String user_id;

    // 组织ID
    private String organization_id;

    // 物料编码
    private List<String> material_codes;

    // 会话ID
    private String sessionId;
}
