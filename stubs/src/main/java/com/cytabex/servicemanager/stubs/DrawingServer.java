/*
 * Stand-in for the drawing-management server, which this project cannot have. It keeps real
 * in-memory state (sessions, uploaded files, drawings, material codes, projects, exports) and
 * answers the paths that the SDK's three parts call, but renders nothing: a DWG export is the
 * uploaded file, the other formats a small placeholder of that format.
 */
package com.cytabex.servicemanager.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The drawing server stand-in: start it with a port and one account, from the command line
 * ({@code port username password}, defaults 18090 admin admin123) or from a test.
 */
public class DrawingServer {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Export start path -> format, for the export paths of 001's and 002's UriInfo.
     */
    private static final Map<String, String> EXPORT_PATHS = Map.of(
            "/uie/api/v1.0/third-service/export/drawing-dwg/", "dwg",
            "/uie/api/v1.0/third-service/export/drawing-pdf/", "pdf",
            "/uie/api/v1.0/third-service/export/drawing-svg/", "svg",
            "/api/v1.0/thumbnail/hd/svg/", "svg",
            "/uie/api/v1.0/third-service/export/drawing-png/", "png");

    /**
     * Export status path -> format; each export path has its own, written as the SDK writes it.
     */
    private static final Map<String, String> STATUS_PATHS = Map.of(
            "/uie/api/v1.0/third-service/export/dwg/status/", "dwg",
            "/uie/api/v1.0/third-service/export/status/", "pdf",
            "/uie/api/v1.0/third-service/export/pdf/status/", "pdf",
            "/uie/api/v1.0/third-service/export/svg/status/", "svg",
            "/api/v1.0/thumbnail/export/svg/status/", "svg",
            "/uie/api/v1.0/third-service/export/export/png/status/", "png",
            "/uie/api/v1.0/third-service/export/png/status/", "png");

    private static final String DOWNLOAD = "/api/fileManagerHub/v1.0/fileTransfer/downloadByPath";

    private final String username;
    private final String password;
    private final HttpServer server;

    // session id -> signed-in user
    private final Map<String, Map<String, Object>> sessions = new HashMap<>();
    // file id or path -> content, and the uploaded file's name
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileNames = new HashMap<>();
    private final Map<String, StoredDrawing> drawings = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> projects = new HashMap<>();
    // format + ":" + drawing id -> path of the exported file
    private final Map<String, String> exports = new HashMap<>();
    private int sequence;

    /**
     * A drawing as the stand-in keeps it.
     */
    private static class StoredDrawing {
        String id;
        String name;
        String owner;
        String projectId;
        String status = "finished";
        String fileKey;
        List<String> codes = new ArrayList<>();

        Map<String, Object> toJson() {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", id);
            json.put("name", name);
            json.put("owner", owner);
            json.put("projectId", projectId);
            json.put("status", status);
            return json;
        }
    }

    /**
     * One part of a multipart form: its file name (null for a plain field) and content.
     */
    private static class Part {
        final String fileName;
        final byte[] content;

        Part(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }

        String text() {
            return new String(content, StandardCharsets.UTF_8);
        }
    }

    /**
     * An answer: HTTP status and body.
     */
    private static class Reply {
        final int status;
        final byte[] body;

        Reply(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }
    }

