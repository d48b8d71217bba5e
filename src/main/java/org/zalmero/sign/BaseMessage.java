package org.zalmero.sign;

/**
 *  Base type of all messages.
 */
public abstract class BaseMessage {
}
