/*
 * Runs on the analyzer thread. It boots the engine if needed, passes the source to the native
 * check, and turns each JSON line of output into a Diagnostic with character offsets. It then
 * sorts the list by start and posts it through CallbackDispatchTask to the main handler. Blank
 * checker output posts an empty list instead.
 */
package app.editor;

import android.content.Context;
import android.os.Handler;

import ir.cymevia.app.Engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

import kotlin.text.StringsKt;

/** Checks [source] on the analyzer thread and posts the sorted diagnostics to the main thread. */
public final class DiagnosticTask implements Runnable {
  public final Context context;
  public final String source;
  public final String filePath;
  public final String lang;
  public final EditorResultCallback callback;

  public DiagnosticTask(Context context, String source, String filePath, String lang, EditorResultCallback callback) {

    this.context = context;
    this.source = source;
    this.filePath = filePath;
    this.lang = lang;
    this.callback = callback;
  }

  @Override
  public final void run() {
    Handler handler = Analyzer.analyzerHandler;
    Context context = this.context;

    context.getClass();

    // This has to come before nativeCheck, because the first call installs the standard library,
    // loads the native library and boots the engine.
    Analyzer.ensureEngine(context);

    String source = this.source;
    String s = Engine.nativeCheck(source, filePath, lang);

    s.getClass();

    Object v;
    if (StringsKt.isBlank(s)) {
      v = EmptyList.INSTANCE;
    } else {

      // A diagnostic names a 1-based line and column; editors index characters from 0.
      // Line starts turn the former into offsets, with the column counted per UTF-8 byte.
      int lines = 1;

      int len = source.length();

      int i = 0;
      // Counting newlines first sizes the starts array at one entry per line, so text that ends in
      // a newline gets a final empty line; "a\nb" counts 2.
      while (i < len) {
        if (source.charAt(i) != '\n') {
          i++;
        } else {
          lines++;
          i++;
        }
      }

      int[] starts = new int[lines];
      int length = source.length();

      int i3 = 0;
      int i4 = 0;
      while (i3 < length) {
        if (source.charAt(i3) != '\n') {
          i3++;
        } else {
          // starts[0] stays 0, and a newline at index i3 makes the next line begin at i3+1; for
          // "ab\ncd" starts becomes {0, 3}.
          starts[i4 + 1] = i3 + 1;
          i4++;
          i3++;
        }
      }

      // Each line of the checker's output that starts with '{' is one diagnostic in JSON.
      ArrayList diagnostics = new ArrayList();

      for (String raw : (List<String>) StringsKt.split(s, new char[] {'\n'}, false, 0)) {

        String value = StringsKt.trim(raw).toString();
        value.getClass();

        if (value.startsWith("{")) {

          // A line that fails to parse, or any exception while mapping it, drops just that
          // diagnostic and goes on to the next line.
          try {
            JSONObject value_1 = new JSONObject(value);

            // Line and column default to 1 and are raised to 1 when smaller; length defaults to 0.
            int vLine = value_1.optInt("line", 1);

            if (vLine < 1) vLine = 1;

            int vColumn = value_1.optInt("column", 1);
            if (vColumn < 1) vColumn = 1;

            int vLength = value_1.optInt("length", 0);

            // The end lies the reported length past the start column.

            int lineStart;
            int i5 = vLine - 1;

            // A line number past the last line maps to the end of the source.
            if (i5 >= 0 && i5 < starts.length) lineStart = starts[i5];
            else lineStart = source.length();

            int lineEnd;
            if (vLine >= 0 && vLine < starts.length) lineEnd = starts[vLine] - 1;
            else lineEnd = source.length() + 1 - 1;

            // The 1-based column is made 0-based, and toCharOffset counts UTF-8 bytes, so column 3
            // on an ASCII line gives lineStart+2 while a Persian letter counts 2.
            int start = Analyzer.toCharOffset(source, lineStart, lineEnd, vColumn - 1);

            int end = Analyzer.toCharOffset(source, lineStart, lineEnd, vColumn - 1 + vLength);

            // Without a usable length the highlight covers the word at the start,
            // or at least one character.
            if (end <= start) {
              int i6 = source.length();

              if (lineEnd > i6) lineEnd = i6;

              end = start;
              // Letters, digits, underscore and U+200C extend the word.
              while (end < lineEnd && (Character.isLetterOrDigit(source.charAt(end)) || source.charAt(end) == '_' || source.charAt(end) == '\u200c')) {
                end++;
              }

              // When start sits on a non-word character, one character is marked, clamped to the
              // source end.
              if (end == start) {
                end = start + 1;
                int i7 = source.length();

                if (end > i7) end = i7;
              }
            }

            // The fourth argument is true for every level except exactly "warning".
            diagnostics.add(
                new Diagnostic(
                    start,
                    end,
                    vLine,
                    !Intrinsics.areEqual(value_1.optString("level"), "warning"),
                    Objects.requireNonNull(value_1.optString("code")),
                    Objects.requireNonNull(value_1.optString("message"))));

          } catch (Exception ignored) {
          }
        }
      }

      // SortComparator mode 0 orders the list by start offset.
      if (diagnostics.size() > 1) {
        SortComparator comparator = new SortComparator(0);

        if (diagnostics.size() > 1) Collections.sort(diagnostics, comparator);
      }

      v = diagnostics;
    }

    Analyzer.mainHandler.post(new CallbackDispatchTask(callback, v, 5));
  }

}
