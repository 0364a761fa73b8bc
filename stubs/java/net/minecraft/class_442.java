// Host stand-in: TitleScreen.
package net.minecraft;

public class class_442 extends class_437 {
    private boolean field_18222;
    private long field_17772;
    private final class_766 panorama = new class_766();
    private final class_8020 logo = new class_8020();
    private final class_8519 splash = new class_8519();

    public class_442(boolean fading) {
        super(class_2561.method_43470("Title Screen"));
        field_18222 = fading;
    }

    private void button(String label, int x, int y, int w) {
        // Every press action here is empty, while Minecraft's title buttons open their screens or
        // quit the game.
        method_37063(class_4185.method_46430(class_2561.method_43470(label), b -> {}).method_46434(x, y, w, 20).method_46431());
    }

    @Override protected void method_25426() {
        int x = field_22789 / 2 - 100, y = field_22790 / 4 + 48;
        button("Singleplayer", x, y, 200);
        button("Multiplayer", x, y + 24, 200);
        button("Options...", x, y + 84, 98);
        button("Quit Game", x + 102, y + 84, 98);
        String c = "Copyright Mojang AB. Do not distribute!";
        int w = field_22793.method_1727(c);
        method_37063(new class_7077(field_22789 - w - 2, field_22790 - 10, w, 10, class_2561.method_43470(c), b -> {}, field_22793));
    }
    @Override public boolean method_25422() { return false; }
    @Override public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        if (field_17772 == 0L && field_18222) field_17772 = class_156.method_658();
        float f = (class_156.method_658() - field_17772) / 2000f;
        float alpha = field_18222 ? class_3532.method_15363(class_3532.method_37958(f, 0.5f, 1f, 0f, 1f), 0f, 1f) : 1f;
        this.method_57728(g, alpha);
        logo.method_48209(g, field_22789, alpha);
        splash.method_51453(g, field_22789, field_22793, alpha);
        g.method_25303(field_22793, "Minecraft 1.21.11", 2, field_22790 - 10, Math.round(alpha * 255) << 24 | 0xFFFFFF);
        super.method_25394(g, mouseX, mouseY, partialTick);
    }
    protected void method_57728(class_332 g, float alpha) { panorama.method_3317(g, field_22789, field_22790, true); }
}
