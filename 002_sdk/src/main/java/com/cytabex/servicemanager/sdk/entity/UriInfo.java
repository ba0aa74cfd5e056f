/*
 * Holds the relative REST endpoint paths the SDK calls, as string constants that are joined to a
 * base URL; SDKService.logout, for example, prepends TokenUtil.getUrl() to LOGOUT. The private
 * constructor keeps the class from being instantiated, so the constants can only be reached
 * statically. The paths fall into groups by service prefix: authentication, file management,
 * import and export, project management and thumbnails.
 */
package com.cytabex.servicemanager.sdk.entity;

public class UriInfo  {

    private UriInfo () {
    }

    public static final String LOGIN = "/api/authHub/v1.0/userManager/login";

    public static final String LOGOUT = "/api/authHub/v1.0/userManager/logout";
    public static final String UPLOAD = "/api/fileManagerHub/v1.0/fileDrawing/uploadFile"; //图纸文件导入


    public static final String UPLOAD_FILE = "/api/fileManagerHub/v1.0/minio/file";

    public static final String IMPORT = "/uie/api/v1.0/third-service/2d/import-dwg";

    public static final String IMPORT_3D = "/uie/api/v1.0/third-service/import/drawings";

    /**
     * SEARCH_BY_ID and SEARCH_BY_CODE end in a slash, so each forms a complete path only after an
     * identifier segment is appended. The same holds for every other constant here that ends in a
     * slash, such as the export and status paths.
     */
    public static final String SEARCH_BY_ID = "/uie/api/v1.0/third-service/search/";
    public static final String SEARCH_BY_CODE = "/uie/api/v1.0/third-service/status/";

    public static final String ADD_MATERIAL_CODE = "/api/project-management/v1/third-service/drawing/material-code";
    public static final String DEL_MATERIAL_CODE = "/api/project-management/v1/drawing/material-codes/";

    public static final String CREATE_DRAWING = "/api/project-management/v1/third-service/drawing";
    public static final String CREATE_PROJECT = "/api/project-management/v1/third-service/project";

    public static final String COPY_DRAWING = "/api/project-management/v1/third-service/copy";

    public static final String DEL_DRAWING = "/api/project-management/v1/projects/public/batch-delete-children";

    public static final String DRAWING_ARCHIVING = "/api/drawingHub/v1.0/drawing/archive/";

    public static final String EXPORT_DWG = "/uie/api/v1.0/third-service/export/drawing-dwg/";
    public static final String GET_EXPORT_DWG_STATUS = "/uie/api/v1.0/third-service/export/dwg/status/";

    public static final String EXPORT_PDF = "/uie/api/v1.0/third-service/export/drawing-pdf/";
    public static final String GET_EXPORT_PDF_STATUS = "/uie/api/v1.0/third-service/export/pdf/status/";

    /**
     * Unlike the other export and status paths, EXPORT_SVG, GET_EXPORT_SVG_STATUS and
     * FIND_THUMBNAIL carry no /uie prefix.
     */
    public static final String EXPORT_SVG = "/api/v1.0/thumbnail/hd/svg/";
    public static final String GET_EXPORT_SVG_STATUS = "/api/v1.0/thumbnail/export/svg/status/";

    public static final String EXPORT_PNG = "/uie/api/v1.0/third-service/export/drawing-png/";
    public static final String GET_EXPORT_PNG_STATUS = "/uie/api/v1.0/third-service/export/png/status/";

    /**
     * Ends with an open query parameter, so the path to download is appended directly as the value
     * of path.
     */
    public static final String DOWNLOAD_FILE = "/api/fileManagerHub/v1.0/fileTransfer/downloadByPath?path=";

    public static final String FIND_THUMBNAIL = "/api/v1.0/thumbnail/already/";

    public static final String TOKEN_VALIDITY = "/api/authHub/v1.0/checkAuth/check-system-admin";


}
