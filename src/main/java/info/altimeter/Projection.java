/*
 * Binds the native projection library: createProjection returns an id that project and
 * deleteProjection then take. A failed load is only printed.
 */
package info.altimeter;

public class Projection {

	static {
		try {
			System.loadLibrary("projection"); // Load shared library
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

	// native methods:
	
	public static native int project(int source, int[] target, int yneu);
	public static native int createProjection(int[] bitmap, int stride, int height, int[] sourceLines, int[] targetLines, int[] weights);
	public static native int deleteProjection(int source);
	
}
