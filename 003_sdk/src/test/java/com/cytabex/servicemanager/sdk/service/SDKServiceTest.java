/*
 * Runs SDKService end to end against a DrawingServer on a port picked at run time, passing its
 * address to the three-argument constructor so no config file is involved. start() finds a free
 * port, starts the server there and only then builds the shared sdk, since SDKService signs in
 * when constructed. The shared instance and temporary directory persist across tests, so each test
 * makes its own drawings and material codes, and tests that log out use a private SDKService built
 * with the same url.
 */
package com.cytabex.servicemanager.sdk.service;

import com.cytabex.servicemanager.sdk.entity.Drawing;
import com.cytabex.servicemanager.sdk.entity.ReqCopyDrawingInfo;
import com.cytabex.servicemanager.sdk.exception.AuthException;
import com.cytabex.servicemanager.sdk.exception.ParameterException;
import com.cytabex.servicemanager.stubs.DrawingServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 003's SDKService against the server stand-in, on a free port whose address it is handed.
 */
class SDKServiceTest {
    private static DrawingServer server;
    private static SDKService sdk;
    /**
     * Base address shared by every test, used both to build clients and to check returned links.
     */
    private static String url;

    @TempDir
    static Path dir;

    @BeforeAll
    static void start() throws IOException {
        int port;
        // Port 0 asks the system for any free port; the socket is closed before the server binds
        // it, leaving a short gap in which another process could take it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new DrawingServer(port, "admin", "admin123");
        server.start();
        url = "http://localhost:" + port;
        // The url is given explicitly, so every request goes to this server's port.
        sdk = new SDKService("admin", "admin123", url);
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    private static File drawingFile(String name) throws IOException {
        // Content is "drawing " plus the name, so files are non-empty and the name becomes the
        // drawing's name.
        return Files.writeString(dir.resolve(name), "drawing " + name).toFile();
    }

    @Test
    void signsInAndRefusesAWrongPassword() {
        assertEquals("admin", sdk.getTokenInfo().getUserInfo().getUsername());
        assertEquals("Basic " + sdk.getTokenInfo().getSessionId(), sdk.getAuthorization());
        // Sign-in happens in the constructor, so a wrong password throws there.
        assertThrows(RuntimeException.class, () -> new SDKService("admin", "wrong", url));
    }

    @Test
    void logoutEndsTheSessionAndRefreshTokenSignsInAgain() {
        // A private instance, because logging out the shared one would break later tests.
        SDKService own = new SDKService("admin", "admin123", url);
        String before = own.getTokenInfo().getSessionId();
        own.logout();
        // After logout a call yields null rather than throwing.
        assertNull(own.createDrawing("after logout"));
        own.refreshToken();
        // refreshToken stores the new session and rebuilds authorization from it, so both change
        // together.
        assertNotEquals(before, own.getTokenInfo().getSessionId());
        assertEquals("Basic " + own.getTokenInfo().getSessionId(), own.getAuthorization());
        assertNotNull(own.createDrawing("after refresh"));
    }

    @Test
    void createsImportsAndFindsDrawings() throws IOException {
        assertEquals("blank", sdk.createDrawing("blank").getName());
        Drawing imported = sdk.importFile(drawingFile("plan.dwg"));
        assertEquals("plan.dwg", imported.getName());
        // Lombok's equals covers all Drawing fields, so the lookup must match the import on every
        // one.
        assertEquals(imported, sdk.getDrawingStatus(imported.getId()));
        Drawing coded = sdk.importFile(drawingFile("coded.dwg"), List.of("MC-3A"));
        // getDrawingStatus also accepts a material code; MC-3A belongs only to this drawing.
        assertEquals(coded.getId(), sdk.getDrawingStatus("MC-3A").getId());
    }

    @Test
    void addsAndDeletesMaterialCodes() {
        Drawing drawing = sdk.createDrawing("coded");
        assertEquals("MC-3B", sdk.addMaterialCode(drawing.getId(), "MC-3B").getMaterialCodes());
        assertEquals(drawing.getId(), sdk.getDrawingStatus("MC-3B").getId());
        sdk.delMaterialCode(drawing.getId(), "MC-3B");
        // Once removed, the code no longer finds the drawing.
        assertNull(sdk.getDrawingStatus("MC-3B"));
    }

    @Test
    void copiesDrawings() throws IOException {
        Drawing source = sdk.importFile(drawingFile("source.dwg"));
        ReqCopyDrawingInfo info = new ReqCopyDrawingInfo();
        info.setDrawingId(source.getId());
        info.setName("by request");
        Drawing copy = sdk.copyDrawing(info);
        assertEquals("by request", copy.getName());
        assertNotEquals(source.getId(), copy.getId());
        // Without a new name the copy takes the source name plus _COPY.
        assertEquals("source.dwg_COPY", sdk.copyDrawingById(source.getId()).getName());
        assertEquals("named", sdk.copyDrawing(source.getId(), "named").getName());
    }

    @Test
    void archivesShowsThumbnailsAndDeletes() {
        Drawing drawing = sdk.createDrawing("old");
        assertEquals("archived", sdk.drawingArchiving(drawing.getId()).getStatus());
        // The thumbnail address is served from the same base url as the service.
        assertTrue(sdk.thumbnail(drawing.getId()).startsWith(url + "/"));
        sdk.delDrawing(drawing.getId());
        assertNull(sdk.getDrawingStatus(drawing.getId()));
    }

    @Test
    void exportsEveryFormatAndRejectsABlankId() throws IOException {
        File source = drawingFile("export.dwg");
        String id = sdk.importFile(source).getId();
        String folder = dir.resolve("out").toString();
        File dwg = sdk.exportDwg(id, folder);
        // Each export keeps the base name export with its format's extension, in the folder passed
        // in.
        assertEquals(new File(folder, "export.dwg"), dwg);
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(dwg.toPath()));
        assertEquals(new File(folder, "export.pdf"), sdk.exportPdf(id, folder));
        assertEquals(new File(folder, "export.svg"), sdk.exportSvg(id, folder));
        assertEquals(new File(folder, "export.png"), sdk.exportPng(id, folder));
        // Every file in out must be non-empty; only this test writes to that folder.
        for (File file : new File(folder).listFiles()) {
            assertTrue(file.length() > 0);
        }
        // A whitespace-only ID is a parameter error.
        assertThrows(ParameterException.class, () -> sdk.exportPdf(" ", folder));
    }

