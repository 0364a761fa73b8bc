/*
 * Runs the client against a local HTTP server that serves the online pack index, one pack archive
 * and one thumbnail. The first test lists two remote packs and downloads both. Gamma installs,
 * while Delta gets a 404 and offers a retry. The test then raises the served version so Gamma
 * offers an update, installs it and reads the zip written under intros. The second test points the
 * index URL at a port nothing listens on and expects the connection error on screen.
 */
package valnonia.reimaginedintro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static valnonia.reimaginedintro.GameRun.assertHas;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipFile;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OnlineTest {
    @TempDir Path game;
    /**
     * The server's handler reads this on the server's dispatcher thread, since no executor is set,
     * and the test thread changes it at the update step. Volatile makes that change visible to the
     * handler.
     */
    private volatile String version = "1.0";

    @Test
    void listsDownloadsUpdatesAndRetriesOnlinePacks() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // gamma.zip is built on each request from the current version, so after the switch to
            // 2.0 the same URL serves a 2.0 manifest. missing.zip matches no case and gets a 404,
            // which is what makes Delta fail.
            byte[] body = switch (exchange.getRequestURI().getPath()) {
                case "/index.json" -> ("{\"packs\": [{\"id\": \"gamma\", \"name\": \"Gamma\", \"author\": \"Gus\", \"version\": \"" + version
                    + "\", \"fps\": 4, \"intro\": true, \"thumbnailUrl\": \"gamma.png\", \"downloadUrl\": \"gamma.zip\"},"
                    + " {\"id\": \"delta\", \"name\": \"Delta\", \"author\": \"Dee\", \"version\": \"1.0\", \"downloadUrl\": \"missing.zip\"}]}")
                    .getBytes(StandardCharsets.UTF_8);
                case "/gamma.zip" -> GameRun.zip(GameRun.pack(game.resolve("served/" + version),
                    "{\"id\": \"gamma\", \"name\": \"Gamma\", \"version\": \"" + version + "\", \"fps\": 4}", 16, 9, new int[] {0x00AA00}, new int[0]));
                case "/gamma.png" -> {
                    GameRun.image(game.resolve("served/gamma.png"), 16, 9, 0x0000AA);
                    yield java.nio.file.Files.readAllBytes(game.resolve("served/gamma.png"));
                }
                default -> null;
            };
            // A length of -1 sends no body at all, as HttpExchange requires for the 404.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        GameRun.config(game, "{\"packIndexUrl\": \"http://127.0.0.1:" + server.getAddress().getPort() + "/index.json\"}");
        try (GameRun run = new GameRun(game)) {
            run.send("wait 3000", "key P", "wait 100");
            run.click(run.screen(), "Online", 0);
            run.send("wait 500");
            String online = run.screen();
            assertHas(online, "text \"Gamma\"", "text \"by Gus\"", "text \"Delta\"", "text \"by Dee\"");
            // The 0x0000AA thumbnail is read back with full alpha, as FF0000AA.
            assertEquals(List.of("FF0000AA"), GameRun.centres(online, "reimaginedintro:remote_thumbnail/gamma"));

            run.clickOnCard(online, "Gamma", "Download");
            run.clickOnCard(online, "Delta", "Download");
            run.send("wait 800");
            String downloaded = run.screen();
            run.clickOnCard(downloaded, "Gamma", "Select");
            // The § code prefix is part of the button's drawn label, so it must be matched as
            // drawn.
            run.clickOnCard(downloaded, "Delta", "§cRetry Download");

            // The index is read again when the pack screen opens again.
            version = "2.0";
            run.send("key ESCAPE", "key P", "wait 100");
            run.click(downloaded, "Online", 0);
            run.send("wait 500");
            String update = run.screen();
            run.clickOnCard(update, "Gamma", "§eUpdate");
            run.send("wait 800", "key ESCAPE", "key R", "wait 50");
            // Both versions serve the same single 0x00AA00 frame, so this only shows that gamma
            // still plays after the update. The manifest read below proves that the 2.0 archive
            // replaced the old one.
            assertEquals(List.of("FF00AA00"), GameRun.centres(run.screen(), "reimaginedintro:intro_frame"));
            assertHas(run.quit(), "Download of intro pack delta failed: java.io.IOException: HTTP 404", "Installed intro pack gamma");
        } finally {
            server.stop(0);
        }
        try (ZipFile zip = new ZipFile(game.resolve("intros/gamma.zip").toFile())) {
            assertHas(new String(zip.getInputStream(zip.getEntry("manifest.json")).readAllBytes(), StandardCharsets.UTF_8), "\"version\": \"2.0\"");
        }
    }

    @Test
    void showsWhyTheIndexCouldNotBeLoaded() throws Exception {
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        GameRun.config(game, "{\"packIndexUrl\": \"http://127.0.0.1:" + closed + "/index.json\"}");
        try (GameRun run = new GameRun(game)) {
            run.send("wait 3000", "key P", "wait 100");
            run.click(run.screen(), "Online", 0);
            run.send("wait 500");
            assertHas(run.screen(), "text \"Could not load online packs: java.net.ConnectException");
        }
    }
}
