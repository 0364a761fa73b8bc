/*
 * Registers the three ModKeybinds bindings with Fabric when the client initializes; nothing in
 * this class reacts to the keys.
 */
package valnonia.reimaginedintro.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;

public class ReimaginedIntroClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        KeyBindingHelper.registerKeyBinding(ModKeybinds.REPLAY_INTRO);
        KeyBindingHelper.registerKeyBinding(ModKeybinds.OPEN_OPTIONS);
        KeyBindingHelper.registerKeyBinding(ModKeybinds.OPEN_PACKS);
    }
}
