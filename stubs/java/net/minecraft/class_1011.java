// Host stand-in: NativeImage: ARGB ints.
package net.minecraft;

public class class_1011 implements AutoCloseable {
    final int width, height;
    final int[] pixels;

    public class_1011(int width, int height, boolean calloc) { this.width = width; this.height = height; pixels = new int[width * height]; }
    public int method_4307() { return width; }
    public int method_4323() { return height; }
    /**
     * There is no bounds check here, so an x past the width reads into the next row, whereas the
     * real image throws.
     */
    public int method_61940(int x, int y) { return pixels[y * width + x]; }
    public void method_61941(int x, int y, int argb) { pixels[y * width + x] = argb; }
    public void method_47594(class_1011 dest, int srcX, int srcY, int destX, int destY, int w, int h, boolean flipX, boolean flipY) {
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                dest.method_61941(destX + x, destY + y, method_61940(srcX + (flipX ? w - 1 - x : x), srcY + (flipY ? h - 1 - y : y)));
    }
    @Override public void close() {}
}
