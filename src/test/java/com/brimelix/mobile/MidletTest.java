/*
 * Base class for the MIDlet tests. start runs a MIDlet in MicroEmulator's headless launcher, with
 * record stores and a file system kept as files under HOME, and midlet holds that instance for the
 * screen helpers. Every screen helper first waits through shown for queued display changes, then
 * reads or drives the current screen. press and select call the screen's CommandListener directly,
 * reaching Displayable's non-public getCommands and getCommandListener through call. record and
 * assertFileStarts read stores and written files directly, and answerOnce replaces SyncServer for
 * one scripted reply.
 */
package com.brimelix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.brimelix.server.SyncServer;
import com.sun.net.httpserver.HttpServer;

/** Runs a MIDlet in MicroEmulator in this JVM and works its screens as a user does. */
abstract class MidletTest {
    /**
     * The emulator's data folder; a clean start deletes all of it.
     */
    static final File HOME = new File(System.getProperty("user.home"), ".microemulator");
    MIDlet midlet;

    /** Starts the MIDlet; clean: with no record stores or files from before. */
    void start(Class<? extends MIDlet> type, boolean clean) throws Exception {
        // The first five arguments set up the launcher, and the last names the MIDlet class.
        String[] args = {"--usesystemclassloader", "--impl", "org.microemu.cldc.file.FileSystem", "--rms", "file",
            type.getName()};
        if (clean) {
            Headless.main(Arrays.copyOf(args, 5)); // the launcher replaces the MIDlet that ran before
            // Deleting after that launch means the earlier run's stores and files are gone before
            // the requested MIDlet starts.
            delete(HOME);
        }
        Headless.main(args);
        midlet = MIDletBridge.getCurrentMIDlet();
    }

    /** The date as the MIDlets write it, days from today: "Thu Dec 10". */
    static String day(int days) {
        // Offsets are whole 24-hour steps from now, so day(-1) is this time yesterday; Locale.US
        // keeps the day and month names in English.
        return new SimpleDateFormat("EEE MMM dd", Locale.US).format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    /**
     * listFiles gives null for a plain file or a missing folder, which ends the recursion.
     */
    static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    /** The shown displayable once the queued screen changes are done; an alert only when alerts is true. */
    Displayable shown(boolean alerts) throws Exception {
        Display display = Display.getDisplay(midlet);
        for (int i = 0; i < 100; i++) {
            CountDownLatch done = new CountDownLatch(1);
            // callSerially runs the latch after the events queued before it, so the await waits
            // for pending screen changes, capped at 5 s per round.
            display.callSerially(done::countDown);
            done.await(5, TimeUnit.SECONDS);
            Displayable current = display.getCurrent();
            // With alerts false, an Alert on top keeps the loop going until it goes away, for up
            // to 100 rounds of 100 ms.
            if (current != null && (alerts || !(current instanceof Alert))) {
                return current;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no screen shown");
    }

    Displayable screen() throws Exception {
        return shown(false);
    }

    String alert() throws Exception {
        Displayable shown = shown(true);
        // null when the shown displayable is not an Alert.
        return shown instanceof Alert ? ((Alert) shown).getString() : null;
    }

    List list() throws Exception {
        return (List) screen();
    }

    String[] entries() throws Exception {
        List list = list();
        String[] entries = new String[list.size()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = list.getString(i);
        }
        return entries;
    }

    void press(String label) throws Exception {
        Displayable screen = screen();
        // The first command with exactly this label runs on the test thread, as if the user had
        // pressed it.
        for (Object command : (Vector<?>) call(screen, "getCommands")) {
            if (((Command) command).getLabel().equals(label)) {
                ((CommandListener) call(screen, "getCommandListener")).commandAction((Command) command, screen);
                return;
            }
        }
        fail("no command " + label + " on " + screen.getTitle());
    }

    void select(int index) throws Exception {
        List list = list();
        // Selecting and then firing SELECT_COMMAND stands in for a user choosing an entry of an
        // IMPLICIT list.
        list.setSelectedIndex(index, true);
        ((CommandListener) call(list, "getCommandListener")).commandAction(List.SELECT_COMMAND, list);
    }

    void select(String entry) throws Exception {
        // The first exact match wins, so entries with trailing spaces must be given with those
        // spaces.
        int index = Arrays.asList(entries()).indexOf(entry);
        if (index < 0) {
            fail("no entry " + entry + " in " + Arrays.asList(entries()));
        }
        select(index);
    }

    String text() throws Exception {
        return ((TextBox) screen()).getString();
    }

    static byte[] record(String name, int id) throws Exception {
        // Opened without create, so a missing store fails the test, and closed in finally so the
        // helper leaves no handle open.
        RecordStore store = RecordStore.openRecordStore(name, false);
        try {
            return store.getRecord(id);
        } finally {
            store.closeRecordStore();
        }
    }

    /** Checks the start of a file written to FileConnection root c/: format, record count, then UTF fields. */
    static void assertFileStarts(String name, int format, int count, String... fields) throws Exception {
        try (DataInputStream file = new DataInputStream(new FileInputStream(new File(HOME, "filesystem/c/" + name)))) {
            assertEquals(format, file.readInt());
            assertEquals(count, file.readInt());
            for (String field : fields) {
                assertEquals(field, file.readUTF());
            }
        }
    }

    /**
     * Replaces the whole text of the shown TextBox.
     */
    void type(String text) throws Exception {
        ((TextBox) screen()).setString(text);
    }

    /** Stops SyncServer; the next request on port 8080 gets the raw reply, after the delay, and the connection ends. */
    static void answerOnce(long delay, String reply) throws Exception {
        // SyncServer's static server field is read and cleared through reflection, and the running
        // server is stopped so its port is free for the scripted socket.
        Field running = SyncServer.class.getDeclaredField("server");
        running.setAccessible(true);
        if (running.get(null) != null) {
            ((HttpServer) running.get(null)).stop(0);
            running.set(null, null);
        }
        ServerSocket server = new ServerSocket(8080, 1, InetAddress.getByName("www.weightlog.example"));
        new Thread(() -> {
            try (Socket client = server.accept()) {
                // The listening socket closes on the first connection, so only one request is
                // answered.
                server.close();
                Thread.sleep(delay);
                client.getOutputStream().write(reply.getBytes(StandardCharsets.ISO_8859_1));
                // After the reply, the output side is shut and the request is read to its end, so
                // the connection lasts until the client closes it.
                client.shutdownOutput();
                InputStream request = client.getInputStream();
                while (request.read() != -1) {
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    static Object call(Object target, String name) throws Exception {
        // The method is looked up on Displayable itself, so it works for any screen subclass; it
        // must take no arguments.
        Method method = javax.microedition.lcdui.Displayable.class.getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(target);
    }
}
