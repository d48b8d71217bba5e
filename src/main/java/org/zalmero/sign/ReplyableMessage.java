/*
 * Base for messages that expect an answer, carrying the ReplyReceiver that later gets this same
 * message back as the request.
 */
package org.zalmero.sign;

/**
 * Message that carries the receiver of its reply.
 */
public abstract class ReplyableMessage extends BaseMessage {
    private final ReplyReceiver replyReceiver;

    public ReplyableMessage(ReplyReceiver replyReceiver) {
        // Null is rejected here, so getReplyReceiver never returns null.
        if (replyReceiver == null)
            throw new IllegalArgumentException("replyReceiver must not be null");
        this.replyReceiver = replyReceiver;
    }

    public ReplyReceiver getReplyReceiver() {
        return replyReceiver;
    }
}
