/*
 * Runs one of three actions selected by kind: calling a CallbackAdapter, refreshing a CodeEditor's
 * style spans, or shutting down an EngineService.
 */
package app.editor;

import android.os.Bundle;

import ir.cymevia.app.EngineService;

public final class DeferredAction implements Runnable {
   public final int kind; public final Object target;
   public DeferredAction(int kind, Object target) { this.kind = kind; this.target = target; }
   @Override public void run() {
      switch (kind) {
      case 0:
         CallbackAdapter adapter = (CallbackAdapter) this.target;
         adapter.invoke();
         break;
      case 1:
         CodeEditor editor = (CodeEditor) this.target;
         editor.updateStyleSpans();
         break;
      default:
         EngineService service = (EngineService) this.target;
         // Only a running service is sent message 13 with an empty bundle, and then the current
         // process is killed; a stopped service is left alone.
         if (service.running) {
            service.sendMessage(13, new Bundle());
            android.os.Process.killProcess(android.os.Process.myPid());
         }
         break;
      }
   }
}
