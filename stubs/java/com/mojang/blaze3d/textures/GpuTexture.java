// Host stand-in: GpuTexture: a copy of the uploaded pixels.
package com.mojang.blaze3d.textures;

public class GpuTexture {
    private final int width, height;
    private final int[] pixels;

    public GpuTexture(int width, int height, int[] pixels) { this.width = width; this.height = height; this.pixels = pixels; }
    /**
     * The mip level is ignored here, while the real texture halves the size for each level.
     */
    public int getWidth(int mip) { return width; }
    public int getHeight(int mip) { return height; }
    public int centre() { return pixels[height / 2 * width + width / 2]; }
}
