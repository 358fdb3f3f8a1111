// Stand-in of the game server's API: the key of one kind of store-wide resource.
package com.hypixel.hytale.component;

public final class ResourceType<ECS, T> {
}
