/*
 * Draws a green screen with the logo centred and a "Loading..." line under it. The constructor's
 * one-shot timer task and keyPressed both lead to showNext, which cancels the timer and makes the
 * stored canvas current.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen splash shown while the MIDlet starts. It hands the display to the next screen after
 * two seconds, or at once when a key is pressed.
 */
public final class SplashScreen extends Canvas {
    public Canvas next;
    public NestorJavaMp3 midlet;
    public Image logo;
    public Font font;
    public Timer timer = new Timer();

    public SplashScreen(Canvas next, NestorJavaMp3 midlet) {
        this.next = next;
        this.midlet = midlet;
        setFullScreenMode(true);
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        try {
            logo = new ResourceImageLoader().loadImage(new StringDecoder().decode("{$0:}|9-$dd"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        timer.schedule(new TimerTask() {
            public final void run() {
                showNext();
            }
        }, 2000);
    }

    public final void showNext() {
        // Cancelling first keeps a timer run that is still pending from switching screens again
        // after a key press. Calling cancel a second time has no effect.
        timer.cancel();
        midlet.display.setCurrent(next);
    }

    public final void paint(Graphics g) {
        g.setColor(0, 113, 66);
        g.fillRect(0, 0, getWidth(), getHeight());
        // The logo is centred: on a 320-wide screen, a logo 100 pixels wide starts at x = (320 -
        // 100) / 2 = 110.
        g.drawImage(logo, (getWidth() - logo.getWidth()) / 2, (getHeight() - logo.getHeight()) / 2,
                Graphics.LEFT | Graphics.TOP);
        g.setFont(font);
        g.setColor(255, 255, 255);
        // The text's top sits 4 pixels below the logo's bottom edge, because (height + logo
        // height) / 2 is where the centred logo ends.
        g.drawString("Loading...", (getWidth() - font.stringWidth("Loading...")) / 2,
                (getHeight() + logo.getHeight()) / 2 + 4, Graphics.LEFT | Graphics.TOP);
    }

    public final void keyPressed(int keyCode) {
        showNext();
    }
}
