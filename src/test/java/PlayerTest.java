/*
 * Plays generated MIDI files through the MIDlet's player and checks its state, position, length,
 * volume, Commands, end of track, removal, exit and resumption after an interruption. Several
 * tests reach a started track through playing(), which adds one file with the browser and presses
 * FIRE. The end-of-track and interruption tests rely on StartCanvas's one-second timer calling
 * update, so they poll with Phone.waitUntil.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.sound.midi.MidiSystem;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PlayerTest {

    /** A new MIDlet playing c/folder/song.mid, a MIDI file of 3 s added through the browser. */
    private static NestorJavaMp3 playing(String folder) throws Exception {
        // Three seconds outlasts the checks that follow, the longest of which sleeps 300 ms.
        Phone.midi(Phone.folder(folder), "song.mid", 3);
        NestorJavaMp3 midlet = Phone.start();
        Phone.add(midlet, Canvas.KEY_NUM1, folder, "song.mid");
        // FIRE plays the selected entry, index 0, which is the only one.
        Phone.press(midlet.canvas, Phone.FIRE, 1);
        return midlet;
    }

    @Test
    public void firePlaysTheSelectedTrackWithItsLength() throws Exception {
        NestorJavaMp3 midlet = playing("play");
        File song = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/play/song.mid");
        assertEquals(Player.STARTED, midlet.sound().getState());
        assertEquals("file:///c/play/song.mid", midlet.trackLocator);
        // The player's length in microseconds must equal what javax.sound.midi reads from the same
        // file.
        assertEquals(MidiSystem.getSequence(song).getMicrosecondLength(), midlet.getSongLength());
        long position = midlet.getSongPosition();
        Thread.sleep(300);
        assertTrue(midlet.getSongPosition() > position);
    }

    @Test
    public void pauseResumeAndStopThroughTheMidletsCommands() throws Exception {
        NestorJavaMp3 midlet = playing("commands");
        Canvas player = midlet.canvas;
        midlet.commandAction(midlet.pauseCommand, player);
        long paused = midlet.getSongPosition();
        Thread.sleep(200);
        assertEquals(paused, midlet.getSongPosition());
        // While paused, the position holds still and isFinished reports true.
        assertTrue(midlet.isFinished());
        midlet.commandAction(midlet.resumeCommand, player);
        assertTrue(midlet.isPlaying());
        midlet.commandAction(midlet.stopCommand, player);
        // Stop closes the player rather than just halting it.
        assertEquals(Player.CLOSED, midlet.sound().getState());
    }

    @Test
    public void volumeIsKeptForTheNextTrack() throws Exception {
        Phone.midi(Phone.folder("volume"), "song.mid", 3);
        NestorJavaMp3 midlet = Phone.start();
        Phone.add(midlet, Canvas.KEY_NUM1, "volume", "song.mid");
        StartCanvas player = Phone.await(midlet, StartCanvas.class);
        // RIGHT is capped at 100 by Math.min, so six steps of 10 end there from any start of 40 or
        // more.
        Phone.press(player, Phone.RIGHT, 6);
        assertEquals(100, midlet.volume);
        // LEFT changes the level of the playing player to 90. The second FIRE plays the entry
        // anew, and the level must carry over to that player.
        Phone.press(player, Phone.FIRE, 1);
        Phone.press(player, Phone.LEFT, 1);
        assertEquals(90, midlet.volumeControl.getLevel());
        Phone.press(player, Phone.FIRE, 1);
        assertEquals(90, midlet.volumeControl.getLevel());
    }

    @Test
    public void endOfTrackStoresItsLengthAndPlaysTheNext() throws Exception {
        File folder = Phone.folder("end");
        // A 1.2 s track gives time() 1,200,000 µs, which is 1 second and so "00:01".
        Phone.midi(folder, "a.mid", 1.2);
        Phone.midi(folder, "b.mid", 1.2);
        NestorJavaMp3 midlet = Phone.start();
        Phone.add(midlet, Canvas.KEY_NUM3, "end", "a.mid");
        StartCanvas player = Phone.await(midlet, StartCanvas.class);
        assertEquals(Arrays.asList("??:??", "??:??"), midlet.durationList);
        Phone.press(player, Phone.FIRE, 1);
        String first = midlet.trackLocator;

        // The next track is playing once its new player has started.
        Phone.waitUntil(() -> !midlet.trackLocator.equals(first) && !midlet.isNull() && midlet.isPlaying());
        // When a.mid ends, only its entry gets its length, and the duration store is rewritten at
        // the same step.
        assertEquals(Arrays.asList("00:01", "??:??"), midlet.durationList);
        assertEquals(midlet.durationList, Phone.records(Phone.DURATIONS));
        // After b.mid, the last entry, ends, the player is let go and its length joins the store
        // as well.
        Phone.waitUntil(midlet::isNull);
        assertEquals(Arrays.asList("00:01", "00:01"), Phone.records(Phone.DURATIONS));
    }

    @Test
    public void missingFileLeavesNoPlayer() throws Exception {
        NestorJavaMp3 midlet = Phone.start();
        // The entry is added directly, bypassing the browser. FIRE on the missing file must leave
        // no player, and paint and key 7 must still work.
        midlet.playlist.addElement("c/gone/missing.mid");
        midlet.durationList.addElement("??:??");
        StartCanvas player = Phone.await(midlet, StartCanvas.class);
        Phone.press(player, Phone.FIRE, 1);
        assertTrue(midlet.isNull());
        player.paint(Phone.screen());
        Phone.press(player, Canvas.KEY_NUM7, 1);
        Phone.await(midlet, MenuCanvas.class);
    }

    @Test
    public void removedEntryLeavesBothStoresOnDestroy() throws Exception {
        File folder = Phone.folder("remove");
        Phone.midi(folder, "a.mid", 1);
        Phone.midi(folder, "b.mid", 1);
        NestorJavaMp3 midlet = Phone.start();
        Phone.add(midlet, Canvas.KEY_NUM3, "remove", "a.mid");
        StartCanvas player = Phone.await(midlet, StartCanvas.class);
        String kept = (String) midlet.playlist.elementAt(1);
        // Key 9 removes the selected entry, index 0. The store keeps both records until destroyApp
        // rewrites it.
        Phone.press(player, Canvas.KEY_NUM9, 1);
        assertEquals(2, Phone.records(Phone.PLAYLIST).size());

        midlet.destroyApp(true);
        assertEquals(Arrays.asList(kept), Phone.records(Phone.PLAYLIST));
        assertEquals(Arrays.asList("??:??"), Phone.records(Phone.DURATIONS));

        Phone.press(player, Canvas.KEY_NUM9, 1);
        midlet.destroyApp(true);
        assertTrue(Phone.records(Phone.PLAYLIST).isEmpty());
        assertTrue(Phone.records(Phone.DURATIONS).isEmpty());
    }

    @Test
    public void exitClosesThePlayerAndEndsTheMidlet() throws Exception {
        NestorJavaMp3 midlet = playing("exit");
        // Key 0 cancels the timer and calls kill, which must close the player and end the MIDlet.
        Phone.press(midlet.canvas, Canvas.KEY_NUM0, 1);
        assertEquals(Player.CLOSED, midlet.sound().getState());
        assertNull(MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void deviceAvailableResumesAfterAnInterruption() throws Exception {
        NestorJavaMp3 midlet = playing("interrupt");
        // After pauseApp stops the player, DEVICE_AVAILABLE sets a flag. On its next tick, update
        // restarts the player and clears that flag.
        midlet.pauseApp();
        assertFalse(midlet.isPlaying());
        midlet.playerUpdate(midlet.sound(), PlayerListener.DEVICE_AVAILABLE, null);
        Phone.waitUntil(midlet::isPlaying);
        assertFalse(midlet.isDeviceAvailable());
    }
}
