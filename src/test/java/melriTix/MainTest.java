/*
 * Runs the plug-in end to end. Each test starts a StandInServer that loads Main through plugin.yml
 * on the test class path, types lines as players, an operator or the console, and checks what the
 * server printed and the YAML files under plugins/melriTix. The folder is wiped before every test,
 * and start may be called again within a test to act as a restart that reads the files the run
 * before left behind. All output goes into one UTF-8 buffer. type returns only what was printed
 * during its own lines, while await polls the whole buffer for text that the countdown prints
 * later on the server's main thread.
 */
package melriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.StandInServer;

/** Each job through the stand-in server, with Main loaded from plugin.yml as the server loads it. */
class MainTest {
    /**
     * Relative to the working directory, the same place where StandInServer makes plugins/, so the
     * tests read and write the plug-in's own files here.
     */
    static final File FOLDER = new File("plugins/melriTix");

    /**
     * Kept for the whole test across restarts, but start resets it, so printed() only ever covers
     * the current server.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private StandInServer standIn;
    private Main main;

    /**
     * Deletes the files and then the folder, so every test starts with no config or saved game.
     * Only plain files are removed, so a subfolder would keep the folder itself from being
     * deleted.
     */
    @BeforeEach
    void freshFolder() {
        // listFiles gives null when the folder does not exist yet, as on the first run.
        File[] files = FOLDER.listFiles();
        for (File file : files == null ? new File[0] : files) {
            file.delete();
        }
        FOLDER.delete();
    }

    /** Starts a server, as after a restart, on the plug-in folder as it is now; what it prints starts afresh. */
    private void start() throws Exception {
        output.reset();
        // A new server on the same folder, so files written by the previous start are read again
        // as after a restart.
        standIn = new StandInServer(new PrintStream(output, true, "UTF-8"));
        // Main is reached through plugin.yml, so the declared main class, commands and permission
        // defaults are the ones exercised.
        main = (Main) standIn.load(getClass().getClassLoader());
    }

