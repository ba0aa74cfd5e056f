/*
 * Gives callers one object for drawing operations against a remote service. The constructor logs
 * in through TokenUtil and keeps the resulting TokenInfo, plus an authorization header made of
 * "Basic " and its session id. Each operation then builds a fresh helper (DrawingUtil, ImportUtil,
 * SearchUtil, MaterialCodeUtil, ExportUtil or ThumbnailUtil) from that session id and returns what
 * the helper returns. The stored token changes only through refreshToken or the setters that
 * Lombok's @Data generates. The two id-based copy methods instead log in again on every call and
 * leave the stored token untouched.
 */
package com.cytabex.servicemanager.sdk.service;

import com.cytabex.servicemanager.sdk.entity.Drawing;
import com.cytabex.servicemanager.sdk.entity.ImportParameter;
import com.cytabex.servicemanager.sdk.entity.LoginUser;
import com.cytabex.servicemanager.sdk.entity.MaterialCodeInfo;
import com.cytabex.servicemanager.sdk.entity.ReqCopyDrawingInfo;
import com.cytabex.servicemanager.sdk.entity.TokenInfo;
import com.cytabex.servicemanager.sdk.util.DrawingUtil;
import com.cytabex.servicemanager.sdk.util.ExportUtil;
import com.cytabex.servicemanager.sdk.util.ImportUtil;
import com.cytabex.servicemanager.sdk.util.MaterialCodeUtil;
import com.cytabex.servicemanager.sdk.util.SearchUtil;
import com.cytabex.servicemanager.sdk.util.ThumbnailUtil;
import com.cytabex.servicemanager.sdk.util.TokenUtil;
import lombok.Data;

import java.io.File;
import java.util.List;

/**
 * SDK服务类，提供与图纸管理相关的各种操作方法
 */
@Data
public class SDKService {
    /**
     * The credentials are kept so that getToken can log in again later with the same user.
     */
    private String username;
    private String password;
    /**
     * authorization and tokenInfo must change together, as refreshToken does, because logout and
     * the validity check use the header while every other operation uses the session id inside
     * tokenInfo.
     */
    private String authorization;
    private TokenInfo tokenInfo;

    /**
     * 构造函数，使用用户名和密码初始化SDK服务
     *
     * @param username 用户名
     * @param password 密码
     */
    public SDKService(String username, String password) {
        // Login happens during construction, so an instance holds a session from the start. If
        // getToken yields null, the getSessionId call below throws and no instance is created.
        this.username = username;
        this.password = password;
        TokenUtil tokenUtil = new TokenUtil();
        tokenUtil.setUsername(username);
        tokenUtil.setPassword(password);
        tokenInfo = tokenUtil.getToken();
        authorization = "Basic " + tokenInfo.getSessionId();
    }

    /**
     * 刷新Token信息
     * 如果当前Token无效，则自动获取新的Token
     */
    public void refreshToken() {
        TokenUtil tokenUtil = new TokenUtil();
        // Validity is checked with the stored header, and a new login happens only when that check
        // fails; a valid token is kept as it is.
        boolean auth = tokenUtil.tokenValidity(authorization);
        if (!auth) {
            // Both fields are replaced together so the header and the session id stay in step.
            tokenInfo = getToken();
            authorization = "Basic " + tokenInfo.getSessionId();
        }
    }

    /**
     * 获取新的Token
     *
     * @return TokenInfo包含用户信息和SessionId
     */
    public TokenInfo getToken() {
        // Logs in fresh with the stored credentials and returns the result without storing it, so
        // callers other than refreshToken leave the instance's token as it was.
        TokenUtil tokenUtil = new TokenUtil();
        tokenUtil.setUsername(username);
        tokenUtil.setPassword(password);
        return tokenUtil.getToken();
    }

    /**
     * 创建新图纸
     *
     * @param drawingName 图纸名称
     * @return 创建后的Drawing对象
     */
    public Drawing createDrawing(String drawingName) {
        // The logged-in user's info is passed along so the new drawing is created for that user.
        LoginUser loginUser = tokenInfo.getUserInfo();
        String sessionId = tokenInfo.getSessionId();
        DrawingUtil drawingUtil = new DrawingUtil(sessionId);
        return drawingUtil.create(drawingName, loginUser);
    }

