// Host stand-in: CubeMapTexture: with no vanilla art, a mid grey 16x96 strip.
package net.minecraft;

public class class_11405 extends class_10537 {
    public class_11405(class_2960 id) { super(id); }
    /**
     * The id and resource manager are never read here, while the real texture loads its six faces
     * from the id.
     */
    @Override public class_10539 method_65809(class_3300 resourceManager) throws java.io.IOException {
        class_1011 strip = new class_1011(16, 96, true);
        java.util.Arrays.fill(strip.pixels, 0xFF808080);
        return new class_10539(strip, new class_1084(true, false, class_12253.field_64077, 0.0F));
    }
}
