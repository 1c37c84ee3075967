package libapp;

/**
 * Stand-in only: reads the record that the engine stand-in (stubs/engine/libapp.c) keeps of every
 * native call, each as "Name(arg,...)", in the order the calls arrived.
 */
public final class EngineRecord
{
	static { System.loadLibrary("app"); }

	public static native String[] calls();
	public static native void clear();
}
