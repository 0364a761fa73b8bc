// Host stand-in: ContainerObjectSelectionList: rows from the top, no scrolling.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_4265<E extends class_4265.class_4266<E>> extends class_339 {
    protected boolean field_22744 = true;
    private final int itemHeight;
    private final List<E> entries = new ArrayList<>();
    private E focused;

    public class_4265(class_310 minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, class_2561.method_43473());
        this.itemHeight = itemHeight;
    }

    public int method_25322() { return 220; }
    protected int method_65507() { return method_31383() + 6; }
    public int method_31383() { return method_46426() + field_22758 / 2 + method_25322() / 2; }
    protected void method_25339() { entries.clear(); }
    protected int method_25321(E entry) { entries.add(entry); return entries.size() - 1; }
    public E method_25336() { return focused; }
    public class_364 method_25399() { return focused; }
    public List<E> method_25396() { return entries; }

    /** Sets each entry's x and y; returns the entry whose row holds the point, or null. */
    private E layout(double mx, double my) {
        E hit = null;
        for (int i = 0; i < entries.size(); i++) {
            E e = entries.get(i);
            e.x = method_46426() + field_22758 / 2 - method_25322() / 2;
            e.y = method_46427() + 4 + i * itemHeight;
            if (mx >= e.x && mx < e.x + method_25322() && my >= e.y && my < e.y + itemHeight) hit = e;
        }
        return hit;
    }

    @Override public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        E hovered = layout(mouseX, mouseY);
        // Every entry is drawn without clipping to the list's height, while Minecraft's list
        // scissors its rows to its bounds.
        if (field_22764) for (E e : entries) e.method_25343(g, mouseX, mouseY, e == hovered, partialTick);
    }
    @Override public boolean method_25402(class_11909 event, boolean doubleClick) {
        E e = method_25405(event.comp_4798(), event.comp_4799()) ? layout(event.comp_4798(), event.comp_4799()) : null;
        if (e == null) return false;
        focused = e;
        return e.method_25402(event, doubleClick);
    }

    public abstract static class class_4266<E extends class_4266<E>> implements class_364 {
        int x, y;

        public int method_46426() { return x; }
        public int method_46427() { return y; }
        public abstract List<? extends class_364> method_25396();
        public abstract List<? extends class_6379> method_37025();
        public abstract void method_25343(class_332 g, int mouseX, int mouseY, boolean hovered, float partialTick);
        /**
         * Unlike Minecraft's container handler, this does not make the clicked child focused or
         * start a drag.
         */
        @Override public boolean method_25402(class_11909 event, boolean doubleClick) {
            return method_25396().stream().anyMatch(c -> c.method_25405(event.comp_4798(), event.comp_4799()) && c.method_25402(event, doubleClick));
        }
    }
}