    @Test
    void createsProjectsAndImports3dDrawings() throws IOException {
        // The project map supplies the name and the id used for the import below.
        Map<String, Object> project = sdk.createProject("tower", true);
        assertEquals("tower", project.get("name"));
        Drawing loose = sdk.import3DDrawing(List.of(drawingFile("a.stl"))).get(0);
        assertEquals("a.stl", loose.getName());
        assertTrue(loose.getId().startsWith("54:"));
        // Results keep the order of the files passed, and each carries the project id.
        List<Drawing> drawings = sdk.importDrawings(List.of(drawingFile("b.stl"), drawingFile("c.stl")),
                (String) project.get("id"));
        assertEquals(List.of("b.stl", "c.stl"), List.of(drawings.get(0).getName(), drawings.get(1).getName()));
        assertEquals(project.get("id"), drawings.get(1).getProjectId());
    }

    @Test
    void linksNeedALiveSession() {
        SDKService own = new SDKService("admin", "admin123", url);
        String token = own.getTokenInfo().getSessionId();
        // Links are built from the base url, the drawing ID and the current session ID as token.
        assertEquals(url + "/3d-viewer/54:1?token=" + token, own.viewDrawing("54:1"));
        assertEquals(url + "/drawing/comparison/sdk?drawing=54:1&compare=54:2&token=" + token,
                own.drawingComparison("54:1", "54:2"));
        own.logout();
        // Once the session has ended, link building throws AuthException instead of returning
        // null.
        assertThrows(AuthException.class, () -> own.viewDrawing("54:1"));
        assertThrows(AuthException.class, () -> own.drawingComparison("54:1", "54:2"));
    }
}
