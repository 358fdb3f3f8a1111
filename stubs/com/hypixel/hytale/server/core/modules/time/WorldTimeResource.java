// Stand-in of the game server's API: a world's game date and time.
package com.hypixel.hytale.server.core.modules.time;

import com.hypixel.hytale.component.ResourceType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.time.LocalDateTime;
import java.time.LocalTime;

public final class WorldTimeResource {
    private static final ResourceType<EntityStore, WorldTimeResource> RESOURCE_TYPE = new ResourceType<>();
    private volatile LocalDateTime gameDateTime = LocalDateTime.of(1, 1, 1, 6, 0);

    public static ResourceType<EntityStore, WorldTimeResource> getResourceType() {
        return RESOURCE_TYPE;
    }

    public LocalDateTime getGameDateTime() {
        return this.gameDateTime;
    }

    public void setGameTime(LocalTime time) {
        this.gameDateTime = this.gameDateTime.with(time);
    }
}
