/*
 * Fetches the online index and pack zips over one shared HttpClient that follows redirects.
 * fetchIndex turns the configured URL into RemoteIntroPack entries with absolute URLs. download
 * streams a zip into a .part file on a runAsync thread and records its progress in a concurrent
 * map keyed by pack id. It then hands the finished file to install on the game thread, which swaps
 * it into the intros folder and reloads the manager. The download thread and install both report
 * errors through fail, which leaves the entry FAILED for the screen to read.
 */
package valnonia.reimaginedintro.client.pack.online;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.Gson;

import net.minecraft.class_310;

import valnonia.reimaginedintro.ReimaginedIntro;
import valnonia.reimaginedintro.client.config.ModConfig;
import valnonia.reimaginedintro.client.pack.FrameCacheManager;
import valnonia.reimaginedintro.client.pack.IntroPack;
import valnonia.reimaginedintro.client.pack.IntroPackManager;

/**
 * Reads the online pack index and downloads packs into the intros folder.
 */
public class OnlinePackRepository {
    private static final Gson GSON = new Gson();
    private static final HttpClient CLIENT = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build();
    /**
     * One entry per pack id, from the start of a download until its install succeeds; a failed
     * entry stays so it can carry the error.
     */
    private static final Map<String, DownloadProgress> downloads = new ConcurrentHashMap<>();

    public enum Status { DOWNLOADING, INSTALLING, FAILED }

    public static class DownloadProgress {
        /**
         * Written by the download thread and read by the screen's thread, hence volatile. Only the
         * download thread increments bytesRead, so its += has a single writer.
         */
        public volatile Status status = Status.DOWNLOADING;
        public volatile String errorMessage;
        volatile long bytesRead;
        volatile long totalBytes = -1;

        /** -1 while the size is unknown. */
        public int getPercent() {
            // Multiplies before dividing so integer division keeps the percentage: 5 MiB read of
            // 20 MiB gives 25. A total of 0 or -1 gives -1.
            return totalBytes > 0 ? (int) (bytesRead * 100 / totalBytes) : -1;
        }
    }

    private static class Index {
        List<RemoteIntroPack> packs;
    }

    public static CompletableFuture<List<RemoteIntroPack>> fetchIndex() {
        String indexUrl = ModConfig.get().packIndexUrl;
        if (indexUrl == null || indexUrl.isBlank()) {
            // Fails at once; the screen then shows "Could not load online packs: No pack index URL
            // set in config".
            return CompletableFuture.failedFuture(new IOException("No pack index URL set in config"));
        }
        return fetchBytes(indexUrl).thenApply(bytes -> {
            Index index = GSON.fromJson(new String(bytes, StandardCharsets.UTF_8), Index.class);
            // A missing index object or a missing packs array yields an empty list.
            List<RemoteIntroPack> packs = index != null && index.packs != null ? index.packs : List.of();
            // Relative URLs in the index are relative to the index itself.
            URI base = URI.create(indexUrl);
            for (RemoteIntroPack pack : packs) {
                // URI.resolve against the index URL turns thumbs/a.png under an index at
                // .../packs/index.json into .../packs/thumbs/a.png, and absolute URLs pass through
                // unchanged.
                if (pack.thumbnailUrl != null) pack.thumbnailUrl = base.resolve(pack.thumbnailUrl).toString();
                if (pack.downloadUrl != null) pack.downloadUrl = base.resolve(pack.downloadUrl).toString();
            }
            return packs;
        });
    }

    /** Fails with "HTTP <code>" on a non-2xx answer; a malformed URL fails the future too. */
    public static CompletableFuture<byte[]> fetchBytes(String url) {
        // Starting from a completed future puts URI.create inside the chain, so a malformed URL's
        // IllegalArgumentException fails the returned future instead of being thrown to the
        // caller.
        return CompletableFuture.completedFuture(url)
                .thenCompose(u -> CLIENT.sendAsync(HttpRequest.newBuilder(URI.create(u)).build(), HttpResponse.BodyHandlers.ofByteArray()))
                .thenApply(response -> {
                    // Integer division keeps only 200 to 299: a 304 gives 3 and fails.
                    if (response.statusCode() / 100 != 2) {
                        // Thrown as a CompletionException so the future fails with it directly,
                        // and callers that unwrap the cause get the IOException.
                        throw new CompletionException(new IOException("HTTP " + response.statusCode()));
                    }
                    return response.body();
                });
    }

