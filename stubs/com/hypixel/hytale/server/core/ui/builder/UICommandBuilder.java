// Stand-in of the game server's API: the UI commands to send to a client, one line each.
package com.hypixel.hytale.server.core.ui.builder;

import java.util.ArrayList;
import java.util.List;

public final class UICommandBuilder {
    private final List<String> commands = new ArrayList<>();

    public void append(String document) {
        this.commands.add("append " + document);
    }

    public void set(String selector, String value) {
        this.commands.add("set " + selector + " = " + value);
    }

    public List<String> getCommands() {
        return this.commands;
    }
}
