// Stand-in of the game server's API: a plug-in's settings, read from a JSON file; no file leaves the defaults.
package com.hypixel.hytale.server.core.util;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hypixel.hytale.codec.builder.BuilderCodec;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class Config<T> {
    private final Path path;
    private final BuilderCodec<T> codec;
    private T value;

    public Config(Path path, BuilderCodec<T> codec) {
        this.path = path;
        this.codec = codec;
    }

    public void load() {
        try {
            this.value = this.codec.decode(Files.exists(this.path)
                    ? JsonParser.parseString(Files.readString(this.path)) : new JsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public T get() {
        return this.value;
    }
}
