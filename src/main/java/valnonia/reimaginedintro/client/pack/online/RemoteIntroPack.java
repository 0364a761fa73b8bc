/*
 * Holds one online index entry as Gson reads it, with read-only getters for the screen. Two static
 * helpers sit alongside it: formatFileSize for display and isNewerVersion for comparing an
 * installed version with the index's version.
 */
package valnonia.reimaginedintro.client.pack.online;

import java.util.Locale;

/**
 * One entry of the online pack index, read by Gson. OnlinePackRepository resolves the two URLs
 * against the index URL after reading.
 */
public class RemoteIntroPack {
    String id;
    String name;
    String author;
    String version;
    String description;
    int fps;
    String resolution;
    String thumbnailUrl;
    String downloadUrl;
    /**
     * 0 when the index gives no size; download then treats the total as unknown until
     * Content-Length arrives.
     */
    long fileSizeBytes;
    boolean official;
    boolean intro;
    boolean loop;
    boolean audio;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getAuthor() { return author; }
    public String getVersion() { return version; }
    public String getDescription() { return description; }
    public int getFps() { return fps; }
    public String getResolution() { return resolution; }
    public String getThumbnailUrl() { return thumbnailUrl; }
    public String getDownloadUrl() { return downloadUrl; }
    public long getFileSizeBytes() { return fileSizeBytes; }
    public boolean isOfficial() { return official; }
    public boolean hasIntro() { return intro; }
    public boolean hasLoop() { return loop; }
    public boolean hasAudio() { return audio; }

    /** 512 gives "512 B", 1536 gives "1.5 KB", 12.3 MiB gives "12.3 MB". */
    public static String formatFileSize(long bytes) {
        String[] units = {"KB", "MB", "GB"};
        double value = bytes;
        int unit = -1;
        // Divides by 1024 at most three times, so larger sizes stay in GB: 5 TiB shows as "5120.0
        // GB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // unit -1 means fewer than 1024 bytes, printed as a whole number. Locale.ROOT forces '.'
        // as the decimal point.
        return unit < 0 ? bytes + " B" : String.format(Locale.ROOT, "%.1f %s", value, units[unit]);
    }

    /**
     * Dotted versions are compared part by part; missing and non-numeric parts count as 0, so
     * "1.2" equals "1.2.0" and "1.10" is newer than "1.9". No installed version means any remote
     * version is newer.
     */
    public static boolean isNewerVersion(String installed, String remote) {
        if (remote == null) return false;
        if (installed == null) return true;
        // Splits on a literal dot, so "1.2.3" gives three parts; the loop runs to the longer
        // array's length.
        String[] a = installed.trim().split("\\.");
        String[] b = remote.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = versionPart(a, i);
            int y = versionPart(b, i);
            // The first differing part decides. With installed "2.0" and remote "1.5", the first
            // parts are 2 and 1, so the result is false.
            if (x != y) return y > x;
        }
        // All parts equal, so the remote version is not newer.
        return false;
    }

    private static int versionPart(String[] parts, int i) {
        try {
            // "2-beta" fails parseInt and counts as 0, so "1.2-beta" compares equal to "1.0".
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
