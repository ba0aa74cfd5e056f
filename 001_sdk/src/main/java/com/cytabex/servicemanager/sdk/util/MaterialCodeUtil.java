/*
 * Adds or removes one material code on one drawing: the drawing ID, code, address and
 * authorization are fixed at construction, and both operations reuse them, adding through
 * RestUtil.postAuthObject and removing through RestUtil.delete. Each instance therefore targets a
 * single pair; another code needs another instance or the generated setters.
 */
package com.cytabex.servicemanager.sdk.util;

import com.cytabex.servicemanager.sdk.entity.MaterialCodeInfo;
import lombok.Data;

/**
 * 物料编码工具类，为图纸增加或删除物料编码
 */
@Data
public class MaterialCodeUtil {
    private String drawingId;
    private String materialCode;
    private String url;
    private String authorization;

    /**
     * @param drawingId    图纸ID
     * @param materialCode 物料编码
     * @param sessionId    会话ID，服务地址取自 config.properties
     */
    public MaterialCodeUtil(String drawingId, String materialCode, String sessionId) {
        this(drawingId, materialCode, sessionId, TokenUtil.configUrl());
    }

    /**
     * @param drawingId    图纸ID
     * @param materialCode 物料编码
     * @param sessionId    会话ID
     * @param url          服务地址
     */
    public MaterialCodeUtil(String drawingId, String materialCode, String sessionId, String url) {
        this.drawingId = drawingId;
        this.materialCode = materialCode;
        this.url = url;
        this.authorization = "Basic " + sessionId;
    }

    /**
     * 增加物料编码
     *
     * @return 物料编码信息，失败时返回null
     */
    public MaterialCodeInfo addMaterialCode() {
        return RestUtil.postAuthObject(url + "/api/project-management/v1/third-service/drawing/material-code",
                authorization, drawingId, materialCode);
    }

    /**
     * 删除物料编码
     */
    public void deleteMaterialCode() {
        // Both values become path segments, drawing first: drawing d1 with code MC-1 ends the path
        // in /material-codes/d1/MC-1.
        RestUtil.delete(url + "/api/project-management/v1/drawing/material-codes/" + drawingId + "/" + materialCode,
                authorization);
    }
}
