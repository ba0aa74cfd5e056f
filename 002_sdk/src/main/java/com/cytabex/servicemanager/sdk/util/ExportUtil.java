/*
 * Exports a drawing from the remote service to a local folder as DWG, PDF, SVG or PNG. Each format
 * method passes a fixed path to exportFile, which maps it to an export URL and a status URL and
 * starts the export. It then polls the status every 10 seconds for up to five minutes until a
 * server path appears, and downloads that path through RestUtil.download. Lombok's @Data supplies
 * accessors for session, url and authorization, so url can be changed after construction.
 */
package com.cytabex.servicemanager.sdk.util;

import cn.hutool.core.util.StrUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import com.cytabex.servicemanager.sdk.entity.ExportFileInfo;
import com.cytabex.servicemanager.sdk.entity.ExportUrlInfo;
import com.cytabex.servicemanager.sdk.exception.ParameterException;
import com.google.common.util.concurrent.SimpleTimeLimiter;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import lombok.Data;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.Executors;

@Data
public class ExportUtil {

    private static final Log log = LogFactory.get();
    /**
     * Polling limit in minutes. getExportStatus turns it into 5 * 60 * 1000 = 300000 ms, which
     * with a 10 s pause between polls allows about 30 status requests.
     */
    private static final int EXPORT_TIMEOUT = 5;
    private String session;
    private String url;
    private String authorization;

