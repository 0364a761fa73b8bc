/*
 * Shows the installed packs or the online index packs as cards in IntroPackList and routes the
 * cards' actions: select, preview and uninstall for installed packs, download for remote ones.
 * showTab switches views and compares the manager's current pack list with the last one shown,
 * dropping stale thumbnails when it changed. The render override repeats that check every frame so
 * finished installs appear. The online index is fetched at most once at a time and kept with a
 * status string. Thumbnail textures are registered lazily per pack id in two maps, and background
 * results are posted through class_310.method_1551().execute before they touch any field.
 */
package valnonia.reimaginedintro.client.pack.gui;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletionException;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_410;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import valnonia.reimaginedintro.ReimaginedIntro;
import valnonia.reimaginedintro.client.IntroScreen;
import valnonia.reimaginedintro.client.NativeImageDecoder;
import valnonia.reimaginedintro.client.pack.IntroPack;
import valnonia.reimaginedintro.client.pack.IntroPackManager;
import valnonia.reimaginedintro.client.pack.online.OnlinePackRepository;
import valnonia.reimaginedintro.client.pack.online.RemoteIntroPack;

/**
 * Lists the installed packs, or the packs of the online index, as cards. The tab and the loaded
 * online index live in fields, so returning from a preview or a confirm screen rebuilds the same
 * view in init.
 */
public class IntroPackSelectionScreen extends class_437 {
    private static final class_2561 TITLE = class_2561.method_43470("Intro Packs");
    private static final String LOADING = "Loading online packs...";

    private final class_437 parent;
    // Texture ids by pack id; a null value means there is none, or it is still loading.
    private final Map<String, class_2960> thumbnails = new HashMap<>();
    private final Map<String, class_2960> remoteThumbnails = new HashMap<>();
    private IntroPackList list;
    private class_4185 installedTab;
    private class_4185 onlineTab;
    /**
     * Kept across method_25426, so a rebuilt screen returns to the tab it showed before.
     */
    private boolean online;
    /**
     * The last list handed to the list widget; compared by equals with the manager's current list
     * to detect installs and uninstalls.
     */
    private List<IntroPack> shownPacks;
    private List<RemoteIntroPack> remotePacks;
    /**
     * LOADING while a fetch runs, an error text after a failure, and null once the index has
     * loaded; it is only drawn on the online tab.
     */
    private String status;

    public IntroPackSelectionScreen(class_437 parent) {
        super(TITLE);
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        this.list = this.method_37063(new IntroPackList(this, this.field_22787, this.field_22789, this.field_22790 - 64, 32, 142));
        int center = this.field_22789 / 2;
        // The two tabs sit side by side, each 100 wide with a 4-pixel gap: from center-102 to
        // center-2 and from center+2 to center+102.
        this.installedTab = this.method_37063(button("Installed", center - 102, 6, 100, () -> showTab(false)));
        this.onlineTab = this.method_37063(button("Online", center + 2, 6, 100, () -> showTab(true)));
        this.method_37063(button("Done", center - 100, this.field_22790 - 26, 200, this::method_25419));
        // Runs last because showTab needs the list and both tab buttons to exist already.
        showTab(this.online);
    }

    private static class_4185 button(String label, int x, int y, int width, Runnable action) {
        return class_4185.method_46430(class_2561.method_43470(label), b -> action.run()).method_46434(x, y, width, 20).method_46431();
    }

    private void showTab(boolean online) {
        this.online = online;
        this.installedTab.field_22763 = online;
        this.onlineTab.field_22763 = !online;
        if (!online) {
            List<IntroPack> packs = IntroPackManager.getAvailablePacks();
            // A download, update or uninstall since the last build may have brought new thumbnails.
            if (!packs.equals(this.shownPacks)) this.thumbnails.clear();
            this.shownPacks = packs;
            this.list.setEntries(packs);
        } else if (this.remotePacks != null) {
            this.list.setRemoteEntries(this.remotePacks);
        } else {
            // Clears the cards while no index is loaded. The LOADING check below stops repeated
            // tab switches from starting a second request while one is in flight.
            this.list.setRemoteEntries(List.of());
            // Opening the tab again after a failure tries again.
            if (!LOADING.equals(this.status)) fetchOnlinePacks();
        }
    }

    private void fetchOnlinePacks() {
        this.status = LOADING;
        // The future can complete on an HTTP worker thread, so the whole result is handed to
        // method_1551().execute and fields change only on the thread that runs this screen.
        OnlinePackRepository.fetchIndex().whenComplete((packs, error) -> class_310.method_1551().execute(() -> {
            if (error != null) {
                // A failure thrown inside the future chain arrives wrapped in CompletionException,
                // and unwrapping shows the real cause: an IOException "HTTP 404" gives the status
                // "Could not load online packs: HTTP 404".
                Throwable cause = error instanceof CompletionException && error.getCause() != null ? error.getCause() : error;
                ReimaginedIntro.LOGGER.warn("Failed to load the online pack index: {}", cause.toString());
                this.status = "Could not load online packs: " + (cause.getMessage() != null ? cause.getMessage() : cause.toString());
                // remotePacks stays null, so the next showTab(true) tries again.
                return;
            }
            this.status = null;
            this.remotePacks = packs;
            // Fills the list only if the online tab is still shown; otherwise showTab picks up
            // remotePacks later.
            if (this.online) this.list.setRemoteEntries(packs);
        }));
    }