    public DrawingServer(int port, String username, String password) throws IOException {
        this.username = username;
        this.password = password;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18090;
        String user = args.length > 1 ? args[1] : "admin";
        String pass = args.length > 2 ? args[2] : "admin123";
        new DrawingServer(port, user, pass).start();
        System.out.println("Drawing server stand-in on http://localhost:" + port + " (account " + user + ")");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = route(exchange);
        } catch (Exception e) {
            reply = json(400, Map.of("message", String.valueOf(e.getMessage())));
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private synchronized Reply route(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();

        if (path.equals("/api/authHub/v1.0/userManager/login")) {
            return login(MAPPER.readTree(body));
        }
        if (path.equals(DOWNLOAD)) {
            byte[] content = files.get(query(exchange, "path"));
            return content == null ? notFound() : new Reply(200, content);
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String session = authorization != null && authorization.startsWith("Basic ")
                ? authorization.substring("Basic ".length()) : null;
        if (session == null || !sessions.containsKey(session)) {
            return json(401, Map.of("message", "not signed in"));
        }

        switch (path) {
            case "/api/authHub/v1.0/checkAuth/check-system-admin":
                return result(true);
            case "/api/authHub/v1.0/userManager/logout":
                sessions.remove(session);
                return result(true);
            case "/api/fileManagerHub/v1.0/fileDrawing/uploadFile":
                return upload(exchange, body, false);
            case "/api/fileManagerHub/v1.0/minio/file":
                return upload(exchange, body, true);
            case "/uie/api/v1.0/third-service/2d/import-dwg":
                return import2d(MAPPER.readTree(body));
            case "/uie/api/v1.0/third-service/import/drawings":
                return import3d(MAPPER.readTree(body));
            case "/api/project-management/v1/third-service/drawing":
                return create(MAPPER.readTree(body));
            case "/api/project-management/v1/third-service/copy":
                return copy(MAPPER.readTree(body));
            case "/api/project-management/v1/projects/public/batch-delete-children":
                return delete(MAPPER.readTree(body));
            case "/api/project-management/v1/third-service/drawing/material-code":
                return addCode(MAPPER.readTree(body));
            case "/api/project-management/v1/third-service/project":
                return createProject(exchange, body);
            default:
                break;
        }
        String id;
        if ((id = after(path, "/uie/api/v1.0/third-service/search/")) != null) {
            StoredDrawing drawing = drawings.get(id);
            return drawing == null ? notFound() : result(drawing.toJson());
        }
        if ((id = after(path, "/uie/api/v1.0/third-service/status/")) != null) {
            String code = id;
            return drawings.values().stream().filter(d -> d.codes.contains(code)).findFirst()
                    .map(d -> result(d.toJson())).orElse(notFound());
        }
        if ((id = after(path, "/api/drawingHub/v1.0/drawing/archive/")) != null) {
            StoredDrawing drawing = drawings.get(id);
            if (drawing == null) {
                return notFound();
            }
            drawing.status = "archived";
            return result(drawing.toJson());
        }
        if ((id = after(path, "/api/project-management/v1/drawing/material-codes/")) != null
                && method.equals("DELETE")) {
            int slash = id.lastIndexOf('/');
            StoredDrawing drawing = slash < 0 ? null : drawings.get(id.substring(0, slash));
            if (drawing == null || !drawing.codes.remove(id.substring(slash + 1))) {
                return notFound();
            }
            return result(true);
        }
        if ((id = after(path, "/api/v1.0/thumbnail/already/")) != null) {
            return thumbnail(exchange, id);
        }
        for (Map.Entry<String, String> export : EXPORT_PATHS.entrySet()) {
            if ((id = after(path, export.getKey())) != null) {
                return startExport(export.getValue(), id);
            }
        }
        for (Map.Entry<String, String> status : STATUS_PATHS.entrySet()) {
            if ((id = after(path, status.getKey())) != null) {
                String exported = exports.get(status.getValue() + ":" + id);
                return exported == null ? notFound() : result(exportState(exported));
            }
        }
        return notFound();
    }

    private Reply login(JsonNode user) {
        if (!username.equals(user.path("username").asText()) || !password.equals(user.path("password").asText())) {
            return json(401, Map.of("message", "wrong username or password"));
        }
        Map<String, Object> userInfo = new LinkedHashMap<>();
        userInfo.put("id", "user-1");
        userInfo.put("username", username);
        userInfo.put("organizationId", "organization-1");
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, userInfo);
        Map<String, Object> token = new LinkedHashMap<>();
        token.put("sessionId", sessionId);
        token.put("userInfo", userInfo);
        return json(200, Map.of("data", token));
    }

    /**
     * Stores the multipart "file"; a 3D upload answers with a path in the bucket, a drawing upload with a file id.
     */
    private Reply upload(HttpExchange exchange, byte[] body, boolean bucket) throws Exception {
        Map<String, Part> form = form(exchange, body);
        Part file = form.get("file");
        if (file == null || file.fileName == null) {
            return json(400, Map.of("message", "no file"));
        }
        int n = ++sequence;
        String key = bucket ? form.get("bucket").text() + "/" + n + "/" + file.fileName : "file-" + n;
        files.put(key, file.content);
        fileNames.put(key, file.fileName);
        return json(200, Map.of("data", key));
    }

    private Reply import2d(JsonNode request) {
        String fileId = request.path("fileId").asText();
        if (!files.containsKey(fileId)) {
            return notFound();
        }
        StoredDrawing drawing = newDrawing("3:", fileNames.get(fileId), request.path("owner").asText(), "public");
        drawing.fileKey = fileId;
        request.path("material_codes").forEach(code -> drawing.codes.add(code.asText()));
        return result(drawing.toJson());
    }

    private Reply import3d(JsonNode request) {
        String projectId = request.path("projectId").isTextual() ? request.path("projectId").asText() : "public";
        if (!projectId.equals("public") && !projects.containsKey(projectId)) {
            return notFound();
        }
        JsonNode paths = request.path("paths");
        for (JsonNode path : paths) {
            if (!files.containsKey(path.asText())) {
                return notFound();
            }
        }
        List<Map<String, Object>> imported = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            StoredDrawing drawing = newDrawing("54:", request.path("filenames").path(i).asText(),
                    request.path("owner").asText(), projectId);
            drawing.fileKey = paths.get(i).asText();
            imported.add(drawing.toJson());
        }
        return json(200, imported);
    }

    private Reply create(JsonNode request) {
        return result(newDrawing("3:", request.path("name").asText(), request.path("owner").asText(), "public")
                .toJson());
    }

    private Reply copy(JsonNode request) {
        StoredDrawing source = drawings.get(request.path("drawingId").asText());
        if (source == null) {
            return notFound();
        }
        StoredDrawing copy = newDrawing(source.id.substring(0, source.id.indexOf(':') + 1),
                request.path("name").asText(), request.path("owner").asText(), request.path("projectId").asText());
        copy.fileKey = source.fileKey;
        return result(copy.toJson());
    }

