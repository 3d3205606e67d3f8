/*
 * Unchecked exception carrying neither a message nor a cause.
 */
package com.galvidex.voice.exceptions;

public class RejectIncomingCallException extends RuntimeException {
}
