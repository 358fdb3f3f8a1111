// Stand-in of the game server's API: a player leaves the server.
package com.hypixel.hytale.server.core.event.events.player;

import com.hypixel.hytale.server.core.universe.PlayerRef;

public record PlayerDisconnectEvent(PlayerRef getPlayerRef) {
}
