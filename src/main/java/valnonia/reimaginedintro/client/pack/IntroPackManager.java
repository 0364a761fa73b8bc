/*
 * Keeps a registry of intro packs: a built-in default plus each folder or .zip found in the game's
 * intros directory, and tracks which pack is active. reloadPacks closes and rebuilds the registry,
 * then picks the active pack from the saved config selection, falling back to the default and
 * saving that choice. Whenever the active pack is chosen, stored video FPS and resolution settings
 * are reset when the pack cannot support them, and a resized frame cache may be prepared in the
 * background. Every method that touches the pack map or the active pack is synchronized on the
 * class, so they share one lock. Uninstalling deletes a pack's files only inside the intros
 * directory and then rebuilds the registry.
 */
package valnonia.reimaginedintro.client.pack;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.class_11405;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import valnonia.reimaginedintro.ReimaginedIntro;
import valnonia.reimaginedintro.client.FrameStreamer;
import valnonia.reimaginedintro.client.PanoramaOverlayManager;
import valnonia.reimaginedintro.client.config.ModConfig;
import valnonia.reimaginedintro.client.config.VideoFps;
import valnonia.reimaginedintro.client.config.VideoResolution;
import valnonia.reimaginedintro.platform.Services;

public class IntroPackManager {
    /**
     * LinkedHashMap keeps insertion order, so listings show the default pack first, then
     * discovered packs in the order listFiles returned them, which the file system decides.
     */
    private static final Map<String, IntroPack> availablePacks = new LinkedHashMap<>();
    private static IntroPack activePack;
    private static final DefaultIntroPack DEFAULT_PACK = new DefaultIntroPack();
    /**
     * Set only after the first reloadPacks finishes; getAvailablePacks and getPack use it for lazy
     * init, while getActivePack checks activePack instead.
     */
    private static boolean initialized = false;

    public static Path getIntrosDir() {
        return Services.PLATFORM.getGameDir().resolve("intros");
    }

    public static synchronized void init() {
        // Repeat calls do nothing; rescanning after init needs a direct reloadPacks call.
        if (initialized) return;
        reloadPacks();
        initialized = true;
    }

    public static synchronized void reloadPacks() {
        for (IntroPack pack : availablePacks.values()) {
            // The default pack is one shared constant reused across reloads, so it is never
            // closed; every other pack is closed before its entry is dropped.
            if (pack != DEFAULT_PACK) {
                try { pack.close(); } catch (Exception ignored) {}
            }
        }
        availablePacks.clear();

        availablePacks.put(DEFAULT_PACK.getId(), DEFAULT_PACK);

        Path dir = getIntrosDir();
        // A failure here is only logged; listFiles then returns null for a missing directory and
        // only the default pack ends up listed.
        try { Files.createDirectories(dir); } catch (IOException e) {
            ReimaginedIntro.LOGGER.error("Failed to create intros directory at " + dir, e);
        }

        File[] files = dir.toFile().listFiles();
        if (files != null) {
            for (File file : files) {
                try {
                    // Entries that are neither directories nor files ending in .zip
                    // (case-insensitive, so "Pack.ZIP" counts) leave pack null and are skipped.
                    IntroPack pack = null;
                    if (file.isDirectory()) {
                        pack = new DirectoryIntroPack(file);
                    } else if (file.isFile() && file.getName().toLowerCase(Locale.ROOT).endsWith(".zip")) {
                        pack = new ZipIntroPack(file);
                    }
                    if (pack != null) {
                        String id = pack.getId();
                        // The default pack is entered first, so a discovered pack declaring the
                        // default's id is renamed too. Example: id "city" read from "city_v2.zip"
                        // becomes "city_city_v2.zip".
                        if (availablePacks.containsKey(id)) {
                                ReimaginedIntro.LOGGER.warn("Duplicate intro pack id: " + id + " from " + file.getName());
                            // A clashing id gets the file name as suffix so both packs stay listed,
                            // and the pack takes it as its own id. The first one found keeps the plain id.
                            id = id + "_" + file.getName();
                            pack.getManifest().id = id;
                        }
                        availablePacks.put(id, pack);
                            ReimaginedIntro.LOGGER.info("Discovered intro pack: " + pack.getName() + " (" + id + ")");
                    }
                } catch (Exception e) {
                        // One broken pack is logged and skipped without stopping the scan of the
                        // others.
                        ReimaginedIntro.LOGGER.error("Failed to load intro pack from " + file.getName(), e);
                }
            }
        }

        String desiredId = ModConfig.get().selectedPack;
        // A saved id that matches no listed pack, such as a removed pack or a renamed duplicate,
        // falls back to the default, and the config is rewritten so the stale id is not tried
        // again.
        if (desiredId != null && availablePacks.containsKey(desiredId)) {
            activePack = availablePacks.get(desiredId);
        } else {
            activePack = DEFAULT_PACK;
            ModConfig.get().selectedPack = DEFAULT_PACK.getId();
            ModConfig.save();
        }
        ReimaginedIntro.LOGGER.info("Active intro pack set to: " + activePack.getName() + " (" + activePack.getId() + ")");
        prepareActivePackCacheIfNeeded();
    }