    /**
     * url comes from tps-sdk.url in config.properties, and authorization is "Basic " plus the
     * session id.
     */
    public ExportUtil(String sessionId) {
        Properties properties = new Properties();
        try (InputStream inputStream = getClass().getClassLoader().getResourceAsStream("config.properties")) {
            properties.load(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.url = properties.getProperty("tps-sdk.url");
        this.authorization = "Basic " + sessionId;
    }

    /**
     * Export the dwg file to the specified path
     * @param drawingId dwg id
     * @param filePath export path: /tps-sdk/demo
     * @return file
     */
    public File exportDwg(String drawingId, String filePath){
        return exportFile(drawingId, filePath,"/uie/api/v1.0/third-service/export/drawing-dwg/");
    }

    /**
     * Export the pdf file to the specified path
     * @param drawingId pdf id
     * @param filePath export path: /tps-sdk/demo
     * @return file
     */
    public File exportPdf(String drawingId, String filePath) {
        return exportFile(drawingId, filePath,"/uie/api/v1.0/third-service/export/drawing-pdf/");

    }

    /**
     * Export the svg file to the specified path
     * @param drawingId svg id
     * @param filePath export path: /tps-sdk/demo
     * @return file
     */
    public File exportSvg(String drawingId, String filePath){
        return exportFile(drawingId, filePath,"/api/v1.0/thumbnail/hd/svg/");
    }

    /**
     * Export the png file to the specified path
     * @param drawingId png id
     * @param filePath export path: /tps-sdk/demo
     * @return file
     */
    public File exportPng(String drawingId, String filePath) {
        return exportFile(drawingId, filePath, "/uie/api/v1.0/third-service/export/drawing-png/");

    }

    /**
     * uriInfo must be one of the four fixed paths used by the format methods. It selects the
     * status URL and is also stored as the type that getExportStatus tests.
     */
    public File exportFile(String drawingId, String targetFolder,String uriInfo) {
        // A blank id or folder throws ParameterException out of the method, because this check is
        // outside the try. Every other failure, including an unknown uriInfo, a failed or
        // timed-out export and a download error, is logged and returned as null.
        if (!StrUtil.isBlank(drawingId) && !StrUtil.isBlank(targetFolder)) {
            ExportUrlInfo exportUrlInfo = new ExportUrlInfo();
            try {
                if ("/uie/api/v1.0/third-service/export/drawing-dwg/".equals(uriInfo)) {
                    exportUrlInfo.setType(uriInfo);
                    exportUrlInfo.setExportUrl(url + "/uie/api/v1.0/third-service/export/drawing-dwg/" + drawingId);
                    exportUrlInfo.setExportStatusUrl(url + "/uie/api/v1.0/third-service/export/dwg/status/" + drawingId);
                } else if ("/uie/api/v1.0/third-service/export/drawing-pdf/".equals(uriInfo)) {
                    exportUrlInfo.setType(uriInfo);
                    exportUrlInfo.setExportUrl(url + "/uie/api/v1.0/third-service/export/drawing-pdf/" + drawingId);
                    exportUrlInfo.setExportStatusUrl(url + "/uie/api/v1.0/third-service/export/pdf/status/" + drawingId);
                } else if ("/api/v1.0/thumbnail/hd/svg/".equals(uriInfo)) {
                    exportUrlInfo.setType(uriInfo);
                    exportUrlInfo.setExportUrl(url + "/api/v1.0/thumbnail/hd/svg/" + drawingId);
                    exportUrlInfo.setExportStatusUrl(url + "/api/v1.0/thumbnail/export/svg/status/" + drawingId);
                } else if ("/uie/api/v1.0/third-service/export/drawing-png/".equals(uriInfo)) {
                    exportUrlInfo.setType(uriInfo);
                    exportUrlInfo.setExportUrl(url + "/uie/api/v1.0/third-service/export/drawing-png/" + drawingId);
                    exportUrlInfo.setExportStatusUrl(url + "/uie/api/v1.0/third-service/export/png/status/" + drawingId);
                } else {
                    throw new RuntimeException("bad request...");
                }
                // The download needs a finished export, and getExportStatus returns only once the
                // status carries a path.
                ExportFileInfo exportInfo = getExportStatus(exportUrlInfo);
                return downloadFile(exportInfo.getPath(), targetFolder);
            } catch (Exception e) {
                // An interrupt is kept on the thread, though the caller gets null.
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                log.info("export file error: {}", e.getMessage(), e);
                return null;
            }
        }else {
            throw new ParameterException("param is error...");
        }
    }

    /**
     * Obtain export status
     *
     * @param exportUrlInfo export information
     * @return export info
     * @throws InterruptedException exception
     */
    private ExportFileInfo getExportStatus(ExportUrlInfo exportUrlInfo) throws InterruptedException {
        // DWG exports are started through getAuth and the other formats through getExportEntity.
        // Both replies are discarded; only the status URL polled below decides the outcome.
        if (exportUrlInfo.getType().equals("/uie/api/v1.0/third-service/export/drawing-dwg/")){
            RestUtil.getAuth(exportUrlInfo.getExportUrl(),authorization);
        } else {
            RestUtil.getExportEntity(exportUrlInfo.getExportUrl(), authorization);
        }

        long startTime = System.currentTimeMillis();
        long timeout =  EXPORT_TIMEOUT * 60 * 1000;
        // A null entity (a non-200 reply) or status -1 ends the wait with a failure. A null path
        // means the export is not ready yet, so the loop sleeps and asks again.
        while (System.currentTimeMillis() - startTime < timeout) {
            ExportFileInfo entity = RestUtil.getExportEntity(exportUrlInfo.getExportStatusUrl(), authorization);
            if (entity == null || entity.getStatus() == -1){
                throw new RuntimeException("export file failed ");
            }
            if (entity.getPath() != null){
                return entity;
            }
            // Thread.sleep can throw InterruptedException, which exportFile catches and turns into
            // null after restoring the interrupt flag.
            Thread.sleep(10_000);
        }
        throw new RuntimeException("The request timed out...");
    }

    /**
     * Download file
     *
     * @param remotePath remote
     * @param filePath   save location
     * @return file
     */
    private File downloadFile(String remotePath, String filePath) {
        // The remote path is appended URL-encoded after path=, and the saved file takes the last
        // segment of that path as its name.
        return RestUtil.download(url + "/api/fileManagerHub/v1.0/fileTransfer/downloadByPath?path="
                , remotePath, filePath);
    }

    /**
     * Creates a time limiter backed by a one-thread pool whose thread is named after the calling
     * thread with a "_1" suffix.
     */
    private static SimpleTimeLimiter getSimpleTimeLimiter() {
        return SimpleTimeLimiter.create(Executors.newFixedThreadPool(1,
                new ThreadFactoryBuilder().setNameFormat(Thread.currentThread().getName() + "_1").build()));
    }
}
