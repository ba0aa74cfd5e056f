/*
 * Uploads a drawing file to a service and then submits an import request that names the uploaded
 * file, returning the resulting drawing. The base URL is either passed in or taken from
 * TokenUtil.configUrl(). The upload must come first, because the import request carries the file
 * id it returns.
 */
package com.cytabex.servicemanager.sdk.util;

import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import com.cytabex.servicemanager.sdk.entity.Drawing;
import com.cytabex.servicemanager.sdk.entity.ImportParameter;
import com.cytabex.servicemanager.sdk.entity.ImportRequest;

import lombok.Data;

import java.io.File;

@Data
public class ImportUtil {
    private static final Log log = LogFactory.get();

    private ImportParameter importParameter;// 图纸导入时需要的参数

    private String url;// 服务地址

    public ImportUtil(ImportParameter importParameter) {
        // Uses the configured service address as the base URL.
        this(importParameter, TokenUtil.configUrl());
    }

    public ImportUtil(ImportParameter importParameter, String url) {
        this.importParameter = importParameter;
        this.url = url;
    }

    /**
     * 导入文件
     *
     * @return 导入后的图纸,失败时返回null
     */
    public Drawing importFile() {
        // The session id is sent after the "Basic " prefix on both requests.
        String authorization = "Basic " + importParameter.getSessionId();
        File file = importParameter.getFile();
        // A missing file throws instead of returning null, unlike the failures below.
        if (file == null){
            throw new RuntimeException("file is null...");
        }
        String fileId = null;
        try {
            // 文件上传
            fileId = RestUtil.postFile(
                    url + "/api/fileManagerHub/v1.0/fileDrawing/uploadFile",
                    authorization,
                    file
            );
            // 使用fileId和其他参数构造导入请求
            ImportRequest importRequest = new ImportRequest(
                    fileId,
                    importParameter.getOrganization_id(),
                    importParameter.getUser_id(),
                    importParameter.getOwner());
            importRequest.setMaterial_codes(importParameter.getMaterial_codes());

            // 提交导入请求
            return RestUtil.postAuthEntity(
                    url + "/uie/api/v1.0/third-service/2d/import-dwg",
                    authorization,
                    JsonUtil.serialize(importRequest));
        } catch (Exception e) {
            // Any exception from upload, serialization or import is logged and then reported as
            // null.
            log.error(e.getMessage(), e);
            return null;
        }
    }
}
