/*
 * Models one intro pack on top of two abstract reads, open and list, which subclasses back with a
 * storage format. load reads manifest.json through open and fills a blank id from the fallback and
 * a blank name from the id. It then uses list to cache the root file names and the sorted image
 * frames of intro/ and loop/. Every has- and count- query answers from that cached state, and
 * every open- method goes back to open, so load must run before any query; until then the lists
 * are empty and the manifest holds only defaults.
 */
package valnonia.reimaginedintro.client.pack;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * An intro pack: manifest.json, frames in intro/ and loop/, audio.ogg, panorama_0..5.png,
 * panorama_overlay.png and thumbnail.png. Subclasses supply the two ways of reading entries.
 */
public abstract class IntroPack implements AutoCloseable {
    private static final Gson GSON = new Gson();

    /**
     * Starts as defaults (fps 30, no id), so a pack without manifest.json, or whose manifest Gson
     * reads as null, still has a manifest once load fills id and name.
     */
    protected Manifest manifest = new Manifest();
    /**
     * Empty until load runs. Afterwards rootFiles holds bare root names, and the frame lists hold
     * full paths such as intro/0.png.
     */
    private Set<String> rootFiles = Set.of();
    private List<String> introFrames = List.of();
    private List<String> loopFrames = List.of();

    /** Opens the entry at path (relative to the pack root, '/' separated), or null when absent. */
    protected abstract InputStream open(String path) throws IOException;

    /** Names of the files directly in folder ("" for the root, else ending in '/'). */
    protected abstract List<String> list(String folder) throws IOException;

    /**
     * Reads the manifest and lists the entries once. Subclasses call it when open/list work.
     */
    protected void load(String fallbackId) throws IOException {
        // open returns null for an absent manifest, and try-with-resources skips closing a null
        // resource, so a missing manifest.json is not an error.
        try (InputStream in = open("manifest.json")) {
            if (in != null) {
                Manifest read = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Manifest.class);
                // Gson yields null for an empty document; the default manifest is then kept, so
                // manifest is never null.
                if (read != null) {
                    manifest = read;
                }
            }
        }
        // The id is settled first because a blank name copies it: a zip named foo.zip with no
        // manifest gets id foo and name foo.
        if (manifest.id == null || manifest.id.isBlank()) {
            manifest.id = fallbackId;
        }
        if (manifest.name == null || manifest.name.isBlank()) {
            manifest.name = manifest.id;
        }
        // Held as a set so hasAudio, hasPanorama and hasPanoramaOverlay are simple lookups that do
        // not depend on listing order.
        rootFiles = new HashSet<>(list(""));
        introFrames = listFrames("intro/");
        loopFrames = listFrames("loop/");
    }

    private List<String> listFrames(String folder) throws IOException {
        // Keeps only .png, .jpg and .jpeg names, case-insensitively, and sorts them by plain
        // string order, so 10.png comes before 2.png unless names are zero-padded. Each kept name
        // gets the folder prefix so it can go straight to open.
        return list(folder).stream()
            .filter(name -> {
                String lower = name.toLowerCase(Locale.ROOT);
                return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg");
            })
            .sorted()
            .map(name -> folder + name)
            .toList();
    }

    public String getId() {
        return manifest.id;
    }

    public String getName() {
        return manifest.name;
    }

    public Manifest getManifest() {
        return manifest;
    }

    public int getFps() {
        return manifest.fps;
    }

    public boolean isOfficial() {
        return manifest.official;
    }

    public boolean hasIntro() {
        return !introFrames.isEmpty();
    }

    public boolean hasLoop() {
        return !loopFrames.isEmpty();
    }

    public boolean hasAudio() {
        return rootFiles.contains("audio.ogg");
    }

    /** True when any face is present: a missing one is then reported by the cube map loader. */
    public boolean hasPanorama() {
        for (int face = 0; face < 6; face++) {
            if (rootFiles.contains("panorama_" + face + ".png")) {
                return true;
            }
        }
        return false;
    }

    public boolean hasPanoramaOverlay() {
        return rootFiles.contains("panorama_overlay.png");
    }

    public int getIntroFrameCount() {
        return introFrames.size();
    }

    public int getLoopFrameCount() {
        return loopFrames.size();
    }

    /**
     * index must be below getIntroFrameCount, or List.get throws IndexOutOfBoundsException; the
     * stream is null if open no longer finds the entry.
     */
    public InputStream openIntroFrame(int index) throws IOException {
        return open(introFrames.get(index));
    }

    public InputStream openLoopFrame(int index) throws IOException {
        return open(loopFrames.get(index));
    }

    public InputStream openAudio() throws IOException {
        return open("audio.ogg");
    }

    /**
     * face is not range-checked here; hasPanorama only looks at faces 0 to 5.
     */
    public InputStream openPanoramaFace(int face) throws IOException {
        return open("panorama_" + face + ".png");
    }

    public InputStream openPanoramaOverlay() throws IOException {
        return open("panorama_overlay.png");
    }

    public InputStream openThumbnail() throws IOException {
        return open("thumbnail.png");
    }

    public abstract long getFileSizeBytes();

    @Override
    public void close() {
    }

    /** The contents of manifest.json. */
    public static class Manifest {
        String id;
        String name;
        String author;
        String version;
        String description;
        /**
         * Used when the manifest omits fps, since Gson leaves a field's initial value when its key
         * is absent.
         */
        int fps = 30;
        boolean official;

        public String getAuthor() {
            return author;
        }

        public String getVersion() {
            return version;
        }

        public String getDescription() {
            return description;
        }
    }
}