    /**
     * Decodes the whole buffer on every call, so any offset taken from it is a character count,
     * not a byte count.
     */
    private String printed() {
        return new String(output.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Types the lines, one after another, and gives what the server printed meanwhile. */
    private String type(String... lines) {
        // A character offset into the decoded text. Anything a timed task prints while these lines
        // run is included as well.
        int from = printed().length();
        for (String line : lines) {
            // line blocks until the server's main thread has finished the line, so its output is
            // already in the buffer when line returns.
            standIn.line(line);
        }
        return printed().substring(from);
    }

    /** Waits, fifteen seconds at most, until the server has printed the text, and gives all it printed. */
    private String await(String text) throws InterruptedException {
        // 100 tries at 150 ms give the fifteen seconds. On a timeout it returns anyway, and the
        // following assertion fails and shows the whole output.
        for (int i = 0; i < 100 && !printed().contains(text); i++) {
            Thread.sleep(150);
        }
        return printed();
    }

    /** An operator marks the lobby, the arena spawn and the leave spawn, each in its own world. */
    private void setPlaces() {
        // Each move places the operator in a named world before the matching set command, so the
        // lobby lands in lobby, the arena spawn in arena and the leave spawn in hub, as lobby.yml
        // is then expected to record.
        type("login op op", "op move 1 70 2 lobby", "op /fs setlobby", "op move 3 80 4 arena", "op /fs setspawn",
                "op move 5 60 6 hub", "op /fs setleavespawn");
    }

    /** Checks that the lines were printed in this order, whatever the countdown printed between them. */
    private static void assertPrinted(String printed, String... lines) {
        int at = 0;
        for (String line : lines) {
            // Searches from just past the previous match, so each line must come after the one
            // before. The appended newline keeps a line from matching the start of a longer one;
            // for example, "Countdown 1" would otherwise match inside "Countdown 10".
            at = printed.indexOf(line + "\n", at);
            assertTrue(at >= 0, line + "\nnot printed in order in\n" + printed);
            at += line.length();
        }
    }

    /** Starts a server with the places set, and ann and bob joined: the countdown runs. */
    private void startWithTwoJoined() throws Exception {
        start();
        setPlaces();
        // Two joins fill the arena, which starts the countdown that the callers then wait on.
        type("login ann", "login bob", "ann /fs join", "bob /fs join");
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(FOLDER, name).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * mkdirs is needed because freshFolder removes the folder. Writing before start lets the
     * plug-in read the file when it is enabled.
     */
    private static void write(String name, String text) throws IOException {
        FOLDER.mkdirs();
        Files.write(new File(FOLDER, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void enableWritesDefaultsAndKeepsEditedMessages() throws Exception {
        start();
        assertEquals("xplevels_in_start: 5\nuse_title_countdown: true\nads_url: http://host.example/ads/index.php\n", read("config.yml"));
        assertTrue(read("messages.yml").startsWith("prefix: 'fs >> '\nsetlobby: Lobby set message\n"));
        assertTrue(read("messages.yml").endsWith("message-win: The winner is %winner%\nno-permission: No have permissions!\n"));
        assertTrue(new File(FOLDER, "lobby.yml").exists());
        assertEquals("", read("playing.yml"));

        // Double-quoted YAML with an escape: the reload must parse it, and the file is then
        // expected to stay byte for byte as written rather than be rewritten with defaults.
        String edited = "prefix: \"\\xA76mt> \"\ncount: 'In: %players% now'\n";
        write("messages.yml", edited);
        // A saved game of two players from the previous run. After the restart it is expected not
        // to carry over, so the next join counts 1.
        write("playing.yml", "ann: 'yes'\nbob: 'yes'\ncount: 2\nplayer1: ann\nplayer2: bob\n");
        start();
        assertEquals(edited, read("messages.yml"));
        // Expects the edited prefix, with its escape turned into a colour code, in front of the
        // message, and %players% replaced by 2.
        assertEquals("\u00a76mt> In: 2 now", main.makeMessage("count", "%players%", "2"));
        // the game of the last run is over: ann joins a new one
        assertPrinted(type("login ann", "ann /fs join"), "[broadcast] \u00a76mt> In: 1 now");
    }

    @Test
    void setPlacesSavesThemAndRefusesNonOps() throws Exception {
        start();
        setPlaces();
        assertPrinted(printed(), "[op] fs >> Lobby set message", "[op] fs >> Spawn set message", "[op] fs >> Leave spawn set message");
        String lobby = read("lobby.yml");
        assertEquals("x: 1.0\ny: 70.0\nz: 2.0\nworld: lobby\nsx: 3.0\nsy: 80.0\nsz: 4.0\nsworld: arena\n"
                + "lx: 5.0\nly: 60.0\nlz: 6.0\nlworld: hub\n", lobby);

        // A non-operator is refused, and lobby.yml stays exactly as the operator saved it.
        assertPrinted(type("login ann", "ann /fs setlobby"), "[ann] fs >> No have permissions!");
        assertEquals(lobby, read("lobby.yml"));
    }

    @Test
    void joinTakesTwoPlayers() throws Exception {
        start();
        setPlaces();
        assertPrinted(type("login ann", "ann /fs join"), "ann teleported to lobby 1.0 70.0 2.0", "[broadcast] fs >> Players in arena 1");
        assertPrinted(type("ann /fs join"), "[ann] fs >> You are playing");
        assertPrinted(type("login bob", "bob /fs join"), "[broadcast] fs >> Players in arena 2");
        String third = type("login cid", "cid /fs join");
        assertPrinted(third, "[cid] fs >> Arena is full");
        // The third player is refused before any teleport happens.
        assertFalse(third.contains("cid teleported"));
        // No join was refused for lack of permission, so whatever permission join checks must be
        // granted to non-operators.
        assertFalse(printed().contains("No have permissions!"));
    }

    @Test
    void countdownStartsTheGame() throws Exception {
        startWithTwoJoined();
        // Waits for the second player's fish, the last thing the start of the game prints.
        String game = await("bob holds RAW_FISH {KNOCKBACK=2}");
        // Titles count down from 10 to 0. Both players reach the arena and get their 5 levels
        // somewhere between the title 6 and the title 0, and then both get the knockback fish.
        assertPrinted(game, "[ann title] \u00a7a10", "[bob title] \u00a7a10", "[bob title] \u00a7a6",
                "ann teleported to arena 3.0 80.0 4.0", "ann is at level 5", "bob teleported to arena 3.0 80.0 4.0", "bob is at level 5",
                "[ann title] \u00a7a0", "[bob title] \u00a7a0", "ann holds RAW_FISH {KNOCKBACK=2}", "bob holds RAW_FISH {KNOCKBACK=2}");
        // With titles on, the countdown is not broadcast as well.
        assertFalse(game.contains("Countdown"));

        // A second scenario within the same test: the folder is wiped and a config with titles off
        // is written before a fresh start.
        freshFolder();
        write("config.yml", "xplevels_in_start: 5\nuse_title_countdown: false\n");
        startWithTwoJoined();
        assertPrinted(await("Countdown 9"), "[broadcast] fs >> Countdown 10", "[broadcast] fs >> Countdown 9");
        // One player quitting during the countdown is expected to cancel the start.
        type("quit ann");
        assertPrinted(await("Canceled"), "[broadcast] fs >> Canceled the starting of the game");
        // Because start reset the buffer, titles from the first scenario do not count here.
        assertFalse(printed().contains(" title]"));
    }

    @Test
    void leaveBeforeTheStart() throws Exception {
        start();
        setPlaces();
        type("login ann", "login bob", "ann /fs join");
        // Leaving from the lobby drops the count to 0 and sends the player to the leave spawn in
        // hub.
        assertPrinted(type("ann /fs leave"), "[broadcast] fs >> Players in arena 0", "ann teleported to hub 5.0 60.0 6.0");
        assertPrinted(type("ann /fs leave"), "[ann] fs >> You can't leave because you aren't playing!");
        type("ann /fs join", "bob /fs join");
        // Once two players have joined, leaving is refused.
        assertPrinted(type("ann /fs leave"), "[ann] fs >> You cannot leave!");
        // Both a bare /fs and /fs join with an extra word give the bad-usage message.
        assertPrinted(type("ann /fs", "ann /fs join now"), "[ann] \u00a7cBad usage!", "[ann] \u00a7cBad usage!");
        assertPrinted(type("console /fs join"), "[CONSOLE] \u00a7cOnly players can use this command!");
    }

    @Test
    void fishPowerSpendsALevelOnRightClick() throws Exception {
        start();
        // No places are set: these tests only need the player counted as playing.
        type("login ann", "login bob", "ann /fs join");
        for (String name : new String[] {"ann", "bob"}) {
            // The item and the level are set on the server's Player objects directly, since no
            // typed line does this.
            standIn.server.getPlayer(name).setItemInHand(new ItemStack(Material.RAW_FISH));
            standIn.server.getPlayer(name).setLevel(1);
        }
        // A left click is expected to print nothing at all.
        assertEquals("", type("ann leftclick"));
        // A right click with the fish at level 1 gives speed and jump for 20 ticks and spends that
        // level, leaving 0.
        assertPrinted(type("ann rightclick"), "ann gets SPEED for 20 ticks, amplifier 1", "ann gets JUMP for 20 ticks, amplifier 3",
                "ann is at level 0");
        // At level 0 a second right click gives no effect.
        assertFalse(type("ann rightclick").contains("gets"));
        // bob is not playing
        assertFalse(type("bob rightclick").contains("gets"));
    }

    @Test
    void playingPlayerKeepsFishAndSlot() throws Exception {
        start();
        type("login ann", "login bob", "ann /fs join");
        // The plug-in puts the enchanted fish back in hand, so the server's eat line does not
        // empty the hand.
        assertPrinted(type("ann eat"), "ann holds RAW_FISH {KNOCKBACK=2}");
        // The slot change is cancelled only for a player in the game.
        assertPrinted(type("ann slot 3", "bob slot 3"), "ann slot change cancelled", "bob now on slot 3");
    }

    @Test
    void fallingOutLoses() throws Exception {
        // Points ads_url at a local file under the basedir property, so the page is read without
        // any network access.
        write("config.yml", "ads_url: " + new File(System.getProperty("basedir"), "stubs/ads/index.php").toURI() + "\n");
        startWithTwoJoined();
        // No sixth word, so the player stays in the arena world, now at y -1, which counts as
        // falling out.
        type("ann move 3 -1 4");
        // Both players go to hub, the other player wins, items and levels are cleared, and the
        // page's lines then reach the one who fell. The page's last line is what await waits for.
        assertPrinted(await("next arena"), "ann teleported to hub 5.0 60.0 6.0", "bob teleported to hub 5.0 60.0 6.0",
                "[broadcast] fs >> The winner is bob", "ann holds AIR", "ann is at level 0", "bob holds AIR", "bob is at level 0",
                "[ann] This is a stand-in ad page: the ad service is not rebuilt here.", "[ann] Ad line two: see you in the next arena.",
                "[ann] \u00a7dThe next arena will be started soon!");
        assertFalse(printed().contains("Analytics") || printed().contains("never shown"));
        // A lone player who joins and then drops below 0 in the lobby is expected to leave
        // playing.yml with every entry reset and a count of 0.
        type("ann /fs join", "ann move 1 -1 1");
        assertEquals("ann: 'no'\ncount: 0\nplayer1: 'no'\nbob: 'no'\nplayer2: 'no'\n", read("playing.yml"));
        // Both players can join a new game afterwards.
        assertPrinted(type("ann /fs join", "bob /fs join"), "[broadcast] fs >> Players in arena 2");

        // the ad host answers nothing: the fall is still done at once
        try (ServerSocket slowHost = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The socket is never accepted, so a request to it gets no answer. The fall must still
            // finish within 5 seconds, which means fetching the page must not hold up the move.
            write("config.yml", "ads_url: http://127.0.0.1:" + slowHost.getLocalPort() + "/\n");
            startWithTwoJoined();
            // assertTimeoutPreemptively runs the typing on another thread and abandons it after 5
            // seconds.
            assertPrinted(assertTimeoutPreemptively(Duration.ofSeconds(5), () -> type("bob move 3 -1 4")), "[broadcast] fs >> The winner is ann");
        }
    }

    @Test
    void quittingMidGameLoses() throws Exception {
        startWithTwoJoined();
        // Quitting mid-game makes the other player the winner, sends both to hub and clears their
        // items and levels.
        String quit = type("quit bob");
        assertPrinted(quit, "bob teleported to hub 5.0 60.0 6.0", "ann teleported to hub 5.0 60.0 6.0",
                "[broadcast] fs >> The winner is ann", "bob holds AIR", "bob is at level 0", "ann holds AIR", "ann is at level 0");
        // No page is shown when a player quits instead of falling.
        assertFalse(quit.contains("next arena"));

        // alone in the lobby: nobody wins, and the arena is empty again
        type("login bob", "bob /fs join", "quit bob");
        // A player who joins alone and quits from the lobby produces no winner, and every entry is
        // reset.
        assertEquals("ann: 'no'\ncount: 0\nplayer1: 'no'\nbob: 'no'\nplayer2: 'no'\n", read("playing.yml"));
    }
}
