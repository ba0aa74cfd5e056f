/*
 * Client-side facade over a remote drawing service. The constructor logs in once through TokenUtil
 * and keeps the returned TokenInfo, plus a Basic authorization header built from its session id.
 * Each operation then builds a fresh helper from that session id and the base url, and delegates
 * one request to it: DrawingUtil, ImportUtil, SearchUtil, MaterialCodeUtil, ExportUtil,
 * ThumbnailUtil, Import3DUtil or DrawingComparisonUtil. The only shared state is tokenInfo,
 * authorization and url, and refreshToken replaces the first two together. No method here calls
 * refreshToken, so callers must call it whenever the session may have expired.
 */
package com.cytabex.servicemanager.sdk.service;

import com.cytabex.servicemanager.sdk.entity.Drawing;
import com.cytabex.servicemanager.sdk.entity.ImportParameter;
import com.cytabex.servicemanager.sdk.entity.LoginUser;
import com.cytabex.servicemanager.sdk.entity.MaterialCodeInfo;
import com.cytabex.servicemanager.sdk.entity.ReqCopyDrawingInfo;
import com.cytabex.servicemanager.sdk.entity.TokenInfo;
import com.cytabex.servicemanager.sdk.util.DrawingComparisonUtil;
import com.cytabex.servicemanager.sdk.util.DrawingUtil;
import com.cytabex.servicemanager.sdk.util.ExportUtil;
import com.cytabex.servicemanager.sdk.util.Import3DUtil;
import com.cytabex.servicemanager.sdk.util.ImportUtil;
import com.cytabex.servicemanager.sdk.util.MaterialCodeUtil;
import com.cytabex.servicemanager.sdk.util.SearchUtil;
import com.cytabex.servicemanager.sdk.util.ThumbnailUtil;
import com.cytabex.servicemanager.sdk.util.TokenUtil;
import lombok.Data;

import java.io.File;
import java.util.List;
import java.util.Map;

@Data
public class SDKService {
    /**
     * Username and password are kept so refreshToken can log in again with the same credentials.
     */
    private String username;
    private String password;
    /**
     * Always "Basic " plus the current session id. Here only refreshToken and logout send it
     * directly; the other calls pass the raw session id and their helpers build the header
     * themselves.
     */
    private String authorization;
    /**
     * Holds the session id and the logged-in user; imports and copies read the user's id, username
     * and organization id from it.
     */
    private TokenInfo tokenInfo;

    /**
     * Helpers append paths that start with "/", e.g. url + "/3d-viewer/" + id.
     */
    private String url;

    /**
     * The token is fetched here, and again by refreshToken once the session is no longer valid;
     * every other call reuses tokenInfo's session id, so the URL, username and password must be
     * valid before construction.
     */
    public SDKService(String username, String password, String url) {
        this.username = username;
        this.password = password;
        this.url = url;
        TokenUtil tokenUtil = new TokenUtil(url);
        tokenUtil.setUsername(username);
        tokenUtil.setPassword(password);

        // 获取token信息
        tokenInfo = tokenUtil.getToken();
        // The session id is used as-is, not encoded with the credentials: id "abc123" gives "Basic
        // abc123".
        authorization = "Basic " + tokenInfo.getSessionId();
    }

    /**
     * 刷新token
     */
    public void refreshToken() {
        TokenUtil tokenUtil = new TokenUtil(url);
        // Asks the server whether the current header is still accepted; a valid session is kept
        // and no login request is made.
        boolean auth = tokenUtil.tokenValidity(authorization);
        if (!auth) {
            tokenUtil.setUsername(username);
            tokenUtil.setPassword(password);
            // tokenInfo and authorization are replaced together, so the header and the session id
            // handed to helpers name the same session.
            tokenInfo = tokenUtil.getToken();
            authorization = "Basic " + tokenInfo.getSessionId();
        }
    }

