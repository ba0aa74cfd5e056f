/*
 * Static HTTP helpers for a remote drawing service, built on Hutool's HttpRequest, with JSON
 * handled through JsonUtil. Most methods build a request with createGet or createPost, execute it,
 * and on HTTP 200 map part or all of the JSON body to an SDK entity. Any other status is logged
 * and turned into null. The login call post and the calls postAuthDelEntity and delete do not
 * check the status. download streams a file over a plain HttpURLConnection, going through
 * openStream, createParentPath and inputStream2File in that order.
 */
package com.cytabex.servicemanager.sdk.util;

import cn.hutool.http.ContentType;
import cn.hutool.http.Header;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpStatus;
import cn.hutool.http.HttpUtil;
import cn.hutool.http.Method;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import com.cytabex.servicemanager.sdk.entity.Drawing;
import com.cytabex.servicemanager.sdk.entity.ExportFileInfo;
import com.cytabex.servicemanager.sdk.entity.MaterialCodeInfo;
import com.cytabex.servicemanager.sdk.entity.ResponseInfo;
import com.cytabex.servicemanager.sdk.entity.ResultInfo;
import com.cytabex.servicemanager.sdk.entity.TokenInfo;
import com.cytabex.servicemanager.sdk.entity.User;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RestUtil {

    private static final Log log = LogFactory.get();

    /**
     * Every GET sent by this class starts here. The caller's authorization value is passed
     * unchanged as the Authorization header, and a JSON content type and the two fixed application
     * headers are added.
     */
    public static HttpRequest createGet(String url, String authorization) {
            return HttpUtil.createGet(url)
                    .header(Header.AUTHORIZATION, authorization)
                    .header(Header.CONTENT_TYPE, ContentType.JSON.getValue())
                    .header("X-Bmob-Application-Id", "YOUR_BMOB_APPLICATION_ID")
                    .header("X-Bmob-REST-API-Key", "YOUR_BMOB_REST_API_KEY");
    }

    /**
     * Unlike createGet, this sets no Content-Type, so each caller adds its own: JSON for body
     * requests, multipart for postCreate.
     */
    public static HttpRequest createPost(String url, String authorization) {
        return HttpRequest.post(url)
                .header(Header.AUTHORIZATION, authorization)
                .header("X-Bmob-Application-Id", "YOUR_BMOB_APPLICATION_ID")
                .header("X-Bmob-REST-API-Key", "YOUR_BMOB_REST_API_KEY");
    }

    /**
     * Returns the body's "result" member as a Drawing, or null when the status is not 200.
     */
    public static Drawing getObject(String url, String authorization){
        HttpRequest request = createGet(url, authorization);
        HttpResponse response = request.execute();

        if (response.getStatus() == HttpStatus.HTTP_OK){
            JsonNode jsonNode = JsonUtil.deserialize(response.body());
            return JsonUtil.deserialize(jsonNode.get("result"), Drawing.class);
        } else {
            log.error("upload file failed, Http status: {}, body: {}", response.getStatus(), response.body());
            return null;
        }

    }

    /**
     * Accepts three body shapes: the entity wrapped in "result", the entity wrapped in "data", or
     * the entity sent bare. For example, {"data":{"status":1}} maps the inner object, while
     * {"status":1} maps the whole body. ExportUtil uses this both to start exports and to poll
     * their status.
     */
    public static ExportFileInfo getExportEntity(String url, String authorization) {
        HttpRequest request = createGet(url, authorization);
        HttpResponse response = request.execute();
        if (response.getStatus() == HttpStatus.HTTP_OK){
            JsonNode jsonNode = JsonUtil.deserialize(response.body());
            if (jsonNode.has("result")){
                return JsonUtil.convertValue(jsonNode.get("result"),ExportFileInfo.class);
            } else if (jsonNode.has("data")) {
                return JsonUtil.convertValue(jsonNode.get("data"),ExportFileInfo.class);
            } else {
                return JsonUtil.convertValue(jsonNode,ExportFileInfo.class);
            }
        } else {
            log.error("upload file failed, Http status: {}, body: {}", response.getStatus(), response.body());
            return null;
        }
    }

    /**
     * Maps the whole JSON body, not a member of it, to ResultInfo.
     */
    public static ResultInfo getResult(String url, String authorization){
        HttpRequest request = createGet(url, authorization);
        HttpResponse response = request.execute();

        if (response.getStatus() == HttpStatus.HTTP_OK){
            JsonNode jsonNode = JsonUtil.deserialize(response.body());
            return JsonUtil.deserialize(jsonNode, ResultInfo.class);
        } else {
            log.error("upload file failed, Http status: {}, body: {}", response.getStatus(), response.body());
            return null;
        }
    }

    /**
     * Download file
     *
     * @param url    url
     * @param path   path
     * @return file
     */
    public static File download(String url, String path, String filePath){
        try (InputStream inputStream = openStream(url + URLEncoder.encode(path, StandardCharsets.UTF_8))){
            String[] split = path.split("/|@");
            File file = Paths.get(filePath).resolve(split[split.length - 1]).toFile();
            createParentPath(file);
            inputStream2File(inputStream, file);
            // An empty or absent file counts as failure too; a read or write error is thrown by
            // inputStream2File.
            if (file.exists() && file.length() > 0) {
                return file;
            } else {
                throw new RuntimeException("download file error, " + path);
            }
        } catch(Exception e) {
            // Every failure leaves as a RuntimeException wrapping the cause, including the
            // empty-file exception above and errors from openStream. The stream is already closed
            // by try-with-resources at this point.
            throw new RuntimeException(e);
        }
    }

    /**
     * Login call: the user is sent as JSON without an Authorization header, and the "data" member
     * of the reply becomes the TokenInfo. The status code is not checked, so an error reply is
     * parsed the same way.
     */
    public static TokenInfo post(String url, User user){
        HttpRequest request = HttpRequest.post(url)
                .header(Header.CONTENT_TYPE, ContentType.JSON.getValue())
                .header("X-Bmob-Application-Id", "YOUR_BMOB_APPLICATION_ID")
                .header("X-Bmob-REST-API-Key", "YOUR_BMOB_REST_API_KEY")
                .body(JsonUtil.serialize(user));
        HttpResponse response = request.execute();
        JsonNode jsonNode = JsonUtil.deserialize(response.body());
        return JsonUtil.convertValue(jsonNode.get("data"), new TypeReference<TokenInfo>() {
        });
    }

    /**
     * Uploads the file as the form field "file" and returns the data string of the ResponseInfo
     * reply, or null on a non-200 status.
     */
    public static String postFile(String url, String authorization, File file){
        HttpRequest request = createPost(url, authorization);
        request.header(Header.CONTENT_TYPE, ContentType.JSON.getValue())
                .form("file", file);
        HttpResponse response = request.execute();

        if (response.getStatus() == HttpStatus.HTTP_OK){
            ResponseInfo responseInfo = JsonUtil.deserialize(response.body(), ResponseInfo.class);
            return responseInfo.getData();
        } else {
            log.error("upload file failed, Http status: {}, body: {}", response.getStatus(), response.body());
            return null;
        }
    }

    /**
     * Same as postFile but adds a fixed "bucket" form field. Import3DUtil stores the returned
     * string as the uploaded file's path.
     */
    public static String postFiles(String url, String authorization, File file){
        HttpRequest request = createPost(url, authorization);
        request.header(Header.CONTENT_TYPE, ContentType.JSON.getValue())
                .form("file", file)
                .form("bucket","universal-drawing-hub");
        HttpResponse response = request.execute();

        if (response.getStatus() == HttpStatus.HTTP_OK){
            ResponseInfo responseInfo = JsonUtil.deserialize(response.body(), ResponseInfo.class);
            return responseInfo.getData();
        } else {
            log.error("upload file failed, Http status: {}, body: {}", response.getStatus(), response.body());
            return null;
        }
    }

    /**
     * Sends name and isUniversal as multipart form fields and returns the reply's "result" object
     * as an untyped map.
     */
    public static Map<String, Object> postCreate(String url, String authorization, String name, Boolean isUniversal){
        HttpRequest request = createPost(url, authorization);
        request.header(Header.CONTENT_TYPE, "multipart/form-data")
                .form("name",name)
                .form("isUniversal",isUniversal);
        HttpResponse response = request.execute();

        if (response.getStatus() == HttpStatus.HTTP_OK){
            JsonNode jsonNode = JsonUtil.deserialize(response.body());
            return JsonUtil.convertValue(jsonNode.get("result"), Map.class);
        } else {
            log.error("upload file failed, Http status: {}, body: {}", response.getStatus(), response.body());
            return null;
        }
    }

    /**
     * Posts a caller-built JSON string and maps the "result" member of the reply to a Drawing.
     */
    public static Drawing postAuthEntity(String url, String authorization, String json){
        HttpRequest request = createPost(url, authorization);
        request.header(Header.CONTENT_TYPE, ContentType.JSON.getValue())
                .body(json);
        HttpResponse response = request.execute();

        if (response.getStatus() == HttpStatus.HTTP_OK){
            JsonNode jsonNode = JsonUtil.deserialize(response.body());
            return JsonUtil.deserialize(jsonNode.get("result"), Drawing.class);
        } else {
            log.error("upload file failed, Http status: {}, body: {}", response.getStatus(), response.body());
            return null;
        }
    }
    /**
     * Expects the reply body itself to be a JSON array of drawings, with no wrapper member.
     */
    public static List<Drawing> post3DEntity(String url, String authorization, String json){
        HttpRequest request = createPost(url, authorization);
        request.header(Header.CONTENT_TYPE, ContentType.JSON.getValue())
                .body(json);
        HttpResponse response = request.execute();

        if (response.getStatus() == HttpStatus.HTTP_OK){
            JsonNode jsonNode = JsonUtil.deserialize(response.body());
            return JsonUtil.convertValue(jsonNode, new TypeReference<List<Drawing>>() {
            });
        } else {
            log.error("upload file failed, Http status: {}, body: {}", response.getStatus(), response.body());
            return null;
        }
    }
    /**
     * Only logs the reply body at info level. Nothing is returned and no status is checked, so a
     * failed call is visible only in the log.
     */
    public static void postAuthDelEntity(String url, String authorization, String json){
        HttpRequest request = createPost(url, authorization);
        request.header(Header.CONTENT_TYPE, ContentType.JSON.getValue())
                .body(json);
        HttpResponse response = request.execute();
        log.info(response.body());

    }

    /**
     * Builds the JSON body from a map holding drawingId, materialCode and a constant materialCodes
     * value. The reply is read from "result" when that member is present, otherwise from the whole
     * body.
     */
    public static MaterialCodeInfo postAuthObject(String url, String authorization,String drawingId,String materialCode){
        Map<String, String> map = new HashMap<>();
        map.put("drawingId",drawingId);
        map.put("materialCode",materialCode);
        map.put("materialCodes","code");
        HttpRequest request = createPost(url, authorization)
                .body(JsonUtil.serialize(map));
        request.header(Header.CONTENT_TYPE, ContentType.JSON.getValue());
        HttpResponse response = request.execute();

        if (response.getStatus() == HttpStatus.HTTP_OK){
            JsonNode jsonNode = JsonUtil.deserialize(response.body());
            if (jsonNode.has("result")){
                return JsonUtil.convertValue(jsonNode.get("result"),MaterialCodeInfo.class);
            }
            return JsonUtil.convertValue(jsonNode,MaterialCodeInfo.class);
        } else {
            log.error("add materialCode failed, Http status: {}, body: {}", response.getStatus(), response.body());
            return null;
        }
    }

    /**
     * Posts with no body and returns the reply as a raw JSON tree, leaving its meaning to the
     * caller.
     */
    public static JsonNode postAuth(String url, String authorization){
        HttpRequest request = createPost(url, authorization);
        request.header(Header.CONTENT_TYPE, ContentType.JSON.getValue());
        HttpResponse response = request.execute();

        if (response.getStatus() == HttpStatus.HTTP_OK){
            return JsonUtil.deserialize(response.body());
        } else {
            log.error("export dwg error, Http status: {}, body: {}", response.getStatus(), response.body());
            return null;
        }
    }

    /**
     * GET counterpart of postAuth. ExportUtil calls it to start a DWG export and ignores the
     * returned tree.
     */
    public static JsonNode getAuth(String url, String authorization){
        HttpRequest request = createGet(url, authorization);
        HttpResponse response = request.execute();

        if (response.getStatus() == HttpStatus.HTTP_OK){
            return JsonUtil.deserialize(response.body());
        } else {
            log.error("export dwg error, Http status: {}, body: {}", response.getStatus(), response.body());
            return null;
        }
    }

    /**
     * Sends a DELETE with Authorization and JSON headers but no body. The outcome is only logged,
     * never returned or thrown.
     */
    public static void delete(String url, String authorization){
        HashMap<String, String> headers = new HashMap<>();
        headers.put(Header.AUTHORIZATION.getValue(), authorization);
        headers.put(Header.CONTENT_TYPE.getValue(), ContentType.JSON.getValue());

        HttpRequest request = HttpUtil.createRequest(Method.DELETE, url)
                .addHeaders(headers);
        HttpResponse response = request.execute();
        log.info("delete materialCode, Http status:{}, body:{}", response.getStatus(), response.body());
    }

    /**
     * Creates all missing parent folders. A bare file name with no parent is left alone, and a
     * failure to create the folders surfaces when FileOutputStream opens the file.
     */
    public static void createParentPath(File file) {
        File parentFile = file.getParentFile();
        if (null != parentFile && !parentFile.exists()) {
            parentFile.mkdirs();
        }
    }

    /**
     * Copies the stream to its end in 8 KB chunks and overwrites any existing file. The input
     * stream is not closed here, because the caller owns it. Read and write errors are logged and
     * thrown, so a dropped download is not taken for a whole file.
     */
    public static void inputStream2File(InputStream inputStream, File file) {
        try (OutputStream outputStream = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int bytesRead;
            // read returns -1 only at the end of the stream. A chunk can be shorter than 8192
            // bytes, so only bytesRead bytes are written.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch (Exception e) {
            log.error("IOError: {}", e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Opens a plain HttpURLConnection without the headers the other calls add. getInputStream
     * sends the request and throws IOException for an HTTP error status, which is then wrapped in
     * a RuntimeException.
     */
    private static InputStream openStream(String url) {
        try {
            URL _url = new URL(url);
            HttpURLConnection huc = (HttpURLConnection) _url.openConnection();
            //Set the timeout period manually
            huc.setConnectTimeout(10000); //10 s
            huc.setReadTimeout(60000); //60 s
            // The read timeout also applies to each later read made by inputStream2File, so a
            // stalled transfer fails after 60 s instead of hanging.
            return huc.getInputStream();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
