/*
 * Stand-in for the native engine (libgame_library.so with libogg and libvorbis), which is not
 * rebuilt here. The Shadow* classes beside this one take the project's native methods under
 * Robolectric; each call appends a line to calls and is printed. Natives that answer return the
 * public static values below, which a caller may set. No other logic.
 */
package enginestub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Engine {
	/** One line per native call: its name, then its arguments other than arrays. */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	/** The thread that made each call in calls. */
	public static final List<String> threads = Collections.synchronizedList(new ArrayList<String>());

	public static boolean prefersLandscape = false;
	public static boolean handlesBack = false;
	public static boolean handlesMenu = false;
	public static boolean textureFromStringAccepted = true;
	/** The bytes the game wants saved (nativeOFStreamSize and nativeOFStreamRead). */
	public static byte[] saveData = new byte[0];

	/** Arrays handed to the engine, kept whole. */
	public static byte[] bytes;
	public static int[] pixels;

	public static void record(String name, Object... args) {
		StringBuilder line = new StringBuilder(name);
		for (Object arg : args)
			line.append(' ').append(arg);
		System.out.println("engine: " + line);
		synchronized (calls) {
			calls.add(line.toString());
			threads.add(Thread.currentThread().getName());
		}
	}

	public static void reset() {
		synchronized (calls) {
			calls.clear();
			threads.clear();
		}
		prefersLandscape = false;
		handlesBack = false;
		handlesMenu = false;
		textureFromStringAccepted = true;
		saveData = new byte[0];
		bytes = null;
		pixels = null;
	}
}