    /**
     * 根据名称创建图纸
     *
     * @param drawingName 图纸名称
     * @return 图纸信息
     */
    public Drawing createDrawing(String drawingName) {
        // All drawing and export calls read the session id from tokenInfo, which refreshToken
        // replaces together with authorization.
        LoginUser loginUser = tokenInfo.getUserInfo();

        String sessionId = tokenInfo.getSessionId();

        DrawingUtil drawingUtil = new DrawingUtil(sessionId, url);

        return drawingUtil.create(drawingName, loginUser);
    }

    /**
     * 导入文件
     *
     * @param file 文件
     * @return 图纸信息
     */
    public Drawing importFile(File file) {
        // Owner, user id and organization id come from the logged-in user, so the import is
        // attributed to the account in tokenInfo, not to a caller-chosen user.
        ImportParameter importParameter = new ImportParameter();
        importParameter.setFile(file);
        importParameter.setOwner(tokenInfo.getUserInfo().getUsername());
        importParameter.setUser_id(tokenInfo.getUserInfo().getId());
        importParameter.setOrganization_id(tokenInfo.getUserInfo().getOrganizationId());
        importParameter.setSessionId(tokenInfo.getSessionId());

        ImportUtil importUtil = new ImportUtil(importParameter, url);

        return importUtil.importFile();
    }

    /**
     * 导入文件
     *
     * @param file           文件
     * @param material_codes 物料编码
     * @return 图纸信息
     */
    public Drawing importFile(File file, List<String> material_codes) {
        ImportParameter importParameter = new ImportParameter();
        importParameter.setFile(file);
        importParameter.setOwner(tokenInfo.getUserInfo().getUsername());
        importParameter.setUser_id(tokenInfo.getUserInfo().getId());
        importParameter.setOrganization_id(tokenInfo.getUserInfo().getOrganizationId());
        // This is the only difference from importFile(File); the single-argument version leaves
        // material codes at ImportParameter's default.
        importParameter.setMaterial_codes(material_codes);
        importParameter.setSessionId(tokenInfo.getSessionId());

        ImportUtil importUtil = new ImportUtil(importParameter, url);

        return importUtil.importFile();
    }

    /**
     * 获取图纸导入状态
     *
     * @param id 图纸id或图纸物料编码
     * @return 图纸信息
     */
    public Drawing getDrawingStatus(String id) {
        SearchUtil searchUtil = new SearchUtil(id, tokenInfo.getSessionId(), url);
        Drawing drawing;
        // Ids starting with "3:", "4:" or "54:" are looked up as drawing ids and anything else as
        // a material code: "54:x" goes to searchById, "AB-100" to searchByCode. A null id throws
        // NullPointerException here.
        boolean isDrawingId = id.startsWith("3:") || id.startsWith("4:") || id.startsWith("54:");
        if (isDrawingId) {
            drawing = searchUtil.searchById();
        } else {
            drawing = searchUtil.searchByCode();
        }

        return drawing;
    }

    /**
     * 添加物料编码
     *
     * @param drawingId    图纸id
     * @param materialCode 物料编码
     * @return 物料编码
     */
    public MaterialCodeInfo addMaterialCode(String drawingId, String materialCode) {
        // Each call builds a new MaterialCodeUtil bound to one drawing id, code and session;
        // delMaterialCode does the same for removal.
        MaterialCodeUtil materialCodeUtil = new MaterialCodeUtil(drawingId, materialCode, tokenInfo.getSessionId(), url);

        return materialCodeUtil.addMaterialCode();
    }

    /**
     * 删除物料编码
     *
     * @param drawingId    图纸id
     * @param materialCode 物料编码
     */
    public void delMaterialCode(String drawingId, String materialCode) {
        MaterialCodeUtil materialCodeUtil = new MaterialCodeUtil(drawingId, materialCode, tokenInfo.getSessionId(), url);
        materialCodeUtil.deleteMaterialCode();

    }

