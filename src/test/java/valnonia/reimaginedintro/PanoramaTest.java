/*
 * Checks that a pack's six panorama faces and its overlay replace the title screen's vanilla ones.
 * It also checks that the vanilla art returns when the Default pack is selected or when the faces
 * differ in size. faces writes six solid faces, each 4x4 except the one at oddFace, which is 8
 * wide.
 */
package valnonia.reimaginedintro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PanoramaTest {
    private static final String PANORAMA = "minecraft:textures/gui/title/background/panorama";
    @TempDir Path game;

    private Path faces(String id, int oddFace) throws Exception {
        Path pack = GameRun.pack(game.resolve("intros/" + id), "{\"id\": \"" + id + "\"}", 4, 4, new int[0], new int[0]);
        for (int face = 0; face < 6; face++) {
            // Face n is coloured 0x100000 × (n+1), so panorama_4 is 0x500000, the centre expected
            // below.
            GameRun.image(pack.resolve("panorama_" + face + ".png"), face == oddFace ? 8 : 4, 4, 0x100000 * (face + 1));
        }
        return pack;
    }

    @Test
    void drawsThePacksFacesAndOverlayUntilAnotherPackIsSelected() throws Exception {
        // -1 matches no face, so all six faces are 4x4.
        GameRun.image(faces("faces", -1).resolve("panorama_overlay.png"), 32, 18, 0x123456);
        GameRun.config(game, "{\"selectedPack\": \"faces\"}");
        try (GameRun run = new GameRun(game)) {
            run.send("wait 3200");
            String title = run.screen();
            // A 4x24 strip; its middle row is the top of slot 3, which holds panorama_4.
            assertTrue(title.contains("blit " + PANORAMA + " 0 0 854 480 tex=4x24 centre=#FF500000"), title);
            // A 32x18 overlay covers the screen instead of the vanilla one.
            assertEquals(List.of("FF123456"), GameRun.centres(title, "reimaginedintro:panorama_overlay"), title);
            assertTrue(title.contains("blit reimaginedintro:panorama_overlay 0 0 854 480"), title);

            run.send("key P", "wait 100");
            run.clickOnCard(run.screen(), "Default", "Select");
            run.send("key ESCAPE", "wait 100");
            String vanilla = run.screen();
            // The 16x96 grey strip is the vanilla cube map, so selecting Default dropped the
            // pack's faces.
            assertTrue(vanilla.contains("blit " + PANORAMA + " 0 0 854 480 tex=16x96 centre=#FF808080"), vanilla);
            assertTrue(vanilla.contains("blit " + PANORAMA + "_overlay.png"), vanilla);
        }
    }

    @Test
    void keepsTheVanillaPanoramaWhenAFaceDiffersInSize() throws Exception {
        // Face 3 is written 8 wide while the other five are 4x4.
        faces("odd", 3);
        GameRun.config(game, "{\"selectedPack\": \"odd\"}");
        String log = GameRun.play(game, "wait 3200", "screen");
        assertTrue(log.contains("Panorama face dimensions do not match: face 0 is 4x4, but face 3 is 8x4"), log);
        assertTrue(log.contains("blit " + PANORAMA + " 0 0 854 480 tex=16x96"), log);
    }
}
