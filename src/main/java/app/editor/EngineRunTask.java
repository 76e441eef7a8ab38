package app.editor;

import android.os.SystemClock;

import ir.cymevia.app.Engine;
import ir.cymevia.app.EngineService;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

/** Runs the engine with [args] in [path] and reports the token, exit status and run time. */
public final class EngineRunTask implements Runnable {
  public final String path;
  public final ArrayList args;
  public final int token;

  public EngineRunTask(String path, ArrayList args, int token) {
    this.path = path;
    this.args = args;
    this.token = token;
  }

  @Override
  public final void run() {
    int status;

    // Clears input left over from an earlier run and any pending stop.
    Engine.nativeDrainStdin();
    Engine.nativeClearStop();

    String path = this.path;
    path.getClass();
    Engine.nativeChdir(path);

    long start = SystemClock.elapsedRealtime();

    StringBuilder sb = new StringBuilder();
    // The arguments go to the engine as one string, one per line.
    CollectionsKt.joinTo(args, sb, "\n", "", "", -1, "...", null);

    status = Engine.nativeCli(sb.toString());

    long time = SystemClock.elapsedRealtime() - start;

    StringBuilder mark = new StringBuilder().append("\u0001salam-exit:").append(token).append(':');
    mark.append(status).append(':');
    mark.append(time).append("\u0001\n");

    Engine.nativeMark(mark.toString());
  }
}
