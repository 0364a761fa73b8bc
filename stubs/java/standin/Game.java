// The host stand-in's game, loaded through the weaving loader: loading overlay, frames, sound device, commands from stdin.
package standin;

import java.io.*;
import java.nio.*;
import java.nio.file.*;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.*;
import org.lwjgl.openal.*;
import org.objectweb.asm.*;

public final class Game {
    private static final class_310 mc = new class_310();

    public static void run(Path dir, List<String> entrypoints) throws Exception {
        new FabricLoader(Files.createDirectories(dir));
        long device = ALC10.alcOpenDevice((ByteBuffer) null), context = 0;
        if (device == 0) System.out.println("[game] no OpenAL device: running silent");
        else {
            ALCCapabilities caps = ALC.createCapabilities(device);
            ALC10.alcMakeContextCurrent(context = ALC10.alcCreateContext(device, (IntBuffer) null));
            AL.createCapabilities(caps);
        }
        for (String e : entrypoints) ((ClientModInitializer) Class.forName(e).getConstructor().newInstance()).onInitializeClient();
        LinkedBlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread.ofPlatform().daemon().start(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(input::add);
            input.add("quit");
        });
        System.out.println("[game] started in " + dir);
        long start = class_156.method_658();
        // Progress here is a fixed 800 ms timer, not the state of an actual resource reload as in
        // Minecraft.
        mc.method_18502(new class_425(mc, () -> Math.min(1.0, (class_156.method_658() - start) / 800.0)));
        class_2960 panorama = class_2960.method_60656("textures/gui/title/background/panorama");
        class_11405 tex = new class_11405(panorama);
        mc.method_1531().method_4616(panorama, tex);
        tex.method_65857(tex.method_65809(mc.method_1478()));

        List<String> frame = List.of();
        long waitUntil = 0;
        int mouseX = -1, mouseY = -1;
        while (true) {
            long now = class_156.method_658();
            for (Runnable r; (r = mc.tasks.poll()) != null; ) r.run();
            // Each frame draws into a new canvas of 854 by 480, Minecraft's default window size,
            // and it never resizes.
            class_332 g = new class_332(854, 480);
            if (mc.method_18506() != null) mc.method_18506().method_25394(g, mouseX, mouseY, 0f);
            else if (mc.field_1755 != null) mc.field_1755.method_47413(g, mouseX, mouseY, 0f);
            frame = g.lines;
            // Input comes as text lines from stdin, not from window callbacks as in Minecraft.
            String[] a = (now < waitUntil || input.isEmpty() ? "" : input.take().trim()).split("\\s+");
            class_437 screen = mc.method_18506() == null ? mc.field_1755 : null;
            switch (a[0]) {
                case "wait" -> waitUntil = now + Long.parseLong(a[1]);
                case "key" -> {
                    if (screen != null) screen.method_25404(new class_11908(key(a[1]), 0, 0));
                }
                case "click" -> {
                    mouseX = Integer.parseInt(a[1]);
                    mouseY = Integer.parseInt(a[2]);
                    // Only a press with button 0 is sent, with no matching release event, while
                    // Minecraft also delivers mouse releases.
                    if (screen != null) screen.method_25402(new class_11909(mouseX, mouseY, 0), false);
                }
                case "screen" -> {
                    System.out.println("[screen] overlay=" + name(mc.method_18506()) + " screen=" + name(mc.field_1755));
                    if (mc.field_1755 != null) widgets(mc.field_1755.method_25396(), "");
                    frame.forEach(System.out::println);
                    System.out.println("[screen] end");
                }
                case "quit" -> {
                    if (device != 0) {
                        ALC10.alcMakeContextCurrent(0);
                        ALC10.alcDestroyContext(context);
                        ALC10.alcCloseDevice(device);
                    }
                    System.out.println("[game] quit");
                    System.exit(0);
                }
                default -> {}
            }
            Thread.sleep(Math.max(1, now + 16 - class_156.method_658()));
        }
    }

    /** A number, or GLFW_KEY_<name> read from the class file (initialising GLFW loads its native library). */
    private static int key(String name) throws IOException {
        if (name.matches("\\d+")) return Integer.parseInt(name);
        int[] key = {-1};
        new ClassReader("org.lwjgl.glfw.GLFW").accept(new ClassVisitor(Opcodes.ASM9) {
            @Override public FieldVisitor visitField(int access, String field, String desc, String sig, Object value) {
                if (field.equals("GLFW_KEY_" + name.toUpperCase())) key[0] = (Integer) value;
                return null;
            }
        }, ClassReader.SKIP_CODE);
        return key[0];
    }

    private static String name(Object o) { return o == null ? "none" : o.getClass().getName().replace("net.minecraft.", ""); }

    private static void widgets(List<?> children, String indent) {
        for (Object c : children) {
            System.out.println(indent + (c instanceof class_339 w ? "widget \"" + w.method_25369().method_10851() + "\" " + w.method_46426() + " "
                + w.method_46427() + " " + w.method_25368() + " " + w.method_25364() + " visible=" + w.field_22764 + " active=" + w.field_22763 : "child " + name(c)));
            if (c instanceof class_4265<?> list) widgets(list.method_25396(), indent + "  ");
            if (c instanceof class_4265.class_4266<?> entry) widgets(entry.method_25396(), indent + "  ");
        }
    }
}
