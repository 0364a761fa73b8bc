// Host stand-in: LoadingOverlay.
package net.minecraft;

public class class_425 extends class_426 {
    private static final class_2960 LOGO = class_2960.method_60656("textures/gui/title/mojangstudios.png");
    private final class_310 field_18217;
    private final java.util.function.DoubleSupplier reload;
    protected long field_17771 = -1;
    private float field_17770;

    /** reload gives the resource reload's progress, from 0 to 1 (done). */
    public class_425(class_310 minecraft, java.util.function.DoubleSupplier reload) {
        field_18217 = minecraft;
        this.reload = reload;
    }

    @Override public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        int w = g.method_51421(), h = g.method_51443(), logoH = (int) (Math.min(w * 0.75, h) * 0.25), x = (w - logoH * 4) / 2, barY = (int) (h * 0.8325);
        long now = class_156.method_658();
        float fadeOut = field_17771 > -1 ? (now - field_17771) / 1000f : -1f;
        if (field_17771 > -1 && field_18217.field_1755 != null) field_18217.field_1755.method_47413(g, mouseX, mouseY, partialTick);
        int a = Math.round((1f - class_3532.method_15363(fadeOut - 1f, 0f, 1f)) * 255) << 24;
        g.method_25294(0, 0, w, h, a | 0xEF323D);
        g.method_25293(class_10799.field_56883, LOGO, x, h / 2 - logoH, 0f, 0f, logoH * 4, logoH, logoH * 4, logoH, 256, 256, a | 0xFFFFFF);
        field_17770 = class_3532.method_15363(field_17770 * 0.95f + (float) reload.getAsDouble() * 0.05f, 0f, 1f);
        if (fadeOut < 1f) this.method_18103(g, x, barY - 5, w - x, barY + 5, 1f - class_3532.method_15363(fadeOut, 0f, 1f));
        if (fadeOut >= 2f && field_18217.method_18506() == this) field_18217.method_18502(null);
        // This stub opens a new title screen itself once progress reaches 1, while Minecraft's
        // overlay reports the end of the reload through its finish callback.
        if (field_17771 == -1 && reload.getAsDouble() >= 1) {
            field_17771 = now;
            field_18217.method_1507(new class_442(true));
        }
    }

    private void method_18103(class_332 g, int x0, int y0, int x1, int y1, float fade) {
        int c = Math.round(fade * 255) << 24 | 0xFFFFFF;
        g.method_25294(x0 + 2, y0 + 2, x0 + 2 + Math.round((x1 - x0 - 4) * field_17770), y1 - 2, c);
        g.method_73198(x0, y0, x1 - x0, y1 - y0, c);
    }
}
