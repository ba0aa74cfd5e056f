/*
 * Serves as the SDK's entry point. The constructor logs in through TokenUtil and caches the
 * resulting TokenInfo together with a Basic authorization header. Most operations then build a
 * fresh helper (DrawingUtil, ImportUtil, ExportUtil, SearchUtil and others) around the cached
 * session ID and delegate to it. The cached token is renewed internally only by refreshToken,
 * which asks the server whether the current header is still valid and logs in again if it is not.
 * The two copy-by-ID methods log in afresh on each call without updating the cache.
 */
package com.cytabex.servicemanager.sdk.service;

import com.cytabex.servicemanager.sdk.entity.Drawing;
import com.cytabex.servicemanager.sdk.entity.ImportParameter;
import com.cytabex.servicemanager.sdk.entity.LoginUser;
import com.cytabex.servicemanager.sdk.entity.MaterialCodeInfo;
import com.cytabex.servicemanager.sdk.entity.ReqCopyDrawingInfo;
import com.cytabex.servicemanager.sdk.entity.TokenInfo;
import com.cytabex.servicemanager.sdk.entity.UriInfo;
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

/*
 *  对外提供的主类
 */
@Data
public class SDKService {
    /**
     * The credentials are kept after login so that getToken and refreshToken can log in again
     * without asking the caller.
     */
    private String username;
    private String password;
    /**
     * Sent by refreshToken and logout. It is "Basic " followed by the session ID, and it must be
     * rebuilt whenever tokenInfo changes.
     */
    private String authorization;
    private TokenInfo tokenInfo;


    /**
     * Logs in eagerly, so constructing the service makes a network call. If getToken returns null,
     * the header line throws NullPointerException.
     */
    public SDKService(String username, String password) {
        this.username = username;
        this.password = password;
        TokenUtil tokenUtil = new TokenUtil();
        tokenUtil.setUsername(username);
        tokenUtil.setPassword(password);
        this.tokenInfo = tokenUtil.getToken();
        this.authorization = "Basic " + this.tokenInfo.getSessionId();
    }



    /**
     * 刷新token
     */

    public void refreshToken(){
        TokenUtil tokenUtil = new TokenUtil();
        // The current header is checked first. A new login happens only when that check reports
        // the header invalid, so a valid session keeps its existing ID.
        boolean auth = tokenUtil.tokenValidity(this.authorization);
        if (!auth){
            this.tokenInfo = this.getToken();
            // The header is rebuilt together with tokenInfo so that both keep referring to the
            // same session.
            this.authorization = "Basic " + this.tokenInfo.getSessionId();
        }
    }

    /**
     * 获取 token 信息
     * @return
     */
    public TokenInfo getToken() {
        // Performs a fresh login on every call and returns the token without storing it, so the
        // instance's cached session is unaffected.
        TokenUtil tokenUtil = new TokenUtil();
        tokenUtil.setUsername(this.username);
        tokenUtil.setPassword(this.password);
        return tokenUtil.getToken();
    }


    /**
     * 创建空白图纸
     * @param drawingName
     * @return
     */
    public Drawing createDrawing(String drawingName) {
        // The cached user info is passed along with the session so the new drawing is attributed
        // to the logged-in user.
        LoginUser loginUser = this.tokenInfo.getUserInfo();
        String sessionId = this.tokenInfo.getSessionId();
        DrawingUtil drawingUtil = new DrawingUtil(sessionId);
        return drawingUtil.create(drawingName,loginUser);
    }

    /**
     * 导入图纸文件
     * @param file
     * @return
     */
    public Drawing importFile(File file) {
        // Owner, user ID and organization ID all come from the cached user info, so the import is
        // made under the session's account.
        ImportParameter importParameter = new ImportParameter();
        importParameter.setFile(file);
        importParameter.setOwner(this.tokenInfo.getUserInfo().getUsername());
        importParameter.setUser_id(this.tokenInfo.getUserInfo().getId());
        importParameter.setOrganization_id(this.tokenInfo.getUserInfo().getOrganizationId());
        importParameter.setSessionId(this.tokenInfo.getSessionId());
        ImportUtil importUtil = new ImportUtil(importParameter);
        return importUtil.importFile();
    }

