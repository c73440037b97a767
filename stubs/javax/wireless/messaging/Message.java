/*
 * Stand-in for the Wireless Messaging API (JSR-120), which no served package holds: only the
 * members that SmsSender uses. Never put in the MIDlet jar; the phone has the real API.
 */
package javax.wireless.messaging;

public interface Message {
}