    private static void prepareActivePackCacheIfNeeded() {
        if (activePack == null) {
            return;
        }

        boolean configChanged = false;
        // True if either the intro or the loop sequence has at least one frame; a pack with
        // neither has no source FPS to compare against.
        boolean hasFrames = (activePack.hasIntro() && activePack.getIntroFrameCount() > 0)
            || (activePack.hasLoop() && activePack.getLoopFrameCount() > 0);

        VideoFps fpsSetting = ModConfig.get().getVideoFps();
        if (fpsSetting != VideoFps.ORIGINAL) {
            // Without frames the setting is forced to ORIGINAL; otherwise clampToSourceFps decides
            // against the pack's FPS, and any result that differs from the current setting is
            // stored.
            VideoFps clampedFps = hasFrames
                ? fpsSetting.clampToSourceFps(activePack.getFps())
                : VideoFps.ORIGINAL;
            if (clampedFps != fpsSetting) {
                ReimaginedIntro.LOGGER.info("Pack {} does not exceed {}; resetting video FPS to Original",
                    activePack.getId(), fpsSetting.getLabel());
                ModConfig.get().setVideoFps(clampedFps);
                configChanged = true;
            }
        }

        VideoResolution resolution = ModConfig.get().getVideoResolution();
        if (resolution != VideoResolution.ORIGINAL) {
            // Cache preparation only runs when a non-Original resolution survives clamping; at
            // ORIGINAL nothing is prepared.
            VideoResolution clamped = FrameCacheManager.clampResolutionForPack(activePack, resolution);
            if (clamped != resolution) {
                ReimaginedIntro.LOGGER.info("Pack {} does not exceed {}; resetting video resolution to Original",
                    activePack.getId(), resolution.getLabel());
                ModConfig.get().setVideoResolution(clamped);
                resolution = clamped;
                configChanged = true;
            }

            if (resolution != VideoResolution.ORIGINAL) {
                FrameCacheManager.prepareCacheAsync(activePack, resolution, null);
            }
        }

        // Saves at most once even when both settings changed.
        if (configChanged) {
            ModConfig.save();
        }
    }

    /**
     * Checks activePack rather than initialized; reloadPacks always sets activePack, so after init
     * this returns non-null.
     */
    public static synchronized IntroPack getActivePack() {
        if (activePack == null) init();
        return activePack;
    }

    public static synchronized void setActivePack(IntroPack pack) {
        // Null selects the default pack, so activePack never becomes null through this method.
        if (pack == null) {
            pack = DEFAULT_PACK;
        }
        // Compared by reference: reselecting the same instance does nothing (no cleanup, save or
        // cache work), but another instance with the same id counts as a change.
        if (activePack != pack) {
            // Streamer and overlay state belong to the previous pack and are cleared before the
            // switch.
            FrameStreamer.cleanup();
            PanoramaOverlayManager.cleanup();
            activePack = pack;
            ModConfig.get().selectedPack = pack.getId();
            ModConfig.save();
        ReimaginedIntro.LOGGER.info("Selected active intro pack: " + pack.getName() + " (" + pack.getId() + ")");
            // Force reload of cubemap texture with new pack
            try {
                var mc = class_310.method_1551();
                if (mc != null && mc.method_1478() != null) {
                    // Access the cubemap texture and reload its GPU texture
                    var panoId = class_2960.method_60656("textures/gui/title/background/panorama");
                    var tex = mc.method_1531().method_4619(panoId);
                    if (tex instanceof class_11405 cubeTex) {
                        var contents = cubeTex.method_65809(mc.method_1478());
                        cubeTex.method_65857(contents);
                    }
                }
            } catch (Throwable t) {
                // Catching Throwable keeps a failed texture reload from aborting the switch; the
                // pack is already active and saved, and cache preparation below still runs.
                ReimaginedIntro.LOGGER.error("Failed to reload cubemap texture for pack: " + pack.getName(), t);
            }
            prepareActivePackCacheIfNeeded();
        }
    }

