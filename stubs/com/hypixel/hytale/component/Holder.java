// Stand-in of the game server's API: the components of one entity.
package com.hypixel.hytale.component;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Holder<ECS> {
    private final Map<ComponentType<ECS, ?>, Object> components = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getComponent(ComponentType<ECS, T> type) {
        return (T) this.components.get(type);
    }

    public <T> void addComponent(ComponentType<ECS, T> type, T component) {
        this.components.put(type, component);
    }
}
