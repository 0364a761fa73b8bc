/*
 * Playback rate choices, each with a menu label and a rate; ORIGINAL carries 0 and means the
 * pack's own rate.
 */
package valnonia.reimaginedintro.client.config;

public enum VideoFps {
    ORIGINAL("Original", 0),
    FPS_60("60 FPS", 60),
    FPS_30("30 FPS", 30),
    FPS_15("15 FPS", 15);

    private final String label;
    private final int fps;

    VideoFps(String label, int fps) {
        this.label = label;
        this.fps = fps;
    }

    public String getLabel() {
        return label;
    }

    /** 0 for ORIGINAL (the pack's own rate). */
    public int getFps() {
        return fps;
    }

    /** A pack that already plays at this rate or slower keeps its own rate. */
    public VideoFps clampToSourceFps(int sourceFps) {
        // For a 30 fps pack, FPS_60 gives ORIGINAL while FPS_15 stays FPS_15.
        return this == ORIGINAL || sourceFps <= fps ? ORIGINAL : this;
    }
}
