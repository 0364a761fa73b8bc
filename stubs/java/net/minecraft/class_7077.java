// Host stand-in: PlainTextButton.
package net.minecraft;

public class class_7077 extends class_4185 {
    private final class_327 font;

    public class_7077(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress, class_327 font) {
        super(x, y, width, height, message, onPress);
        this.font = font;
    }

    @Override public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        // The text is never underlined here, unlike Minecraft's plain text button, which
        // underlines it on hover or focus.
        if (field_22764) g.method_27535(font, method_25369(), method_46426(), method_46427(), -1);
    }
}
