/*
 * Drives the file browser through Phone on a fresh MIDlet. Tests enter and leave folders, add one
 * file with key 1 or a whole folder with key 3, and check that the playlist, the duration list and
 * both record stores agree. Other tests paint an empty folder and long folders, scroll them, and
 * open a picture preview. Each test builds its folder under the emulator's c/ root before it
 * starts the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BrowserTest {

    @Test
    public void entersFoldersFoldersFirstAndBacksUp() throws Exception {
        File folder = Phone.folder("browse");
        Phone.midi(folder, "a.mid", 1);
        new File(folder, "z").mkdir();
        NestorJavaMp3 midlet = Phone.start();
        // Key 1 on the player screen opens the browser, and the assertion below shows that it
        // starts at the list of roots.
        Phone.press(midlet.canvas, Canvas.KEY_NUM1, 1);
        FileBrowserCanvas browser = Phone.await(midlet, FileBrowserCanvas.class);
        assertTrue(browser.names.contains("c/"));
        Phone.choose(browser, "c/");
        Phone.choose(browser, "browse/");
        // Folders come before files: z/ is listed ahead of a.mid, even though it sorts after it by
        // name.
        assertEquals(Arrays.asList("z/", "a.mid"), browser.names);

        // SOFT_RIGHT goes up one level, from browse/ back to c/. Of the next two presses, the
        // first reaches "/" and the second leaves the path there.
        Phone.press(browser, Phone.SOFT_RIGHT, 1);
        assertTrue(browser.names.contains("browse/"));
        Phone.press(browser, Phone.SOFT_RIGHT, 2);
        assertEquals("/", browser.fileList.path);
        assertTrue(browser.names.contains("c/"));
    }

    @Test
    public void addsOneFileToThePlaylistAndBothStores() throws Exception {
        File folder = Phone.folder("one");
        Phone.midi(folder, "a.mid", 1);
        Phone.midi(folder, "b.mid", 1);
        new File(folder, "notes.txt").createNewFile();
        NestorJavaMp3 midlet = Phone.start();
        Phone.add(midlet, Canvas.KEY_NUM1, "one", "b.mid");
        assertEquals(Arrays.asList("c/one/b.mid"), midlet.playlist);
        assertEquals(Arrays.asList("??:??"), midlet.durationList);
        // Each store holds one record per entry, in playlist order.
        assertEquals(midlet.playlist, Phone.records(Phone.PLAYLIST));
        assertEquals(midlet.durationList, Phone.records(Phone.DURATIONS));

        // Removed, then a file that is not media is chosen: both stores follow the empty playlist.
        Phone.press(midlet.canvas, Canvas.KEY_NUM9, 1);
        // Removing with key 9 alone does not rewrite the stores, as PlayerTest checks. The empty
        // duration store here therefore follows from choosing notes.txt.
        Phone.add(midlet, Canvas.KEY_NUM1, "one", "notes.txt");
        assertTrue(midlet.durationList.isEmpty());
        assertTrue(Phone.records(Phone.DURATIONS).isEmpty());
    }

    @Test
    public void addsEveryMediaFileOfAFolder() throws Exception {
        File folder = Phone.folder("all");
        Phone.midi(folder, "a.mid", 1);
        Phone.midi(folder, "b.mid", 1);
        new File(folder, "notes.txt").createNewFile();
        NestorJavaMp3 midlet = Phone.start();
        // With key 3, choosing any file of the folder, even notes.txt, adds every media file in it
        // and leaves notes.txt out. Only the set of entries is checked, not their order.
        Phone.add(midlet, Canvas.KEY_NUM3, "all", "notes.txt");
        assertEquals(2, midlet.playlist.size());
        assertTrue(midlet.playlist.containsAll(Arrays.asList("c/all/a.mid", "c/all/b.mid")));
        assertEquals(midlet.playlist, Phone.records(Phone.PLAYLIST));
        assertEquals(Arrays.asList("??:??", "??:??"), Phone.records(Phone.DURATIONS));
    }

    @Test
    public void emptyFolderShowsItsNoticeAndFireDoesNothing() throws Exception {
        Phone.folder("empty");
        NestorJavaMp3 midlet = Phone.start();
        // The names list is empty, so the paint below draws the empty-folder case. FIRE must
        // neither throw nor leave the browser, and SOFT_RIGHT still returns to c/.
        FileBrowserCanvas browser = Phone.browse(midlet, Canvas.KEY_NUM1, "empty");
        assertTrue(browser.names.isEmpty());
        browser.paint(Phone.screen());
        Phone.press(browser, Phone.FIRE, 1);
        Phone.press(browser, Phone.SOFT_RIGHT, 1);
        assertTrue(browser.names.contains("empty/"));
    }

    @Test
    public void folderOfFourteenPaintsAndScrollsToItsLastEntry() throws Exception {
        File folder = Phone.folder("fourteen");
        for (int i = 0; i < 14; i++) {
            Phone.midi(folder, "song" + i + ".mid", 1);
        }
        NestorJavaMp3 midlet = Phone.start();
        FileBrowserCanvas browser = Phone.browse(midlet, Canvas.KEY_NUM1, "fourteen");
        browser.paint(Phone.screen());
        // A single keyRepeated call is enough to carry the selection to index 13, the last of the
        // 14 entries. The test waits for that before it calls keyReleased and paints the scrolled
        // list.
        browser.keyRepeated(Phone.DOWN);
        Phone.waitUntil(() -> browser.selectedIndex == 13);
        browser.keyReleased(Phone.DOWN);
        browser.paint(Phone.screen());
    }

    @Test
    public void longFolderKeepsTheSelectionOnADrawnRow() throws Exception {
        File folder = Phone.folder("long");
        for (int i = 0; i < 20; i++) {
            Phone.midi(folder, "song" + i + ".mid", 1);
        }
        NestorJavaMp3 midlet = Phone.start();
        FileBrowserCanvas browser = Phone.browse(midlet, Canvas.KEY_NUM1, "long");
        for (int i = 0; i < 19; i++) {
            Phone.press(browser, Phone.DOWN, 1);
            // The on-screen row is the index minus scrollOffset. For example, index 15 with offset
            // 6 gives row 9, which must be below visibleRows and match cursorY = 9 * lineHeight.
            int row = browser.selectedIndex - browser.scrollOffset;
            assertTrue("row " + row, row < browser.visibleRows);
            assertEquals(row, browser.cursorY / browser.lineHeight);
        }
    }

    @Test
    public void picturePreviewOpensAndFireReturns() throws Exception {
        File folder = Phone.folder("pictures");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, 1), "png", new File(folder, "p.png"));
        NestorJavaMp3 midlet = Phone.start();
        FileBrowserCanvas browser = Phone.browse(midlet, Canvas.KEY_NUM1, "pictures");
        browser.paint(Phone.screen());
        // SOFT_LEFT on the selected picture opens its preview, and FIRE in the preview returns to
        // the browser.
        Phone.press(browser, Phone.SOFT_LEFT, 1);
        ImagePreviewCanvas preview = Phone.await(midlet, ImagePreviewCanvas.class);
        preview.paint(Phone.screen());
        preview.keyPressed(Phone.FIRE);
        Phone.await(midlet, FileBrowserCanvas.class);
    }
}
