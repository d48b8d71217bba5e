package org.zalmero.sign;

/**
 * Receiver of a {@link ReplyableMessage}.
 */
public interface ReplyReceiver {
    /**
     * @param request is the ReplyableMessage sent earlier! Must not be null.
     * @param reply contains the reply of the request. May be null
     */
    public void receive(ReplyableMessage request, BaseMessage reply);
}
