// Stand-in of the game server's API: a plug-in's event listeners, called until the plug-in shuts down.
package com.hypixel.hytale.server.core.plugin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class EventRegistry {
    private static final List<EventRegistry> OPEN = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, List<Consumer<Object>>> listeners = new ConcurrentHashMap<>();

    EventRegistry() {
        OPEN.add(this);
    }

    public <E> void registerGlobal(Class<E> eventClass, Consumer<E> listener) {
        this.listeners.computeIfAbsent(eventClass, key -> new CopyOnWriteArrayList<>())
                .add(event -> listener.accept(eventClass.cast(event)));
    }

    void close() {
        OPEN.remove(this);
    }

    public static void dispatch(Object event) {
        for (EventRegistry registry : OPEN) {
            registry.listeners.getOrDefault(event.getClass(), List.of()).forEach(listener -> listener.accept(event));
        }
    }
}
