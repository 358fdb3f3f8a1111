// Stand-in of the game server's API: a world that runs its tasks on its own thread and holds its entity store.
package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.modules.time.WorldTimeResource;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class World implements Executor {
    private volatile Thread worldThread;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(
            task -> this.worldThread = new Thread(task, "World"));
    private final Store<EntityStore> entityStore = new Store<>(new EntityStore(this));

    public World() {
        this.entityStore.putResource(WorldTimeResource.getResourceType(), new WorldTimeResource());
    }

    @Override
    public void execute(Runnable task) {
        this.executor.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        });
    }

    public boolean isInThread() {
        return Thread.currentThread() == this.worldThread;
    }

    public Store<EntityStore> getEntityStore() {
        return this.entityStore;
    }

    public void finishQueuedTasks() {
        CompletableFuture.runAsync(() -> {
        }, this).join();
    }
}
