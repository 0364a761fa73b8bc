/*
 * Lays out intro packs as cards in a scrollable list whose rows hold two or three cards each, and
 * draws every card with a thumbnail, badges, name, author, download bar and action buttons.
 * setEntries or setRemoteEntries wrap each pack in a PackCard, and rebuildRows splits the cards
 * into GridRowEntry rows using getColumnCount. On each render and click, a row recomputes its
 * cards' bounds. Each card then re-derives its button labels, enabled flags and actions from
 * IntroPackManager and OnlinePackRepository before placing the buttons, so button state follows
 * those managers from frame to frame. A left click that no button consumes selects the installed
 * pack under the cursor through the owning IntroPackSelectionScreen.
 */
package valnonia.reimaginedintro.client.pack.gui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_4265;
import net.minecraft.class_5481;
import net.minecraft.class_6379;
import net.minecraft.class_7919;

import valnonia.reimaginedintro.client.pack.FrameCacheManager;
import valnonia.reimaginedintro.client.pack.IntroPack;
import valnonia.reimaginedintro.client.pack.IntroPackManager;
import valnonia.reimaginedintro.client.pack.online.OnlinePackRepository;
import valnonia.reimaginedintro.client.pack.online.RemoteIntroPack;

import org.jspecify.annotations.Nullable;

/**
 * Scrollable grid container for intro pack rows.
 */
public class IntroPackList extends class_4265<IntroPackList.GridRowEntry> {

    /**
     * Shared with every row and card built by this list; they call back into it for selecting,
     * previewing, downloading and uninstalling packs and for thumbnail ids.
     */
    private final IntroPackSelectionScreen screen;

    public IntroPackList(IntroPackSelectionScreen screen, class_310 minecraft,
                         int width, int height, int y, int itemHeight) {
        super(minecraft, width, height, y, itemHeight);
        this.screen = screen;
        // Set after the parent constructor has run, so this value replaces whatever the parent
        // assigned to field_22744.
        this.field_22744 = false;
    }

    /**
     * Below 450 gives 2 columns, otherwise 3: 449 gives 2 and 450 gives 3. rebuildRows uses this
     * to chunk cards and updateCardBounds uses it to size them. If the result changes without a
     * rebuild, rows keep their old card count while widths follow the new column count.
     */
    public int getColumnCount() {
        return this.field_22758 < 450 ? 2 : 3;
    }

    @Override
    public int method_25322() {
        // Capped at 640, otherwise 32 less than field_22758: 500 gives 468 and 900 gives 640.
        // updateCardBounds splits this width among the columns.
        return Math.min(640, this.field_22758 - 32);
    }

    @Override
    protected int method_65507() {
        // Places the value 6 pixels past what method_31383 returns.
        return this.method_31383() + 6;
    }

    /**
     * Each local pack becomes a card through forLocal, and the rows are rebuilt from scratch,
     * replacing whatever entries were there.
     */
    public void setEntries(Collection<IntroPack> packs) {
        List<PackCard> allCards = new ArrayList<>();
        for (IntroPack pack : packs) {
            allCards.add(PackCard.forLocal(this.screen, pack));
        }
        rebuildRows(allCards);
    }

    /**
     * Same as setEntries but for remote listings; cards come from forRemote, and their state
     * depends on download progress and on whether a pack with the same id is installed.
     */
    public void setRemoteEntries(Collection<RemoteIntroPack> packs) {
        List<PackCard> allCards = new ArrayList<>();
        for (RemoteIntroPack pack : packs) {
            allCards.add(PackCard.forRemote(this.screen, pack));
        }
        rebuildRows(allCards);
    }

    /**
     * Clears existing entries first, so each call replaces the list rather than appending to it.
     * An empty card list leaves the list with no rows.
     */
    private void rebuildRows(List<PackCard> allCards) {
        this.method_25339();
        int cols = getColumnCount();
        // Steps through the cards one row at a time. With 7 cards and 3 columns, i takes 0, 3 and
        // 6, giving rows of 3, 3 and 1. The min on end keeps the last subList in range.
        for (int i = 0; i < allCards.size(); i += cols) {
            int end = Math.min(i + cols, allCards.size());
            // subList is a view of allCards; GridRowEntry copies it into its own list, so later
            // changes to allCards do not reach the row.
            this.method_25321(new GridRowEntry(this.screen, this, allCards.subList(i, end)));
        }
    }

