// Host stand-in: Screen.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 implements class_364 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789, field_22790;
    private final List<class_339> children = new ArrayList<>();

    protected class_437(class_2561 title) { field_22785 = title; }

    public void method_25423(class_310 minecraft, int width, int height) {
        field_22787 = minecraft;
        field_22793 = minecraft.field_1772;
        field_22789 = width;
        field_22790 = height;
        method_37067();
        method_25426();
    }
    protected void method_25426() {}
    protected <T extends class_339> T method_37063(T widget) { children.add(widget); return widget; }
    protected void method_37066(class_364 widget) { children.remove(widget); }
    protected void method_37067() { children.clear(); }
    public List<? extends class_364> method_25396() { return children; }
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        for (class_339 w : List.copyOf(children)) w.method_25394(g, mouseX, mouseY, partialTick);
    }
    public void method_47413(class_332 g, int mouseX, int mouseY, float partialTick) { method_25394(g, mouseX, mouseY, partialTick); }
    /**
     * Only Escape is handled here, while Minecraft's screen also moves focus with Tab and the
     * arrow keys.
     */
    public boolean method_25404(class_11908 event) {
        if (event.comp_4795() != 256 || !method_25422()) return false;
        method_25419();
        return true;
    }
    public boolean method_25422() { return true; }
    public void method_25419() { field_22787.method_1507(null); }
    public void method_25432() {}
    @Override public boolean method_25402(class_11909 event, boolean doubleClick) {
        return List.copyOf(children).stream().anyMatch(c -> c.method_25405(event.comp_4798(), event.comp_4799()) && c.method_25402(event, doubleClick));
    }
}
