/*
 * Turns an encoded image stream into a class_1011 by letting ImageIO decode it and copying every
 * pixel across.
 */
package valnonia.reimaginedintro.client;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.imageio.stream.MemoryCacheImageInputStream;

import net.minecraft.class_1011;

/**
 * Decodes PNG and JPEG data with ImageIO into a NativeImage (ARGB pixels).
 */
public class NativeImageDecoder {

    /** Returns null when ImageIO finds no image in the data. The stream is left open. */
    public static class_1011 decode(InputStream stream) throws IOException {
        // A memory cache avoids the temporary file ImageIO would otherwise write per read.
        BufferedImage image = ImageIO.read(new MemoryCacheImageInputStream(stream));
        if (image == null) {
            return null;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        // getRGB fills a row-major array of packed ARGB ints, so pixel (x, y) sits at y * w + x;
        // in a 4-wide image, (1, 2) is at 9.
        int[] argb = image.getRGB(0, 0, w, h, null, 0, w);
        class_1011 out = new class_1011(w, h, false);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                out.method_61941(x, y, argb[y * w + x]);
            }
        }
        return out;
    }
}
