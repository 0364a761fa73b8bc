/*
 * Lazily loads the active pack's panorama overlay image into a registered texture and hands
 * callers its id, or null when the pack has none or it fails to load. The tried flag limits
 * loading to once; cleanup unregisters the texture and clears both flags, so the next call loads
 * from whichever pack is active then.
 */
package valnonia.reimaginedintro.client;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import valnonia.reimaginedintro.ReimaginedIntro;
import valnonia.reimaginedintro.client.pack.IntroPackManager;

/**
 * The active pack's panorama_overlay.png as a dynamic texture, loaded on first use.
 */
public class PanoramaOverlayManager {
    private static final class_2960 TEXTURE_ID = class_2960.method_60655(ReimaginedIntro.MOD_ID, "panorama_overlay");

    private static boolean tried;
    private static boolean loaded;

    public static class_2960 getOverlayTextureId() {
        // Tried once per pack, so a missing or broken overlay is not read again every frame.
        if (!tried) {
            tried = true;
            // A null stream is allowed: try-with-resources skips closing a null resource, and the
            // image stays null.
            try (InputStream in = IntroPackManager.getActivePack().openPanoramaOverlay()) {
                class_1011 image = in == null ? null : NativeImageDecoder.decode(in);
                if (image != null) {
                    class_310.method_1551().method_1531().method_4616(TEXTURE_ID,
                        new class_1043(() -> "reimaginedintro panorama overlay", image));
                    loaded = true;
                }
            } catch (IOException e) {
                ReimaginedIntro.LOGGER.warn("Failed to load panorama overlay", e);
            }
        }
        return loaded ? TEXTURE_ID : null;
    }

    public static void cleanup() {
        if (loaded) {
            class_310.method_1551().method_1531().method_4615(TEXTURE_ID);
        }
        tried = false;
        loaded = false;
    }
}