    public void selectPack(IntroPack pack) {
        IntroPackManager.setActivePack(pack);
    }

    public void previewPack(IntroPack pack) {
        this.field_22787.method_1507(IntroScreen.preview(pack, this));
    }

    public void downloadRemotePack(RemoteIntroPack pack) {
        // OnlinePackRepository tracks progress per pack id and ignores a repeat call while that id
        // is downloading or installing.
        OnlinePackRepository.download(pack);
    }

    public void confirmUninstallPack(IntroPack pack) {
        // On either answer, control returns to this screen. If the pack was removed, showTab sees
        // a changed list and rebuilds the cards.
        this.field_22787.method_1507(new class_410(yes -> {
            if (yes) IntroPackManager.uninstallPack(pack);
            this.field_22787.method_1507(this);
        }, class_2561.method_43470("Uninstall " + pack.getName() + "?"),
                class_2561.method_43470("The pack will be deleted from the intros folder.")));
    }

    /** The pack's thumbnail.png, loaded on the first ask. */
    public class_2960 getThumbnailId(String packId) {
        // Tests containsKey rather than the value, so a pack with no thumbnail, cached as null, is
        // not read again on every ask.
        if (!this.thumbnails.containsKey(packId)) {
            class_2960 id = null;
            IntroPack pack = IntroPackManager.getPack(packId);
            if (pack != null) {
                try (InputStream in = pack.openThumbnail()) {
                    // Read and decoded on the calling thread, once per pack id. A pack unknown to
                    // the manager, or one without thumbnail.png, caches null.
                    if (in != null) id = register("thumbnail/" + sanitize(packId), NativeImageDecoder.decode(in));
                } catch (IOException e) {
                    ReimaginedIntro.LOGGER.warn("Failed to load the thumbnail of pack {}", packId, e);
                }
            }
            this.thumbnails.put(packId, id);
        }
        return this.thumbnails.get(packId);
    }

    /** Fetched in the background on the first ask; null until it is loaded. */
    public class_2960 getRemoteThumbnailId(RemoteIntroPack pack) {
        String url = pack.getThumbnailUrl();
        // No URL means no thumbnail. Nothing is cached in that case, so this check repeats on
        // every ask.
        if (url == null || url.isEmpty()) return null;
        String packId = pack.getId();
        if (!this.remoteThumbnails.containsKey(packId)) {
            // The null placeholder is stored before the fetch starts, so later asks for the same
            // id do not start a second request.
            this.remoteThumbnails.put(packId, null);
            // Only success is handled here: a failed fetch leaves the null placeholder in place,
            // and the card is drawn without a thumbnail.
            OnlinePackRepository.fetchBytes(url).thenAccept(bytes -> class_310.method_1551().execute(() -> {
                try {
                    this.remoteThumbnails.put(packId, register("remote_thumbnail/" + sanitize(packId),
                            NativeImageDecoder.decode(new ByteArrayInputStream(bytes))));
                } catch (IOException e) {
                    ReimaginedIntro.LOGGER.warn("Failed to decode the thumbnail of online pack {}", packId, e);
                }
            }));
        }
        return this.remoteThumbnails.get(packId);
    }

    private class_2960 register(String path, class_1011 image) {
        // A null image registers nothing and returns a null id, which the callers cache as "no
        // thumbnail".
        if (image == null) return null;
        // Installed and remote thumbnails use different path prefixes, so the same pack id does
        // not collide between the two maps' textures.
        class_2960 id = class_2960.method_60655(ReimaginedIntro.MOD_ID, path);
        this.field_22787.method_1531().method_4616(id, new class_1043(() -> path, image));
        return id;
    }

    private static String sanitize(String packId) {
        // Lower-cases the id and replaces every character outside a-z, 0-9, '.', '_' and '-' with
        // '_', so "My Pack!" gives "my_pack_".
        return packId.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]", "_");
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // A download finishing while the installed packs are shown changes them.
        if (!this.online && !IntroPackManager.getAvailablePacks().equals(this.shownPacks)) showTab(false);
        // Fills the whole screen with an opaque dark ARGB colour before the widgets are drawn over
        // it.
        guiGraphics.method_25294(0, 0, this.field_22789, this.field_22790, 0xFF101010);
        guiGraphics.method_27535(this.field_22793, TITLE, 10, 12, 0xFFFFFFFF);
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
        // Drawn after the widgets, at the screen's centre, so the loading or error text shows on
        // top of the empty list.
        if (this.online && this.status != null) {
            guiGraphics.method_27534(this.field_22793, class_2561.method_43470(this.status), this.field_22789 / 2, this.field_22790 / 2, 0xFFAAAAAA);
        }
    }

    @Override
    public void method_25419() {
        this.field_22787.method_1507(this.parent);
    }
}
