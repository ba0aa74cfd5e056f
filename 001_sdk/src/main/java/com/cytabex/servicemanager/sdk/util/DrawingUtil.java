/*
 * Sends one session's drawing and project requests: each method appends a fixed endpoint path to
 * url, passes the authorization value built once in the constructor, and returns whatever RestUtil
 * yields. No other state is kept, so calls may come in any order.
 */
package com.cytabex.servicemanager.sdk.util;

import com.cytabex.servicemanager.sdk.entity.Drawing;
import com.cytabex.servicemanager.sdk.entity.LoginUser;
import com.cytabex.servicemanager.sdk.entity.ReqCopyDrawingInfo;
import lombok.Data;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 图纸工具类，提供创建、复制、删除、归档图纸和创建项目
 */
@Data
public class DrawingUtil {
    /**
     * Endpoints are concatenated onto this, so a trailing slash would give "//api/..." in every
     * request.
     */
    private String url;
    private String authorization;

    /**
     * @param sessionId 会话ID，服务地址取自 config.properties
     */
    public DrawingUtil(String sessionId) {
        // If config.properties lacks tps-sdk.url, url becomes null and each endpoint starts with
        // the text "null/api".
        this(sessionId, TokenUtil.configUrl());
    }

    /**
     * @param sessionId 会话ID
     * @param url       服务地址
     */
    public DrawingUtil(String sessionId, String url) {
        this.url = url;
        this.authorization = "Basic " + sessionId;
    }

    /**
     * 创建空白图纸
     *
     * @param name      图纸名称
     * @param loginUser 登录用户，作为所有者
     * @return 图纸信息，失败时返回null
     */
    public Drawing create(String name, LoginUser loginUser) {
        Map<String, String> body = new HashMap<>();
        body.put("name", name);
        // loginUser gives both owner (its username) and userId (its id), so it cannot be null.
        body.put("owner", loginUser.getUsername());
        body.put("userId", loginUser.getId());
        return RestUtil.postAuthEntity(url + "/api/project-management/v1/third-service/drawing", authorization,
                JsonUtil.serialize(body));
    }

    /**
     * 复制图纸
     *
     * @param info 复制条件
     * @return 新图纸信息，失败时返回null
     */
    public Drawing copy(ReqCopyDrawingInfo info) {
        return RestUtil.postAuthEntity(url + "/api/project-management/v1/third-service/copy", authorization,
                JsonUtil.serialize(info));
    }

    /**
     * 删除图纸
     *
     * @param id 图纸ID
     */
    public void delDrawing(String id) {
        // The endpoint takes a batch, so the single ID is sent as a one-element list.
        RestUtil.postAuthDelEntity(url + "/api/project-management/v1/projects/public/batch-delete-children",
                authorization, JsonUtil.serialize(Collections.singletonList(id)));
    }

    /**
     * 归档图纸
     *
     * @param id 图纸ID
     * @return 归档后的图纸信息，失败时返回null
     */
    public Drawing archiving(String id) {
        return RestUtil.postAuthEntity(url + "/api/drawingHub/v1.0/drawing/archive/" + id, authorization, "{}");
    }

    /**
     * 创建项目
     *
     * @param name        项目名称
     * @param isUniversal 是否通用
     * @return 项目信息，失败时返回null
     */
    public Map<String, Object> createProject(String name, Boolean isUniversal) {
        // Name and flag go to RestUtil unchanged, and the result is an untyped map.
        return RestUtil.postCreate(url + "/api/project-management/v1/third-service/project", authorization, name,
                isUniversal);
    }
}
