package com.millennialmedia;

/**
 * Stand-in for the Millennial Media SDK (ad services are not rebuilt).
 */
public class MMException extends Exception {
	public MMException(String message) { super(message); }
}
