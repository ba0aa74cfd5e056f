package com.cytabex.servicemanager.sdk.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * 图纸信息
 *
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class Drawing {
    // 图纸ID
    private String id;

    // 图纸名称
    private String name;

    // 所有者
    private String owner;

    // 项目ID
    private String projectId;

    // 图纸状态
    private String status;
}
