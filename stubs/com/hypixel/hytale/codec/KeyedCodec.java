// Stand-in of the game server's API: a codec for the value under one JSON key.
package com.hypixel.hytale.codec;

public record KeyedCodec<T>(String key, Codec<T> codec) {
}
