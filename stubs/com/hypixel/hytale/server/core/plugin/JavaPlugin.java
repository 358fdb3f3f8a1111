// Stand-in of the game server's API: the base class of a plug-in, driven by the PluginManager.
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.server.core.util.Config;

public abstract class JavaPlugin {
    private final JavaPluginInit init;
    private final EventRegistry eventRegistry = new EventRegistry();

    protected JavaPlugin(JavaPluginInit init) {
        this.init = init;
    }

    protected <T> Config<T> withConfig(BuilderCodec<T> codec) {
        return new Config<>(this.init.dataDirectory().resolve("config.json"), codec);
    }

    public EventRegistry getEventRegistry() {
        return this.eventRegistry;
    }

    protected void setup() {
    }

    protected void start() {
    }

    protected void shutdown() {
    }
}