    /**
     * 导入图纸文件
     * @param file
     * @param material_codes
     * @return
     */
    public Drawing importFile(File file, List<String> material_codes) {
        ImportParameter importParameter = new ImportParameter();
        importParameter.setFile(file);
        importParameter.setOwner(this.tokenInfo.getUserInfo().getUsername());
        importParameter.setUser_id(this.tokenInfo.getUserInfo().getId());
        importParameter.setOrganization_id(this.tokenInfo.getUserInfo().getOrganizationId());
        // This is the only difference from the single-argument importFile: the material codes are
        // attached before the helper runs.
        importParameter.setMaterial_codes(material_codes);
        importParameter.setSessionId(this.tokenInfo.getSessionId());
        ImportUtil importUtil = new ImportUtil(importParameter);
        return importUtil.importFile();
    }




    /**
     * 查看图纸处理状态
     * @param id
     * @return
     */
    public Drawing getDrawingStatus(String id) {
        String sessionId = this.tokenInfo.getSessionId();
        SearchUtil searchUtil = new SearchUtil(id,sessionId);
        Drawing drawing ;
        //以 3:、4:、54: 开头的视为图纸 ID，否则按编码查询
        boolean isDrawingId = id.startsWith("3:") ||  id.startsWith("4:") || id.startsWith("54:");
        // For example, "4:abc" and "54:x" go to searchById, while "A-100" or "5:x" go to
        // searchByCode. A null id is first passed into SearchUtil and then throws
        // NullPointerException at the prefix test.
        if (isDrawingId) {
             drawing = searchUtil.searchById();
        }else {
             drawing = searchUtil.searchByCode();
        }

        return drawing;
    }

    /**
     * 新增物料编码
     * @param drawingId
     * @param materialCode
     * @return
     * 返回物料编码，后续可以根据这个物料编码删除
     */
    public MaterialCodeInfo addMaterialCode(String drawingId, String materialCode) {
        String sessionId = this.tokenInfo.getSessionId();
        MaterialCodeUtil materialCodeUtil = new MaterialCodeUtil(drawingId,materialCode,sessionId);
        return materialCodeUtil.addMaterialCode();
    }

    /**
     * 删除物料编码
     * @param drawingId
     * @param materialCode
     */
    public void delMaterialCode(String drawingId, String materialCode) {
        String sessionId = this.tokenInfo.getSessionId();
        // Built from the same drawing ID and code pair as in addMaterialCode; only the helper
        // method called differs.
        MaterialCodeUtil materialCodeUtil = new MaterialCodeUtil(drawingId,materialCode,sessionId);
        materialCodeUtil.deleteMaterialCode();
    }


    /**
     * 复制图纸文件
     * @param drawing
     * @return
     */
    public Drawing copyDrawing(ReqCopyDrawingInfo drawing) {
        String sessionId = this.tokenInfo.getSessionId();
        DrawingUtil drawingUtil = new DrawingUtil(sessionId);
        return drawingUtil.copy(drawing);
    }

    /**
     * 根据图纸文件 ID 复制图纸文件
     * @param id
     * @return
     */
    public Drawing copyDrawingById(String id){
        // Logs in again instead of using the cached token. The new session is not stored, so
        // tokenInfo and authorization stay as they were.
        TokenInfo token = this.getToken();

        LoginUser userInfo = token.getUserInfo();

        //查询原始图纸信息
        SearchUtil searchUtil = new SearchUtil(id, token.getSessionId());
        // The source drawing is fetched only to reuse its name. Because searchById is called
        // directly, the prefix check of getDrawingStatus is skipped here.
        Drawing drawing = searchUtil.searchById();

        ReqCopyDrawingInfo drawingInfo = new ReqCopyDrawingInfo();
        // A source named "Plan" yields a copy named "Plan_COPY", so repeated copies of the same
        // source all receive the same name.
        drawingInfo.setName(drawing.getName() + "_COPY");
        drawingInfo.setOwner(userInfo.getUsername());
        drawingInfo.setUserId(userInfo.getId());
        // Parent and project are both fixed to "public", so the copy's placement does not follow
        // the source's parent or project.
        drawingInfo.setParentId("public");
        drawingInfo.setProjectId("public");
        drawingInfo.setDrawingId(id);

        DrawingUtil drawingUtil = new DrawingUtil(token.getSessionId());

        return drawingUtil.copy(drawingInfo);
    }