    /**
     * 导入文件到系统
     *
     * @param file 要导入的文件
     * @return 导入后的Drawing对象
     */
    public Drawing importFile(File file) {
        // The import request is filled from the stored login: owner name, user id, organization id
        // and session id. Material codes stay unset in this overload.
        ImportParameter importParameter = new ImportParameter();
        importParameter.setFile(file);
        importParameter.setOwner(tokenInfo.getUserInfo().getUsername());
        importParameter.setUser_id(tokenInfo.getUserInfo().getId());
        importParameter.setOrganization_id(tokenInfo.getUserInfo().getOrganizationId());
        importParameter.setSessionId(tokenInfo.getSessionId());
        ImportUtil importUtil = new ImportUtil(importParameter);
        return importUtil.importFile();
    }

    /**
     * 导入文件到系统并关联物料编码
     *
     * @param file           要导入的文件
     * @param material_codes 要关联的物料编码列表
     * @return 导入后的Drawing对象
     */
    public Drawing importFile(File file, List<String> material_codes) {
        // Same as the single-argument import, plus the material code list, which is passed through
        // unchanged.
        ImportParameter importParameter = new ImportParameter();
        importParameter.setFile(file);
        importParameter.setOwner(tokenInfo.getUserInfo().getUsername());
        importParameter.setUser_id(tokenInfo.getUserInfo().getId());
        importParameter.setOrganization_id(tokenInfo.getUserInfo().getOrganizationId());
        importParameter.setMaterial_codes(material_codes);
        importParameter.setSessionId(tokenInfo.getSessionId());
        ImportUtil importUtil = new ImportUtil(importParameter);
        return importUtil.importFile();
    }

    /**
     * 获取图纸状态
     *
     * @param id 图纸ID或物料编码
     * @return 图纸对象
     */
    public Drawing getDrawingStatus(String id) {
        String sessionId = tokenInfo.getSessionId();
        SearchUtil searchUtil = new SearchUtil(id, sessionId);
        // Only ids starting with "3:", "4:" or "54:" are looked up as drawing ids; anything else,
        // such as "ABC-100", is searched as a material code. A null id throws NullPointerException
        // here.
        boolean isDrawingId = id.startsWith("3:") || id.startsWith("4:") || id.startsWith("54:");
        Drawing drawing;
        if (isDrawingId) {
            // 根据图纸ID查找图纸
            drawing = searchUtil.searchById();
        } else {
            // 根据物料编码查找图纸
            drawing = searchUtil.searchByCode();
        }
        return drawing;
    }

    /**
     * 添加物料编码
     *
     * @param drawingId    图纸ID
     * @param materialCode 要添加的物料编码
     * @return 物料编码信息对象
     */
    public MaterialCodeInfo addMaterialCode(String drawingId, String materialCode) {
        String sessionId = tokenInfo.getSessionId();
        // Adding and deleting use the same kind of helper, built from the drawing id, the code and
        // the stored session id.
        MaterialCodeUtil materialCodeUtil = new MaterialCodeUtil(drawingId, materialCode, sessionId);
        return materialCodeUtil.addMaterialCode();
    }

    /**
     * 删除物料编码
     *
     * @param drawingId    图纸ID
     * @param materialCode 要删除的物料编码
     */
    public void delMaterialCode(String drawingId, String materialCode) {
        String sessionId = tokenInfo.getSessionId();
        MaterialCodeUtil materialCodeUtil = new MaterialCodeUtil(drawingId, materialCode, sessionId);
        materialCodeUtil.deleteMaterialCode();
    }

    /**
     * 复制图纸
     *
     * @param drawing 包含复制图纸信息的对象
     * @return 复制后的Drawing对象
     */
    public Drawing copyDrawing(ReqCopyDrawingInfo drawing) {
        // The caller's request object is sent as given. Unlike the id-based copies, nothing is
        // filled in here, and the stored session is used.
        String sessionId = tokenInfo.getSessionId();
        DrawingUtil drawingUtil = new DrawingUtil(sessionId);
        return drawingUtil.copy(drawing);
    }

    /**
     * 根据图纸ID复制图纸
     *
     * @param id 要复制的图纸ID
     * @return 复制后的Drawing对象
     */
    public Drawing copyDrawingById(String id) {
        // This overload logs in again instead of using the stored token, and the new token serves
        // only this call.
        TokenInfo token = getToken();
        LoginUser userInfo = token.getUserInfo();
        SearchUtil searchUtil = new SearchUtil(id, token.getSessionId());
        // The source drawing is fetched only to derive the copy's name; for example, "Pump"
        // becomes "Pump_COPY".
        Drawing drawing = searchUtil.searchById();
        ReqCopyDrawingInfo drawingInfo = new ReqCopyDrawingInfo();
        drawingInfo.setName(drawing.getName() + "_COPY");
        drawingInfo.setOwner(userInfo.getUsername());
        drawingInfo.setUserId(userInfo.getId());
        // Both the parent and the project of the copy are fixed to "public".
        drawingInfo.setParentId("public");
        drawingInfo.setProjectId("public");
        drawingInfo.setDrawingId(id);
        DrawingUtil drawingUtil = new DrawingUtil(token.getSessionId());
        return drawingUtil.copy(drawingInfo);
    }

