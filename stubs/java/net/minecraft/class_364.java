// Host stand-in: GuiEventListener.
package net.minecraft;

public interface class_364 {
    default boolean method_25402(class_11909 event, boolean doubleClick) { return false; }
    default boolean method_25405(double x, double y) { return false; }
}
