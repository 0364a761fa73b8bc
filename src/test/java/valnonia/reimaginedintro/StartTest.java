/*
 * Starts the client with no config and checks the vanilla path: the Mojang loading overlay, the
 * applied mixins, and the vanilla title screen, whose replay key does nothing. The second test
 * installs a folder pack and a zip pack and checks that both are found and the configured one is
 * made active. It then sets a pack id that does not exist and expects the Default pack and a
 * rewritten config.
 */
package valnonia.reimaginedintro;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir Path game;

    @Test
    void startsWovenWithTheLoadingOverlayThenTheVanillaTitleScreen() throws Exception {
        try (GameRun run = new GameRun(game)) {
            run.send("wait 400");
            String loading = run.screen();
            run.send("wait 3000");
            String title = run.screen();
            run.send("key R");
            String afterReplayKey = run.screen();
            String log = run.quit();
            for (String mixin : List.of("LoadingOverlayMixin", "CubeMapTextureMixin", "ScreenMixin", "TitleScreenMixin", "PanoramaMixin")) {
                assertTrue(log.contains("applied reimaginedintro.mixins.json:" + mixin), mixin);
            }
            assertTrue(loading.startsWith("class_425") && loading.contains("blit minecraft:textures/gui/title/mojangstudios.png"), loading);
            // With no pack, the progress bar sits at y 394, lower than the centred 235 that a
            // pack's loading screen uses.
            assertTrue(loading.contains("outline 187 394 480 10"), loading);
            assertTrue(title.startsWith("none screen=class_442"), title);
            GameRun.assertHas(title, "blit minecraft:textures/gui/title/background/panorama 0 0 854 480 tex=16x96",
                "blit minecraft:textures/gui/title/background/panorama_overlay.png", "blit minecraft:textures/gui/title/minecraft.png",
                "text \"Minecraft 1.21.11\"", "widget \"Singleplayer\"");
            // The Default pack has no intro: the replay key does nothing.
            assertTrue(afterReplayKey.startsWith("none screen=class_442"), afterReplayKey);
        }
    }

    @Test
    void discoversFolderAndZipPacksAndKeepsTheSelectedOne() throws Exception {
        Path intros = game.resolve("intros");
        GameRun.pack(intros.resolve("alpha"), "{\"id\": \"alpha\", \"name\": \"Alpha\"}", 4, 4, new int[0], new int[0]);
        // The zip's manifest has no id and its source folder is named src, yet the pack is listed
        // as beta.
        GameRun.write(intros.resolve("beta.zip"), GameRun.zip(GameRun.pack(game.resolve("src"), "{\"name\": \"Beta\"}", 4, 4, new int[0], new int[0])));
        GameRun.config(game, "{\"selectedPack\": \"beta\"}");
        String log = GameRun.play(game);
        assertTrue(log.contains("Discovered intro pack: Alpha (alpha)") && log.contains("Discovered intro pack: Beta (beta)"), log);
        assertTrue(log.contains("Active intro pack set to: Beta (beta)"), log);

        GameRun.config(game, "{\"selectedPack\": \"gone\"}");
        log = GameRun.play(game);
        assertTrue(log.contains("Active intro pack set to: Default (default)"), log);
        assertTrue(Files.readString(game.resolve("config/reimaginedintro.json")).contains("\"selectedPack\": \"default\""));
    }
}
