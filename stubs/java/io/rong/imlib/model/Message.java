/* Stand-in for RongCloud's IM SDK type io.rong.imlib.model.Message, which no registry serves. */
package io.rong.imlib.model;

/** An IM message. */
public class Message {

    public Message() {
    }
}
