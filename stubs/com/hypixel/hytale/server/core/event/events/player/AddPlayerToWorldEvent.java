// Stand-in of the game server's API: a player's entity is being added to a world.
package com.hypixel.hytale.server.core.event.events.player;

import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public record AddPlayerToWorldEvent(Holder<EntityStore> getHolder, World getWorld) {
}
