/*
 * Calls Engine.nativeDetect on the source after Analyzer.ensureEngine. It then posts the result to
 * Analyzer.mainHandler as a kind-2 CallbackDispatchTask, which hands the string to the
 * EditorMenuHandler.
 */
package app.editor;

import android.content.Context;

import ir.cymevia.app.Engine;

public final class EngineDetectTask implements Runnable {
   public final Context context; public final String source; public final EditorMenuHandler callback;
   public EngineDetectTask(Context context, String source, EditorMenuHandler callback) { this.context = context; this.source = source; this.callback = callback; }
   @Override public void run() {
      Analyzer.ensureEngine(context);
      String detected = Engine.nativeDetect(source);
      Analyzer.mainHandler.post(new CallbackDispatchTask(callback, detected, 2));
   }
}
