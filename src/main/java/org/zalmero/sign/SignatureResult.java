/*
 * Outcome of a signing process, pairing a State with optional SignatureData; the constructor makes
 * sure the state is never null and that DONE always carries data.
 */
package org.zalmero.sign;

public class SignatureResult {
	public enum State {
		/**
		 * Signature is completed successful, the data object may not be null.
		 */
		DONE,
		
		/**
		 * Signing process failed due an error
		 */
		FAILED,
		
		/**
		 * Signing process was cancelled by the user
		 */
		CANCEL
	};
	
	private final SignatureData data;
	private final State state;
	
	public SignatureResult(State state, SignatureData result) {
	    if (state == null)
	        throw new IllegalArgumentException("state may not be null");
	    // FAILED and CANCEL accept null data, so new SignatureResult(State.CANCEL, null) succeeds
	    // while new SignatureResult(State.DONE, null) throws IllegalArgumentException.
	    if (state == State.DONE && result == null)
	        throw new IllegalArgumentException("data may not be null with state: " + State.DONE.name());
	    this.data = result;
		this.state = state;
	}
	
	public SignatureData getData() {
		return data;
	}
	
	public State getState() {
	    return state;
	}
}