    public static DownloadProgress getDownloadProgress(String id) {
        return downloads.get(id);
    }

    /**
     * Streams the pack into intros/<id>.zip.part in the background, then installs it on the game
     * thread as intros/<id>.zip, replacing an installed copy of the same id. A failed download
     * stays FAILED until it is started again.
     */
    public static void download(RemoteIntroPack pack) {
        String id = pack.getId();
        DownloadProgress old = downloads.get(id);
        // An entry that is still downloading or installing blocks a second start; a FAILED entry
        // is replaced by a fresh one.
        if (old != null && old.status != Status.FAILED) return;
        DownloadProgress progress = new DownloadProgress();
        // The size from the index seeds the percentage until the server's Content-Length replaces
        // it.
        progress.totalBytes = pack.getFileSizeBytes() > 0 ? pack.getFileSizeBytes() : -1;
        downloads.put(id, progress);

        Path dir = IntroPackManager.getIntrosDir();
        Path target = dir.resolve(id + ".zip");
        Path temp = dir.resolve(id + ".zip.part");
        CompletableFuture.runAsync(() -> {
            try {
                // The blocking send runs on the runAsync thread, which keeps the game thread free
                // while the body streams in.
                HttpResponse<InputStream> response = CLIENT.send(
                        HttpRequest.newBuilder(URI.create(pack.getDownloadUrl())).build(), HttpResponse.BodyHandlers.ofInputStream());
                try (InputStream in = response.body()) {
                    // Checked inside the try-with-resources, so the response body is also closed
                    // on a non-2xx answer.
                    if (response.statusCode() / 100 != 2) throw new IOException("HTTP " + response.statusCode());
                    response.headers().firstValueAsLong("Content-Length").ifPresent(length -> progress.totalBytes = length);
                    Files.createDirectories(dir);
                    // The body goes to the .part name, so the target name stays untouched until
                    // the whole file is on disk.
                    try (OutputStream out = Files.newOutputStream(temp)) {
                        byte[] buffer = new byte[16384];
                        for (int n; (n = in.read(buffer)) >= 0; ) {
                            out.write(buffer, 0, n);
                            progress.bytesRead += n;
                        }
                    }
                }
                progress.status = Status.INSTALLING;
                // Uninstalling, moving and reloading change the manager's state, so they are
                // posted to the game thread rather than run here.
                class_310.method_1551().execute(() -> install(id, temp, target, progress));
            } catch (Exception e) {
                // Any error lands here, including a malformed or null download URL passed to
                // URI.create.
                fail(id, progress, temp, e);
            }
        });
    }

    private static void install(String id, Path temp, Path target, DownloadProgress progress) {
        try {
            IntroPack installed = IntroPackManager.getPack(id);
            // Compares by identity with the active pack, to decide whether the new copy must
            // become active after the reload.
            boolean wasActive = installed != null && installed == IntroPackManager.getActivePack();
            // uninstallPack deletes the old folder or zip wherever it lies in the intros folder.
            if (installed != null) IntroPackManager.uninstallPack(installed);
            FrameCacheManager.invalidatePackCache(id);
            // REPLACE_EXISTING also overwrites a zip left at the target that the manager did not
            // load as a pack.
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
            IntroPackManager.reloadPacks();
            // Looked up again after reloadPacks, because the old object was uninstalled and the
            // reload creates a new one.
            if (wasActive) IntroPackManager.setActivePack(IntroPackManager.getPack(id));
            // Removing the entry is how the screen learns the download is done; a failed install
            // instead keeps it as FAILED.
            downloads.remove(id);
            ReimaginedIntro.LOGGER.info("Installed intro pack {} from the online index", id);
        } catch (Exception e) {
            fail(id, progress, temp, e);
        }
    }

    private static void fail(String id, DownloadProgress progress, Path temp, Exception e) {
        ReimaginedIntro.LOGGER.warn("Download of intro pack {} failed: {}", id, e.toString());
        // File.delete returns false instead of throwing when there is no .part file, for example
        // when the request failed before anything was written.
        temp.toFile().delete();
        progress.errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
        // Written last, after the message, so a reader that sees FAILED also sees errorMessage
        // through the volatile ordering.
        progress.status = Status.FAILED;
    }
}
