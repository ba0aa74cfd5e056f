package com.cytabex.servicemanager.sdk.entity;

import lombok.Data;

/**
 * 复制图纸请求
 *
 */
@Data
public class ReqCopyDrawingInfo {
    // 新图纸名称
    private String name;

    // 所有者
    private String owner;

    // 用户ID
    private String userId;

    // 父级ID
    private String parentId;

    // 项目ID
    private String projectId;

    // 源图纸ID
    private String drawingId;
}
