/* Stand-in for RongCloud's IM SDK type io.rong.imlib.model.MessageContent, which no registry serves. */
package io.rong.imlib.model;

/** Content of an IM message; each kind encodes itself to bytes. */
public abstract class MessageContent {

    public abstract byte[] encode();
}
