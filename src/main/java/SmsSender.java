import javax.microedition.io.Connector;
import javax.microedition.lcdui.TextBox;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends the text of one TextBox as an SMS to the number in the other.
 */
public final class SmsSender {
    public TextBox numberBox;
    public TextBox messageBox;

    public SmsSender(TextBox numberBox, TextBox messageBox) {
        this.numberBox = numberBox;
        this.messageBox = messageBox;
    }

    /**
     * Failures, an empty number among them, are printed and nothing is sent.
     */
    public final void send() {
        MessageConnection connection = null;
        try {
            connection = (MessageConnection) Connector.open("sms://" + numberBox.getString());
            TextMessage sms = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            sms.setPayloadText(messageBox.getString());
            connection.send(sms);
        } catch (Exception ex) {
            System.err.println(ex);
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception ex) {
            }
        }
    }
}
