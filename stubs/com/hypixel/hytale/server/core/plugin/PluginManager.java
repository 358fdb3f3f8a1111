// Stand-in of the game server's start: loads the plug-in its manifest names into one world and reads console commands.
package com.hypixel.hytale.server.core.plugin;

import com.google.gson.JsonParser;
import com.hypixel.hytale.server.core.modules.time.WorldTimeResource;
import com.hypixel.hytale.server.core.universe.Universe;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.LocalTime;

public final class PluginManager {
    public static JavaPlugin load(Path dataDirectory) throws Exception {
        String main;
        try (Reader manifest = new InputStreamReader(
                PluginManager.class.getResourceAsStream("/manifest.json"), StandardCharsets.UTF_8)) {
            main = JsonParser.parseReader(manifest).getAsJsonObject().get("Main").getAsString();
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(main).getConstructor(JavaPluginInit.class)
                .newInstance(new JavaPluginInit(dataDirectory));
        plugin.setup();
        plugin.start();
        return plugin;
    }

    public static void shutdown(JavaPlugin plugin) {
        plugin.getEventRegistry().close();
        plugin.shutdown();
        Universe.get().getWorld().finishQueuedTasks();
    }

    public static void main(String[] args) throws Exception {
        Universe universe = Universe.get();
        for (int i = 1; i < args.length; i++) {
            universe.join(args[i]);
        }
        JavaPlugin plugin = load(Path.of(args[0]));
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+", 2);
            switch (words[0]) {
                case "join" -> universe.join(words[1]);
                case "leave" -> universe.leave(words[1]);
                case "time" -> universe.getWorld().getEntityStore().getResource(WorldTimeResource.getResourceType())
                        .setGameTime(LocalTime.parse(words[1]));
                case "wait" -> Thread.sleep((long) (Double.parseDouble(words[1]) * 1000));
                default -> System.out.println("Commands: join NAME, leave NAME, time HH:MM, wait SECONDS");
            }
        }
        shutdown(plugin);
        System.exit(0);
    }
}