    /**
     * A null input gives an empty string, and text that already fits comes back unchanged.
     * Otherwise the prefix returned by method_27523 for maxWidth minus the width of "..." gets
     * "..." appended; with maxWidth 100 and a dots width of 9, the prefix may use up to 91. When
     * maxWidth is not larger than the dots width, "..." is returned alone even if it exceeds
     * maxWidth.
     */
    public static String truncateWithEllipsis(class_327 font, String text, int maxWidth) {
        if (text == null) {
            return "";
        }
        if (font.method_1727(text) <= maxWidth) {
            return text;
        }
        int dotsW = font.method_1727("...");
        if (maxWidth <= dotsW) {
            return "...";
        }
        return font.method_27523(text, maxWidth - dotsW) + "...";
    }

    /**
     * Like truncateWithEllipsis, but width is measured with the given formatting applied. A null
     * or empty input gives "", and text that fits is returned without the ellipsis.
     */
    private static String truncateStyledWithEllipsis(class_327 font, String text, int maxWidth, class_124... formatting) {
        if (text == null || text.isEmpty()) return "";
        if (font.method_27525(class_2561.method_43470(text).method_27695(formatting)) <= maxWidth) return text;
        int dotsW = font.method_27525(class_2561.method_43470("...").method_27695(formatting));
        if (maxWidth <= dotsW) return "...";
        // method_27523 trims by the plain string, without the formatting, so this first candidate
        // can still be too wide once styled; the loop below corrects for that.
        String candidate = font.method_27523(text, maxWidth - dotsW);
        // Drops one trailing character at a time until candidate plus "..." fits under the styled
        // measurement. If nothing fits, candidate empties and the result is "..." alone.
        while (!candidate.isEmpty()
                && font.method_27525(class_2561.method_43470(candidate + "...").method_27695(formatting)) > maxWidth) {
            candidate = candidate.substring(0, candidate.length() - 1);
        }
        return candidate + "...";
    }

    /**
     * Delegates to the inherited method_25336 instead of the parent's own method_25399.
     */
    @Override
    public @Nullable class_364 method_25399() {
        return super.method_25336();
    }


    /**
     * Grid row containing multiple pack cards.
     */
    public static class GridRowEntry extends class_4265.class_4266<GridRowEntry> {
        /**
         * Used only to select a pack when a click on a card is not consumed by a button.
         */
        private final IntroPackSelectionScreen screen;
        /**
         * Read for the row width and column count each time card bounds are recomputed.
         */
        private final IntroPackList parentList;
        /**
         * Private copy of the row's cards, in left-to-right order.
         */
        private final List<PackCard> cards;
        /**
         * Every card's buttons, flattened in card order when the row is built. These are the same
         * button objects the cards position, so events routed here reach each button at its
         * current bounds.
         */
        private final List<class_364> children = new ArrayList<>();
        private final List<class_6379> narratables = new ArrayList<>();

        /**
         * Cards never change after construction, so children and narratables are filled only here.
         */
        public GridRowEntry(IntroPackSelectionScreen screen, IntroPackList parentList, List<PackCard> cards) {
            this.screen = screen;
            this.parentList = parentList;
            this.cards = new ArrayList<>(cards);
            for (PackCard card : this.cards) {
                this.children.addAll(card.children());
                this.narratables.addAll(card.narratables());
            }
        }

        @Override
        public List<? extends class_364> method_25396() { return this.children; }

        @Override
        public List<? extends class_6379> method_37025() { return this.narratables; }

        /**
         * Splits the list's row width into equal columns with an 8 pixel gap. For a width of 640
         * and 3 columns: (640 - 16) / 3 = 208, with cards at rowX, rowX + 216 and rowX + 432.
         * Integer division can leave up to cols - 1 pixels unused on the right. In a short last
         * row, cards keep the full-row width and leave empty space after them.
         */
        private void updateCardBounds() {
            int rowX = this.method_46426();
            int rowY = this.method_46427();
            int totalWidth = parentList.method_25322();
            int cols = parentList.getColumnCount();
            int gap = 8;
            int cardWidth = (totalWidth - (cols - 1) * gap) / cols;
            // Fixed card height, independent of the itemHeight given to the list constructor.
            int cardHeight = 134;
            
            for (int i = 0; i < cards.size(); i++) {
                PackCard card = cards.get(i);
                int cardX = rowX + i * (cardWidth + gap);
                card.updateBounds(cardX, rowY, cardWidth, cardHeight);
            }
        }

