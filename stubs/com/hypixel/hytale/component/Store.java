// Stand-in of the game server's API: a world's entities with their components, and its resources.
package com.hypixel.hytale.component;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Store<ECS> {
    private final ECS externalData;
    private final Map<Ref<ECS>, Holder<ECS>> entities = new ConcurrentHashMap<>();
    private final Map<ResourceType<ECS, ?>, Object> resources = new ConcurrentHashMap<>();

    public Store(ECS externalData) {
        this.externalData = externalData;
    }

    public ECS getExternalData() {
        return this.externalData;
    }

    public Ref<ECS> addEntity(Holder<ECS> holder) {
        Ref<ECS> ref = new Ref<>(this);
        this.entities.put(ref, holder);
        return ref;
    }

    public void removeEntity(Ref<ECS> ref) {
        this.entities.remove(ref);
    }

    boolean holds(Ref<ECS> ref) {
        return this.entities.containsKey(ref);
    }

    public <T> T getComponent(Ref<ECS> ref, ComponentType<ECS, T> type) {
        Holder<ECS> holder = this.entities.get(ref);
        return holder == null ? null : holder.getComponent(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T getResource(ResourceType<ECS, T> type) {
        return (T) this.resources.get(type);
    }

    public <T> void putResource(ResourceType<ECS, T> type, T resource) {
        this.resources.put(type, resource);
    }
}
