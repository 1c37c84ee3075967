/*
 * Declares a final class whose only constructor is private, so no instance can be created.
 */
package android;

public final class UnusedStubMMSDK 
{
	private UnusedStubMMSDK() {}
}
