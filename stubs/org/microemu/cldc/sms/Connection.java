/*
 * Stand-in for the phone's SMS network, which the emulator does not have. MicroEmulator loads
 * org.microemu.cldc.<protocol>.Connection for a Connector URL, so "sms://<number>" opens this.
 * Each text message is delivered by appending a line "<number> <text>" to the outbox file
 * <user.home>/.microemulator/sms-outbox.txt and printing it.
 */
package org.microemu.cldc.sms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {

    public static File outbox() {
        return new File(System.getProperty("user.home"), ".microemulator/sms-outbox.txt");
    }

    private String number;

    /**
     * An address without a number is refused, as a phone refuses it.
     */
    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
            throws IOException {
        Connection connection = new Connection();
        connection.number = name.substring(name.indexOf("://") + 3);
        if (connection.number.length() == 0) {
            throw new IllegalArgumentException("no number in " + name);
        }
        return connection;
    }

    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("not a text message: " + type);
        }
        return new Text();
    }

    public void send(Message message) throws IOException {
        String line = number + " " + ((Text) message).text;
        outbox().getParentFile().mkdirs();
        Writer out = new OutputStreamWriter(new FileOutputStream(outbox(), true), "UTF-8");
        try {
            out.write(line + "\n");
        } finally {
            out.close();
        }
        System.out.println("SMS sent: " + line);
    }

    public void close() {
    }

    static final class Text implements TextMessage {
        String text = "";

        public void setPayloadText(String data) {
            text = data;
        }
    }
}
