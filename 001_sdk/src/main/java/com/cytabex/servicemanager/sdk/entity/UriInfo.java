/*
 * Gathers the relative service paths, as string constants, for sign-in and sign-out, file upload
 * and download, drawing creation, copying, deletion and archiving, material codes, thumbnails,
 * token checks and exports. Paths ending in a slash expect an identifier appended directly, and
 * the download path ends in a query parameter, so the file path added to it should be URL-encoded.
 */
package com.cytabex.servicemanager.sdk.entity;

/**
 * URI信息类
 *
 */
public class UriInfo {
    // 登录
    public static final String LOGIN = "/api/authHub/v1.0/userManager/login";
    // 退出登录
    public static final String LOGOUT = "/api/authHub/v1.0/userManager/logout";
    // 上传文件
    public static final String UPLOAD = "/api/fileManagerHub/v1.0/fileDrawing/uploadFile";
    // 导入dwg
    public static final String IMPORT = "/uie/api/v1.0/third-service/2d/import-dwg";
    // 根据ID查询
    public static final String SEARCH_BY_ID = "/uie/api/v1.0/third-service/search/";
    // 根据状态查询
    public static final String SEARCH_BY_CODE = "/uie/api/v1.0/third-service/status/";
    // 增加物料码
    public static final String ADD_MATERIAL_CODE = "/api/project-management/v1/third-service/drawing/material-code";
    // 删除物料码
    public static final String DEL_MATERIAL_CODE = "/api/project-management/v1/drawing/material-codes/";
    // 创建图纸
    public static final String CREATE_DRAWING = "/api/project-management/v1/third-service/drawing";
    // 复制图纸
    public static final String COPY_DRAWING = "/api/project-management/v1/third-service/copy";
    // 批量删除图纸
    public static final String DEL_DRAWING = "/api/project-management/v1/projects/public/batch-delete-children";
    // 归档图纸
    public static final String DRAWING_ARCHIVING = "/api/drawingHub/v1.0/drawing/archive/";
    // 导出渲染图片
    public static final String EXPORT_DWG= "/uie/api/v1.0/third-service/export/drawing-dwg/";
    // 获取dwg导出状态
    public static final String GET_EXPORT_DWG_STATUS= "/uie/api/v1.0/third-service/export/dwg/status/";
    /**
     * PDF, SVG and PNG each pair an export path with a status path, like the DWG pair above; the
     * status paths differ in layout per format, so a caller must pick the status constant of the
     * same format as the export.
     */
    public static final String EXPORT_PDF = "/uie/api/v1.0/third-service/export/drawing-pdf/";
    public static final String GET_EXPORT_PDF_STATUS= "/uie/api/v1.0/third-service/export/status/";
    public static final String EXPORT_SVG = "/uie/api/v1.0/third-service/export/drawing-svg/";
    public static final String GET_EXPORT_SVG_STATUS= "/uie/api/v1.0/third-service/export/svg/status/";
    /**
     * PNG export follows the same drawing-<format>/ pattern, with the drawing identifier appended
     * after the slash.
     */
    public static final String EXPORT_PNG = "/uie/api/v1.0/third-service/export/drawing-png/";
    public static final String GET_EXPORT_PNG_STATUS= "/uie/api/v1.0/third-service/export/export/png/status/";
    // 文件下载
    public static final String DOWNLOAD_FILE = "/api/fileManagerHub/v1.0/fileTransfer/downloadByPath?path=";
    // 获取略缩图
    public static final String FIND_THUMBNAIL = "/api/v1.0/thumbnail/already/";
    // check-system-admin
    public static final String TOKEN_VALIDITY = "/api/authHub/v1.0/checkAuth/check-system-admin";

    /**
     * 防止错误实例化
     */
    private UriInfo() {}
}
