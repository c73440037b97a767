/*
 * Works the menu screen reached with key 7. Tests type a number and a message into its text boxes,
 * step a cursor onto SEND, and read the emulator's SMS outbox file, or catch the platform's call
 * request for SOFT_RIGHT. The @Before method deletes the outbox first, so whether the file exists
 * tells whether anything was sent.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;
import org.microemu.app.ui.Message;

public class CallSmsTest {
    /**
     * Each sent message appears here as the number, a space, the text and a newline.
     */
    private final File outbox = org.microemu.cldc.sms.Connection.outbox();
    private NestorJavaMp3 midlet;
    private MenuCanvas menu;

    @Before
    public void openTheCallScreen() {
        outbox.delete();
        midlet = Phone.start();
        Phone.press(midlet.canvas, Canvas.KEY_NUM7, 1);
        menu = Phone.await(midlet, MenuCanvas.class);
    }

    /** Moves the cursor into a box, presses FIRE, types the text and presses OK. */
    private void type(int down, TextBox box, String text) {
        Phone.press(menu, Phone.DOWN, down);
        Phone.press(menu, Phone.FIRE, 1);
        Phone.await(midlet, TextBox.class).setString(text);
        menu.commandAction(menu.okCommand, box);
        Phone.await(midlet, MenuCanvas.class);
    }

    /** Moves the cursor from the number box right by steps, down to SEND's height, and presses FIRE. */
    private void send(int right) {
        int lineHeight = menu.lineHeight;
        Phone.press(menu, Phone.RIGHT, right);
        while (menu.cursorY <= 8 * lineHeight + 1) {
            Phone.press(menu, Phone.DOWN, 1);
        }
        Phone.press(menu, Phone.FIRE, 1);
    }

    @Test
    public void sendPutsTheNumberAndTextInTheOutbox() throws Exception {
        // Two RIGHT presses put the cursor over the number box, which type(0, ...) then opens
        // without moving down.
        Phone.press(menu, Phone.RIGHT, 2);
        type(0, menu.numberBox, "5551234");
        type(3, menu.messageBox, "see you at noon");
        // Going back UP three rows and then 28 steps right, SEND is pressed from beside the
        // button, so nothing is sent. The 12 LEFT steps of 10 pixels each then move the cursor 120
        // pixels back onto it.
        Phone.press(menu, Phone.UP, 3);
        send(28);
        assertFalse("sent from right of the button", outbox.exists());
        Phone.press(menu, Phone.LEFT, 12);
        Phone.press(menu, Phone.FIRE, 1);
        assertEquals("5551234 see you at noon\n", new String(Files.readAllBytes(outbox.toPath()), "UTF-8"));
    }

    @Test
    public void emptyNumberSendsNothing() {
        // With no number typed, pressing SEND leaves no outbox file and keeps the menu current. A
        // LEFT press still moves the cursor by 10 pixels.
        send(16);
        assertFalse(outbox.exists());
        int x = menu.cursorX;
        Phone.press(menu, Phone.LEFT, 1);
        assertEquals(x - 10, menu.cursorX);
        assertTrue(midlet.display.getCurrent() == menu);
    }

    @Test
    public void callHandsTheNumberToThePlatform() {
        List<String> requests = new ArrayList<>();
        Message.addListener((level, title, text, error) -> requests.add(text));
        Phone.press(menu, Phone.RIGHT, 2);
        type(0, menu.numberBox, "5551234");
        // SOFT_RIGHT asks the platform to call the typed number. The emulator reports that request
        // through Message, whose text must contain the number.
        Phone.press(menu, Phone.SOFT_RIGHT, 1);
        Phone.waitUntil(() -> requests.toString().contains("5551234"));
    }
}
