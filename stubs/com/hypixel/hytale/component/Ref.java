// Stand-in of the game server's API: a reference to an entity, valid until the entity is removed.
package com.hypixel.hytale.component;

public final class Ref<ECS> {
    private final Store<ECS> store;

    Ref(Store<ECS> store) {
        this.store = store;
    }

    public Store<ECS> getStore() {
        return this.store;
    }

    public boolean isValid() {
        return this.store.holds(this);
    }
}
