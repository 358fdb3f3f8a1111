// Stand-in of the game server's API: a player in a world is ready.
package com.hypixel.hytale.server.core.event.events.player;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public record PlayerReadyEvent(Ref<EntityStore> getPlayerRef, Player getPlayer) {
}