    private Reply delete(JsonNode ids) {
        for (JsonNode id : ids) {
            if (!drawings.containsKey(id.asText())) {
                return notFound();
            }
        }
        ids.forEach(id -> drawings.remove(id.asText()));
        return result(ids.size());
    }

    private Reply addCode(JsonNode request) {
        StoredDrawing drawing = drawings.get(request.path("drawingId").asText());
        if (drawing == null) {
            return notFound();
        }
        String code = request.path("materialCode").asText();
        drawing.codes.add(code);
        String now = Instant.now().toString();
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("drawingId", drawing.id);
        info.put("createTime", now);
        info.put("lastUpdate", now);
        info.put("materialCodes", code);
        return result(info);
    }

    private Reply createProject(HttpExchange exchange, byte[] body) throws Exception {
        Map<String, Part> form = form(exchange, body);
        if (!form.containsKey("name")) {
            return json(400, Map.of("message", "no name"));
        }
        Map<String, Object> project = new LinkedHashMap<>();
        project.put("id", "project-" + ++sequence);
        project.put("name", form.get("name").text());
        project.put("isUniversal", form.containsKey("isUniversal")
                && Boolean.parseBoolean(form.get("isUniversal").text()));
        projects.put((String) project.get("id"), project);
        return result(project);
    }

    private Reply thumbnail(HttpExchange exchange, String id) throws IOException {
        StoredDrawing drawing = drawings.get(id);
        if (drawing == null) {
            return notFound();
        }
        String path = "thumbnail/" + ++sequence + "/" + baseName(drawing) + ".png";
        files.put(path, placeholder("png"));
        return result("http://" + exchange.getRequestHeaders().getFirst("Host") + DOWNLOAD + "?path="
                + URLEncoder.encode(path, StandardCharsets.UTF_8));
    }

    /**
     * Writes the export file at once, so the status path answers done from its first poll.
     */
    private Reply startExport(String format, String id) throws IOException {
        StoredDrawing drawing = drawings.get(id);
        if (drawing == null) {
            return notFound();
        }
        String path = "export/" + ++sequence + "/" + baseName(drawing) + "." + format;
        byte[] content = format.equals("dwg") && drawing.fileKey != null ? files.get(drawing.fileKey)
                : placeholder(format);
        files.put(path, content);
        exports.put(format + ":" + id, path);
        return result(exportState(path));
    }

    private static Map<String, Object> exportState(String path) {
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("status", 2);
        state.put("path", path);
        return state;
    }

    private StoredDrawing newDrawing(String prefix, String name, String owner, String projectId) {
        StoredDrawing drawing = new StoredDrawing();
        drawing.id = prefix + ++sequence;
        drawing.name = name;
        drawing.owner = owner;
        drawing.projectId = projectId;
        drawings.put(drawing.id, drawing);
        return drawing;
    }

    private static String baseName(StoredDrawing drawing) {
        String name = drawing.name.replaceAll("[/@\\\\]", "_");
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * A small file of the format asked: nothing is rendered.
     */
    private static byte[] placeholder(String format) throws IOException {
        switch (format) {
            case "png":
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), "png", png);
                return png.toByteArray();
            case "svg":
                return "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"1\" height=\"1\"/>\n"
                        .getBytes(StandardCharsets.UTF_8);
            case "pdf":
                return ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
                        + "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                        + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 1 1]>>endobj\n"
                        + "trailer<</Root 1 0 R>>\n%%EOF\n").getBytes(StandardCharsets.US_ASCII);
            default:
                return "AC1032 blank drawing\n".getBytes(StandardCharsets.US_ASCII);
        }
    }

    private static String after(String path, String prefix) {
        return path.startsWith(prefix) && path.length() > prefix.length() ? path.substring(prefix.length()) : null;
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    /**
     * The multipart form's parts by field name, parsed by Commons FileUpload.
     */
    private static Map<String, Part> form(HttpExchange exchange, byte[] body) throws Exception {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        FileItemIterator items = new FileUpload().getItemIterator(new RequestContext() {
            public String getCharacterEncoding() {
                return StandardCharsets.UTF_8.name();
            }

            public String getContentType() {
                return contentType;
            }

            public int getContentLength() {
                return body.length;
            }

            public InputStream getInputStream() {
                return new ByteArrayInputStream(body);
            }
        });
        Map<String, Part> form = new HashMap<>();
        while (items.hasNext()) {
            FileItemStream item = items.next();
            try (InputStream content = item.openStream()) {
                form.put(item.getFieldName(), new Part(item.isFormField() ? null : item.getName(), content.readAllBytes()));
            }
        }
        return form;
    }

    private static Reply result(Object result) {
        return json(200, Map.of("result", result));
    }

    private static Reply notFound() {
        return json(404, Map.of("message", "not found"));
    }

    private static Reply json(int status, Object body) {
        try {
            return new Reply(status, MAPPER.writeValueAsBytes(body));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
