package com.cytabex.servicemanager.sdk.entity;

import lombok.Data;

/**
 * 登录返回的Token信息
 *
 */
@Data
public class TokenInfo {
    // 会话ID
    private String sessionId;

    // 登录用户信息
    private LoginUser userInfo;
}
