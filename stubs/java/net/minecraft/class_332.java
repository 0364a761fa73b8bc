// Host stand-in: GuiGraphics: no renderer, it records each call as a line.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuTexture;
import java.util.ArrayList;
import java.util.List;

public class class_332 {
    public final List<String> lines = new ArrayList<>();
    private final int width, height;

    public class_332(int width, int height) { this.width = width; this.height = height; }

    private void add(String format, Object... args) { lines.add(String.format(format, args)); }
    /** A texture's line names its id, size and centre pixel. */
    private void blit(class_2960 id, int x, int y, int w, int h, String extra) {
        class_1044 t = class_310.method_1551().method_1531().method_4619(id);
        GpuTexture g = t == null ? null : t.method_68004();
        String tex = g == null ? "missing" : String.format("%dx%d centre=#%08X", g.getWidth(0), g.getHeight(0), g.centre());
        add("blit %s %d %d %d %d tex=%s%s", id, x, y, w, h, tex, extra);
    }

    public int method_51421() { return width; }
    public int method_51443() { return height; }
    public void method_25294(int x0, int y0, int x1, int y1, int argb) { add("fill %d %d %d %d #%08X", x0, y0, x1, y1, argb); }
    public void method_73198(int x, int y, int w, int h, int argb) { add("outline %d %d %d %d #%08X", x, y, w, h, argb); }
    /**
     * U, v, region and texture size are ignored, so every part of a texture logs the same line,
     * while the real call draws only the given region.
     */
    public void method_25302(RenderPipeline p, class_2960 id, int x, int y, float u, float v, int w, int h, int uw, int vh, int tw, int th) { blit(id, x, y, w, h, ""); }
    public void method_25293(RenderPipeline p, class_2960 id, int x, int y, float u, float v, int w, int h, int uw, int vh, int tw, int th, int argb) {
        blit(id, x, y, w, h, String.format(" colour=#%08X", argb));
    }
    public void method_70845(class_2960 id, int x0, int y0, int x1, int y1, float u0, float u1, float v0, float v1) { blit(id, x0, y0, x1 - x0, y1 - y0, ""); }
    public void method_25303(class_327 font, String text, int x, int y, int argb) { add("text \"%s\" %d %d #%08X", text, x, y, argb); }
    public void method_27535(class_327 font, class_2561 text, int x, int y, int argb) { method_25303(font, text.method_10851(), x, y, argb); }
    public void method_27534(class_327 font, class_2561 text, int x, int y, int argb) { method_25303(font, text.method_10851(), x - font.method_27525(text) / 2, y, argb); }
    /**
     * The tooltip is logged at the given x and y, while the real one is moved beside the cursor
     * and kept on screen.
     */
    public void method_51447(class_327 font, List<class_5481> tooltip, int x, int y) {
        add("tooltip %d lines at %d %d", tooltip.size(), x, y);
        tooltip.forEach(line -> add("  \"%s\"", line));
    }
}
