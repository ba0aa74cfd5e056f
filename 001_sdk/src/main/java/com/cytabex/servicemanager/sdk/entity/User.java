package com.cytabex.servicemanager.sdk.entity;

import lombok.Data;

/**
 * 登录请求用户
 *
 */
@Data
public class User {
    // 用户名
    private String username;

    // 密码
    private String password;
}
