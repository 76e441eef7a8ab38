/*
 * Declares the engine library's native entry points as static methods, along with a shared
 * INSTANCE. Nothing here loads the library, so each call needs it loaded beforehand or it throws
 * UnsatisfiedLinkError.
 */
package ir.cymevia.app;

public final class Engine {
    public static final Engine INSTANCE = new Engine();
    /**
     * Volatile, so a write on one thread is seen by reads on others.
     */
    public static volatile boolean loaded;

    public static final native String nativeCheck(String source_code, String file_path, String lang_code);
    public static final native int[] nativeRedirect();
    public static final native int nativeBoot(String libdir);
    public static final native int nativeCli(String args_str);
    public static final native String nativeDetect(String source_code);
    public static final native String nativeTokens(String source_code, String lang_code);
    public static final native int nativeChdir(String path);
    public static final native void nativeStop();
    public static final native void nativeClearStop();
    public static final native String nativeVersion();
    public static final native void nativeDrainStdin();
    public static final native void nativeMark(String message);
}
