/*
 * Tests the clock HUD plug-in end to end: each test writes a config.json into a temporary data
 * directory, loads the plug-in through PluginManager, joins players through the Universe, moves
 * the world's game time, and then checks the UI command lines each PlayerRef has recorded. Before
 * any assertion, the helpers drain the world's single task thread so that queued plug-in work has
 * run. waitForPass adds a 1.3 second sleep, long enough for the tests to expect one refresh pass.
 * Universe is one static instance shared by every test, so stop shuts the plug-in down and makes
 * each player still online leave.
 */
package dev.fentanix.clockhud;

import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.hud.CustomUIHud;
import com.hypixel.hytale.server.core.entity.entities.player.hud.HudManager;
import com.hypixel.hytale.server.core.modules.time.WorldTimeResource;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.PluginManager;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import static org.junit.jupiter.api.Assertions.*;

class ClockHudModTest {
    /**
     * PlayerRef.receive throws unless Common/UI/Custom/Hud/ClockHud.ui is on the classpath, so
     * seeing this line also proves the asset is packaged.
     */
    private static final String APPEND = "append Hud/ClockHud.ui";
    private static final String TEXT = "set #ClockHudText.Text = ";
    private final World world = Universe.get().getWorld();
    /**
     * Holds the names joined and not yet left, so stop can remove them from the shared Universe.
     */
    private final List<String> online = new ArrayList<>();
    @TempDir
    Path data;
    /**
     * Null when nothing is loaded, or after a test has shut the plug-in down itself, so stop never
     * shuts it down twice.
     */
    private JavaPlugin plugin;

    @AfterEach
    void stop() {
        if (this.plugin != null) {
            PluginManager.shutdown(this.plugin);
        }
        // Shutdown runs first, so these disconnects no longer reach the plug-in's closed registry.
        // The list is copied because leave removes names from online while the loop is running.
        List.copyOf(this.online).forEach(this::leave);
    }

    @Test
    void readsSettingsAndKeepsDefaultsForMissingKeys() throws Exception {
        // The game time is 14:05. Use24Hour false turns it into "02:05 PM", and ShowGameTime,
        // which is absent here, must keep its default for the Game part to appear.
        this.start("{\"ShowRealTime\": false, \"Use24Hour\": false}", "14:05");
        PlayerRef alice = this.join("Alice");
        assertEquals(TEXT + "Game 02:05 PM", last(alice));
    }

    @Test
    void playersWhoJoinOrAreOnlineGetTheHudButAnotherPluginsHudStays() throws Exception {
        PlayerRef bob = this.join("Bob");
        PlayerRef carol = this.join("Carol");
        CustomUIHud other = new CustomUIHud(carol) {
            @Override
            protected void build(UICommandBuilder uiCommandBuilder) {
                uiCommandBuilder.set("#Other.Text", "other");
            }
        };
        // Bob and Carol are online before the plug-in loads, and Carol already shows another
        // plug-in's HUD.
        this.setHud(carol, other);
        this.start("{}", "14:05");
        PlayerRef alice = this.join("Alice");
        assertEquals(APPEND, alice.getReceived().get(0));
        // The Real part is the wall clock, so only its digit shape is matched.
        assertTrue(alice.getReceived().get(1).matches(TEXT + "Game 14:05 \\| Real \\d\\d:\\d\\d"));
        assertEquals(APPEND, bob.getReceived().get(0));
        // Carol's list holds only the line from her own HUD, so the plug-in neither cleared nor
        // replaced it.
        assertEquals(List.of("set #Other.Text = other"), carol.getReceived());
        assertSame(other, hudOf(carol).getCustomHud());
    }

    @Test
    void refreshSendsOnlyChangedTextAndPutsBackAMissingHud() throws Exception {
        this.start("{\"ShowRealTime\": false}", "10:00");
        PlayerRef alice = this.join("Alice");
        this.setTime("10:01");
        this.waitForPass();
        assertEquals(TEXT + "Game 10:01", last(alice));
        // A second pass with the same time must send nothing new.
        int received = alice.getReceived().size();
        this.waitForPass();
        assertEquals(received, alice.getReceived().size());

        // Clearing the HUD records "HUD cleared"; the next pass is expected to append the HUD
        // again and resend its text.
        this.setHud(alice, null);
        this.waitForPass();
        assertEquals(List.of("HUD cleared", APPEND, TEXT + "Game 10:01"), alice.getReceived().subList(received, received + 3));
    }

