/*
 * Shared static state linking IntroScreen, FrameStreamer and IntroSoundController. startIntro sets
 * the playing pack and the clock; endIntro clears them and raises a one-shot fade flag that
 * consumeFadeFromIntro hands out once. getElapsedMs serves both the intro and the title loop,
 * since a cleared clock restarts on its next read.
 */
package valnonia.reimaginedintro.client;

import net.minecraft.class_156;

import valnonia.reimaginedintro.client.pack.IntroPack;
import valnonia.reimaginedintro.client.pack.IntroPackManager;

/**
 * The intro's state and clock. While an intro plays, the clock counts from its start. Otherwise it
 * starts on its first read, so the title-screen loop begins at its first frame when it shows.
 */
public class IntroManager {
    private static boolean played;
    private static boolean fadeFromIntro;
    // The pack whose intro is playing, null when none is.
    private static IntroPack introPack;
    private static long startMs = -1;

    public static boolean hasPlayed() {
        return played;
    }

    public static void setHasPlayed(boolean value) {
        played = value;
    }

    public static void startIntro() {
        startIntro(IntroPackManager.getActivePack());
    }

    static void startIntro(IntroPack pack) {
        introPack = pack;
        // The sound is decoded first, so the clock starts with it.
        IntroSoundController.play(pack);
        startMs = class_156.method_658();
    }

    static void endIntro() {
        introPack = null;
        startMs = -1;
        fadeFromIntro = true;
    }

    static IntroPack getIntroPack() {
        return introPack;
    }

    /**
     * Unlike endIntro, this leaves no fade pending.
     */
    public static void resetForReplay() {
        introPack = null;
        startMs = -1;
        fadeFromIntro = false;
    }

    public static long getElapsedMs() {
        long now = class_156.method_658();
        // After endIntro or resetForReplay startMs is -1, so the first read returns 0 and later
        // reads count from there.
        if (startMs < 0) startMs = now;
        return now - startMs;
    }

    public static boolean consumeFadeFromIntro() {
        boolean fade = fadeFromIntro;
        fadeFromIntro = false;
        return fade;
    }
}
