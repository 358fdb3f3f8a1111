// Stand-in of the game server's API: what the server hands a plug-in it loads.
package com.hypixel.hytale.server.core.plugin;

import java.nio.file.Path;

public record JavaPluginInit(Path dataDirectory) {
}