    /**
     * 根据图纸ID复制图纸并指定新名称
     *
     * @param id           要复制的图纸ID
     * @param drawingName  新图纸的名称
     * @return 复制后的Drawing对象
     */
    public Drawing copyDrawing(String id, String drawingName) {
        // Unlike copyDrawingById there is no lookup, because the caller supplies the name. A new
        // login is again made for this call only.
        TokenInfo token = getToken();
        LoginUser userInfo = token.getUserInfo();
        ReqCopyDrawingInfo drawingInfo = new ReqCopyDrawingInfo();
        drawingInfo.setName(drawingName);
        drawingInfo.setOwner(userInfo.getUsername());
        drawingInfo.setUserId(userInfo.getId());
        drawingInfo.setParentId("public");
        drawingInfo.setProjectId("public");
        drawingInfo.setDrawingId(id);
        DrawingUtil drawingUtil = new DrawingUtil(token.getSessionId());
        return drawingUtil.copy(drawingInfo);
    }

    /**
     * 删除图纸
     *
     * @param drawingId 图纸ID
     */
    public void delDrawing(String drawingId) {
        String sessionId = tokenInfo.getSessionId();
        DrawingUtil drawingUtil = new DrawingUtil(sessionId);
        drawingUtil.delDrawing(drawingId);
    }

    /**
     * 导出图纸为DWG格式
     *
     * @param drawingId 图纸ID
     * @param filePath  保存文件的本地路径
     * @return 导出的文件对象
     */
    public File exportDwg(String drawingId, String filePath) {
        // All four export methods delegate to a new ExportUtil. It starts the export, polls for up
        // to five minutes and downloads into filePath. It returns null on any failure except blank
        // arguments, which throw ParameterException.
        String sessionId = tokenInfo.getSessionId();
        ExportUtil exportUtil = new ExportUtil(sessionId);
        return exportUtil.exportDwg(drawingId, filePath);
    }

    /**
     * 导出图纸为PDF格式
     *
     * @param drawingId 图纸ID
     * @param filePath  保存文件的本地路径
     * @return 导出的文件对象
     */
    public File exportPdf(String drawingId, String filePath) {
        String sessionId = tokenInfo.getSessionId();
        ExportUtil exportUtil = new ExportUtil(sessionId);
        return exportUtil.exportPdf(drawingId, filePath);
    }

    /**
     * 导出图纸为SVG格式
     *
     * @param drawingId 图纸ID
     * @param filePath  保存文件的本地路径
     * @return 导出的文件对象
     */
    public File exportSvg(String drawingId, String filePath) {
        String sessionId = tokenInfo.getSessionId();
        ExportUtil exportUtil = new ExportUtil(sessionId);
        return exportUtil.exportSvg(drawingId, filePath);
    }

    /**
     * 导出图纸为PNG格式
     *
     * @param drawingId 图纸ID
     * @param filePath  保存文件的本地路径
     * @return 导出的文件对象
     */
    public File exportPng(String drawingId, String filePath) {
        String sessionId = tokenInfo.getSessionId();
        ExportUtil exportUtil = new ExportUtil(sessionId);
        return exportUtil.exportPng(drawingId, filePath);
    }

    /**
     * 图纸归档
     *
     * @param drawingId 图纸ID
     * @return 归档后的Drawing对象
     */
    public Drawing drawingArchiving(String drawingId) {
        // Archiving goes through DrawingUtil with the stored session and returns the drawing that
        // the helper returns.
        String sessionId = tokenInfo.getSessionId();
        DrawingUtil drawingUtil = new DrawingUtil(sessionId);
        return drawingUtil.archiving(drawingId);
    }

    /**
     * 获取图纸缩略图
     *
     * @param drawingId 图纸ID
     * @return 缩略图
     */
    public String thumbnail(String drawingId) {
        String sessionId = tokenInfo.getSessionId();
        ThumbnailUtil thumbnailUtil = new ThumbnailUtil(sessionId);
        return thumbnailUtil.findThumbnail(drawingId);
    }

    /**
     * 注销登录
     */
    public void logout() {
        TokenUtil tokenUtil = new TokenUtil();
        // The logout URL is built from TokenUtil's base URL and sent with the stored header.
        // tokenInfo and authorization are not cleared afterwards.
        String url = tokenUtil.getUrl() + "/api/authHub/v1.0/userManager/logout";
        tokenUtil.logout(url, authorization);
    }
}
