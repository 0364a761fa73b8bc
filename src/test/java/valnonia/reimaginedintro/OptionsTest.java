/*
 * Drives the options screen and checks that the video settings are saved, reloaded and compared
 * against the active pack. hdPack writes a 1280x720 pack at 24 FPS whose frames have distinct grey
 * colours. One test changes the settings, replays at 480p and expects a finished frame cache under
 * intro_cache. The other starts with settings above what the pack offers and expects both to be
 * reset to Original.
 */
package valnonia.reimaginedintro;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static valnonia.reimaginedintro.GameRun.assertHas;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OptionsTest {
    @TempDir Path game;

    private void hdPack(String id, int frames) throws Exception {
        int[] colours = new int[frames];
        // Frame i gets 0x111111 times i+1, so twelve frames run from 0x111111 to 0xCCCCCC without
        // overflowing a channel.
        for (int i = 0; i < frames; i++) colours[i] = 0x111111 * (i + 1);
        GameRun.pack(game.resolve("intros/" + id), "{\"id\": \"" + id + "\", \"fps\": 24}", 1280, 720, colours, new int[0]);
    }

    @Test
    void savesTheSettingsAndPlaysTheCachedFramesAtTheChosenResolution() throws Exception {
        hdPack("hd", 12);
        GameRun.config(game, "{\"selectedPack\": \"hd\"}");
        try (GameRun run = new GameRun(game)) {
            run.send("wait 3000", "key O");
            String options = run.screen();
            for (int i = 0; i < 3; i++) {
                run.click(options, "Video FPS", 0);
                run.click(options, "Video Resolution", 0);
            }
            run.click(options, "Title Screen Loop", 0);
            String changed = run.screen();
            assertHas(changed, "Video FPS: 15 FPS", "Video Resolution: 480p", "Title Screen Loop: OFF", "Intro: ON");
            run.click(changed, "Done", 0);
            run.send("wait 2500", "key R", "wait 100");
            // 480p keeps the pack's 16:9 shape: 1280 × 480 / 720 = 853.3, shown as 853 wide.
            assertHas(run.screen(), "blit reimaginedintro:intro_frame", "tex=853x480");
            run.quit();
        }
        assertHas(Files.readString(game.resolve("config/reimaginedintro.json")),
            "\"videoFps\": \"FPS_15\"", "\"videoResolution\": \"P480\"", "\"enableTitleScreenLoop\": false");
        assertTrue(Files.exists(game.resolve("intro_cache/hd/480/complete")));

        try (GameRun run = new GameRun(game)) {
            run.send("wait 3000", "key O");
            assertHas(run.screen(), "Video FPS: 15 FPS", "Video Resolution: 480p", "Title Screen Loop: OFF");
        }
    }

    @Test
    void fallsBackToOriginalForSettingsTheActivePackDoesNotExceed() throws Exception {
        hdPack("low", 2);
        GameRun.config(game, "{\"selectedPack\": \"low\", \"videoFps\": \"FPS_30\", \"videoResolution\": \"P720\"}");
        // The pack plays at 24 FPS and is 720 tall, so neither 30 FPS nor 720p exceeds it, and
        // both settings are reset.
        assertHas(GameRun.play(game), "Pack low does not exceed 30 FPS; resetting video FPS to Original",
            "Pack low does not exceed 720p; resetting video resolution to Original");
        assertHas(Files.readString(game.resolve("config/reimaginedintro.json")), "\"videoFps\": \"ORIGINAL\"", "\"videoResolution\": \"ORIGINAL\"");
    }
}
