// Stand-in of the game server's API: builds an object from a JSON object, key by key; missing keys keep the defaults.
package com.hypixel.hytale.codec.builder;

import com.google.gson.JsonElement;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class BuilderCodec<T> implements Codec<T> {
    private final Supplier<T> factory;
    private final List<BiConsumer<T, JsonElement>> fields = new ArrayList<>();

    private BuilderCodec(Supplier<T> factory) {
        this.factory = factory;
    }

    public static <T> BuilderCodec<T> builder(Class<T> type, Supplier<T> factory) {
        return new BuilderCodec<>(factory);
    }

    public <F> BuilderCodec<T> append(KeyedCodec<F> key, BiConsumer<T, F> setter, Function<T, F> getter) {
        this.fields.add((value, json) -> {
            if (json.getAsJsonObject().has(key.key())) {
                setter.accept(value, key.codec().decode(json.getAsJsonObject().get(key.key())));
            }
        });
        return this;
    }

    public BuilderCodec<T> add() {
        return this;
    }

    public BuilderCodec<T> build() {
        return this;
    }

    @Override
    public T decode(JsonElement json) {
        T value = this.factory.get();
        this.fields.forEach(field -> field.accept(value, json));
        return value;
    }
}
