/*
 * Stand-in for the phone's media player device, which MicroEmulator lacks: its own
 * Manager.createPlayer(String) returns null. This class is compiled ahead of microemu-midp for
 * runs and tests and is never put in the MIDlet jar. It reads the media through Connector, takes
 * its length from javax.sound (MIDI, sampled audio, and MP3 through mp3spi), and plays silently on
 * the clock.
 */
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.media.control.VolumeControl;
import javax.sound.midi.MidiSystem;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import org.microemu.midp.media.BasicPlayer;

public final class Manager {

    /** Ends the tracks of every player. */
    static final Timer CLOCK = new Timer(true);

    /**
     * A locator that cannot be opened throws IOException, media that cannot be read MediaException.
     */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        InputConnection connection = (InputConnection) Connector.open(locator, Connector.READ);
        ByteArrayOutputStream media = new ByteArrayOutputStream();
        try {
            InputStream in = connection.openInputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                media.write(buffer, 0, n);
            }
            in.close();
        } finally {
            connection.close();
        }
        return new ClockPlayer(length(media.toByteArray()));
    }

    /**
     * The length in microseconds: a MIDI sequence's, else a sampled file's, where mp3spi gives an
     * MP3's as its "duration" property. mp3spi gives that only for a file of known size, so the
     * sampled media is read from a temporary file.
     */
    static long length(byte[] media) throws MediaException {
        try {
            return MidiSystem.getSequence(new ByteArrayInputStream(media)).getMicrosecondLength();
        } catch (Exception notMidi) {
        }
        File file = null;
        try {
            file = File.createTempFile("media", null);
            FileOutputStream out = new FileOutputStream(file);
            out.write(media);
            out.close();
            AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
            Object duration = format.properties().get("duration");
            if (duration instanceof Long) {
                return ((Long) duration).longValue();
            }
            if (format.getFrameLength() < 0) {
                return Player.TIME_UNKNOWN;
            }
            return (long) (format.getFrameLength() * 1000000.0 / format.getFormat().getFrameRate());
        } catch (Exception ex) {
            throw new MediaException("unreadable media: " + ex);
        } finally {
            if (file != null) {
                file.delete();
            }
        }
    }

    /**
     * Keeps the media time on the clock while started and ends the media when it reaches the
     * length. It is its own VolumeControl.
     */
    static final class ClockPlayer extends BasicPlayer implements VolumeControl {
        private final long duration;
        private long mediaTime = 0;
        private long startedAt;
        private TimerTask end;
        private int level = 100;
        private boolean muted = false;

        ClockPlayer(long duration) {
            this.duration = duration;
        }

        public void realize() {
            if (getState() == UNREALIZED) {
                setState(REALIZED);
            }
        }

        public void prefetch() {
            realize();
            if (getState() == REALIZED) {
                setState(PREFETCHED);
            }
        }

        public synchronized void start() {
            if (getState() == CLOSED) {
                throw new IllegalStateException("closed");
            }
            if (getState() != STARTED) {
                prefetch();
                setState(STARTED);
                startedAt = System.currentTimeMillis();
                schedule();
                tell(PlayerListener.STARTED);
            }
        }

        public synchronized void stop() {
            if (getState() == STARTED) {
                mediaTime = getMediaTime();
                end.cancel();
                setState(PREFETCHED);
                tell(PlayerListener.STOPPED);
            }
        }

        public synchronized void close() {
            if (end != null) {
                end.cancel();
            }
            setState(CLOSED);
        }

        public long getDuration() {
            return duration;
        }

        public synchronized long getMediaTime() {
            if (getState() != STARTED) {
                return mediaTime;
            }
            long now = mediaTime + (System.currentTimeMillis() - startedAt) * 1000;
            return duration < 0 ? now : Math.min(now, duration);
        }

        public synchronized long setMediaTime(long time) {
            mediaTime = Math.max(0, duration < 0 ? time : Math.min(time, duration));
            if (getState() == STARTED) {
                end.cancel();
                startedAt = System.currentTimeMillis();
                schedule();
            }
            return mediaTime;
        }

        private void schedule() {
            end = new TimerTask() {
                public void run() {
                    endOfMedia();
                }
            };
            if (duration >= 0) {
                CLOCK.schedule(end, (duration - mediaTime) / 1000);
            }
        }

        synchronized void endOfMedia() {
            if (getState() == STARTED) {
                mediaTime = duration;
                setState(PREFETCHED);
                tell(PlayerListener.END_OF_MEDIA);
            }
        }

        private void tell(String event) {
            for (int i = 0; i < getListenersVector().size(); i++) {
                ((PlayerListener) getListenersVector().elementAt(i)).playerUpdate(this, event,
                        new Long(mediaTime));
            }
        }

        public Control getControl(String type) {
            return type.endsWith("VolumeControl") ? this : null;
        }

        public Control[] getControls() {
            return new Control[] {this};
        }

        public String getContentType() {
            return null;
        }

        public void setMute(boolean mute) {
            muted = mute;
        }

        public boolean isMuted() {
            return muted;
        }

        public int setLevel(int level) {
            this.level = Math.max(0, Math.min(100, level));
            return this.level;
        }

        public int getLevel() {
            return level;
        }
    }
}
