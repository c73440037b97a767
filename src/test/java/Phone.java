import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in-process under MicroEmulator's Headless, as the README's start command does in
 * the window, and works the phone's keys, folders and record stores for the tests.
 */
final class Phone {
    static final String PLAYLIST = "-0d:", DURATIONS = "%;`$:0^=";
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** A new MIDlet with empty record stores, past its splash screen. */
    static NestorJavaMp3 start() {
        Headless.main(new String[] {"--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem",
                "--resizableDevice", "320", "240", "NestorJavaMp3"});
        NestorJavaMp3 midlet = (NestorJavaMp3) MIDletBridge.getCurrentMIDlet();
        await(midlet, SplashScreen.class).keyPressed(FIRE);
        await(midlet, StartCanvas.class);
        return midlet;
    }

    /** Waits for the MIDlet to show a screen of that type. */
    static <T> T await(NestorJavaMp3 midlet, Class<T> type) {
        waitUntil(() -> type.isInstance(Display.getDisplay(midlet).getCurrent()));
        return type.cast(Display.getDisplay(midlet).getCurrent());
    }

    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void press(Canvas canvas, int key, int times) {
        for (int i = 0; i < times; i++) {
            if (canvas instanceof StartCanvas) {
                ((StartCanvas) canvas).keyPressed(key);
            } else if (canvas instanceof FileBrowserCanvas) {
                ((FileBrowserCanvas) canvas).keyPressed(key);
            } else {
                ((MenuCanvas) canvas).keyPressed(key);
            }
        }
    }

    /**
     * Opens the browser from the player screen with key '1' (one file) or '3' (its whole folder)
     * and enters c/folder/.
     */
    static FileBrowserCanvas browse(NestorJavaMp3 midlet, int key, String folder) {
        await(midlet, StartCanvas.class).keyPressed(key);
        FileBrowserCanvas browser = await(midlet, FileBrowserCanvas.class);
        choose(browser, "c/");
        choose(browser, folder + "/");
        return browser;
    }

    /** Chooses c/folder/file in the browser opened with key, and waits for the player screen. */
    static void add(NestorJavaMp3 midlet, int key, String folder, String file) {
        choose(browse(midlet, key, folder), file);
        await(midlet, StartCanvas.class);
    }

    static Graphics screen() {
        return Image.createImage(320, 240).getGraphics();
    }

    /** Moves the browser's selection onto name and presses FIRE. */
    static void choose(FileBrowserCanvas browser, String name) {
        int index = browser.names.indexOf(name);
        assertTrue(name + " not in " + browser.names, index >= 0);
        press(browser, index > browser.selectedIndex ? DOWN : UP, Math.abs(index - browser.selectedIndex));
        press(browser, FIRE, 1);
    }

    /** A new, empty folder c/name/ in the phone's file system. */
    static File folder(String name) {
        File folder = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/" + name);
        File[] old = folder.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        folder.mkdirs();
        return folder;
    }

    /** A MIDI file that holds one note for the given seconds. */
    static File midi(File folder, String name, double seconds) throws IOException {
        int ticks = (int) (seconds * 2 * 96);
        byte[] track = {0, (byte) 0x90, 60, 100, (byte) (0x80 | ticks >> 14), (byte) (0x80 | (ticks >> 7) & 0x7f),
                (byte) (ticks & 0x7f), (byte) 0x80, 60, 0, 0, (byte) 0xff, 0x2f, 0};
        byte[] header = {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0, 0, (byte) track.length};
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header);
            out.write(track);
        }
        return file;
    }

    /** The records of a store, in order. */
    static List<String> records(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, true);
        List<String> records = new ArrayList<>();
        for (int i = 1; i <= rs.getNumRecords(); i++) {
            records.add(new String(rs.getRecord(i)));
        }
        rs.closeRecordStore();
        return records;
    }
}
