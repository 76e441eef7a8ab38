package app.editor;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import ir.cymevia.app.Engine;

import java.io.File;

/** Runs the checker on a thread of its own; results go back through [mainHandler]. */
public abstract class Analyzer {
  public static final java.lang.Object checkToken = new java.lang.Object();

  public static final Handler analyzerHandler;

  public static final Handler mainHandler;

  public static final java.lang.Object tokenizeToken = new java.lang.Object();

  public static volatile boolean initialized;

  // Loads and boots the engine for checking; later calls do nothing.
  public static void ensureEngine(Context context) {
    if (!initialized) {
      File file = StdLibInstaller.instance.installStd(context);
      synchronized (Engine.INSTANCE) {
        if (!Engine.loaded) {
          System.loadLibrary("salam");
          Engine.loaded = true;
        }
      }
      String absolutePath = file.getAbsolutePath();
      absolutePath.getClass();
      Engine.nativeBoot(absolutePath);
      initialized = true;
    }
  }

  static {
    HandlerThread thread = new HandlerThread("salam-analyzer");
    thread.start();
    analyzerHandler = new Handler(thread.getLooper());
    mainHandler = new Handler(Looper.getMainLooper());
  }

  /** Moves from [lineStart] by [units] UTF-8 bytes, not past [lineEnd], and returns the char index. */
  public static int toCharOffset(String s, int lineStart, int lineEnd, int units) {
    int limit = s.length();
    if (lineEnd > limit) lineEnd = limit;

    int col = 0;
    while (lineStart < lineEnd && col < units) {

      char c = s.charAt(lineStart);

      col +=
          c < '\u0080'
              ? 1
              : c < '\u0800'
                  ? 2
                  : Character.isHighSurrogate(c) ? 4 : Character.isLowSurrogate(c) ? 0 : 3;
      lineStart++;
    }
    // A character of two chars (a surrogate pair) is never split.
    if (lineStart < lineEnd && Character.isLowSurrogate(s.charAt(lineStart))) lineStart++;

    int length = s.length();
    if (lineStart > length) lineStart = length;

    return lineStart;
  }
}
