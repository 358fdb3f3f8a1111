// Stand-in of the game server's API: the online players, all in one world.
package com.hypixel.hytale.server.core.universe;

import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.event.events.player.AddPlayerToWorldEvent;
import com.hypixel.hytale.server.core.event.events.player.PlayerDisconnectEvent;
import com.hypixel.hytale.server.core.event.events.player.PlayerReadyEvent;
import com.hypixel.hytale.server.core.plugin.EventRegistry;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Universe {
    private static final Universe INSTANCE = new Universe();
    private final World world = new World();
    private final Map<String, PlayerRef> players = new ConcurrentHashMap<>();

    public static Universe get() {
        return INSTANCE;
    }

    public World getWorld() {
        return this.world;
    }

    public Collection<PlayerRef> getPlayers() {
        return this.players.values();
    }

    public PlayerRef join(String name) {
        PlayerRef playerRef = new PlayerRef(name);
        this.players.put(name, playerRef);
        this.world.execute(() -> {
            Holder<EntityStore> holder = new Holder<>();
            Player player = new Player();
            holder.addComponent(PlayerRef.getComponentType(), playerRef);
            holder.addComponent(Player.getComponentType(), player);
            EventRegistry.dispatch(new AddPlayerToWorldEvent(holder, this.world));
            playerRef.setReference(this.world.getEntityStore().addEntity(holder));
            EventRegistry.dispatch(new PlayerReadyEvent(playerRef.getReference(), player));
        });
        this.world.finishQueuedTasks();
        return playerRef;
    }

    public void leave(String name) {
        PlayerRef playerRef = this.players.remove(name);
        EventRegistry.dispatch(new PlayerDisconnectEvent(playerRef));
        this.world.execute(() -> {
            this.world.getEntityStore().removeEntity(playerRef.getReference());
            playerRef.setReference(null);
        });
        this.world.finishQueuedTasks();
    }
}