    @Test
    void aPlayerWhoLeavesLosesTheHudAndGetsNoMorePasses() throws Exception {
        // With seconds shown and the real-time part left on, the text changes every second, so any
        // pass still running for Alice would add a line.
        this.start("{\"ShowSeconds\": true}", "10:00");
        PlayerRef alice = this.join("Alice");
        this.leave("Alice");
        assertEquals("HUD cleared", last(alice));
        int received = alice.getReceived().size();
        this.waitForPass();
        assertEquals(received, alice.getReceived().size());
        // Join makes a fresh PlayerRef, so after rejoining, the first recorded line is the append
        // again.
        assertEquals(APPEND, this.join("Alice").getReceived().get(0));
    }

    @Test
    void shutdownClearsEveryHudAndStopsThePasses() throws Exception {
        this.start("{\"ShowSeconds\": true}", "10:00");
        PlayerRef alice = this.join("Alice");
        PlayerRef bob = this.join("Bob");
        PluginManager.shutdown(this.plugin);
        // Cleared so that stop does not shut the plug-in down a second time.
        this.plugin = null;
        assertEquals("HUD cleared", last(alice));
        assertEquals("HUD cleared", last(bob));
        int received = alice.getReceived().size() + bob.getReceived().size();
        this.waitForPass();
        assertEquals(received, alice.getReceived().size() + bob.getReceived().size());
    }

    /**
     * The semicolon delimiter is needed because the JSON holds commas; the expected text is used
     * as a regex.
     */
    @ParameterizedTest
    @CsvSource(delimiter = ';', value = {
            "{\"ShowGameTime\": false, \"ShowRealTime\": false}; Clock",
            "{\"ShowRealTime\": false, \"ShowSeconds\": true}; Game 14:05:00",
    })
    void textFollowsSettings(String config, String text) throws Exception {
        this.start(config, "14:05");
        assertTrue(last(this.join("Alice")).matches(TEXT + text), () -> "expected " + text);
    }

    @Test
    void zeroIntervalStillRefreshesAndAReplacedHudIsNoLongerTouched() throws Exception {
        this.start("{\"ShowRealTime\": false, \"UpdateIntervalSeconds\": 0}", "10:00");
        PlayerRef alice = this.join("Alice");
        this.setTime("10:01");
        this.waitForPass();
        assertEquals(TEXT + "Game 10:01", last(alice));

        // Another HUD replaces the clock. The pass must leave it alone, and after it is cleared,
        // the clock is not put back, unlike the plain clear in the refresh test.
        this.setHud(alice, new CustomUIHud(alice) {
            @Override
            protected void build(UICommandBuilder uiCommandBuilder) {
            }
        });
        this.waitForPass();
        this.setHud(alice, null);
        this.waitForPass();
        assertEquals("HUD cleared", last(alice));
    }

    private void start(String config, String time) throws Exception {
        // The time is set before loading, so the first text is built from it.
        this.setTime(time);
        Files.writeString(this.data.resolve("config.json"), config);
        this.plugin = PluginManager.load(this.data);
        this.world.finishQueuedTasks();
    }

    private PlayerRef join(String name) {
        // The name is added before joining, so stop removes the player even if the join fails.
        this.online.add(name);
        PlayerRef playerRef = Universe.get().join(name);
        // Universe.join drains once already; this second drain runs tasks that its event listeners
        // queued.
        this.world.finishQueuedTasks();
        return playerRef;
    }

    private void leave(String name) {
        this.online.remove(name);
        Universe.get().leave(name);
    }

    private void setTime(String time) {
        // Only the time of day is replaced; the game date stays the same.
        this.world.getEntityStore().getResource(WorldTimeResource.getResourceType()).setGameTime(LocalTime.parse(time));
    }

    private void setHud(PlayerRef playerRef, CustomUIHud hud) {
        // Runs on the world thread and waits for it there; a failure is rethrown by join as a
        // CompletionException.
        CompletableFuture.runAsync(() -> hudOf(playerRef).setCustomHud(playerRef, hud), this.world).join();
    }

    private static HudManager hudOf(PlayerRef playerRef) {
        // The reference is null after a leave, so this works only for online players.
        return playerRef.getReference().getStore().getComponent(playerRef.getReference(), Player.getComponentType()).getHudManager();
    }

    private void waitForPass() throws InterruptedException {
        Thread.sleep(1300);
        this.world.finishQueuedTasks();
    }

    private static String last(PlayerRef playerRef) {
        // Throws IndexOutOfBoundsException when the player has received nothing.
        return playerRef.getReceived().get(playerRef.getReceived().size() - 1);
    }
}