    /**
     * 按指定名称复制图纸文件
     * @param id
     * @param drawingName
     * @return
     */
    public Drawing copyDrawing(String id,String drawingName){
        // Works like copyDrawingById, but the caller supplies the name, so the source lookup and
        // its extra request are skipped. It also logs in afresh.
        TokenInfo token = this.getToken();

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
     * 删除图纸文件
     * @param drawingId
     */
    public void delDrawing(String drawingId) {
        String sessionId = this.tokenInfo.getSessionId();
        DrawingUtil drawingUtil = new DrawingUtil(sessionId);
        drawingUtil.delDrawing(drawingId);
    }


    /**
     * 导出 DWG 文件
     * @param drawingId
     * @param filePath
     * @return
     */
    public File exportDwg(String drawingId, String filePath) {
        String sessionId = this.tokenInfo.getSessionId();
        // The four export methods all build an ExportUtil on the cached session and forward the
        // drawing ID and target path; they differ only in which ExportUtil method they call.
        ExportUtil exportUtil = new ExportUtil(sessionId);
        return exportUtil.exportDwg(drawingId, filePath);
    }

    /**
     * 导出 PDF 文件
     * @param drawingId
     * @param filePath
     * @return
     */
    public File exportPdf(String drawingId, String filePath) {
        String sessionId = this.tokenInfo.getSessionId();
        ExportUtil exportUtil = new ExportUtil(sessionId);
        return exportUtil.exportPdf(drawingId, filePath);
    }


    /**
     * 导出 SVG 文件
     * @param drawingId
     * @param filePath
     * @return
     */
    public File exportSvg(String drawingId, String filePath) {
        String sessionId = this.tokenInfo.getSessionId();
        ExportUtil exportUtil = new ExportUtil(sessionId);
        return exportUtil.exportSvg(drawingId, filePath);
    }


    /**
     * 导出 PNG 文件
     * @param drawingId
     * @param filePath
     * @return
     */
    public File exportPng(String drawingId, String filePath) {
        String sessionId = this.tokenInfo.getSessionId();
        ExportUtil exportUtil = new ExportUtil(sessionId);
        return exportUtil.exportPng(drawingId, filePath);
    }


    /**
     * 图纸归档
     * @param drawingId
     * @return
     */
    public Drawing drawingArchiving(String drawingId) {
        String sessionId = this.tokenInfo.getSessionId();
        DrawingUtil drawingUtil = new DrawingUtil(sessionId);
        return drawingUtil.archiving(drawingId);
    }

    /**
     * 文件缩略图
     * @param drawingId
     * @return
     */
    public String thumbnail(String drawingId) {
        String sessionId = this.tokenInfo.getSessionId();
        ThumbnailUtil thumbnailUtil = new ThumbnailUtil(sessionId);
        return thumbnailUtil.findThumbnail(drawingId);
    }



    public List<Drawing> import3DDrawing(List<File> files){
        String sessionId = this.tokenInfo.getSessionId();
        Import3DUtil import3DUtil = new Import3DUtil(sessionId);

        // The project ID is passed as null. importDrawings below makes the same import3D call with
        // a project ID chosen by the caller.
        return import3DUtil.import3D(files,this.tokenInfo,null);
    }

    public List<Drawing> importDrawings(List<File> files , String projectId){
        String session = this.tokenInfo.getSessionId();
        Import3DUtil import3DUtil = new Import3DUtil(session);

        // The whole cached TokenInfo is passed, not just the session, so import3D has access to
        // the user info as well.
        return import3DUtil.import3D(files,this.tokenInfo,projectId);
    }

    public String viewDrawing(String drawingId){
        String sessionId = this.tokenInfo.getSessionId();
        Import3DUtil import3DUtil = new Import3DUtil(sessionId);

        return import3DUtil.viewDrawing(drawingId);
    }

    public String drawingComparison(String aDrawingId,String bDrawingId) {

        String session = this.tokenInfo.getSessionId();

        DrawingComparisonUtil drawingComparisonUtil = new DrawingComparisonUtil(session);

        // The drawing IDs are forwarded in the order given, so swapping them changes which drawing
        // is the first operand.
        return drawingComparisonUtil.drawingComparison(aDrawingId,bDrawingId);
    }

    /**
     * 创建项目
     * @param name
     * @param isUniversal
     * @return
     */
    public Map<String,Object> createProject(String name, Boolean isUniversal){
        String session = this.tokenInfo.getSessionId();
        DrawingUtil drawingUtil = new DrawingUtil(session);
        // isUniversal is a boxed Boolean passed through unchanged, so a null reaches DrawingUtil
        // as null.
        return drawingUtil.createProject(name,isUniversal);
    }

    public void logout() {
        TokenUtil tokenUtil = new TokenUtil();
        // The full URL is the TokenUtil base URL plus UriInfo.LOGOUT. Afterwards tokenInfo and
        // authorization are not cleared, so later calls on this instance still carry the same
        // session ID.
        String url = tokenUtil.getUrl()+UriInfo.LOGOUT;
        tokenUtil.logout(url,this.authorization);
    }






}
