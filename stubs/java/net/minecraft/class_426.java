// Host stand-in: Overlay.
package net.minecraft;

public abstract class class_426 {
    public abstract void method_25394(class_332 g, int mouseX, int mouseY, float partialTick);
}
