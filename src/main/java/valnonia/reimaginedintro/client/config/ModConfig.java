/*
 * Holds the settings as one lazily created shared instance: get loads it from the JSON file on
 * first call, keeping field defaults when the file is absent, empty or unreadable, and save writes
 * the current instance back. Gson reads and writes the fields directly, private ones included, and
 * keys absent from the file keep their initial values.
 */
package valnonia.reimaginedintro.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

import valnonia.reimaginedintro.ReimaginedIntro;
import valnonia.reimaginedintro.platform.Services;

/**
 * The mod's settings, read once from config/reimaginedintro.json in the game folder.
 */
public class ModConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Null until the first get; get and save both lock on the class, so two threads never load it
     * twice.
     */
    private static ModConfig instance;

    public boolean enableIntro = true;
    public boolean enableTitleScreenLoop = true;
    public String selectedPack = "default";
    /** URL of the online pack index; empty when not set. */
    public String packIndexUrl = "";
    private VideoFps videoFps = VideoFps.ORIGINAL;
    private VideoResolution videoResolution = VideoResolution.ORIGINAL;

    private static Path getConfigFile() {
        return Services.PLATFORM.getGameDir().resolve("config").resolve(ReimaginedIntro.MOD_ID + ".json");
    }

    public static synchronized ModConfig get() {
        if (instance == null) {
            // Created before the read, so any failure below still leaves a defaulted instance in
            // place.
            instance = new ModConfig();
            Path file = getConfigFile();
            if (Files.exists(file)) {
                try (Reader reader = Files.newBufferedReader(file)) {
                    // An empty file reads as null; the defaults stay then.
                    ModConfig loaded = GSON.fromJson(reader, ModConfig.class);
                    if (loaded != null) {
                        instance = loaded;
                    }
                } catch (Exception e) {
                    ReimaginedIntro.LOGGER.error("Failed to read config {}, using defaults", file, e);
                }
            }
        }
        return instance;
    }

    public static synchronized void save() {
        Path file = getConfigFile();
        try {
            Files.createDirectories(file.getParent());
            // get() loads the file first when nothing has been read yet, so a save before any get
            // writes back the stored or default values.
            Files.writeString(file, GSON.toJson(get()));
        } catch (IOException e) {
            ReimaginedIntro.LOGGER.error("Failed to save config {}", file, e);
        }
    }

    public VideoFps getVideoFps() {
        return videoFps;
    }

    public void setVideoFps(VideoFps videoFps) {
        this.videoFps = videoFps;
    }

    public VideoResolution getVideoResolution() {
        return videoResolution;
    }

    public void setVideoResolution(VideoResolution videoResolution) {
        this.videoResolution = videoResolution;
    }
}
