package com.cybetra.wards;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.cybetra.standin.Console;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs MachinaWards on the stand-in server in a fresh folder, driven by console lines as a person types them.
 */
abstract class ServerTest {

    /**
     * A fresh folder for each test, so config, database and wards never carry over between tests.
     */
    @TempDir
    Path folder;
    Console console;

    @BeforeEach
    void startServer() throws Exception {
        // Vault is present by default; a test restarts without it when it needs that case.
        start(true);
    }

    @AfterEach
    void stopServer() throws Exception {
        // The server is stopped before the log is read, so errors during shutdown also fail the
        // test.
        console.stop();
        // Any SEVERE line fails the test, and the message holds the whole log.
        assertFalse(console.log().stream().anyMatch(line -> line.startsWith("[SEVERE]")), String.join("\n", console.log()));
    }

    void start(boolean withVault) throws Exception {
        console = new Console(folder.toFile(), getClass().getClassLoader(), withVault, false);
    }

    void restart(boolean withVault) throws Exception {
        // The new server reuses the same folder, so saved wards and members carry across the
        // restart.
        console.stop();
        start(withVault);
    }

    // Types the lines; returns all they printed
    String run(String... lines) throws Exception {
        StringBuilder printed = new StringBuilder();
        for (String line : lines) {
            // Each printed text ends in '\n', so checks can match text that spans two lines.
            console.run(line).forEach(text -> printed.append(text).append('\n'));
        }
        return printed.toString();
    }

    // Runs plug-in code on the server thread; returns what it printed
    String perform(Runnable action) throws Exception {
        // Unlike run, this output has no trailing newline.
        return String.join("\n", console.perform(action));
    }

    // Crafts a basic ward (radius 8) for the owner and places it
    String placeBasicWard(String owner, int x, int y, int z) throws Exception {
        // The crafted ward is held from slot 1 before placing.
        return run(owner + " craft machinawards:ward_basic", owner + " hold 1",
            owner + " place " + x + " " + y + " " + z);
    }

    // The slot of the first menu line showing the text
    static int slotOf(String menu, String text) {
        // Menu lines read two spaces, the slot, a space, then the item. (?m) makes ^ match at each
        // line. quote stops text such as "[Close Shop]" acting as a pattern, and the first match
        // wins.
        Matcher slot = Pattern.compile("(?m)^  (\\d+) .*" + Pattern.quote(text)).matcher(menu);
        if (!slot.find()) throw new AssertionError(text + " is not in\n" + menu);
        return Integer.parseInt(slot.group(1));
    }

    // Changes the data folder's config.yml, then reloads it from the console
    void editConfig(String from, String to) throws Exception {
        Path config = folder.resolve("plugins/MachinaWards/config.yml");
        // If from is not in the file, it is written back unchanged and the old values stay in
        // force.
        Files.writeString(config, Files.readString(config).replace(from, to));
        run("console /ward reload");
    }
}
