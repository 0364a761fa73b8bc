/*
 * update maps elapsed time to a frame index, taking the intro when IntroManager has a pack playing
 * and otherwise the active pack's loop. It reads that frame from the scaled cache when a lower
 * resolution is set and that cache is complete, else from the pack itself. The last pack, mode and
 * index are kept in static fields for the change check, and cleanup unregisters the texture and
 * resets them so the next update loads again.
 */
package valnonia.reimaginedintro.client;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import valnonia.reimaginedintro.ReimaginedIntro;
import valnonia.reimaginedintro.client.config.ModConfig;
import valnonia.reimaginedintro.client.config.VideoFps;
import valnonia.reimaginedintro.client.config.VideoResolution;
import valnonia.reimaginedintro.client.pack.FrameCacheManager;
import valnonia.reimaginedintro.client.pack.IntroPack;
import valnonia.reimaginedintro.client.pack.IntroPackManager;

/**
 * Streams the frame for the current time into one dynamic texture: the intro's frames while an
 * intro plays, else the active pack's loop frames over and over. A frame is decoded only when it
 * changes.
 */
public class FrameStreamer {
    private static final class_2960 TEXTURE_ID = class_2960.method_60655(ReimaginedIntro.MOD_ID, "intro_frame");

    private static class_1043 texture;
    private static IntroPack shownPack;
    private static boolean shownLoop;
    /**
     * -1 matches no real index, so the first update always loads a frame.
     */
    private static int shownIndex = -1;

    public static void update(long elapsedMs) {
        IntroPack pack = IntroManager.getIntroPack();
        boolean loop = pack == null;
        if (loop) pack = IntroPackManager.getActivePack();
        int count = loop ? pack.getLoopFrameCount() : pack.getIntroFrameCount();
        // A pack without frames for the chosen mode leaves the last texture as it was.
        if (count <= 0) return;

        long frame = elapsedMs * pack.getFps() / 1000;
        VideoFps fpsSetting = ModConfig.get().getVideoFps();
        if (fpsSetting != VideoFps.ORIGINAL) {
            // Hold each frame for a tick of the lower rate: take the frame at the tick's start.
            long tick = elapsedMs * fpsSetting.getFps() / 1000;
            // A 60 fps pack with the 15 FPS setting at 1100 ms gives tick 16 and frame 64, where
            // its own rate would give 66.
            frame = tick * pack.getFps() / fpsSetting.getFps();
        }
        // The loop wraps (frame 130 of 120 shows 10), while the intro holds its last frame once
        // time runs past it.
        int index = loop ? (int) (frame % count) : (int) Math.min(frame, count - 1);
        if (pack == shownPack && loop == shownLoop && index == shownIndex) return;
        shownPack = pack;
        shownLoop = loop;
        shownIndex = index;

        VideoResolution res = ModConfig.get().getVideoResolution();
        try {
            InputStream cached = res != VideoResolution.ORIGINAL ? FrameCacheManager.openCachedFrame(pack, res, loop, index) : null;
            // The cache stream is opened before this try but still closed by it, since it becomes
            // the resource.
            try (InputStream in = cached != null ? cached : loop ? pack.openLoopFrame(index) : pack.openIntroFrame(index)) {
                class_1011 image = NativeImageDecoder.decode(in);
                if (image != null) upload(image);
            }
        } catch (IOException e) {
            ReimaginedIntro.LOGGER.warn("Failed to read frame {} of pack {}", index, pack.getId(), e);
        }
    }

    private static void upload(class_1011 image) {
        class_1011 old = texture == null ? null : texture.method_4525();
        // When the new image matches the current one on both compared sizes, it replaces the
        // pixels of the existing texture, which method_4524 then refreshes, instead of registering
        // a new texture.
        if (old != null && old.method_4307() == image.method_4307() && old.method_4323() == image.method_4323()) {
            texture.method_4526(image);
            texture.method_4524();
        } else {
            // Registering under the same id closes the previous texture.
            texture = new class_1043(() -> "reimaginedintro intro frame", image);
            class_310.method_1551().method_1531().method_4616(TEXTURE_ID, texture);
        }
    }

    public static class_2960 getTextureId() {
        return TEXTURE_ID;
    }

    public static boolean hasLoadedFrameTexture() {
        return texture != null;
    }

    public static void cleanup() {
        if (texture != null) {
            class_310.method_1551().method_1531().method_4615(TEXTURE_ID);
            texture = null;
        }
        shownPack = null;
        shownIndex = -1;
    }
}
