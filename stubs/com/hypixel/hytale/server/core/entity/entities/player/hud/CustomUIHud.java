// Stand-in of the game server's API: a plug-in's HUD, built into UI commands that go to the player's client.
package com.hypixel.hytale.server.core.entity.entities.player.hud;

import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;

public abstract class CustomUIHud {
    private final PlayerRef playerRef;

    protected CustomUIHud(PlayerRef playerRef) {
        this.playerRef = playerRef;
    }

    protected abstract void build(UICommandBuilder uiCommandBuilder);

    public PlayerRef getPlayerRef() {
        return this.playerRef;
    }

    public void show() {
        UICommandBuilder commandBuilder = new UICommandBuilder();
        this.build(commandBuilder);
        this.update(false, commandBuilder);
    }

    public void update(boolean clear, UICommandBuilder commandBuilder) {
        this.playerRef.receive(clear, commandBuilder.getCommands());
    }
}
