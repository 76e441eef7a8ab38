/*
 * Tokenizes source in lang through the engine and posts the parsed spans to Analyzer.mainHandler
 * as a kind-4 CallbackDispatchTask, where the EditorResultCallback receives them. An empty engine
 * result becomes an empty array.
 */
package app.editor;

import android.content.Context;

import ir.cymevia.app.Engine;

public final class TokenizeTask implements Runnable {
   public final EditorResultCallback callback; public final Context context; public final String lang; public final String source;
   public TokenizeTask(Context context, String source, String lang, EditorResultCallback callback) { this.context = context; this.source = source; this.lang = lang; this.callback = callback; }
   @Override public void run() {
      Analyzer.ensureEngine(context);
      String tokens = Engine.nativeTokens(source, lang);
      int[] spans;
      if (tokens.length() == 0) {
         spans = new int[0];
      } else {
         // Each entry holds three comma-separated numbers and ends with ';'
         int count = 0;
         for (int i = 0; i < tokens.length(); i++) {
            if (tokens.charAt(i) == ';') {
               count++;
            }
         }
         // The array is sized from the ';' count; for example, "1,2,3;4,5,6;" gives 2 entries and
         // 6 slots.
         int size = count * 3;
         spans = new int[size];
         int length = tokens.length();
         int filled = 0;
         int value = 0;
         for (int i = 0; i < length; i++) {
            int ch = tokens.charAt(i);
            // Digits build value in base 10; a ',' or ';' stores it and resets it to 0, and the
            // filled < size check drops any numbers past count * 3.
            if (ch != ',' && ch != ';') {
               ch -= '0';
               value = ch + value * 10;
            } else {
               if (filled < size) {
                  spans[filled] = value;
                  filled++;
               }
               value = 0;
            }
         }
      }
      Analyzer.mainHandler.post(new CallbackDispatchTask(callback, spans, 4));
   }
}
