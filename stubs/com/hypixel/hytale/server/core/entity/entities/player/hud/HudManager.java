// Stand-in of the game server's API: the one custom HUD a player has, shown on set and cleared for null.
package com.hypixel.hytale.server.core.entity.entities.player.hud;

import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.util.List;

public final class HudManager {
    private volatile CustomUIHud customHud;

    public CustomUIHud getCustomHud() {
        return this.customHud;
    }

    public void setCustomHud(PlayerRef playerRef, CustomUIHud hud) {
        this.customHud = hud;
        if (hud == null) {
            playerRef.receive(true, List.of());
        } else {
            hud.show();
        }
    }
}
