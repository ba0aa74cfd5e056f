package com.cytabex.servicemanager.sdk.util;

import com.cytabex.servicemanager.sdk.entity.Drawing;
import lombok.Data;

/**
 * 查询工具类，按图纸ID或物料编码查询图纸
 */
@Data
public class SearchUtil {
    /**
     * Holds either a drawing ID or a material code. Which one it is depends on the method called.
     */
    private String id;
    private String url;
    private String authorization;

    /**
     * @param id        图纸ID或物料编码
     * @param sessionId 会话ID，服务地址取自 config.properties
     */
    public SearchUtil(String id, String sessionId) {
        this(id, sessionId, TokenUtil.configUrl());
    }

    /**
     * @param id        图纸ID或物料编码
     * @param sessionId 会话ID
     * @param url       服务地址
     */
    public SearchUtil(String id, String sessionId, String url) {
        this.id = id;
        this.url = url;
        this.authorization = "Basic " + sessionId;
    }

    /**
     * 根据图纸ID查询
     *
     * @return 图纸信息，未找到时返回null
     */
    public Drawing searchById() {
        // Null comes from any non-200 reply, not only from an unknown id.
        return RestUtil.getObject(url + "/uie/api/v1.0/third-service/search/" + id, authorization);
    }

    /**
     * 根据物料编码查询
     *
     * @return 图纸信息，未找到时返回null
     */
    public Drawing searchByCode() {
        // The same id field is sent, here read as a material code by the status endpoint.
        return RestUtil.getObject(url + "/uie/api/v1.0/third-service/status/" + id, authorization);
    }
}
