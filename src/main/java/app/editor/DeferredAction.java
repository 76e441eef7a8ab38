package app.editor;

import android.os.Bundle;

import ir.cymevia.app.EngineService;

public final class DeferredAction implements Runnable {
   public final int kind; public final Object target;
   public DeferredAction(int kind, Object target) { this.kind = kind; this.target = target; }
   @Override public void run() {
      switch (kind) {
      case 0:
         CallbackAdapter msg = (CallbackAdapter) this.target;
         msg.invoke();
         break;
      case 1:
         CodeEditor msg2 = (CodeEditor) this.target;
         msg2.updateStyleSpans();
         break;
      default:
         EngineService msg3 = (EngineService) this.target;
         // Only a running service is sent message 13 before the whole process is killed. The send
         // must come first, because nothing runs after killProcess.
         if (msg3.running) {
            msg3.sendMessage(13, new Bundle());
            android.os.Process.killProcess(android.os.Process.myPid());
         }
         break;
      }
   }
}
