// Host stand-in: Minecraft client.
package net.minecraft;

public class class_310 implements java.util.concurrent.Executor {
    private static class_310 instance;
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    /** Tasks for the game thread; the game loop runs them each frame. */
    public final java.util.Queue<Runnable> tasks = new java.util.concurrent.ConcurrentLinkedQueue<>();
    private class_426 overlay;
    private final class_1060 textureManager = new class_1060();
    private final class_3300 resourceManager = new class_3300() {};

    public class_310() { instance = this; }

    public static class_310 method_1551() { return instance; }
    /** setScreen; null with no world opens the title screen, as the game does. */
    public void method_1507(class_437 screen) {
        if (screen == null) screen = new class_442(false);
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        // The size is always 854x480 here, while the real client passes the window's GUI-scaled
        // size.
        screen.method_25423(this, 854, 480);
    }
    public void method_18502(class_426 overlay) { this.overlay = overlay; }
    public class_426 method_18506() { return overlay; }
    public class_3300 method_1478() { return resourceManager; }
    public class_1060 method_1531() { return textureManager; }
    @Override public void execute(Runnable task) { tasks.add(task); }
}
