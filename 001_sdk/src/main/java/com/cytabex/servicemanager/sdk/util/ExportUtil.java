/*
 * Runs a server-side export of one drawing to DWG, PDF, SVG or PNG and downloads the result into a
 * local folder. Each public export method passes its endpoint prefix to exportFile, which maps
 * that prefix to a start URL and a status URL. getExportStatus then starts the job and polls the
 * status URL until it reports a path, and downloadFile fetches that path through RestUtil. Apart
 * from blank arguments, exceptions during an export are logged and become a null return.
 */
package com.cytabex.servicemanager.sdk.util;

import cn.hutool.core.util.StrUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import com.cytabex.servicemanager.sdk.entity.ExportFileInfo;
import com.cytabex.servicemanager.sdk.entity.ExportUrlInfo;
import com.cytabex.servicemanager.sdk.exception.ParameterException;
import lombok.Data;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 导出工具类，提供将图纸导出为不同格式的功能
 * 支持导出为DWG、PDF、SVG和PNG格式
 */
@Data
public class ExportUtil {
    private static final Log log = LogFactory.get();
    /*超时时间*/
    private static final int EXPORT_TIMEOUT = 5;
    private String session;
    /**
     * Base URL read from the tps-sdk.url property. Every start, status and download URL is built
     * by appending a path to it.
     */
    private String url;
    /**
     * Header value of "Basic " plus the session id, sent with the start and status requests.
     */
    private String authorization;

