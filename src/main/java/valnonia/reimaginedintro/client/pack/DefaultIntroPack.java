/*
 * A pack backed by nothing: open yields null for every path, list an empty list for every folder,
 * and its size is zero; only its manifest id, name and author are set.
 */
package valnonia.reimaginedintro.client.pack;

import java.io.InputStream;
import java.util.List;

/** The built-in pack: nothing to play, so the game stays vanilla. */
public class DefaultIntroPack extends IntroPack {

    public DefaultIntroPack() {
        manifest.id = "default";
        manifest.name = "Default";
        manifest.author = "Minecraft";
    }

    @Override
    protected InputStream open(String path) {
        return null;
    }

    @Override
    protected List<String> list(String folder) {
        return List.of();
    }

    @Override
    public long getFileSizeBytes() {
        return 0L;
    }
}