        @Override
        public boolean method_25402(class_11909 click, boolean hovered) {
            // Bounds are refreshed before dispatching, so the button hit areas match the row's
            // current position even if the list scrolled since the last frame.
            updateCardBounds();
            // The parent dispatch tries the buttons first; a handled button click stops here, so
            // the card underneath is not also selected.
            if (super.method_25402(click, hovered)) {
                return true;
            }
            // Only a click whose method_74245() is 0 can select a card. A remote card with no
            // installed pack falls through and the method returns false.
            if (click.method_74245() == 0) {
                for (PackCard card : cards) {
                    if (card.isMouseOver(click.comp_4798(), click.comp_4799())) {
                        IntroPack installed = card.resolveInstalledPack();
                        if (installed != null) {
                            screen.selectPack(installed);
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        @Override
        public void method_25343(class_332 guiGraphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
            // Recomputed each frame because the row position can change between frames.
            updateCardBounds();
            for (PackCard card : cards) {
                card.render(guiGraphics, mouseX, mouseY, partialTick);
            }
        }
    }

    /**
     * Interactive card containing independent buttons.
     */
    public static class PackCard {
        /**
         * Height of the dark band at the card's bottom that holds the name, author and buttons.
         */
        private static final int OVERLAY_HEIGHT = 53;
        /**
         * Button top measured from the overlay top. For a card at y 100 with height 134, the
         * overlay starts at 181 and the buttons at 210, ending at 230 and leaving 4 pixels below.
         */
        private static final int BUTTON_OFFSET_Y = 29;

        private final IntroPackSelectionScreen screen;
        /**
         * Exactly one of localPack and remotePack is non-null: the constructor is private and the
         * two factories each pass null for the other.
         */
        private final IntroPack localPack;
        private final RemoteIntroPack remotePack;

        /**
         * Each button is created once and reused. Its click handler runs whichever Runnable
         * syncButtonsState last stored, so actions change without rebuilding the button or the
         * row's child list.
         */
        private final class_4185 primaryButton;
        private final class_4185 secondaryButton;
        private final class_4185 uninstallButton;
        private final List<class_364> children = new ArrayList<>();
        private final List<class_6379> narratables = new ArrayList<>();

        /**
         * No-op until syncButtonsState binds a real action, so a click before the first sync does
         * nothing.
         */
        private Runnable primaryAction = () -> {};
        private Runnable secondaryAction = () -> {};
        private Runnable uninstallAction = () -> {};

        /**
         * Card bounds as set by updateBounds. They stay zero until the first call, which makes
         * isMouseOver false because the width is zero.
         */
        private int x;
        private int y;
        private int width;
        private int height;

        private PackCard(IntroPackSelectionScreen screen, IntroPack localPack, RemoteIntroPack remotePack) {
            this.screen = screen;
            this.localPack = localPack;
            this.remotePack = remotePack;

            // The starting position and size are placeholders; layoutButtons overwrites them
            // before anything is drawn.
            primaryButton = class_4185.method_46430(class_2561.method_43470("Select"), b -> primaryAction.run())
                    .method_46434(0, 0, 50, 20).method_46431();
            secondaryButton = class_4185.method_46430(class_2561.method_43470("Preview"), b -> secondaryAction.run())
                    .method_46434(0, 0, 50, 20).method_46431();

            uninstallButton = class_4185.method_46430(class_2561.method_43470("§c✕"), b -> uninstallAction.run())
                    .method_46434(0, 0, 20, 20)
                    .method_46436(class_7919.method_47407(class_2561.method_43470("Uninstall pack")))
                    .method_46431();

            // Order here fixes the event and narration order: primary, secondary, uninstall.
            children.add(primaryButton);
            narratables.add(primaryButton);
            children.add(secondaryButton);
            narratables.add(secondaryButton);
            children.add(uninstallButton);
            narratables.add(uninstallButton);
        }

        public static PackCard forLocal(IntroPackSelectionScreen screen, IntroPack pack) {
            return new PackCard(screen, pack, null);
        }

        public static PackCard forRemote(IntroPackSelectionScreen screen, RemoteIntroPack remote) {
            return new PackCard(screen, null, remote);
        }

        /**
         * A local card returns its own pack. A remote card looks up an installed pack with the
         * same id in IntroPackManager, giving null when none is installed.
         */
        public IntroPack resolveInstalledPack() {
            if (localPack != null) return localPack;
            return remotePack != null ? IntroPackManager.getPack(remotePack.getId()) : null;
        }

        public List<class_364> children() { return children; }
        public List<class_6379> narratables() { return narratables; }

        /**
         * Sync runs before layout because layoutButtons reads the visibility flags that
         * syncButtonsState sets.
         */
        public void updateBounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            syncButtonsState();
            layoutButtons();
        }

        /**
         * Buttons sit inside a 6 pixel margin on both sides. For a 208 wide card with uninstall
         * and secondary shown: availBtnW 196, mainAvailW 196 - 20 - 4 = 172, twoAvailW 168, and
         * both buttons are 84 wide. With an odd twoAvailW such as 167, the primary gets 83 and the
         * secondary 84.
         */
        private void layoutButtons() {
            int overlayY = this.y + this.height - OVERLAY_HEIGHT;
            int btnY = overlayY + BUTTON_OFFSET_Y;
            int contentX = this.x + 6;
            int availBtnW = this.width - 12;
            int btnGap = 4;
            // The uninstall button's field_22764, as set by configureUninstallButton, decides
            // whether 20 pixels plus a gap are reserved on the right.
            int uninstallW = uninstallButton.field_22764 ? 20 : 0;
            int mainAvailW = uninstallButton.field_22764 ? (availBtnW - uninstallW - btnGap) : availBtnW;

            if (secondaryButton.field_22764) {
                int twoAvailW = mainAvailW - btnGap;
                int btnW = twoAvailW / 2;
                int secW = twoAvailW - btnW;
                primaryButton.method_46421(contentX);
                primaryButton.method_46419(btnY);
                primaryButton.method_25358(btnW);
                primaryButton.method_53533(20);
                secondaryButton.method_46421(contentX + btnW + btnGap);
                secondaryButton.method_46419(btnY);
                secondaryButton.method_25358(secW);
                secondaryButton.method_53533(20);
            } else {
                primaryButton.method_46421(contentX);
                primaryButton.method_46419(btnY);
                primaryButton.method_25358(mainAvailW);
                primaryButton.method_53533(20);
                // A hidden secondary button is shrunk to zero size at the origin, so it has no
                // area left over from an earlier layout.
                secondaryButton.method_46421(0);
                secondaryButton.method_46419(0);
                secondaryButton.method_25358(0);
                secondaryButton.method_53533(0);
            }

            if (uninstallButton.field_22764) {
                // Right-aligned to the content edge, so it ends 6 pixels inside the card.
                uninstallButton.method_46421(contentX + availBtnW - uninstallW);
                uninstallButton.method_46419(btnY);
                uninstallButton.method_25358(uninstallW);
                uninstallButton.method_53533(20);
            } else {
                uninstallButton.method_46421(0);
                uninstallButton.method_46419(0);
                uninstallButton.method_25358(0);
                uninstallButton.method_53533(0);
            }
        }

        /**
         * field_22764 and field_22763 are both set from canUninstall, and the action is rebound to
         * a confirm call or a no-op to match. Callers pass null while a pack is downloading,
         * installing, failed or not installed.
         */
        private void configureUninstallButton(IntroPack installedPack) {
            boolean show = IntroPackManager.canUninstall(installedPack);
            uninstallButton.field_22764 = show;
            uninstallButton.field_22763 = show;
            uninstallAction = show ? (() -> screen.confirmUninstallPack(installedPack)) : (() -> {});
        }

        /**
         * Checked in order of precedence: a local card; a remote download in progress; installing;
         * an installed copy with or without an update; a failed download; and finally an offer to
         * download. Because the installed check comes before FAILED, an installed pack with a
         * failed progress entry shows its installed state.
         */
        private void syncButtonsState() {
            if (remotePack == null) {
                boolean isActive = isPackActive(localPack);
                if (isActive) {
                    primaryButton.field_22763 = false;
                    primaryButton.method_25355(class_2561.method_43470("§aActive ✔"));
                } else {
                    primaryButton.field_22763 = true;
                    primaryButton.method_25355(class_2561.method_43470("Select"));
                }
                // The same button persists between states, so a tooltip set by the Update or Retry
                // states must be cleared here.
                primaryButton.method_47400(null);
                primaryAction = () -> screen.selectPack(localPack);

                // Preview is offered only for packs with an intro; otherwise the secondary button
                // is hidden and disabled, and its last label and action are left as they were.
                if (localPack.hasIntro()) {
                    secondaryButton.field_22764 = true;
                    secondaryButton.field_22763 = true;
                    secondaryButton.method_25355(class_2561.method_43470("Preview"));
                    secondaryButton.method_47400(null);
                    secondaryAction = () -> screen.previewPack(localPack);
                } else {
                    secondaryButton.field_22764 = false;
                    secondaryButton.field_22763 = false;
                }
                configureUninstallButton(localPack);
                return;
            }

            OnlinePackRepository.DownloadProgress prog =
                    OnlinePackRepository.getDownloadProgress(remotePack.getId());

            if (prog != null && prog.status == OnlinePackRepository.Status.DOWNLOADING) {
                int pct = prog.getPercent();
                // A negative percent shows "Downloading..."; 42 shows "Downloading 42%".
                String label = pct >= 0 ? "Downloading " + pct + "%" : "Downloading...";
                primaryButton.field_22763 = false;
                primaryButton.method_25355(class_2561.method_43470("§b" + label));
                primaryButton.method_47400(null);
                
                secondaryButton.field_22764 = false;
                secondaryButton.field_22763 = false;
                configureUninstallButton(null);
                return;
            }

            if (prog != null && prog.status == OnlinePackRepository.Status.INSTALLING) {
                primaryButton.field_22763 = false;
                primaryButton.method_25355(class_2561.method_43470("§eInstalling..."));
                primaryButton.method_47400(null);
                
                secondaryButton.field_22764 = false;
                secondaryButton.field_22763 = false;
                configureUninstallButton(null);
                return;
            }

            // Installation is looked up by the remote id, so a local pack sharing that id counts
            // as the installed copy.
            IntroPack installed = IntroPackManager.getPack(remotePack.getId());
            if (installed != null) {
                // Compares the installed manifest version against the listed remote version to
                // decide whether to offer Update.
                boolean hasUpdate = RemoteIntroPack.isNewerVersion(installed.getManifest().getVersion(), remotePack.getVersion());
                boolean isActive = isPackActive(installed);

                // In the update state, the primary button downloads the new version and the
                // secondary one selects the current install. Preview is not offered here.
                if (hasUpdate) {
                    primaryButton.field_22763 = true;
                    primaryButton.method_25355(class_2561.method_43470("§eUpdate"));
                    primaryButton.method_47400(class_7919.method_47407(class_2561.method_43470("Update v" + installed.getManifest().getVersion() + " \u2192 v" + remotePack.getVersion())));
                    primaryAction = () -> screen.downloadRemotePack(remotePack);

                    secondaryButton.field_22764 = true;
                    // The active pack's Select button is disabled and relabelled, so it cannot be
                    // re-selected.
                    secondaryButton.field_22763 = !isActive;
                    secondaryButton.method_25355(class_2561.method_43470(isActive ? "§aActive ✔" : "Select"));
                    secondaryButton.method_47400(null);
                    secondaryAction = () -> screen.selectPack(installed);
                } else {
                    primaryButton.field_22763 = !isActive;
                    primaryButton.method_25355(class_2561.method_43470(isActive ? "§aActive ✔" : "Select"));
                    primaryButton.method_47400(null);
                    primaryAction = () -> screen.selectPack(installed);

                    if (installed.hasIntro()) {
                        secondaryButton.field_22764 = true;
                        secondaryButton.field_22763 = true;
                        secondaryButton.method_25355(class_2561.method_43470("Preview"));
                        secondaryButton.method_47400(null);
                        secondaryAction = () -> screen.previewPack(installed);
                    } else {
                        secondaryButton.field_22764 = false;
                        secondaryButton.field_22763 = false;
                    }
                }
                configureUninstallButton(installed);
                return;
            }

            // The error text from the progress entry becomes the tooltip, with "Download failed"
            // used when it is null.
            if (prog != null && prog.status == OnlinePackRepository.Status.FAILED) {
                primaryButton.field_22763 = true;
                primaryButton.method_25355(class_2561.method_43470("§cRetry Download"));
                String err = prog.errorMessage != null ? prog.errorMessage : "Download failed";
                primaryButton.method_47400(class_7919.method_47407(class_2561.method_43470("§c" + err)));
                primaryAction = () -> screen.downloadRemotePack(remotePack);

                secondaryButton.field_22764 = false;
                secondaryButton.field_22763 = false;
                configureUninstallButton(null);
                return;
            }

            // Remote pack that is not installed and has no in-progress or failed entry: offer a
            // download.
            primaryButton.field_22763 = true;
            primaryButton.method_25355(class_2561.method_43470("Download"));
            primaryButton.method_47400(null);
            primaryAction = () -> screen.downloadRemotePack(remotePack);

            secondaryButton.field_22764 = false;
            secondaryButton.field_22763 = false;
            configureUninstallButton(null);
        }

        /**
         * True only when both the given pack and IntroPackManager's active pack are non-null and
         * their ids are equal.
         */
        private static boolean isPackActive(IntroPack pack) {
            return pack != null && IntroPackManager.getActivePack() != null && IntroPackManager.getActivePack().getId().equals(pack.getId());
        }

        /**
         * Half-open bounds: with x 10 and width 100, x 10 is inside and x 110 is outside.
         */
        public boolean isMouseOver(double mouseX, double mouseY) {
            return mouseX >= this.x && mouseX < this.x + this.width && mouseY >= this.y && mouseY < this.y + this.height;
        }

        public void render(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
            class_327 font = class_310.method_1551().field_1772;
            
            // Re-synced at draw time so labels and the percent reflect the latest download
            // progress.
            syncButtonsState();
            layoutButtons();

            IntroPack installed = resolveInstalledPack();
            boolean isActive = isPackActive(installed);
            boolean isCardHovered = isMouseOver(mouseX, mouseY);

            // Remote listing fields take precedence whenever the card is remote, even if the pack
            // is installed.
            String packName = this.remotePack != null ? this.remotePack.getName() : this.localPack.getName();
            String packAuthor = this.remotePack != null ? this.remotePack.getAuthor() : this.localPack.getManifest().getAuthor();
            String packVersion = this.remotePack != null ? this.remotePack.getVersion() : this.localPack.getManifest().getVersion();
            String packDesc = this.remotePack != null ? this.remotePack.getDescription() : this.localPack.getManifest().getDescription();
            int packFps = this.remotePack != null ? this.remotePack.getFps() : this.localPack.getFps();

            guiGraphics.method_25294(this.x, this.y, this.x + this.width, this.y + this.height, 0xFF141414);

            // A null id means no thumbnail is available yet, and the placeholder branch is drawn
            // instead.
            class_2960 thumbId = this.remotePack != null ? 
                    screen.getRemoteThumbnailId(this.remotePack) : 
                    screen.getThumbnailId(this.localPack.getId());
            if (thumbId != null) {
                // Crops the texture, assumed to be 16:9, to the card's aspect ratio around its
                // centre. For a 208 by 134 card the aspect is about 1.552, below 1.778, so
                // visibleU is about 0.873 and u runs from 0.0635 to 0.9365, trimming the left and
                // right. A card wider than 16:9 trims the top and bottom instead.
                float cardAspect = (float) this.width / this.height;
                float texAspect = 16.0f / 9.0f;

                float u0 = 0.0f, u1 = 1.0f, v0 = 0.0f, v1 = 1.0f;
                if (cardAspect > texAspect) {
                    float visibleV = texAspect / cardAspect;
                    v0 = (1.0f - visibleV) * 0.5f;
                    v1 = 1.0f - v0;
                } else if (cardAspect < texAspect) {
                    float visibleU = cardAspect / texAspect;
                    u0 = (1.0f - visibleU) * 0.5f;
                    u1 = 1.0f - u0;
                }
                guiGraphics.method_70845(thumbId, this.x, this.y, this.x + this.width, this.y + this.height, u0, u1, v0, v1);
            } else {
                guiGraphics.method_25294(this.x, this.y, this.x + this.width, this.y + this.height, 0xFF1C1C1C);
                // A remote card with a thumbnail URL shows Loading Preview; a remote card without
                // one, or any local card, shows No Preview.
                String placeholder = this.remotePack != null ? "§7[Loading Preview...]" : "§7[No Preview]";
                if (this.remotePack != null && (this.remotePack.getThumbnailUrl() == null || this.remotePack.getThumbnailUrl().isEmpty())) {
                    placeholder = "§7[No Preview]";
                }
                // Centred horizontally, and vertically within the area above the overlay, raised 4
                // pixels.
                guiGraphics.method_27534(font, class_2561.method_43470(placeholder), this.x + this.width / 2, this.y + (this.height - OVERLAY_HEIGHT) / 2 - 4, 0xFF666666);
            }

            List<Badge> badges = buildBadges();
            int badgeY = this.y + 5;
            int totalBadgesW = 0;
            // Each badge is its text width plus 10 pixels of padding, with 3 pixels between
            // badges. The total is used to right-align the whole group 6 pixels from the card
            // edge.
            for (int i = 0; i < badges.size(); i++) {
                Badge b = badges.get(i);
                class_2561 comp = b.bold ? class_2561.method_43470(b.text).method_27692(class_124.field_1067) : class_2561.method_43470(b.text);
                int w = font.method_27525(comp) + 10;
                totalBadgesW += w + (i > 0 ? 3 : 0);
            }

            int curBadgeX = this.x + this.width - 6 - totalBadgesW;
            // Keeps the group from starting left of the 6 pixel margin when the badges are wider
            // than the card.
            if (curBadgeX < this.x + 6) curBadgeX = this.x + 6;

            for (Badge badge : badges) {
                class_2561 textComp = badge.bold ? class_2561.method_43470(badge.text).method_27692(class_124.field_1067) : class_2561.method_43470(badge.text);
                int textW = font.method_27525(textComp);
                int tagW = textW + 10;

                // Stops at the first badge that would pass the right margin, so any badges after
                // it are not drawn.
                if (curBadgeX + tagW > this.x + this.width - 6) break;

                guiGraphics.method_25294(curBadgeX, badgeY, curBadgeX + tagW, badgeY + 11, badge.bgColor);
                guiGraphics.method_73198(curBadgeX, badgeY, tagW, 11, badge.borderColor);
                guiGraphics.method_27535(font, textComp, curBadgeX + 5, badgeY + 1, badge.textColor);
                curBadgeX += tagW + 3;
            }

            // Same overlay top as layoutButtons computes, so the text and buttons land inside this
            // band.
            int overlayY = this.y + this.height - OVERLAY_HEIGHT;
            guiGraphics.method_25294(this.x, overlayY, this.x + this.width, this.y + this.height, 0xB8101010);
            // One pixel highlight line along the overlay's top edge.
            guiGraphics.method_25294(this.x, overlayY, this.x + this.width, overlayY + 1, 0x30FFFFFF);

            // Individual slim download progress bar
            if (this.remotePack != null) {
                OnlinePackRepository.DownloadProgress prog = OnlinePackRepository.getDownloadProgress(this.remotePack.getId());
                if (prog != null && prog.status == OnlinePackRepository.Status.DOWNLOADING) {
                    int pct = prog.getPercent();
                    // Nothing is drawn at 0 percent or when the percent is unknown. A 208 wide
                    // card at 42 percent fills 87 pixels, in a 2 pixel strip just above the
                    // overlay.
                    if (pct > 0) {
                        int fillW = (int) (this.width * pct / 100.0f);
                        guiGraphics.method_25294(this.x, overlayY - 2, this.x + fillW, overlayY, 0xFF38BDF8);
                    }
                }
            }

            int contentX = this.x + 6;
            int maxTextW = this.width - 12;

            int line1Y = overlayY + 5;
            String safeName = packName != null ? packName : "";
            // Truncated with the same white and bold formatting it is drawn with, so the measured
            // width matches the drawn width.
            String shownName = truncateStyledWithEllipsis(font, safeName, maxTextW, class_124.field_1068, class_124.field_1067);
            guiGraphics.method_27535(font, class_2561.method_43470(shownName).method_27695(class_124.field_1068, class_124.field_1067), contentX, line1Y, 0xFFFFFFFF);

            int line2Y = overlayY + 16;
            // A null or blank author shows as "Unknown". The "by " prefix is part of the string
            // being truncated.
            String safeAuthor = (packAuthor != null && !packAuthor.trim().isEmpty()) ? packAuthor.trim() : "Unknown";
            String authorLine = "by " + safeAuthor;
            String shownAuthor = truncateWithEllipsis(font, authorLine, maxTextW);
            guiGraphics.method_27535(font, class_2561.method_43470(shownAuthor).method_27692(class_124.field_1080), contentX, line2Y, 0xFFAAAAAA);

            // Draw Buttons
            int btnY = overlayY + BUTTON_OFFSET_Y;
            
            // The primary button is always drawn; the other two only when their field_22764 flag
            // is set.
            primaryButton.method_25394(guiGraphics, mouseX, mouseY, partialTick);
            if (secondaryButton.field_22764) {
                secondaryButton.method_25394(guiGraphics, mouseX, mouseY, partialTick);
            }
            if (uninstallButton.field_22764) {
                uninstallButton.method_25394(guiGraphics, mouseX, mouseY, partialTick);
            }

            // Border precedence: the active pack gets a double green border; an installed remote
            // pack gets blue, or white on hover; any other card gets white on hover and dark grey
            // otherwise.
            if (isActive) {
                guiGraphics.method_73198(this.x, this.y, this.width, this.height, 0xFF22C55E);
                guiGraphics.method_73198(this.x + 1, this.y + 1, this.width - 2, this.height - 2, 0xFF16A34A);
            } else if (this.remotePack != null && installed != null) {
                guiGraphics.method_73198(this.x, this.y, this.width, this.height, isCardHovered ? 0xFFFFFFFF : 0xFF38BDF8);
            } else if (isCardHovered) {
                guiGraphics.method_73198(this.x, this.y, this.width, this.height, 0xFFFFFFFF);
            } else {
                guiGraphics.method_73198(this.x, this.y, this.width, this.height, 0xFF2A2A2A);
            }

            if (isCardHovered) {
                // The card tooltip appears only above the button row, so hovering a button shows
                // that button's own tooltip instead.
                if (mouseY < btnY) {
                    List<class_5481> tooltipLines = buildCardHoverTooltip(font, installed, packVersion, packFps, packDesc);
                    if (!tooltipLines.isEmpty()) {
                        guiGraphics.method_51447(font, tooltipLines, mouseX, mouseY);
                    }
                }
            }
        }

        /**
         * The first line always lists specs joined by " • ": the version if it is not blank, then
         * resolution@fps or "N FPS", then the file size if it is positive. With no resolution
         * label and a size of 0, this gives something like "v1.2 • 30 FPS". A features line and
         * the wrapped description follow when present.
         */
        private List<class_5481> buildCardHoverTooltip(class_327 font, IntroPack installed, String packVersion, int packFps, String packDesc) {
            List<class_5481> lines = new ArrayList<>();
            List<String> specParts = new ArrayList<>();
            if (packVersion != null && !packVersion.trim().isEmpty()) {
                specParts.add("v" + packVersion.trim());
            }
            
            String resLabel = this.remotePack != null ? this.remotePack.getResolution() : FrameCacheManager.formatResolutionLabel(this.localPack);
            // Only a null remote resolution falls back to the installed pack's label; an empty
            // string is kept and leads to the FPS form.
            if (this.remotePack != null && resLabel == null && installed != null) {
                resLabel = FrameCacheManager.formatResolutionLabel(installed);
            }
            specParts.add((resLabel != null && !resLabel.isEmpty()) ? (resLabel + "@" + packFps) : (packFps + " FPS"));

            // For a remote card, a positive listed size is used; otherwise the installed pack's
            // size, or 0, which leaves the size out.
            long fileSizeBytes = this.remotePack != null ?
                    (this.remotePack.getFileSizeBytes() > 0 ? this.remotePack.getFileSizeBytes() : (installed != null ? installed.getFileSizeBytes() : 0L)) :
                    this.localPack.getFileSizeBytes();
            if (fileSizeBytes > 0) {
                specParts.add(RemoteIntroPack.formatFileSize(fileSizeBytes));
            }

            lines.add(class_2561.method_43470(String.join(" • ", specParts)).method_27692(class_124.field_1080).method_30937());

            boolean hasIntro = this.remotePack != null ? this.remotePack.hasIntro() : this.localPack.hasIntro();
            boolean hasLoop = this.remotePack != null ? this.remotePack.hasLoop() : this.localPack.hasLoop();
            boolean hasAudio = this.remotePack != null ? this.remotePack.hasAudio() : this.localPack.hasAudio();

            List<String> featureParts = new ArrayList<>();
            if (hasIntro) featureParts.add("Intro");
            if (hasLoop) featureParts.add("Title Screen");
            if (hasAudio) featureParts.add("Audio");

            // The features line is skipped when the pack has no intro, loop or audio.
            if (!featureParts.isEmpty()) {
                lines.add(class_2561.method_43470(String.join(" • ", featureParts)).method_27692(class_124.field_1063).method_30937());
            }

            String rawDesc = packDesc != null ? packDesc.trim() : "";
            if (!rawDesc.isEmpty()) {
                // A blank line separates the spec and feature lines from the description.
                lines.add(class_2561.method_43473().method_30937());
                int maxWrapWidth = 220;
                // Splits on \n or \r\n. Blank paragraphs stay as empty lines, and the others are
                // wrapped to 220 pixels by method_1728.
                String[] paragraphs = rawDesc.split("\\r?\\n");
                for (String paragraph : paragraphs) {
                    if (paragraph.trim().isEmpty()) {
                        lines.add(class_2561.method_43473().method_30937());
                        continue;
                    }
                    lines.addAll(font.method_1728(class_2561.method_43470(paragraph).method_27692(class_124.field_1068), maxWrapWidth));
                }
            }
            
            return lines;
        }

        /**
         * Returns at most one badge, OFFICIAL, for a pack the remote listing or the local pack
         * reports as official.
         */
        private List<Badge> buildBadges() {
            boolean isOfficial = this.remotePack != null ? this.remotePack.isOfficial() : this.localPack.isOfficial();
            List<Badge> badges = new ArrayList<>();
            if (isOfficial) {
                badges.add(new Badge("OFFICIAL", 0xA01D4ED8, 0xC03B82F6, 0xFFFFFFFF, true));
            }
            return badges;
        }

        /**
         * Colours are 32-bit ARGB values as passed to the fill, border and text drawing calls in
         * render.
         */
        private record Badge(String text, int bgColor, int borderColor, int textColor, boolean bold) {}
    }
}
