/*
 * Serves a pack's files straight from a folder on disk, resolving each relative path against the
 * root folder.
 */
package valnonia.reimaginedintro.client.pack;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/** A pack unpacked into a folder of intros/. */
public class DirectoryIntroPack extends IntroPack {
    private final File rootDir;
    private final long sizeBytes;

    /**
     * The total size is summed once here over every regular file under the root, so later changes
     * on disk do not show in getFileSizeBytes.
     */
    public DirectoryIntroPack(File rootDir) throws IOException {
        this.rootDir = rootDir;
        load(rootDir.getName());
        try (Stream<Path> walk = Files.walk(rootDir.toPath())) {
            sizeBytes = walk.filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum();
        }
    }

    public Path getRootDir() {
        return rootDir.toPath();
    }

    @Override
    protected InputStream open(String path) throws IOException {
        File file = new File(rootDir, path);
        // A missing path or a folder yields null rather than an exception.
        return file.isFile() ? new FileInputStream(file) : null;
    }

    @Override
    protected List<String> list(String folder) {
        List<String> names = new ArrayList<>();
        // Only plain files are named, without subfolders; listFiles gives null for an absent or
        // unreadable folder, which becomes an empty list.
        File[] files = new File(rootDir, folder).listFiles(File::isFile);
        if (files != null) {
            for (File file : files) {
                names.add(file.getName());
            }
        }
        return names;
    }

    @Override
    public long getFileSizeBytes() {
        return sizeBytes;
    }
}
