/*
 * Implements PlatformHelper by returning the game directory that Fabric Loader reports.
 */
package valnonia.reimaginedintro.platform;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public class FabricPlatformHelper implements PlatformHelper {
    @Override
    public Path getGameDir() {
        return FabricLoader.getInstance().getGameDir();
    }
}
