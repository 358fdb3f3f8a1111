// Stand-in of the game server's API: the key of one kind of entity component.
package com.hypixel.hytale.component;

public final class ComponentType<ECS, T> {
}
