package com.cytabex.servicemanager.sdk.entity;

import lombok.Data;

import java.util.List;

/**
 * 3D图纸导入请求
 *
 */
@Data
public class Import3dInfo {
    // 上传后的文件路径
    private final List<String> paths;

    // 文件名，与paths按下标对应
    private final List<String> filenames;

    // 用户ID
    private final String userId;

    // 所有者
    private final String owner;

    // 导入类型
    private final String type;

    // 项目ID
    private String projectId;
}
