/*
 * prepareCacheAsync makes scaled copies on a single background thread: it decodes each source
 * frame, scales it to the target height and writes it as a numbered PNG, writing the marker only
 * after every intro and loop frame. openCachedFrame serves frames only once that marker exists.
 * Frame heights, read from the first frame's header, are remembered per pack id and drive
 * clampResolutionForPack and the resolution label. invalidatePackCache forgets the height and
 * deletes the pack's whole cache folder.
 */
package valnonia.reimaginedintro.client.pack;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

import net.minecraft.class_310;

import valnonia.reimaginedintro.ReimaginedIntro;
import valnonia.reimaginedintro.client.config.VideoResolution;
import valnonia.reimaginedintro.platform.Services;

/**
 * Keeps copies of a pack's frames scaled down to a lower resolution in
 * intro_cache/<packId>/<height>/ under the game folder. A "complete" file marks a finished cache.
 */
public class FrameCacheManager {
    /**
     * Because it is written last, its presence means every frame file exists; an interrupted run
     * leaves none, and the next run writes everything again.
     */
    private static final String COMPLETE_MARKER = "complete";
    // One background thread, so caches are written one after another and never twice at once.
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "ReimaginedIntro Frame Cache");
        // A daemon thread never keeps the game process alive on exit.
        thread.setDaemon(true);
        return thread;
    });
    // Frame height per pack id; the cards ask every frame, so the header is read only once.
    private static final Map<String, Integer> FRAME_HEIGHTS = new ConcurrentHashMap<>();

    /** The height of the pack's frames as "720p", or null when it has no frames. */
    public static String formatResolutionLabel(IntroPack pack) {
        int height = getFrameHeight(pack);
        // A frame 720 tall gives "720p"; a height of 0, from no frames or a failed read, gives
        // null.
        return height > 0 ? height + "p" : null;
    }

    /** ORIGINAL when the pack's frames are not taller than res, else res. */
    public static VideoResolution clampResolutionForPack(IntroPack pack, VideoResolution res) {
        // With 1080-tall frames, P720 stays P720 while P1080 becomes ORIGINAL; a height of 0
        // always yields ORIGINAL.
        return res == VideoResolution.ORIGINAL || getFrameHeight(pack) <= res.getHeight() ? VideoResolution.ORIGINAL : res;
    }

    private static int getFrameHeight(IntroPack pack) {
        // computeIfAbsent stores 0 as well, so a pack with no frames or a failed read is not read
        // again until invalidatePackCache removes its entry.
        return FRAME_HEIGHTS.computeIfAbsent(pack.getId(), id -> readFrameHeight(pack));
    }

    // Reads only the image header of the first intro frame, or of the first loop frame; 0 without frames.
    private static int readFrameHeight(IntroPack pack) {
        // A null stream is allowed as a resource here and leads to 0 below.
        try (InputStream in = pack.hasIntro() ? pack.openIntroFrame(0) : pack.hasLoop() ? pack.openLoopFrame(0) : null) {
            if (in == null) {
                return 0;
            }
            try (ImageInputStream stream = new MemoryCacheImageInputStream(in)) {
                // No matching reader means the data is in no format ImageIO knows.
                Iterator<ImageReader> readers = ImageIO.getImageReaders(stream);
                if (!readers.hasNext()) {
                    return 0;
                }
                ImageReader reader = readers.next();
                try {
                    reader.setInput(stream);
                    return reader.getHeight(0);
                } finally {
                    // Releases the reader whether or not getHeight threw.
                    reader.dispose();
                }
            }
        } catch (IOException e) {
            ReimaginedIntro.LOGGER.warn("Failed to read the frame size of pack {}", pack.getId(), e);
            return 0;
        }
    }

    private static Path getCacheDir(String packId, VideoResolution res) {
        // Pack "abc" at P720 maps to intro_cache/abc/720.
        return Services.PLATFORM.getGameDir().resolve("intro_cache").resolve(packId).resolve(String.valueOf(res.getHeight()));
    }

    private static String frameFileName(int index) {
        // Zero-padded to five digits, so index 7 becomes 00007.png.
        return String.format("%05d.png", index);
    }

    /**
     * Writes the pack's intro and loop frames scaled to res in the background, unless that cache is
     * complete already; then runs onDone (if any) on the game thread.
     */
    public static void prepareCacheAsync(IntroPack pack, VideoResolution res, Runnable onDone) {
        EXECUTOR.execute(() -> {
            Path dir = getCacheDir(pack.getId(), res);
            try {
                // A complete cache is skipped, but onDone still runs below.
                if (!Files.exists(dir.resolve(COMPLETE_MARKER))) {
                    long start = System.currentTimeMillis();
                    writeFrames(pack, false, res.getHeight(), dir.resolve("intro"));
                    writeFrames(pack, true, res.getHeight(), dir.resolve("loop"));
                    // Reached only after both folders are fully written, so a failure in either
                    // leaves the marker absent.
                    Files.createFile(dir.resolve(COMPLETE_MARKER));
                    ReimaginedIntro.LOGGER.info("Cached {} frames of pack {} in {} ms",
                        res.getLabel(), pack.getId(), System.currentTimeMillis() - start);
                }
                if (onDone != null) {
                    // Handed to class_310's execute so it runs on the game thread; when caching
                    // fails it is never run.
                    class_310.method_1551().execute(onDone);
                }
            } catch (Exception e) {
                ReimaginedIntro.LOGGER.error("Failed to cache {} frames of pack {}", res.getLabel(), pack.getId(), e);
            }
        });
    }

    private static void writeFrames(IntroPack pack, boolean loop, int height, Path dir) throws IOException {
        Files.createDirectories(dir);
        // A mode with zero frames still gets its empty folder.
        int count = loop ? pack.getLoopFrameCount() : pack.getIntroFrameCount();
        for (int i = 0; i < count; i++) {
            BufferedImage source;
            try (InputStream in = loop ? pack.openLoopFrame(i) : pack.openIntroFrame(i)) {
                source = ImageIO.read(new MemoryCacheImageInputStream(in));
            }
            // Keeps the aspect ratio: a 1280x720 frame becomes 853x480.
            int width = Math.round((float) source.getWidth() * height / source.getHeight());
            // Always written with an alpha channel, whatever the source format.
            BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = scaled.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(source, 0, 0, width, height, null);
            g.dispose();
            ImageIO.write(scaled, "png", dir.resolve(frameFileName(i)).toFile());
        }
    }

    /** Opens a cached frame, or returns null when the cache for res is not complete. */
    public static InputStream openCachedFrame(IntroPack pack, VideoResolution res, boolean loop, int index) throws IOException {
        Path dir = getCacheDir(pack.getId(), res);
        // Without the marker FrameStreamer falls back to the pack's own frames.
        if (!Files.exists(dir.resolve(COMPLETE_MARKER))) {
            return null;
        }
        // An index past the cached frames makes newInputStream throw NoSuchFileException, an
        // IOException.
        return Files.newInputStream(dir.resolve(loop ? "loop" : "intro").resolve(frameFileName(index)));
    }

    /** Deletes every cached resolution of the pack. */
    public static void invalidatePackCache(String packId) {
        // Dropping the height first makes the next lookup read the pack's frames afresh.
        FRAME_HEIGHTS.remove(packId);
        Path dir = Services.PLATFORM.getGameDir().resolve("intro_cache").resolve(packId);
        if (!Files.exists(dir)) {
            return;
        }
        // Children first, so each folder is empty when it is deleted.
        try (Stream<Path> walk = Files.walk(dir)) {
            // In reverse order intro_cache/abc/720/intro/00000.png comes before
            // intro_cache/abc/720/intro, which comes before intro_cache/abc/720.
            walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        } catch (IOException e) {
            ReimaginedIntro.LOGGER.error("Failed to delete the frame cache of pack {}", packId, e);
        }
    }
}
