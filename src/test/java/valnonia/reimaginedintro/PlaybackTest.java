/*
 * Plays a pack's intro with its sound and checks the order of frames, the switch to the loop
 * frames on the title screen, the replay on R and the recorded audio. The first test samples the
 * intro frame every 100 ms and collapses repeats. It then reads out.wav and classifies it into
 * loud and quiet windows. The second test turns the intro off and expects the vanilla loading
 * screen and a replay key that does nothing.
 */
package valnonia.reimaginedintro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlaybackTest {
    private static final String FRAME = "reimaginedintro:intro_frame";
    @TempDir Path game;

    @Test
    void playsTheIntroWithItsSoundThenTheLoopAndReplaysOnR() throws Exception {
        Path pack = GameRun.pack(game.resolve("intros/show"), "{\"id\": \"show\", \"fps\": 4}", 16, 9,
            new int[] {0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00}, new int[] {0x00FFFF, 0xFF00FF});
        GameRun.write(pack.resolve("audio.ogg"), getClass().getResourceAsStream("/tone.ogg").readAllBytes());
        GameRun.config(game, "{\"selectedPack\": \"show\"}");
        try (GameRun run = new GameRun(game)) {
            run.send("wait 300");
            String loading = run.screen();
            // No Mojang logo, and the bar is centred.
            assertFalse(loading.contains("mojangstudios"), loading);
            // The bar is centred on the 854x480 screen: (854 - 480) / 2 = 187 and 480 / 2 - 5 =
            // 235. The vanilla bar sits at y 394 instead.
            assertTrue(loading.contains("outline 187 235 480 10"), loading);

            List<String> shown = new ArrayList<>();
            for (int i = 0; i < 26; i++) {
                run.send("wait 100");
                for (String colour : GameRun.centres(run.screen(), FRAME)) {
                    // At 4 FPS each frame lasts 250 ms and shows up in about two or three samples,
                    // so only a change of colour is recorded.
                    if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(colour)) shown.add(colour);
                }
            }
            assertEquals(List.of("FFFF0000", "FF00FF00", "FF0000FF", "FFFFFF00", "FF00FFFF", "FFFF00FF"), shown.subList(0, 6));

            // The sound plays on over the title screen until Escape.
            run.send("key ESCAPE", "wait 1200");
            String title = run.screen();
            assertTrue(title.startsWith("none screen=class_442") && title.contains("blit " + FRAME), title);
            for (String hidden : List.of("minecraft.png", "Minecraft 1.21.11", "Copyright", "background/panorama")) {
                assertFalse(title.contains(hidden), hidden + " in\n" + title);
            }

            run.send("key R", "wait 100");
            String replay = run.screen();
            assertTrue(replay.contains("IntroScreen") && GameRun.centres(replay, FRAME).equals(List.of("FFFF0000")), replay);
            run.send("wait 800");
            run.quit();
        }
        // Sound, a silence of at least a second from Escape, then the replay's sound.
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(game.resolve("out.wav"))).order(ByteOrder.LITTLE_ENDIAN);
        StringBuilder loud = new StringBuilder();
        // Each window is 400 bytes, that is 200 16-bit samples, and the first starts at byte 100,
        // past the header.
        for (int window = 100; window + 400 <= wav.limit(); window += 400) {
            int peak = 0;
            for (int i = window; i < window + 400; i += 2) peak = Math.max(peak, Math.abs(wav.getShort(i)));
            loud.append(peak > 2000 ? '#' : '.');
        }
        // The pattern needs at least ten loud windows, then at least forty quiet ones, then at
        // least ten loud again, with only quiet windows before and after.
        assertTrue(loud.toString().matches("\\.*#{10,}\\.{40,}#{10,}\\.*"), loud.toString());
    }

    @Test
    void startsAsVanillaAndIgnoresTheReplayKeyWithTheIntroDisabled() throws Exception {
        GameRun.pack(game.resolve("intros/show"), "{\"id\": \"show\"}", 16, 9, new int[] {0xFF0000}, new int[0]);
        GameRun.config(game, "{\"selectedPack\": \"show\", \"enableIntro\": false}");
        try (GameRun run = new GameRun(game)) {
            run.send("wait 400");
            GameRun.assertHas(run.screen(), "mojangstudios");
            run.send("wait 3000", "key R");
            String title = run.screen();
            assertTrue(title.startsWith("none screen=class_442"), title);
        }
    }
}