    /**
     * 图纸拷贝
     *
     * @param drawing 拷贝条件
     * @return 图纸信息
     */
    public Drawing copyDrawing(ReqCopyDrawingInfo drawing) {
        // The copy conditions are passed through unchanged; the other two copy methods build them
        // from an id instead.
        DrawingUtil drawingUtil = new DrawingUtil(tokenInfo.getSessionId(), url);

        return drawingUtil.copy(drawing);
    }

    /**
     * Fetches the source drawing only to derive the new name: source "Bracket" gives
     * "Bracket_COPY". The copy goes to parent and project "public" and is owned by the current
     * user.
     */
    public Drawing copyDrawingById(String id) {

        LoginUser userInfo = tokenInfo.getUserInfo();
        SearchUtil searchUtil = new SearchUtil(id, tokenInfo.getSessionId(), url);
        Drawing drawing = searchUtil.searchById();

        ReqCopyDrawingInfo drawingInfo = new ReqCopyDrawingInfo();
        drawingInfo.setName(drawing.getName() + "_COPY");
        drawingInfo.setOwner(userInfo.getUsername());
        drawingInfo.setUserId(userInfo.getId());
        drawingInfo.setParentId("public");
        drawingInfo.setProjectId("public");
        drawingInfo.setDrawingId(id);

        DrawingUtil drawingUtil = new DrawingUtil(tokenInfo.getSessionId(), url);

        return drawingUtil.copy(drawingInfo);
    }

    /**
     * Sends the same request as copyDrawingById, but with the caller's name and without the lookup
     * request.
     */
    public Drawing copyDrawing(String id, String drawingName) {

        LoginUser userInfo = tokenInfo.getUserInfo();

        ReqCopyDrawingInfo drawingInfo = new ReqCopyDrawingInfo();
        drawingInfo.setName(drawingName);
        drawingInfo.setOwner(userInfo.getUsername());
        drawingInfo.setUserId(userInfo.getId());
        drawingInfo.setParentId("public");
        drawingInfo.setProjectId("public");
        drawingInfo.setDrawingId(id);

        DrawingUtil drawingUtil = new DrawingUtil(tokenInfo.getSessionId(), url);

        return drawingUtil.copy(drawingInfo);
    }

    /**
     * 图纸删除
     *
     * @param drawingId 图纸id
     */
    public void delDrawing(String drawingId) {
        DrawingUtil drawingUtil = new DrawingUtil(tokenInfo.getSessionId(), url);
        drawingUtil.delDrawing(drawingId);
    }

    /**
     * 导出DWG文件
     *
     * @param drawingId  图纸id
     * @param filePath   文件路径
     * @return 文件
     */
    public File exportDwg(String drawingId, String filePath) {
        // A blank id or folder throws ParameterException. Every other failure, including the
        // timeout after about five minutes of polling every ten seconds, is logged and returns
        // null, so this call can block for minutes and its result must be null-checked.
        ExportUtil exportUtil = new ExportUtil(tokenInfo.getSessionId(), url);

        return exportUtil.exportDwg(drawingId, filePath);
    }

    /**
     * 导出PDF文件
     *
     * @param drawingId 图纸id
     * @param filePath  文件路径
     * @return 文件
     */
    public File exportPdf(String drawingId, String filePath) {
        // Follows the same poll-then-download flow and null-on-failure contract as exportDwg.
        ExportUtil exportUtil = new ExportUtil(tokenInfo.getSessionId(), url);

        return exportUtil.exportPdf(drawingId, filePath);
    }

    /**
     * 导出SVG文件
     *
     * @param drawingId 图纸id
     * @param filePath  文件路径
     * @return 文件
     */
    public File exportSvg(String drawingId, String filePath) {
        // Uses the thumbnail svg endpoints, but with the same blocking poll and null result on
        // failure.
        ExportUtil exportUtil = new ExportUtil(tokenInfo.getSessionId(), url);

        return exportUtil.exportSvg(drawingId, filePath);
    }

