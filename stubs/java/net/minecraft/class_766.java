// Host stand-in: PanoramaRenderer.
package net.minecraft;

public class class_766 {
    private static final class_2960 PANORAMA = class_2960.method_60656("textures/gui/title/background/panorama");
    private static final class_2960 OVERLAY = class_2960.method_60656("textures/gui/title/background/panorama_overlay.png");

    public void method_3317(class_332 g, int width, int height, boolean spin) {
        // The spin flag is ignored and a flat image is drawn, while Minecraft's panorama renders a
        // rotating cube map.
        g.method_70845(PANORAMA, 0, 0, width, height, 0f, 1f, 0f, 1f);
        g.method_25302(class_10799.field_56883, OVERLAY, 0, 0, 0f, 0f, width, height, 16, 128, 16, 128);
    }
}
