import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * The player screen: the playlist with each entry's length, the state of the current track and the
 * volume. It is not full-screen, so the MIDlet's stop, pause and resume Commands show on the soft
 * keys and reach NestorJavaMp3.commandAction. The number keys open the other screens.
 */
public final class StartCanvas extends Canvas {
    public NestorJavaMp3 midlet;
    public StringDecoder decoder = new StringDecoder();
    public Font font;
    public Image bottomIcon;
    public Image cursorIcon;
    public int selectedIndex = 0;
    /**
     * Playlist index of the track the player holds, or -1 when that entry was removed.
     */
    public int playingIndex = -1;
    public Timer timer;

    public StartCanvas(NestorJavaMp3 midlet) {
        this.midlet = midlet;
        addCommand(midlet.stopCommand);
        addCommand(midlet.pauseCommand);
        addCommand(midlet.resumeCommand);
        setCommandListener(midlet);
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        try {
            bottomIcon = new ResourceImageLoader().loadImage(decoder.decode("\u1e05$`}|9-$dd"));
            cursorIcon = new ResourceImageLoader().loadImage(decoder.decode("?^0=:\u221e`}|9-$dd"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public final void run() {
                update();
                repaint();
            }
        }, 1000, 1000);
    }

    /**
     * Microseconds as mm:ss, the form of the "??:??" that the browser stores. A negative time,
     * Player.TIME_UNKNOWN, gives unknown.
     */
    public static String time(long micros, String unknown) {
        if (micros < 0) {
            return unknown;
        }
        long seconds = micros / 1000000;
        return (seconds / 60 < 10 ? "0" : "") + seconds / 60 + (seconds % 60 < 10 ? ":0" : ":") + seconds % 60;
    }

    /**
     * Runs on the timer. When a track has ended, its length replaces its entry in durationList and
     * the duration store, and the next entry plays; after the last one the player is let go. After
     * an interruption, DEVICE_AVAILABLE starts the current player again.
     */
    public final void update() {
        if (midlet.isEndOfMedia()) {
            midlet.clearEndOfMedia();
            if (playingIndex >= 0) {
                midlet.durationList.setElementAt(time(midlet.getSongLength(),
                        (String) midlet.durationList.elementAt(playingIndex)), playingIndex);
                midlet.resetWriteCounts();
                midlet.addDuration(midlet, midlet.durationList);
                if (playingIndex + 1 < midlet.playlist.size()) {
                    play(playingIndex + 1);
                } else {
                    midlet.stopSong();
                }
            }
        }
        if (midlet.isDeviceAvailable()) {
            try {
                midlet.sound().start();
            } catch (Exception ex) {
                System.err.println(ex);
            }
            midlet.clearDeviceAvailable();
        }
    }

    /**
     * Plays a playlist entry from its start.
     */
    public final void play(int index) {
        playingIndex = index;
        midlet.clearEndOfMedia();
        midlet.setStartPosition(0);
        midlet.changeTrack("file:///" + midlet.playlist.elementAt(index));
    }

    /**
     * The track of a removed entry plays on, and no next entry follows it. destroyApp rewrites
     * both stores.
     */
    public final void remove(int index) {
        if (index == playingIndex) {
            playingIndex = -1;
        } else if (index < playingIndex) {
            playingIndex--;
        }
        midlet.playlist.removeElementAt(index);
        midlet.durationList.removeElementAt(index);
        midlet.updateRemove();
        if (selectedIndex > 0 && selectedIndex == midlet.playlist.size()) {
            selectedIndex--;
        }
    }

    public final void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        int lineHeight = font.getHeight();
        g.setColor(0, 113, 66);
        g.fillRect(0, 0, width, height);
        g.setFont(font);
        g.setColor(255, 255, 255);
        g.drawString(midlet.lastRecord, (width - font.stringWidth(midlet.lastRecord)) / 2, 0,
                Graphics.LEFT | Graphics.TOP);
        // Rows between the title and the status line, scrolled so that the selected one shows.
        int rows = (height - 22) / lineHeight - 2;
        int top = Math.max(0, selectedIndex - rows + 1);
        for (int i = top; i < top + rows && i < midlet.playlist.size(); i++) {
            int y = (i - top + 1) * lineHeight;
            if (i == selectedIndex) {
                g.drawImage(cursorIcon, 2, y + (lineHeight - cursorIcon.getHeight()) / 2,
                        Graphics.LEFT | Graphics.TOP);
            }
            String length = (String) midlet.durationList.elementAt(i);
            g.drawString(length, width - font.stringWidth(length) - 2, y, Graphics.LEFT | Graphics.TOP);
            g.drawString((String) midlet.playlist.elementAt(i), 12, y, Graphics.LEFT | Graphics.TOP);
        }
        // A closed player, after the Stop command, gives no times.
        String status = "Stopped";
        if (!midlet.isNull() && midlet.sound().getState() != Player.CLOSED) {
            String unknown = playingIndex < 0 ? "??:??" : (String) midlet.durationList.elementAt(playingIndex);
            status = (midlet.isPlaying() ? "Playing  " : "Paused  ") + time(midlet.getSongPosition(), unknown)
                    + " / " + time(midlet.getSongLength(), unknown);
        }
        g.drawString(status + "  Vol " + midlet.volume, 2, height - 22 - lineHeight,
                Graphics.LEFT | Graphics.TOP);
        g.drawImage(bottomIcon, 0, height - 22, Graphics.LEFT | Graphics.TOP);
        g.setColor(0, 52, 0);
        g.drawString("1 Add  3 Dir  7 Call  9 Del  0 Exit", 2, height - 22 + (22 - lineHeight) / 2,
                Graphics.LEFT | Graphics.TOP);
    }

    /**
     * UP and DOWN select, FIRE plays, LEFT and RIGHT set the volume in steps of 10.
     */
    public final void keyPressed(int keyCode) {
        int size = midlet.playlist.size();
        if (keyCode == KEY_NUM1 || keyCode == KEY_NUM3) {
            midlet.display.setCurrent(new FileBrowserCanvas(this, midlet.playlist, midlet.durationList,
                    midlet, keyCode == KEY_NUM3));
        } else if (keyCode == KEY_NUM7) {
            midlet.display.setCurrent(new MenuCanvas(this, midlet));
        } else if (keyCode == KEY_NUM9) {
            if (size > 0) {
                remove(selectedIndex);
            }
        } else if (keyCode == KEY_NUM0) {
            timer.cancel();
            midlet.kill();
        } else {
            switch (getGameAction(keyCode)) {
                case UP:
                    if (selectedIndex > 0) {
                        selectedIndex--;
                    }
                    break;
                case DOWN:
                    if (selectedIndex + 1 < size) {
                        selectedIndex++;
                    }
                    break;
                case LEFT:
                    midlet.setVolume(Math.max(0, midlet.volume - 10));
                    break;
                case RIGHT:
                    midlet.setVolume(Math.min(100, midlet.volume + 10));
                    break;
                case FIRE:
                    if (size > 0) {
                        play(selectedIndex);
                    }
                    break;
            }
        }
        repaint();
    }
}
