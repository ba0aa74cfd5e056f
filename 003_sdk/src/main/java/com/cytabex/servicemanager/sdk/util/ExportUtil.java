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
import lombok.ToString;

import java.io.File;
import java.util.concurrent.Executors;

@Data
@ToString
public class ExportUtil {
    private static final Log log = LogFactory.get();

    /**
     * 超时时间
     */
    private static final int EXPORT_TIMEOUT = 5;

    /**
     * token信息
     */
    private String session;

    /**
     * url信息
     */
    private String url;

    /**
     * authorization信息
     */
    private String authorization;

    /**
     * 构造方法
     *
     * @param sessionId        token
     * @param url              url信息
     */
    public ExportUtil(String sessionId, String url) {
        this.url = url;
        this.authorization = "Basic " + sessionId;
    }

    /**
     * 导出DWG文件
     *
     * @param drawingId        图纸id
     * @param filePath         文件保存路径
     * @return 文件
     */
    public File exportDwg(String drawingId, String filePath) {
        return exportFile(drawingId, filePath, "/uie/api/v1.0/third-service/export/drawing-dwg/");
    }

    /**
     * 导出PDF文件
     *
     * @param drawingId        图纸id
     * @param filePath         文件保存路径
     * @return 文件
     */
    public File exportPdf(String drawingId, String filePath) {
        return exportFile(drawingId, filePath, "/uie/api/v1.0/third-service/export/drawing-pdf/");
    }

    /**
     * 导出Svg文件
     *
     * @param drawingId        图纸id
     * @param filePath         文件保存路径
     * @return 文件
     */
    public File exportSvg(String drawingId, String filePath) {
        return exportFile(drawingId, filePath, "/api/v1.0/thumbnail/hd/svg/");
    }

    /**
     * 导出png文件
     *
     * @param drawingId        图纸id
     * @param filePath         文件保存路径
     * @return 文件
     */
    public File exportPng(String drawingId, String filePath) {
        return exportFile(drawingId, filePath, "/uie/api/v1.0/third-service/export/drawing-png/");
    }

    /**
     * 导出文件
     *
     * @param drawingId        图纸id
     * @param targetFolder     存储路径
     * @param uriInfo          接口信息
     * @return 文件
     */
    public File exportFile(String drawingId, String targetFolder, String uriInfo) {
        // A blank drawing id or target folder throws at once. All later failures are logged and
        // turned into a null return, so callers must check for null.
        if (StrUtil.isBlank(drawingId) || StrUtil.isBlank(targetFolder)) {
            throw new ParameterException("param is error...");
        }
        ExportUrlInfo exportUrlInfo = new ExportUrlInfo();
        try {
            // 根据不同的文件类型，设置不同的导出接口
            if ("/uie/api/v1.0/third-service/export/drawing-dwg/".equals(uriInfo)) {
                exportUrlInfo.setType(uriInfo);
                exportUrlInfo.setExportUrl(this.url  + "/uie/api/v1.0/third-service/export/drawing-dwg/" + drawingId);
                exportUrlInfo.setExportStatusUrl(this.url + "/uie/api/v1.0/third-service/export/dwg/status/" + drawingId);
            } else if ("/uie/api/v1.0/third-service/export/drawing-pdf/".equals(uriInfo)) {
                exportUrlInfo.setType(uriInfo);
                exportUrlInfo.setExportUrl(this.url  + "/uie/api/v1.0/third-service/export/drawing-pdf/" + drawingId);
                exportUrlInfo.setExportStatusUrl(this.url + "/uie/api/v1.0/third-service/export/pdf/status/" + drawingId);
            } else if ("/api/v1.0/thumbnail/hd/svg/".equals(uriInfo)) {
                exportUrlInfo.setType(uriInfo);
                exportUrlInfo.setExportUrl(this.url  + "/api/v1.0/thumbnail/hd/svg/" + drawingId);
                exportUrlInfo.setExportStatusUrl(this.url + "/api/v1.0/thumbnail/export/svg/status/" + drawingId);
            } else if ("/uie/api/v1.0/third-service/export/drawing-png/".equals(uriInfo)) {
                exportUrlInfo.setType(uriInfo);
                exportUrlInfo.setExportUrl(this.url  + "/uie/api/v1.0/third-service/export/drawing-png/" + drawingId);
                exportUrlInfo.setExportStatusUrl(this.url + "/uie/api/v1.0/third-service/export/png/status/" + drawingId);
            } else {
                // This is thrown inside the try block, so the caller gets null rather than this
                // exception.
                throw new RuntimeException("bad request...");
            }

            // 获取导出状态
            ExportFileInfo exportInfo = getExportStatus(exportUrlInfo);
            // 下载文件
            return downloadFile(exportInfo.getPath(), targetFolder);

        } catch (Exception e) {
            // Errors are logged at info level and the caller gets null, so export failures never
            // propagate as exceptions; an interrupt is kept on the thread.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            log.info("export file error: {}", e.getMessage(), e);
            return null;
        }
    }

    /**
     * 获取导出文件状态
     *
     * @param exportUrlInfo 导出接口信息
     * @return 状态信息
     * @throws InterruptedException 异常
     */
    private ExportFileInfo getExportStatus(ExportUrlInfo exportUrlInfo) throws InterruptedException {
        // DWG exports are started through getAuth; the other types go through getExportEntity, and
        // the result of the start call is ignored.
        if (exportUrlInfo.getType().equals("/uie/api/v1.0/third-service/export/drawing-dwg/")) {
            RestUtil.getAuth(exportUrlInfo.getExportUrl(), this.authorization);
        } else {
            RestUtil.getExportEntity(exportUrlInfo.getExportUrl(), this.authorization);
        }

        // 获取导出状态
        long startTime =  System.currentTimeMillis();
        // The status is polled every 10 seconds for up to 5 minutes, so there are at most about 30
        // status requests before the timeout exception.
        long timeout = EXPORT_TIMEOUT * 60 * 1000; // 最多等待5分钟

        while (System.currentTimeMillis() - startTime < timeout) {
            ExportFileInfo entity  = RestUtil.getExportEntity(exportUrlInfo.getExportStatusUrl(), this.authorization);

            // A null response or status -1 ends polling at once as a failure, without waiting for
            // the timeout.
            if (entity == null || entity.getStatus() == -1) {
                throw new RuntimeException("export file failed ");
            }

            // A non-null path is the only completion signal; it is used as the remote path for the
            // download.
            if (entity.getPath() != null) {
                return entity;
            }

            Thread.sleep(1000 * 10);
        }

        throw new RuntimeException("The request timed out...");

    }

    /**
     * 下载文件
     *
     * @param remotePath   远程路径
     * @param filePath     本地文件保存路径
     * @return 下载的文件
     */
    private File downloadFile(String remotePath, String filePath){
        // The remote path is appended after "path=" inside RestUtil.download; this method does no
        // encoding of its own.
        return RestUtil.download(url + "/api/fileManagerHub/v1.0/fileTransfer/downloadByPath?path=", remotePath, filePath);
    }

    private static SimpleTimeLimiter getSimpleTimeLimiter() {
        return SimpleTimeLimiter.create(Executors.newFixedThreadPool(1, new ThreadFactoryBuilder()
                .setNameFormat(Thread.currentThread().getName() + "_1").build()));
    }
}
