/*
 * Unit checks of the pure rules behind update detection, size labels and the FPS setting, with no
 * game started.
 */
package valnonia.reimaginedintro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import valnonia.reimaginedintro.client.config.VideoFps;
import valnonia.reimaginedintro.client.pack.online.RemoteIntroPack;

class RulesTest {
    @Test
    void comparesDottedVersionsPartByPart() {
        // Parts compare as numbers, so 10 beats 9. The second argument is the one tested as newer.
        assertTrue(RemoteIntroPack.isNewerVersion("1.9", "1.10"));
        assertFalse(RemoteIntroPack.isNewerVersion("1.2", "1.2.0"));
        assertFalse(RemoteIntroPack.isNewerVersion("2.0.1", "2.0"));
        assertTrue(RemoteIntroPack.isNewerVersion(null, "1.0"));
    }

    @Test
    void formatsFileSizes() {
        assertEquals("512 B", RemoteIntroPack.formatFileSize(512));
        assertEquals("1.5 KB", RemoteIntroPack.formatFileSize(1536));
        // Sizes step by 1024: 1536 is 1.5 KB and 3 << 20 is 3.0 MB.
        assertEquals("3.0 MB", RemoteIntroPack.formatFileSize(3L << 20));
    }

    @Test
    void keepsALowerFpsOnlyForPacksThatExceedIt() {
        assertEquals(VideoFps.FPS_30, VideoFps.FPS_30.clampToSourceFps(60));
        // A source of exactly 30 FPS does not exceed the setting, so it falls back to Original.
        assertEquals(VideoFps.ORIGINAL, VideoFps.FPS_30.clampToSourceFps(30));
        assertEquals(VideoFps.ORIGINAL, VideoFps.ORIGINAL.clampToSourceFps(60));
    }
}
