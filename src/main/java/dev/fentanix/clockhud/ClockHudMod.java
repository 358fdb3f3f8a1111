/*
 * Shows each player a custom HUD line with the world's game time, the real clock time, or both,
 * and refreshes it on a fixed schedule. setup loads the config and registers the join, ready and
 * disconnect handlers; start schedules updateAllHuds and attaches HUDs for players who are already
 * online. The activeHuds map is shared between the scheduler thread, which walks it, and the world
 * threads, which add and remove entries. Every change to a player's HUD or components is queued
 * onto that player's world thread with world.execute. ClockHud builds the text, and its refresh
 * sends only the text, and only when it has changed.
 */
package dev.fentanix.clockhud;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.hud.CustomUIHud;
import com.hypixel.hytale.server.core.event.events.player.AddPlayerToWorldEvent;
import com.hypixel.hytale.server.core.event.events.player.PlayerDisconnectEvent;
import com.hypixel.hytale.server.core.event.events.player.PlayerReadyEvent;
import com.hypixel.hytale.server.core.modules.time.WorldTimeResource;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.core.util.Config;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ClockHudMod extends JavaPlugin {
    private static final String HUD_DOCUMENT = "Hud/ClockHud.ui";
    private static final String HUD_TEXT_SELECTOR = "#ClockHudText.Text";

    private final Config<ClockHudConfig> config = this.withConfig(ClockHudConfig.CODEC);
    /**
     * Keyed by player UUID, and an entry marks a HUD that this plugin treats as its own. It is a
     * concurrent map because the scheduler thread iterates it while world threads put and remove
     * entries.
     */
    private final Map<UUID, ClockHud> activeHuds = new ConcurrentHashMap<>();
    @Nullable
    private ScheduledFuture<?> updateTask;

    public ClockHudMod(@Nonnull JavaPluginInit init) {
        super(init);
    }

    @Override
    protected void setup() {
        // Loaded here so that start and every later config.get() see the stored values.
        this.config.load();
        this.getEventRegistry().registerGlobal(AddPlayerToWorldEvent.class, this::onPlayerAddedToWorld);
        this.getEventRegistry().registerGlobal(PlayerReadyEvent.class, this::onPlayerReady);
        this.getEventRegistry().registerGlobal(PlayerDisconnectEvent.class, this::onPlayerDisconnect);
    }

    @Override
    protected void start() {
        // scheduleAtFixedRate throws IllegalArgumentException for a period of zero or less, so a
        // configured 0 or -5 becomes 1 second. The period is read only here, so later changes to
        // the interval do not affect the running task.
        int intervalSeconds = Math.max(1, this.config.get().updateIntervalSeconds);
        this.updateTask = HytaleServer.SCHEDULED_EXECUTOR.scheduleAtFixedRate(
                this::updateAllHuds,
                intervalSeconds,
                intervalSeconds,
                TimeUnit.SECONDS
        );

        // Players who were online before the plugin started get no join event, so they are
        // attached here.
        for (PlayerRef playerRef : Universe.get().getPlayers()) {
            this.attachHudForPlayer(playerRef);
        }
    }

    @Override
    protected void shutdown() {
        if (this.updateTask != null) {
            // cancel(false) lets a tick that is already running finish, but stops new ticks from
            // being scheduled.
            this.updateTask.cancel(false);
            this.updateTask = null;
        }

        // The removals are only queued on each world thread. Clearing the map straight away makes
        // any update lambdas that are already queued fail their map check and do nothing.
        this.activeHuds.forEach((playerId, hud) -> this.clearHudForPlayer(hud.getPlayerRef(), hud));
        this.activeHuds.clear();
    }

    private void onPlayerAddedToWorld(@Nonnull AddPlayerToWorldEvent event) {
        // The entity being added may not be a player, in which case there is no PlayerRef and
        // nothing to do.
        PlayerRef playerRef = event.getHolder().getComponent(PlayerRef.getComponentType());
        if (playerRef == null) {
            return;
        }

        event.getWorld().execute(() -> this.attachHudForPlayer(playerRef));
    }

    private void onPlayerReady(@Nonnull PlayerReadyEvent event) {
        Ref<EntityStore> ref = event.getPlayerRef();
        Store<EntityStore> store = ref.getStore();
        PlayerRef playerRef = store.getComponent(ref, PlayerRef.getComponentType());
        if (playerRef == null) {
            return;
        }

        // If the player already has a ClockHud, it is registered again so the scheduler resumes
        // updating it, and show is called on that same instance instead of building a new one.
        CustomUIHud currentHud = event.getPlayer().getHudManager().getCustomHud();
        if (currentHud instanceof ClockHud clockHud) {
            this.activeHuds.put(playerRef.getUuid(), clockHud);
            clockHud.show();
            return;
        }

        // A HUD owned by something else is left in place.
        if (currentHud != null) {
            return;
        }

        this.attachHudForPlayer(playerRef);
    }

    private void onPlayerDisconnect(@Nonnull PlayerDisconnectEvent event) {
        PlayerRef playerRef = event.getPlayerRef();
        ClockHud clockHud = this.activeHuds.remove(playerRef.getUuid());
        if (clockHud == null) {
            return;
        }

        this.clearHudForPlayer(playerRef, clockHud);
    }

    /**
     * A null reference means the player has no entity in a world yet, so there is nothing to
     * attach to.
     */
    private void attachHudForPlayer(@Nonnull PlayerRef playerRef) {
        Ref<EntityStore> ref = playerRef.getReference();
        if (ref == null) {
            return;
        }

        Store<EntityStore> store = ref.getStore();
        World world = store.getExternalData().getWorld();
        // When called from another thread, the method re-runs itself on the world thread. That
        // second run passes this check and continues.
        if (!world.isInThread()) {
            world.execute(() -> this.attachHudForPlayer(playerRef));
            return;
        }

        // Checked only after the thread hop, because the entity can be removed while the task
        // waits in the queue.
        if (!ref.isValid()) {
            return;
        }

        Player player = store.getComponent(ref, Player.getComponentType());
        if (player == null) {
            return;
        }

        CustomUIHud currentHud = player.getHudManager().getCustomHud();
        // Only an empty slot or one of our own HUDs is replaced.
        if (currentHud != null && !(currentHud instanceof ClockHud)) {
            return;
        }

        // computeIfAbsent reuses the existing HUD for the UUID. Attaching from both the join event
        // and the ready event therefore installs one instance, not two. The config at creation
        // time is used for the HUD's first build.
        ClockHud clockHud = this.activeHuds.computeIfAbsent(
                playerRef.getUuid(),
                id -> new ClockHud(playerRef, this.config.get())
        );

        player.getHudManager().setCustomHud(playerRef, clockHud);
    }

    /**
     * Removes the HUD on the world thread, and only if the player still shows expectedHud. A HUD
     * that has since been replaced by another one is left alone.
     */
    private void clearHudForPlayer(@Nonnull PlayerRef playerRef, @Nonnull ClockHud expectedHud) {
        Ref<EntityStore> ref = playerRef.getReference();
        if (ref == null) {
            return;
        }

        Store<EntityStore> store = ref.getStore();
        World world = store.getExternalData().getWorld();
        world.execute(() -> {
            if (!ref.isValid()) {
                return;
            }

            Player player = store.getComponent(ref, Player.getComponentType());
            if (player == null) {
                return;
            }

            if (player.getHudManager().getCustomHud() == expectedHud) {
                player.getHudManager().setCustomHud(playerRef, null);
            }
        });
    }

    private void updateAllHuds() {
        // The config is read once per tick, so every player in that tick uses the same settings.
        ClockHudConfig config = this.config.get();
        for (ClockHud clockHud : this.activeHuds.values()) {
            PlayerRef playerRef = clockHud.getPlayerRef();
            Ref<EntityStore> ref = playerRef.getReference();
            if (ref == null) {
                continue;
            }

            Store<EntityStore> store = ref.getStore();
            World world = store.getExternalData().getWorld();
            UUID playerId = playerRef.getUuid();
            // Only lookups happen on the scheduler thread; all component access and HUD changes
            // run inside this queued task.
            world.execute(() -> {
                if (!ref.isValid()) {
                    return;
                }

                // Between queueing and running, a disconnect or shutdown may have removed this
                // entry, or a new HUD may have replaced it.
                if (this.activeHuds.get(playerId) != clockHud) {
                    return;
                }

                Player player = store.getComponent(ref, Player.getComponentType());
                if (player == null) {
                    return;
                }

                CustomUIHud currentHud = player.getHudManager().getCustomHud();
                // An empty slot means our HUD was cleared elsewhere while still tracked, so it is
                // installed again before the refresh.
                if (currentHud == null) {
                    player.getHudManager().setCustomHud(playerRef, clockHud);
                } else if (currentHud != clockHud) {
                    // Another HUD took over; stop tracking ours for this player.
                    this.activeHuds.remove(playerId, clockHud);
                    return;
                }

                clockHud.refresh(config, store);
            });
        }
    }

    /**
     * lastText is shared by build and refresh, so a tick whose text matches what was last sent
     * produces no packet.
     */
    private static final class ClockHud extends CustomUIHud {
        private ClockHudConfig config;
        @Nullable
        private String lastText;

        private ClockHud(@Nonnull PlayerRef playerRef, @Nonnull ClockHudConfig config) {
            super(playerRef);
            this.config = config;
        }

        @Override
        protected void build(@Nonnull UICommandBuilder uiCommandBuilder) {
            Ref<EntityStore> ref = this.getPlayerRef().getReference();
            // With no entity reference the store is null, and the game time then shows as "--:--".
            Store<EntityStore> store = ref != null ? ref.getStore() : null;
            String text = buildText(store, this.config);

            this.lastText = text;
            uiCommandBuilder.append(HUD_DOCUMENT);
            uiCommandBuilder.set(HUD_TEXT_SELECTOR, text);
        }

        /**
         * Stores the latest config, so the next full build also uses it. The partial update sets
         * only the text selector and does not append the document again.
         */
        private void refresh(@Nonnull ClockHudConfig config, @Nonnull Store<EntityStore> store) {
            this.config = config;

            String text = buildText(store, config);
            // For example, with seconds hidden the real time changes only once a minute, so most
            // ticks in which the formatted minutes have not moved return here.
            if (text.equals(this.lastText)) {
                return;
            }

            this.lastText = text;
            UICommandBuilder commandBuilder = new UICommandBuilder();
            commandBuilder.set(HUD_TEXT_SELECTOR, text);
            this.update(false, commandBuilder);
        }

        /**
         * With both clocks on, 24-hour format and no seconds, game 06:30 and real 14:05 give "Game
         * 06:30 | Real 14:05". With only real time on, the result is "Real 14:05"; with both off,
         * it is "Clock".
         */
        private static String buildText(@Nullable Store<EntityStore> store, @Nonnull ClockHudConfig config) {
            String gameTime = null;
            if (config.showGameTime) {
                gameTime = formatGameTime(store, config);
            }

            String realTime = null;
            if (config.showRealTime) {
                realTime = formatRealTime(config);
            }

            if (gameTime == null && realTime == null) {
                return "Clock";
            }

            StringBuilder builder = new StringBuilder();
            if (gameTime != null) {
                builder.append("Game ").append(gameTime);
            }

            if (realTime != null) {
                if (builder.length() > 0) {
                    builder.append(" | ");
                }
                builder.append("Real ").append(realTime);
            }

            return builder.toString();
        }

        private static String formatGameTime(@Nullable Store<EntityStore> store, @Nonnull ClockHudConfig config) {
            if (store == null) {
                return "--:--";
            }

            WorldTimeResource worldTimeResource = store.getResource(WorldTimeResource.getResourceType());
            if (worldTimeResource == null) {
                return "--:--";
            }

            // toLocalTime drops the date, so only the time of day is shown.
            LocalTime time = worldTimeResource.getGameDateTime().toLocalTime();
            return formatTime(time, config);
        }

        private static String formatRealTime(@Nonnull ClockHudConfig config) {
            return formatTime(LocalTime.now(), config);
        }

        /**
         * A new formatter is built on every call. For 14:05:09, 24-hour format without seconds
         * gives "14:05". The 12-hour patterns give "02:05" followed by the AM/PM marker of the
         * default locale.
         */
        private static String formatTime(@Nonnull LocalTime time, @Nonnull ClockHudConfig config) {
            DateTimeFormatter formatter;
            if (config.use24Hour) {
                formatter = config.showSeconds
                        ? DateTimeFormatter.ofPattern("HH:mm:ss")
                        : DateTimeFormatter.ofPattern("HH:mm");
            } else {
                formatter = config.showSeconds
                        ? DateTimeFormatter.ofPattern("hh:mm:ss a")
                        : DateTimeFormatter.ofPattern("hh:mm a");
            }

            return time.format(formatter);
        }
    }

    /**
     * Each codec entry binds one config key to one field through a setter and a getter. The field
     * initialisers below are the values of a freshly constructed instance.
     */
    public static final class ClockHudConfig {
        public static final BuilderCodec<ClockHudConfig> CODEC = BuilderCodec.<ClockHudConfig>builder(ClockHudConfig.class, ClockHudConfig::new)
                .append(new KeyedCodec<>("ShowGameTime", Codec.BOOLEAN),
                        (config, value) -> config.showGameTime = value,
                        config -> config.showGameTime).add()
                .append(new KeyedCodec<>("ShowRealTime", Codec.BOOLEAN),
                        (config, value) -> config.showRealTime = value,
                        config -> config.showRealTime).add()
                .append(new KeyedCodec<>("Use24Hour", Codec.BOOLEAN),
                        (config, value) -> config.use24Hour = value,
                        config -> config.use24Hour).add()
                .append(new KeyedCodec<>("ShowSeconds", Codec.BOOLEAN),
                        (config, value) -> config.showSeconds = value,
                        config -> config.showSeconds).add()
                .append(new KeyedCodec<>("UpdateIntervalSeconds", Codec.INTEGER),
                        (config, value) -> config.updateIntervalSeconds = value,
                        config -> config.updateIntervalSeconds).add()
                .append(new KeyedCodec<>("AnchorTop", Codec.INTEGER),
                        (config, value) -> config.anchorTop = value,
                        config -> config.anchorTop).add()
                .append(new KeyedCodec<>("AnchorRight", Codec.INTEGER),
                        (config, value) -> config.anchorRight = value,
                        config -> config.anchorRight).add()
                .build();

        private boolean showGameTime = true;
        private boolean showRealTime = true;
        private boolean use24Hour = true;
        private boolean showSeconds = false;
        /**
         * This value is clamped to at least 1 at start, not here.
         */
        private int updateIntervalSeconds = 1;
        private int anchorTop = 20;
        private int anchorRight = 20;
    }
}
