// Host stand-in: LogoRenderer.
package net.minecraft;

public class class_8020 {
    private static final class_2960 LOGO = class_2960.method_60656("textures/gui/title/minecraft.png");

    /**
     * Omits the game's edition banner.
     */
    public void method_48209(class_332 g, int width, float alpha) {
        g.method_25293(class_10799.field_56883, LOGO, width / 2 - 128, 30, 0f, 0f, 256, 44, 256, 64, 256, 64, Math.round(alpha * 255) << 24 | 0xFFFFFF);
    }
}
