// Stand-in of the game server's API: the player component of an entity.
package com.hypixel.hytale.server.core.entity.entities;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.entity.entities.player.hud.HudManager;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public final class Player {
    private static final ComponentType<EntityStore, Player> COMPONENT_TYPE = new ComponentType<>();
    private final HudManager hudManager = new HudManager();

    public static ComponentType<EntityStore, Player> getComponentType() {
        return COMPONENT_TYPE;
    }

    public HudManager getHudManager() {
        return this.hudManager;
    }
}