    public static synchronized List<IntroPack> getAvailablePacks() {
        if (!initialized) init();
        // Returns a copy, so callers can iterate while a later reload clears the map.
        return new ArrayList<>(availablePacks.values());
    }

    public static synchronized IntroPack getPack(String id) {
        if (!initialized) init();
        return availablePacks.get(id);
    }

    public static boolean canUninstall(IntroPack pack) {
        // The default pack, any DefaultIntroPack instance and the pack with id "mojang_reimagined"
        // are never removable; null is refused too.
        return pack != null && !(pack instanceof DefaultIntroPack) && !"mojang_reimagined".equals(pack.getId());
    }

    public static synchronized boolean uninstallPack(IntroPack pack) {
        if (!canUninstall(pack)) {
            return false;
        }

        Path target = null;
        // A zip pack whose getZipFile is null, or a pack of any other type, yields no target, and
        // the call returns false without changing anything.
        if (pack instanceof ZipIntroPack zipPack && zipPack.getZipFile() != null) {
            target = zipPack.getZipFile().toPath();
        } else if (pack instanceof DirectoryIntroPack dirPack) {
            target = dirPack.getRootDir();
        }

        if (target == null) {
            return false;
        }

        Path introsRoot = getIntrosDir().toAbsolutePath().normalize();
        Path normalizedTarget = target.toAbsolutePath().normalize();
        // Both paths are made absolute and normalized so ".." segments are resolved before the
        // check; for example intros/../config becomes a sibling of intros and fails startsWith.
        // The intros directory itself is refused so the whole folder cannot be deleted.
        if (!normalizedTarget.startsWith(introsRoot) || normalizedTarget.equals(introsRoot)) {
            ReimaginedIntro.LOGGER.warn("Refusing to delete pack path outside intros directory: {}", normalizedTarget);
            return false;
        }

        // Matching by id as well catches a stale instance of the active pack; switching to the
        // default first means the active slot no longer holds the pack being closed.
        if (activePack == pack || (activePack != null && activePack.getId().equals(pack.getId()))) {
            setActivePack(DEFAULT_PACK);
        }

        // A stale instance from an earlier list is not the one listed now; close the listed one too.
        IntroPack listed = availablePacks.remove(pack.getId());
        if (listed != null && listed != pack) {
            try { listed.close(); } catch (Exception ignored) {}
        }
        // The listed instance and the passed one are both closed before any file is deleted.
        try { pack.close(); } catch (Exception ignored) {}

        try {
            if (Files.isDirectory(normalizedTarget)) {
                try (Stream<Path> walk = Files.walk(normalizedTarget)) {
                    // Reverse path order visits children before their parents, so each directory
                    // is empty when its turn comes; intros/p/a.png goes before intros/p.
                    walk.sorted(Comparator.reverseOrder()).forEach(currentPath -> {
                        try {
                            Files.deleteIfExists(currentPath);
                        } catch (IOException e) {
                            // Wrapping lets the IOException leave the lambda; the outer catch
                            // receives it, which stops the walk and can leave a partly deleted
                            // pack.
                            throw new UncheckedIOException(e);
                        }
                    });
                }
            } else {
                Files.deleteIfExists(normalizedTarget);
            }

            // Reached only once deletion succeeded; on failure the pack's cache is kept.
            FrameCacheManager.invalidatePackCache(pack.getId());
            ReimaginedIntro.LOGGER.info("Uninstalled intro pack '{}' ({})", pack.getName(), normalizedTarget.getFileName());
            reloadPacks();
            return true;
        } catch (Exception e) {
            ReimaginedIntro.LOGGER.error("Failed to uninstall intro pack: " + normalizedTarget, e);
            // The pack was already removed from the map and closed, so a reload is needed in both
            // outcomes to list whatever is still on disk.
            reloadPacks();
            return false;
        }
    }
}
