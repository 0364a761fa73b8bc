/*
 * Covers the installed-pack screen: listing folder and zip packs with their thumbnails, then
 * selecting, previewing, showing details and uninstalling. Alpha is a folder pack with two frames.
 * Beta is built outside intros and installed only as intros/beta.zip, so the check after quitting
 * is that this file is gone. A fresh start then shows that Alpha stayed selected.
 */
package valnonia.reimaginedintro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PackScreenTest {
    @TempDir Path game;

    @Test
    void listsSelectsPreviewsAndUninstallsPacks() throws Exception {
        Path alpha = GameRun.pack(game.resolve("intros/alpha"), "{\"id\": \"alpha\", \"name\": \"Alpha\", \"author\": \"Ann\", \"version\": \"1.2\", \"fps\": 10}",
            16, 9, new int[] {0xFF0000, 0x00FF00}, new int[0]);
        GameRun.image(alpha.resolve("thumbnail.png"), 16, 9, 0x445566);
        Path beta = GameRun.pack(game.resolve("beta"), "{\"id\": \"beta\", \"name\": \"Beta\"}", 4, 4, new int[0], new int[0]);
        GameRun.image(beta.resolve("thumbnail.png"), 16, 9, 0x778899);
        GameRun.write(game.resolve("intros/beta.zip"), GameRun.zip(beta));
        try (GameRun run = new GameRun(game)) {
            run.send("wait 3000", "key P", "wait 100");
            String packs = run.screen();
            GameRun.assertHas(packs, "text \"Default\"", "text \"Alpha\"", "text \"by Ann\"", "text \"Beta\"", "[No Preview]");
            assertEquals(List.of("FF445566"), GameRun.centres(packs, "reimaginedintro:thumbnail/alpha"));
            assertEquals(List.of("FF778899"), GameRun.centres(packs, "reimaginedintro:thumbnail/beta"));
            // Only the two installed packs can be uninstalled, not the Default pack.
            assertEquals(2, packs.split("widget \"§c✕\" \\d+ \\d+ 20 20 visible=true").length - 1, packs);

            // The card's left edge is taken as six pixels left of the x where its title text is
            // drawn.
            int alphaLeft = Integer.parseInt(packs.split("text \"Alpha\" ")[1].split(" ")[0]) - 6;
            run.clickOnCard(packs, "Alpha", "Select");
            run.clickOnCard(packs, "Alpha", "Preview");
            run.send("wait 50");
            assertEquals(List.of("FFFF0000"), GameRun.centres(run.screen(), "reimaginedintro:intro_frame"));
            run.send("wait 500");
            String back = run.screen();
            // After the preview returns to the pack screen, the green outline at the card's
            // position marks Alpha as selected.
            assertTrue(back.contains("IntroPackSelectionScreen") && back.contains("outline " + alphaLeft + " 36 208 134 #FF22C55E"), back);
            // A click on the card above its buttons shows its details.
            run.send("click " + (alphaLeft + 50) + " 60");
            String details = run.screen();
            // 9p@10 comes from Alpha's 9-pixel frame height and its fps of 10.
            assertTrue(details.contains("\"v1.2 • 9p@10 • ") && details.contains("\"Intro\""), details);

            run.clickOnCard(back, "Beta", "§c✕");
            // No must leave Beta in place, which the second ✕ click relies on.
            run.click(run.screen(), "No", 0);
            run.clickOnCard(run.screen(), "Beta", "§c✕");
            run.click(run.screen(), "Yes", 0);
            String after = run.screen();
            assertFalse(after.contains("text \"Beta\""), after);
            assertTrue(after.contains("text \"Alpha\""), after);
            run.quit();
        }
        assertFalse(Files.exists(game.resolve("intros/beta.zip")));
        assertTrue(GameRun.play(game).contains("Active intro pack set to: Alpha (alpha)"));
    }
}
