/*
 * Target heights for the scaled frame cache, each with a menu label; ModConfigScreen cycles
 * through them in declaration order.
 */
package valnonia.reimaginedintro.client.config;

public enum VideoResolution {
    ORIGINAL("Original", 0),
    P1080("1080p", 1080),
    P720("720p", 720),
    P480("480p", 480);

    private final String label;
    private final int height;

    VideoResolution(String label, int height) {
        this.label = label;
        this.height = height;
    }

    public String getLabel() {
        return label;
    }

    /** 0 for ORIGINAL (the pack's own frames). */
    public int getHeight() {
        return height;
    }
}
