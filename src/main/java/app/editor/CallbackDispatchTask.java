/*
 * Carries one unit of deferred work chosen by kind, where arg and callback hold different types
 * for each kind. Kinds 0 and 1 make sure the engine is ready with Analyzer.ensureEngine and then
 * post a follow-up to Analyzer.mainHandler. The other kinds hand an already computed value to a
 * callback. Kind 0 chains into kind 3 by posting a new task built with the two-argument
 * constructor.
 */
package app.editor;

import android.content.Context;

import ir.cymevia.app.Engine;

import kotlin.jvm.functions.Function1;

public final class CallbackDispatchTask implements Runnable {
   public final int kind; public final Object arg; public final Object callback;
   public CallbackDispatchTask(Function1 callback, String version) { this.kind = 3; this.callback = callback; this.arg = version; }
   /**
    * For kinds 2, 4 and above the roles are swapped: arg holds the callback object and callback
    * holds the value, as EngineDetectTask and TokenizeTask build them.
    */
   public CallbackDispatchTask(Object context, Object callback, int kind) { this.kind = kind; this.arg = context; this.callback = callback; }
   @Override public void run() {
      switch (kind) {
      case 0:
         Context ctx = (Context) arg;
         Function1 callback = (Function1) this.callback;
         Analyzer.ensureEngine(ctx);
         String version = Engine.nativeVersion();
         Analyzer.mainHandler.post(new CallbackDispatchTask(callback, version));
         break;
      case 1:
         Context context = (Context) arg;
         CallbackAdapter callback1 = (CallbackAdapter) this.callback;
         Analyzer.ensureEngine(context);
         Analyzer.mainHandler.post(new DeferredAction(0, callback1));
         break;
      case 2:
         EditorMenuHandler callback2 = (EditorMenuHandler) arg;
         callback2.invoke((String) this.callback);
         break;
      case 3:
         Function1 callback3 = (Function1) this.callback;
         callback3.invoke((String) arg);
         break;
      case 4:
         EditorResultCallback callback4 = (EditorResultCallback) arg;
         callback4.invoke((int[]) this.callback);
         break;
      default:
         EditorResultCallback callback5 = (EditorResultCallback) arg;
         callback5.invoke(this.callback);
         break;
      }
   }
}
