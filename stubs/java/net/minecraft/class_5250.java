// Host stand-in: MutableComponent: text and styles.
package net.minecraft;

import java.util.EnumSet;
import java.util.List;

public class class_5250 implements class_2561, class_5481 {
    private final String text;
    /**
     * Colours accumulate here; in the game a later colour replaces.
     */
    final EnumSet<class_124> styles = EnumSet.noneOf(class_124.class);

    class_5250(String text) { this.text = text; }
    public class_5250 method_27692(class_124 style) { styles.add(style); return this; }
    public class_5250 method_27695(class_124... styles) { this.styles.addAll(List.of(styles)); return this; }
    @Override public String method_10851() { return text; }
    @Override public class_5481 method_30937() { return this; }
    @Override public String toString() { return text; }
}
