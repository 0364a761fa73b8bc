// Host stand-in: AbstractWidget.
package net.minecraft;

public abstract class class_339 implements class_364, class_6379 {
    public boolean field_22764 = true, field_22763 = true;
    protected int field_22758, field_22759;
    private int x, y;
    private class_2561 message;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        field_22758 = width;
        field_22759 = height;
        this.message = message;
    }

    public void method_46421(int x) { this.x = x; }
    public void method_46419(int y) { this.y = y; }
    public void method_25358(int width) { field_22758 = width; }
    public void method_53533(int height) { field_22759 = height; }
    public int method_46426() { return x; }
    public int method_46427() { return y; }
    public int method_25368() { return field_22758; }
    public int method_25364() { return field_22759; }
    public void method_25355(class_2561 message) { this.message = message; }
    public class_2561 method_25369() { return message; }
    /**
     * Setting a tooltip does nothing in this stub, while Minecraft's widget stores the tooltip and
     * shows it on hover.
     */
    public void method_47400(class_7919 tooltip) {}
    /** Draws a button face: a fill and the centred label. */
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        if (!field_22764) return;
        // A flat fill is drawn here, where Minecraft draws the button from sprites.
        g.method_25294(x, y, x + field_22758, y + field_22759, field_22763 ? 0xFF6F6F6F : 0xFF2F2F2F);
        g.method_27534(class_310.method_1551().field_1772, message, x + field_22758 / 2, y + (field_22759 - 8) / 2, field_22763 ? -1 : 0xFFA0A0A0);
    }
    @Override public boolean method_25405(double mx, double my) { return field_22764 && mx >= x && my >= y && mx < x + field_22758 && my < y + field_22759; }
}
