// Stand-in of the game server's API: reads one JSON value.
package com.hypixel.hytale.codec;

import com.google.gson.JsonElement;

public interface Codec<T> {
    Codec<Boolean> BOOLEAN = JsonElement::getAsBoolean;
    Codec<Integer> INTEGER = JsonElement::getAsInt;

    T decode(JsonElement json);
}
