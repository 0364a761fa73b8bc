/*
 * Backs IntroPack with a zip archive kept open for the pack's whole life. open looks entries up by
 * full path, and list filters the archive's entry table down to the direct children of one folder.
 * The zip's file name without .zip becomes the fallback id, and close releases the archive.
 */
package valnonia.reimaginedintro.client.pack;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import valnonia.reimaginedintro.ReimaginedIntro;

/** A pack in a .zip of intros/; the zip stays open until close(). */
public class ZipIntroPack extends IntroPack {
    private final File zipFile;
    private final ZipFile zip;

    public ZipIntroPack(File zipFile) throws IOException {
        this.zipFile = zipFile;
        this.zip = new ZipFile(zipFile);
        String name = zipFile.getName();
        try {
            // Drops the last four characters, so intro.zip gives the fallback id intro.
            load(name.substring(0, name.length() - ".zip".length()));
        } catch (IOException | RuntimeException e) {
            // The pack is dropped, so its zip must not stay open.
            zip.close();
            throw e;
        }
    }

    public File getZipFile() {
        return zipFile;
    }

    @Override
    protected InputStream open(String path) throws IOException {
        ZipEntry entry = zip.getEntry(path);
        return entry != null ? zip.getInputStream(entry) : null;
    }

    @Override
    protected List<String> list(String folder) {
        List<String> names = new ArrayList<>();
        Enumeration<? extends ZipEntry> entries = zip.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            String name = entry.getName();
            // Directory entries are skipped, and a slash after the prefix means a deeper level.
            // For folder intro/, the entry intro/0.png gives 0.png while intro/sub/1.png is left
            // out; the root "" admits only names without any slash.
            if (!entry.isDirectory() && name.startsWith(folder) && name.indexOf('/', folder.length()) < 0) {
                names.add(name.substring(folder.length()));
            }
        }
        return names;
    }

    @Override
    public long getFileSizeBytes() {
        // The archive's size on disk, read fresh on each call.
        return zipFile.length();
    }

    @Override
    public void close() {
        try {
            // A failure to close is only logged, so close never throws to its caller.
            zip.close();
        } catch (IOException e) {
            ReimaginedIntro.LOGGER.warn("Failed to close intro pack zip {}", zipFile, e);
        }
    }
}