    /**
     * 导出PNG文件
     *
     * @param drawingId 图纸id
     * @param filePath  文件路径
     * @return 文件
     */
    public File exportPng(String drawingId, String filePath) {
        // Follows the same flow as exportDwg; a null result means the export failed or timed out.
        ExportUtil exportUtil = new ExportUtil(tokenInfo.getSessionId(), url);

        return exportUtil.exportPng(drawingId, filePath);
    }

    /**
     * 归档/已发布 图纸
     *
     * @param drawingId 图纸id
     * @return 图纸信息
     */
    public Drawing drawingArchiving(String drawingId) {
        DrawingUtil drawingUtil = new DrawingUtil(tokenInfo.getSessionId(), url);
        return drawingUtil.archiving(drawingId);
    }

    /**
     * 查看图纸缩略图
     * @param drawingId 图纸id
     * @return 缩略图地址
     */
    public String thumbnail(String drawingId) {
        ThumbnailUtil thumbnailUtil = new ThumbnailUtil(tokenInfo.getSessionId(), url);
        return thumbnailUtil.findThumbnail(drawingId);
    }

    /**
     * 批量导入三角面片
     * @param files 文件列表
     * @return 图纸信息列表
     */
    public List<Drawing> import3DDrawing(List<File> files) {
        Import3DUtil import3DUtil = new Import3DUtil(tokenInfo.getSessionId(), url);
        // A null projectId sends the import without a project, while importDrawings passes one.
        // Any failure, including a missing file, reaches the caller as RuntimeException.
        return import3DUtil.import3D(files, tokenInfo, null);
    }

    /**
     * 在指定的项目中批量导入三角面片
     * @param files 文件列表
     * @param projectId  项目id
     * @return 图纸信息列表
     */
    public List<Drawing> importDrawings(List<File> files, String projectId) {
        Import3DUtil import3DUtil = new Import3DUtil(tokenInfo.getSessionId(), url);
        return import3DUtil.import3D(files, tokenInfo, projectId);
    }

    /**
     * 查看图纸
     * @param drawingId 图纸id
     * @return 图纸浏览地址
     */
    public String viewDrawing(String drawingId) {
        // Builds a viewer link only after checking the session. An invalid session throws
        // AuthException instead of refreshing, so call refreshToken first if needed.
        Import3DUtil import3DUtil = new Import3DUtil(tokenInfo.getSessionId(), url);
        return import3DUtil.viewDrawing(drawingId);
    }

    /**
     * 三角面片对比
     * @param aDrawingId 	A图纸id
     * @param bDrawingId 	B图纸id
     * @return 图纸浏览地址
     */
    public String drawingComparison(String aDrawingId, String bDrawingId) {
        DrawingComparisonUtil  drawingComparisonUtil = new DrawingComparisonUtil(tokenInfo.getSessionId(), url);
        return drawingComparisonUtil.drawingComparison(aDrawingId, bDrawingId);
    }

    /**
     * 创建项目
     * @param name 项目名称
     * @param isUniversal 是否通用
     * @return 项目信息
     */
    public Map<String, Object> createProject(String name, Boolean isUniversal) {
        DrawingUtil drawingUtil = new DrawingUtil(tokenInfo.getSessionId(), url);
        return drawingUtil.createProject(name, isUniversal);
    }

    /**
     * 退出登录
     */
    public void logout() {
        TokenUtil tokenUtil = new TokenUtil(this.url);
        // This local url shadows the field; it is the helper's base url plus the logout path.
        String url = tokenUtil.getUrl() + "/api/authHub/v1.0/userManager/logout";
        // tokenInfo and authorization are not cleared, so later calls still send the ended session
        // until refreshToken logs in again.
        tokenUtil.logout(url, this.authorization);
    }

}
