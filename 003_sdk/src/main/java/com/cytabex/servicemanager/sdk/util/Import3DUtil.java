/*
 * Uploads 3D files to file storage one by one, then posts a single import request naming all of
 * them; it also builds viewer links for drawings. Both operations send a Basic header made from
 * the session id. viewDrawing also checks that session with TokenUtil before putting the raw id
 * into the link.
 */
package com.cytabex.servicemanager.sdk.util;

import com.cytabex.servicemanager.sdk.entity.Drawing;
import com.cytabex.servicemanager.sdk.entity.Import3dInfo;
import com.cytabex.servicemanager.sdk.entity.TokenInfo;
import com.cytabex.servicemanager.sdk.exception.AuthException;
import lombok.Data;
import lombok.ToString;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Data
@ToString
public class Import3DUtil {

    /**
     * The raw session id, kept because viewDrawing puts it in the link's query string.
     */
    private String session;
    private String authorization;
    private String url;

    /**
     * 构造方法
     *
     * @param sessionId           token
     * @param url                 url
     */
    public Import3DUtil(String sessionId, String url) {
        this.url = url;
        this.authorization = "Basic " + sessionId;
        this.session = sessionId;
    }

    /**
     * import 3D
     *
     * @param files     文件
     * @param tokenInfo 登录信息
     * @param projectId 项目id
     * @return 图纸信息
     */
    public List<Drawing> import3D(List<File> files, TokenInfo tokenInfo, String projectId) {
        List<String> paths = new ArrayList<>();
        List<String> filenames = new ArrayList<>();
        try {
            // Files are uploaded in list order, and paths and filenames grow together, so index i
            // of each names the same file. An empty list uploads nothing and still sends the
            // import request.
            for (File file : files) {
                if (!file.exists()) {
                    // This stops before the import request; files uploaded earlier in the loop
                    // stay uploaded.
                    throw new RuntimeException("file is null...");
                }
                String path = RestUtil.postFiles(url + "/api/fileManagerHub/v1.0/minio/file",  this.authorization, file);
                assert path != null;
                paths.add(path);
                filenames.add(file.getName());
            }

            Import3dInfo import3dInfo = new Import3dInfo(paths, filenames, tokenInfo.getUserInfo().getId(), tokenInfo.getUserInfo().getUsername(), "ss");
            import3dInfo.setProjectId(projectId);

            return RestUtil.post3DEntity(url + "/uie/api/v1.0/third-service/import/drawings", this.authorization, JsonUtil.serialize(import3dInfo));
        } catch (Exception e) {
            // Every failure, including the missing-file case, becomes this exception with a fixed
            // message.
            throw new RuntimeException("import 3d drawing error...");
        }
    }

    /**
     * 查看图纸
     * @param drawingId 图纸id
     * @return 图纸查看地址
     */
    public String viewDrawing(String drawingId) {
        TokenUtil tokenUtil = new TokenUtil(url);
        // Unlike SDKService.refreshToken, this never logs in again; an invalid session throws
        // AuthException.
        boolean auth = tokenUtil.tokenValidity(this.authorization);
        if (!auth) {
            throw new AuthException("Token invalid, please log in again...");
        }

        // For base U, drawing D and session S the result is U/3d-viewer/D?token=S.
        return this.url + "/3d-viewer/" + drawingId  + "?token=" + session;
    }
}
