// Stand-in of the game server's API: an online player; its client prints and keeps each UI command it receives.
package com.hypixel.hytale.server.core.universe;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PlayerRef {
    private static final ComponentType<EntityStore, PlayerRef> COMPONENT_TYPE = new ComponentType<>();
    private final String name;
    private final UUID uuid;
    private final List<String> received = new CopyOnWriteArrayList<>();
    private volatile Ref<EntityStore> reference;

    PlayerRef(String name) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    public static ComponentType<EntityStore, PlayerRef> getComponentType() {
        return COMPONENT_TYPE;
    }

    public UUID getUuid() {
        return this.uuid;
    }

    public Ref<EntityStore> getReference() {
        return this.reference;
    }

    void setReference(Ref<EntityStore> reference) {
        this.reference = reference;
    }

    public List<String> getReceived() {
        return this.received;
    }

    public void receive(boolean clear, List<String> commands) {
        if (clear) {
            this.show("HUD cleared");
        }
        for (String command : commands) {
            if (command.startsWith("append ")
                    && PlayerRef.class.getResource("/Common/UI/Custom/" + command.substring(7)) == null) {
                throw new IllegalStateException("No such UI asset: " + command);
            }
            this.show(command);
        }
    }

    private void show(String line) {
        this.received.add(line);
        System.out.println("[" + this.name + "] " + line);
    }
}
