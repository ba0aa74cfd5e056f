package com.cytabex.servicemanager.sdk.util;

import com.cytabex.servicemanager.sdk.entity.ResultInfo;
import lombok.Data;

/**
 * 缩略图工具类
 */
@Data
public class ThumbnailUtil {
    private String url;
    private String authorization;

    /**
     * @param sessionId 会话ID，服务地址取自 config.properties
     */
    public ThumbnailUtil(String sessionId) {
        this(sessionId, TokenUtil.configUrl());
    }

    /**
     * @param sessionId 会话ID
     * @param url       服务地址
     */
    public ThumbnailUtil(String sessionId, String url) {
        this.url = url;
        this.authorization = "Basic " + sessionId;
    }

    /**
     * 查询图纸缩略图
     *
     * @param id 图纸ID
     * @return 缩略图地址，失败时返回null
     */
    public String findThumbnail(String id) {
        // getResult maps the whole body, so the address comes from its top-level "result" field.
        ResultInfo resultInfo = RestUtil.getResult(url + "/api/v1.0/thumbnail/already/" + id, authorization);
        // A failed request gives null here instead of throwing.
        return resultInfo == null ? null : resultInfo.getResult();
    }
}
