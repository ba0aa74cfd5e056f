/*
 * Uploads 3D model files to file storage, asks the service to import them as drawings in a
 * project, and builds viewer links for drawings. import3D first uploads every file with
 * RestUtil.postFiles, then sends the collected paths and names, with the user taken from the
 * token, in one import request.
 */
package com.cytabex.servicemanager.sdk.util;

import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import com.cytabex.servicemanager.sdk.entity.Drawing;
import com.cytabex.servicemanager.sdk.entity.Import3dInfo;
import com.cytabex.servicemanager.sdk.entity.TokenInfo;
import com.cytabex.servicemanager.sdk.exception.AuthException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Import3DUtil {

    private static final Log log = LogFactory.get();

    private String session;
    private String authorization;
    private String url;

    /**
     * Loads the base URL from tps-sdk.url in config.properties. The session id is kept raw for
     * viewer links and as "Basic " plus the id for requests.
     */
    public Import3DUtil(String sessionId){
        Properties properties = new Properties();
        try (InputStream inputStream = getClass().getClassLoader().getResourceAsStream("config.properties")) {
            properties.load(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.url = properties.getProperty("tps-sdk.url");
        this.authorization = "Basic " + sessionId;
        this.session = sessionId;
    }

    /**
     * Files are handled in order, so paths and filenames stay index-aligned. A missing file stops
     * the import before the import request is sent, though files uploaded before it stay uploaded.
     * Any failure becomes a RuntimeException with a fixed message.
     */
    public List<Drawing> import3D(List<File> files, TokenInfo tokenInfo, String projectId){
       List<String> paths = new ArrayList<>();
       List<String> filenames = new ArrayList<>();
        try {
            for (File file : files) {
                if (file.exists()) {
                    String path = RestUtil.postFiles(url + "/api/fileManagerHub/v1.0/minio/file", authorization, file);
                    assert path != null;
                    paths.add(path);
                    filenames.add(file.getName());
                } else {
                    throw new RuntimeException("file is null...");
                }
            }
            // User id and name come from tokenInfo, so it must carry user info; the last
            // constructor argument is a fixed string.
            Import3dInfo import3dInfo = new Import3dInfo(paths, filenames, tokenInfo.getUserInfo().getId(),
                    tokenInfo.getUserInfo().getUsername(), "ss");
            import3dInfo.setProjectId(projectId);
            return RestUtil.post3DEntity(url + "/uie/api/v1.0/third-service/import/drawings", authorization,
                    JsonUtil.serialize(import3dInfo));
        } catch (Exception e){
            throw new RuntimeException("import 3d drawing error...");
        }
    }

    /**
     * Rejects an invalid token with AuthException. The raw session id is placed in the link's
     * token query parameter.
     */
    public String viewDrawing(String drawingId) {
        TokenUtil tokenUtil = new TokenUtil();
        if (!tokenUtil.tokenValidity(authorization)) {
            throw new AuthException("Token invalid, please log in again...");
        }
        return url + "/3d-viewer/" + drawingId + "?token=" + session;
    }
}
