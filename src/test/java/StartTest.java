/*
 * Starts the NestorJavaMp3 MIDlet in a headless 320x240 emulator and checks that a SplashScreen
 * comes before the StartCanvas player screen and that the "viz" store lists lastRecord. Two paths
 * are then written with writePRMS and must come back as the playlist.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class StartTest {

    @Test
    public void splashThenPlayerScreenAndStores() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem",
                "--resizableDevice", "320", "240", "NestorJavaMp3"});
        NestorJavaMp3 midlet = (NestorJavaMp3) MIDletBridge.getCurrentMIDlet();
        Phone.await(midlet, SplashScreen.class);
        StartCanvas player = Phone.await(midlet, StartCanvas.class);
        assertEquals(midlet.canvas, player);
        assertEquals(Arrays.asList(midlet.lastRecord), Phone.records("viz"));

        midlet.writePRMS("c/a.mid");
        midlet.writePRMS("c/b.mid");
        // Calling startApp again must reload the written paths, while "viz" keeps one record.
        midlet.startApp();
        assertEquals(Arrays.asList("c/a.mid", "c/b.mid"), midlet.playlist);
        assertEquals(1, RecordStore.openRecordStore("viz", false).getNumRecords());
    }
}
