/*
 * Runs SDKService end to end against a DrawingServer on port 18090 that accepts the account
 * admin/admin123. SDKService signs in when constructed, so start() must start the server before
 * building the shared sdk, and the address read from config.properties has to name that port. The
 * shared instance and temporary directory last for the whole class, so each test creates its own
 * drawings and uses material codes no other test touches; tests that log out build a separate
 * SDKService so the shared session stays valid.
 */
package com.cytabex.servicemanager.sdk.service;

import com.cytabex.servicemanager.sdk.entity.Drawing;
import com.cytabex.servicemanager.sdk.entity.ReqCopyDrawingInfo;
import com.cytabex.servicemanager.sdk.entity.Suffix;
import com.cytabex.servicemanager.sdk.entity.TokenInfo;
import com.cytabex.servicemanager.sdk.exception.ParameterException;
import com.cytabex.servicemanager.sdk.util.JsonUtil;
import com.cytabex.servicemanager.sdk.util.RestUtil;
import com.cytabex.servicemanager.sdk.util.TokenUtil;
import com.cytabex.servicemanager.stubs.DrawingServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 001's SDKService against the server stand-in, on the address in config.properties.
 */
class SDKServiceTest {
    private static DrawingServer server;
    private static SDKService sdk;

    /**
     * Static, so JUnit makes one directory for the whole class and every test's files land in it.
     */
    @TempDir
    static Path dir;

    @BeforeAll
    static void start() throws IOException {
        server = new DrawingServer(18090, "admin", "admin123");
        server.start();
        sdk = new SDKService("admin", "admin123");
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    /**
     * Content is "drawing " plus the name, so each file is non-empty and distinct, and the name
     * becomes the imported drawing's name, e.g. plan.dwg.
     */
    private static File drawingFile(String name) throws IOException {
        return Files.writeString(dir.resolve(name), "drawing " + name).toFile();
    }

    @Test
    void signsInAndRefusesAWrongPassword() {
        assertEquals("admin", sdk.getTokenInfo().getUserInfo().getUsername());
        assertEquals("Basic " + sdk.getTokenInfo().getSessionId(), sdk.getAuthorization());
        // Sign-in happens in the constructor, so a wrong password fails right there.
        assertThrows(RuntimeException.class, () -> new SDKService("admin", "wrong"));
    }

    @Test
    void getTokenOpensANewSession() {
        TokenInfo token = sdk.getToken();
        // getToken opens a second session without storing it, so the held token keeps its old ID.
        assertNotEquals(sdk.getTokenInfo().getSessionId(), token.getSessionId());
        assertTrue(new TokenUtil().tokenValidity("Basic " + token.getSessionId()));
    }

    @Test
    void logoutEndsTheSessionAndRefreshTokenSignsInAgain() {
        // A private instance, because logging out the shared one would break later tests.
        SDKService own = new SDKService("admin", "admin123");
        own.logout();
        // After logout a call yields null rather than throwing; refreshToken then signs in again.
        assertNull(own.createDrawing("after logout"));
        own.refreshToken();
        assertNotNull(own.createDrawing("after refresh"));
    }

    @Test
    void createsImportsAndFindsDrawings() throws IOException {
        assertEquals("blank", sdk.createDrawing("blank").getName());
        Drawing imported = sdk.importFile(drawingFile("plan.dwg"));
        assertEquals("plan.dwg", imported.getName());
        // Lombok's generated equals compares all five Drawing fields, so the lookup must match the
        // import on every one, status included.
        assertEquals(imported, sdk.getDrawingStatus(imported.getId()));
        Drawing coded = sdk.importFile(drawingFile("coded.dwg"), List.of("MC-1A"));
        // getDrawingStatus also takes a material code; MC-1A is set only on this drawing, so it
        // resolves here.
        assertEquals(coded.getId(), sdk.getDrawingStatus("MC-1A").getId());
    }

    @Test
    void addsAndDeletesMaterialCodes() {
        Drawing drawing = sdk.createDrawing("coded");
        assertEquals("MC-1B", sdk.addMaterialCode(drawing.getId(), "MC-1B").getMaterialCodes());
        assertEquals(drawing.getId(), sdk.getDrawingStatus("MC-1B").getId());
        sdk.delMaterialCode(drawing.getId(), "MC-1B");
        // Once the code is removed, a lookup by it finds nothing.
        assertNull(sdk.getDrawingStatus("MC-1B"));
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
        // Copying by ID alone appends _COPY to the source name.
        assertEquals("source.dwg_COPY", sdk.copyDrawingById(source.getId()).getName());
        assertEquals("named", sdk.copyDrawing(source.getId(), "named").getName());
    }

    @Test
    void archivesShowsThumbnailsAndDeletes() {
        Drawing drawing = sdk.createDrawing("old");
        assertEquals("archived", sdk.drawingArchiving(drawing.getId()).getStatus());
        assertTrue(sdk.thumbnail(drawing.getId()).startsWith("http://localhost:18090/"));
        sdk.delDrawing(drawing.getId());
        assertNull(sdk.getDrawingStatus(drawing.getId()));
    }

    @Test
    void exportsEveryFormatAndRejectsABlankId() throws IOException {
        File source = drawingFile("export.dwg");
        String id = sdk.importFile(source).getId();
        String folder = dir.resolve("out").toString();
        File dwg = sdk.exportDwg(id, folder);
        // Exported files keep the drawing's base name with the format's extension, inside the
        // given folder.
        assertEquals(new File(folder, "export.dwg"), dwg);
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(dwg.toPath()));
        assertEquals(new File(folder, "export" + Suffix.PDF), sdk.exportPdf(id, folder));
        assertEquals(new File(folder, "export.svg"), sdk.exportSvg(id, folder));
        assertEquals(new File(folder, "export.png"), sdk.exportPng(id, folder));
        // Every file in out must be non-empty, which holds only because no other test writes to
        // that folder.
        for (File file : new File(folder).listFiles()) {
            assertTrue(file.length() > 0);
        }
        // A whitespace-only ID counts as a parameter error.
        assertThrows(ParameterException.class, () -> sdk.exportPdf(" ", folder));
    }

    @Test
    void aDroppedDownloadAndAFailedWriteAreErrors() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            // Sends one chunk of 10 bytes, then drops the connection before the last chunk.
            new Thread(() -> {
                try (Socket client = socket.accept()) {
                    // Reads the request first so the reply follows it; the buffer size only bounds
                    // the read.
                    client.getInputStream().read(new byte[4096]);
                    String reply = "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\na\r\n0123456789\r\n";
                    client.getOutputStream().write(reply.getBytes(StandardCharsets.US_ASCII));
                } catch (IOException ignored) {
                }
            }).start();
            String url = "http://localhost:" + socket.getLocalPort() + "/?path=";
            // The download ends with no terminating chunk, and RestUtil must report that as a
            // RuntimeException.
            assertThrows(RuntimeException.class, () -> RestUtil.download(url, "cut.dwg", dir.toString()));
        }
        // The parent folder missing is never created, so the write fails and surfaces as a
        // RuntimeException.
        assertThrows(RuntimeException.class,
                () -> JsonUtil.writeToFile(dir.resolve("missing/drawing.json").toFile(), List.of()));
    }
}
