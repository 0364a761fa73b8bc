/*
 * Drives a separate JVM running standin.Launch on the test class path, writing text commands to
 * its stdin and reading its merged output line by line into log. Tests either call play with a
 * fixed command list, or keep a GameRun open and call screen to get a text dump. They then pick
 * click targets from that dump with click or clickOnCard and finish with quit, which asserts exit
 * code 0. The static helpers build game folders: config JSON, solid-colour PNG frames, folder
 * packs and their zip bytes. An alsoft.conf written before launch sets sound output to mono, 8
 * kHz, 16-bit samples.
 */
package valnonia.reimaginedintro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The stand-in game with the mod, started as the README's start command does, in a JVM of its own,
 * with the commands a user types. Its sound goes to out.wav in the game folder (OpenAL Soft's wave
 * driver).
 */
final class GameRun implements AutoCloseable {
    private final Process process;
    private final BufferedReader out;
    private final PrintWriter in;
    final StringBuilder log = new StringBuilder();

    GameRun(Path game) throws IOException {
        Path conf = Files.writeString(Files.createDirectories(game).resolve("alsoft.conf"),
            "[general]\ndrivers = wave\nchannels = mono\nsample-type = int16\nfrequency = 8000\n[wave]\nfile = " + game.resolve("out.wav") + "\n");
        // Reuses this JVM's java binary and class path so the child sees the same classes;
        // stdout.encoding UTF-8 matches the UTF-8 reader below.
        ProcessBuilder builder = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "--enable-native-access=ALL-UNNAMED", "-Dstdout.encoding=UTF-8", "-cp", System.getProperty("java.class.path"), "standin.Launch", game.toString());
        builder.environment().put("ALSOFT_CONF", conf.toString());
        // Merging stderr into stdout leaves a single stream to drain, so neither pipe can fill
        // while only one is read.
        process = builder.redirectErrorStream(true).start();
        out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        in = new PrintWriter(process.getOutputStream(), true, StandardCharsets.UTF_8);
    }

    /** Runs the game through the commands and quits: what it printed. */
    static String play(Path game, String... commands) throws Exception {
        try (GameRun run = new GameRun(game)) {
            run.send(commands);
            return run.quit();
        }
    }

    void send(String... commands) {
        for (String command : commands) in.println(command);
    }

    /** What the screen command prints, from the overlay's name on. */
    String screen() throws IOException {
        send("screen");
        StringBuilder screen = new StringBuilder();
        // Reads up to the "[screen] end" marker and also adds every line to log, so quit's failure
        // message includes them.
        for (String line; (line = out.readLine()) != null && !line.equals("[screen] end"); ) {
            log.append(line).append('\n');
            screen.append(line).append('\n');
        }
        String text = screen.toString();
        // 17 is the length of "[screen] overlay=", so the returned text starts at the overlay's
        // name.
        return text.substring(text.indexOf("[screen] overlay=") + 17);
    }

    String quit() throws Exception {
        send("quit");
        // Drains the output to end of stream before waitFor, so the child never blocks on a full
        // pipe.
        for (String line; (line = out.readLine()) != null; ) log.append(line).append('\n');
        // On a non-zero exit, the whole log becomes the assertion message.
        assertEquals(0, process.waitFor(), log.toString());
        return log.toString();
    }

    /** Clicks the middle of the nth widget whose label starts with label. */
    void click(String screen, String label, int nth) {
        // Matches lines of the form widget "<label>..." x y width height visible=true, so hidden
        // widgets are never clicked.
        Matcher m = Pattern.compile("widget \"" + Pattern.quote(label) + "[^\"]*\" (\\d+) (\\d+) (\\d+) (\\d+) visible=true").matcher(screen);
        // Calls find nth+1 times, so nth 0 is the first match; a missing match fails with the full
        // screen text.
        for (int i = 0; i <= nth; i++) assertTrue(m.find(), label + " in\n" + screen);
        // Clicks the centre: a widget at 10 20 with size 100 20 gives "click 60 30".
        send("click " + (Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(3)) / 2) + " " + (Integer.parseInt(m.group(2)) + Integer.parseInt(m.group(4)) / 2));
    }

    /** Clicks the widget labelled label on the card whose name is drawn as packName. */
    void clickOnCard(String screen, String packName, String label) {
        Matcher name = Pattern.compile("text \"" + Pattern.quote(packName) + "\" (\\d+) (\\d+)").matcher(screen);
        assertTrue(name.find(), packName + " in\n" + screen);
        // Card bounds come from where the name text is drawn: the card starts 6 to its left and 86
        // above it, and spans 208 by 134. A name drawn at 106 186 gives a card from 100 100 to 308
        // 234.
        int left = Integer.parseInt(name.group(1)) - 6, top = Integer.parseInt(name.group(2)) - 86;
        Matcher m = Pattern.compile("widget \"" + Pattern.quote(label) + "[^\"]*\" (\\d+) (\\d+) (\\d+) (\\d+) visible=true").matcher(screen);
        while (m.find()) {
            int x = Integer.parseInt(m.group(1)), y = Integer.parseInt(m.group(2));
            if (x >= left && x < left + 208 && y >= top && y < top + 134) {
                // Clicks the horizontal middle and 10 below the widget's top, instead of half its
                // height.
                send("click " + (x + Integer.parseInt(m.group(3)) / 2) + " " + (y + 10));
                return;
            }
        }
        throw new AssertionError(label + " on " + packName + " in\n" + screen);
    }

    /** The centre colours of a texture's blits in one screen print. */
    static List<String> centres(String screen, String texture) {
        // Collects the centre=# colour of each blit line for that texture, in print order.
        return Pattern.compile("blit " + Pattern.quote(texture) + " .* centre=#(\\w+)").matcher(screen).results().map(r -> r.group(1)).toList();
    }

    static void assertHas(String text, String... parts) {
        for (String part : parts) assertTrue(text.contains(part), part + " in\n" + text);
    }

    @Override
    public void close() {
        // Also ends a child still running when an assertion failed before quit; for a process that
        // has already exited, it does nothing.
        process.destroyForcibly();
    }

    static void config(Path game, String json) throws IOException {
        Files.writeString(Files.createDirectories(game.resolve("config")).resolve("reimaginedintro.json"), json);
    }

    static void image(Path file, int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        // Creates the parent folders first; TYPE_INT_RGB gives an opaque image with no alpha
        // channel.
        ImageIO.write(image, "png", Files.createDirectories(file.getParent()).resolve(file.getFileName()).toFile());
    }

    /** A folder pack with its manifest and one frame per colour in intro/ (and in loop/ with loop). */
    static Path pack(Path dir, String manifest, int width, int height, int[] intro, int[] loop) throws IOException {
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("manifest.json"), manifest);
        // Frames are named 0.png, 1.png and so on. IntroPack sorts names as strings, so ten or
        // more frames would play 0, 1, 10, 2.
        for (int i = 0; i < intro.length; i++) image(dir.resolve("intro/" + i + ".png"), width, height, intro[i]);
        for (int i = 0; i < loop.length; i++) image(dir.resolve("loop/" + i + ".png"), width, height, loop[i]);
        return dir;
    }

    /** A folder's files as a zip. */
    static byte[] zip(Path dir) throws IOException {
        var bytes = new java.io.ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(dir)) {
            for (Path file : files.filter(Files::isRegularFile).toList()) {
                // Entry names are relative to dir and use '/' separators on every OS, which is the
                // form ZipIntroPack.list and zip lookup match against.
                zip.putNextEntry(new ZipEntry(dir.relativize(file).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(file));
            }
        }
        return bytes.toByteArray();
    }

    static void write(Path file, byte[] bytes) throws IOException {
        // Creates the missing parent folders before writing the bytes, so tests can place files at
        // any depth.
        Files.write(Files.createDirectories(file.getParent()).resolve(file.getFileName()), bytes);
    }
}