    /**
     * 构造函数
     *
     * @param sessionId 会话ID，用于身份验证
     */
    public ExportUtil(String sessionId) {
        // 创建 Properties 对象
        Properties properties = new Properties();
        // 加载配置文件
        try (InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream("config.properties")) {
            // The file is read from the classpath. If loading throws IOException, the stack trace
            // is printed and construction continues with whatever properties were loaded.
            properties.load(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        url = properties.getProperty("tps-sdk.url");
        authorization = "Basic " + sessionId;
    }

    /**
     * 导出图纸为DWG格式
     *
     * @param drawingId 图纸ID
     * @param filePath  本地保存文件的路径
     * @return 导出的文件对象，失败则返回null
     * @throws ParameterException 当参数为空时抛出
     */
    public File exportDwg(String drawingId, String filePath) {
        return exportFile(drawingId, filePath, "/uie/api/v1.0/third-service/export/drawing-dwg/");
    }

    /**
     * 导出图纸为PDF格式
     *
     * @param drawingId 图纸ID
     * @param filePath  本地保存文件的路径
     * @return 导出的文件对象，失败则返回null
     * @throws ParameterException 当参数为空时抛出
     */
    public File exportPdf(String drawingId, String filePath) {
        return exportFile(drawingId, filePath, "/uie/api/v1.0/third-service/export/drawing-pdf/");
    }

    /**
     * 导出图纸为SVG格式
     *
     * @param drawingId 图纸ID
     * @param filePath  本地保存文件的路径
     * @return 导出的文件对象，失败则返回null
     * @throws ParameterException 当参数为空时抛出
     */
    public File exportSvg(String drawingId, String filePath) {
        return exportFile(drawingId, filePath, "/uie/api/v1.0/third-service/export/drawing-svg/");
    }

    /**
     * 导出图纸为PNG格式
     *
     * @param drawingId 图纸ID
     * @param filePath  本地保存文件的路径
     * @return 导出的文件对象，失败则返回null
     * @throws ParameterException 当参数为空时抛出
     */
    public File exportPng(String drawingId, String filePath) {
        return exportFile(drawingId, filePath, "/uie/api/v1.0/third-service/export/drawing-png/");
    }

    /**
     * 导出文件的通用方法
     *
     * @param drawingId  图纸ID
     * @param targetFolder 保存文件的目标文件夹
     * @param uriInfo    导出类型（DWG、PDF、SVG或PNG）
     * @return 导出的文件对象，失败则返回null
     * @throws ParameterException 当参数为空时抛出
     */
    public File exportFile(String drawingId, String targetFolder, String uriInfo) {
        // Blank arguments are the only failure that reaches the caller as an exception. The check
        // sits before the try, so it is not swallowed.
        if (StrUtil.isBlank(drawingId) || StrUtil.isBlank(targetFolder)) {
            throw new ParameterException("param is error...");
        }
        ExportUrlInfo exportUrlInfo = new ExportUrlInfo();
        try {
            // uriInfo must equal one of the four prefixes exactly, and each maps to a status path
            // of its own. For example, exportPdf("d1", dir) gives a start URL ending
            // ".../drawing-pdf/d1" and a status URL ending ".../export/status/d1".
            if ("/uie/api/v1.0/third-service/export/drawing-dwg/".equals(uriInfo)) {
                exportUrlInfo.setType(uriInfo);
                exportUrlInfo.setExportUrl(url + "/uie/api/v1.0/third-service/export/drawing-dwg/" + drawingId);
                exportUrlInfo.setExportStatusUrl(url + "/uie/api/v1.0/third-service/export/dwg/status/" + drawingId);
            } else if ("/uie/api/v1.0/third-service/export/drawing-pdf/".equals(uriInfo)) {
                exportUrlInfo.setType(uriInfo);
                exportUrlInfo.setExportUrl(url + "/uie/api/v1.0/third-service/export/drawing-pdf/" + drawingId);
                exportUrlInfo.setExportStatusUrl(url + "/uie/api/v1.0/third-service/export/status/" + drawingId);
            } else if ("/uie/api/v1.0/third-service/export/drawing-svg/".equals(uriInfo)) {
                exportUrlInfo.setType(uriInfo);
                exportUrlInfo.setExportUrl(url + "/uie/api/v1.0/third-service/export/drawing-svg/" + drawingId);
                exportUrlInfo.setExportStatusUrl(url + "/uie/api/v1.0/third-service/export/svg/status/" + drawingId);
            } else if ("/uie/api/v1.0/third-service/export/drawing-png/".equals(uriInfo)) {
                exportUrlInfo.setType(uriInfo);
                exportUrlInfo.setExportUrl(url + "/uie/api/v1.0/third-service/export/drawing-png/" + drawingId);
                exportUrlInfo.setExportStatusUrl(url + "/uie/api/v1.0/third-service/export/export/png/status/"
                        + drawingId);
            } else {
                // Any other prefix is rejected here, but because the throw is inside the try, the
                // caller gets a logged null.
                throw new RuntimeException("bad request...");
            }
            // Blocks until the export reports a path or fails; that server-side path is what gets
            // downloaded.
            ExportFileInfo exportInfo = getExportStatus(exportUrlInfo);
            return downloadFile(exportInfo.getPath(), targetFolder);
        } catch (Exception e) {
            // Every failure, including timeout and interrupt, is logged and turned into a null
            // return; an interrupt is kept on the thread.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            log.info("export file error: {}", e.getMessage(), e);
        }
        return null;
    }

    private ExportFileInfo getExportStatus(ExportUrlInfo exportUrlInfo) throws InterruptedException {
        // DWG exports are started with a POST. The other formats are started with a GET whose
        // returned entity is not used.
        if (exportUrlInfo.getType().equals("/uie/api/v1.0/third-service/export/drawing-dwg/")) {
            RestUtil.postAuth(exportUrlInfo.getExportUrl(), authorization);
        } else {
            RestUtil.getExportEntity(exportUrlInfo.getExportUrl(), authorization);
        }
        // The clock starts after the start request, so that request's own duration is not counted.
        long startTime = System.currentTimeMillis();
        // Overall wait is EXPORT_TIMEOUT minutes.
        long timeout = EXPORT_TIMEOUT * 60 * 1000; // 5 minutes in milliseconds

        // With a 300000 ms window and a 10 s sleep between polls, there are roughly 30 status
        // checks before giving up.
        while (System.currentTimeMillis() - startTime < timeout) {
            ExportFileInfo entity = RestUtil.getExportEntity(exportUrlInfo.getExportStatusUrl(), authorization);
            // A null entity or a status of -1 ends the wait at once, without further polling.
            if (entity == null || entity.getStatus() == -1) {
                throw new RuntimeException("export file failed ");
            }
            // Success needs status 2 and a non-null path; status 2 without a path keeps polling.
            if (entity.getStatus() == 2 && entity.getPath() != null) {
                return entity;
            }
            // An InterruptedException from this sleep propagates to exportFile, which restores the
            // interrupt flag.
            Thread.sleep(10 * 1000);
        }

        throw new RuntimeException("The request timed out...");
    }

    private File downloadFile(String remotePath, String filePath) {
        // RestUtil.download receives the endpoint ending in "path=", the remote path and the local
        // folder as separate arguments. How they are joined and how the file is named are left to
        // RestUtil.
        return RestUtil.download(url + "/api/fileManagerHub/v1.0/fileTransfer/downloadByPath?path=", remotePath,
                filePath);
    }
}
