/*
 * Stand-in for the Wireless Messaging API (JSR-120): only the members that SmsSender uses.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

    void setPayloadText(String data);
}
