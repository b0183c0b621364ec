package melriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.StandInServer;

/** Each job through the stand-in server, with Main loaded from plugin.yml as the server loads it. */
class MainTest {
    static final File FOLDER = new File("plugins/melriTix");

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private StandInServer standIn;
    private Main main;

    @BeforeEach
    void freshFolder() {
        File[] files = FOLDER.listFiles();
        for (File file : files == null ? new File[0] : files) {
            file.delete();
        }
        FOLDER.delete();
    }

    /** Starts a server, as after a restart, on the plug-in folder as it is now. */
    private void start() throws Exception {
        standIn = new StandInServer(new PrintStream(output, true, "UTF-8"));
        main = (Main) standIn.load(getClass().getClassLoader());
    }

    private String printed() {
        return new String(output.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Types the lines, one after another, and gives what the server printed meanwhile. */
    private String type(String... lines) {
        int from = printed().length();
        for (String line : lines) {
            standIn.line(line);
        }
        return printed().substring(from);
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(FOLDER, name).toPath()), StandardCharsets.UTF_8);
    }

    private static void write(String name, String text) throws IOException {
        FOLDER.mkdirs();
        Files.write(new File(FOLDER, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void enableWritesDefaultsAndKeepsEditedMessages() throws Exception {
        start();
        assertTrue(read("config.yml").contains("xplevels_in_start: 5\nuse_title_countdown: true\n"));
        assertTrue(read("messages.yml").startsWith("prefix: 'fs >> '\nsetlobby: Lobby set message\n"));
        assertTrue(read("messages.yml").endsWith("message-win: The winner is %winner%\nno-permission: No have permissions!\n"));
        assertTrue(new File(FOLDER, "lobby.yml").exists());
        assertEquals("", read("playing.yml"));

        String edited = "prefix: \"\\xA76mt> \"\ncount: 'In: %players% now'\n";
        write("messages.yml", edited);
        start();
        assertEquals(edited, read("messages.yml"));
        assertEquals("\u00a76mt> In: 2 now", main.makeMessage("count", "%players%", "2"));
    }
}
