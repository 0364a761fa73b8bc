// Host stand-in: ConfirmScreen.
package net.minecraft;

public class class_410 extends class_437 {
    protected final it.unimi.dsi.fastutil.booleans.BooleanConsumer field_2403;
    private final class_2561 message;

    public class_410(it.unimi.dsi.fastutil.booleans.BooleanConsumer callback, class_2561 title, class_2561 message) {
        super(title);
        field_2403 = callback;
        this.message = message;
    }

    @Override protected void method_25426() {
        int y = field_22790 / 6 + 96;
        method_37063(class_4185.method_46430(class_2561.method_43470("Yes"), b -> field_2403.accept(true)).method_46434(field_22789 / 2 - 155, y, 150, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("No"), b -> field_2403.accept(false)).method_46434(field_22789 / 2 + 5, y, 150, 20).method_46431());
    }
    @Override public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        g.method_27534(field_22793, field_22785, field_22789 / 2, 70, -1);
        // The message is drawn as one line here, while Minecraft's confirm screen wraps it over
        // several lines.
        g.method_27534(field_22793, message, field_22789 / 2, 90, -1);
        super.method_25394(g, mouseX, mouseY, partialTick);
    }
}
