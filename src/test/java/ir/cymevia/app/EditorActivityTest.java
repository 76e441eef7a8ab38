package ir.cymevia.app;

import static ir.cymevia.app.Screens.described;
import static ir.cymevia.app.Screens.menu;
import static ir.cymevia.app.Screens.openEditor;
import static ir.cymevia.app.Screens.read;
import static ir.cymevia.app.Screens.settle;
import static ir.cymevia.app.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import app.editor.ColorSpan;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** The editor's jobs, each as a user does it. */
@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {
    static final String ECHO = "func main:\n    println \"Name?\"\n    name := readln\n    println \"Hi \" + name\nend\n";

    @Test
    public void openingDetectsTheLanguageColoursTokensAndMarksUnsavedChanges() throws Exception {
        EditorActivity editor = openEditor("\u062a\u0627\u0628\u0639 main:\n    \u0686\u0627\u067e \u00ab\u0633\u0644\u0627\u0645\u00bb\n\u067e\u0627\u06cc\u0627\u0646\n");
        assertEquals("\u0641\u0627\u0631\u0633\u06cc", editor.subtitle.getText().toString());
        assertEquals("main.salam", editor.title.getText().toString());
        ColorSpan[] spans = editor.editor.getText().getSpans(0, 4, ColorSpan.class);
        assertEquals(editor.getPalette().codeKeyword, spans[0].getForegroundColor());

        editor.editor.getText().append("//");
        assertEquals("\u2022 main.salam", editor.title.getText().toString());
        editor.subtitle.performClick();
        assertEquals("English", editor.subtitle.getText().toString());

        // a file that is there but can't be read is not opened as empty text
        File folder = new File(editor.file.getParentFile(), "folder.salam");
        folder.mkdir();
        EditorActivity unread = AndroidHost.start(EditorActivity.class, new Intent(editor, EditorActivity.class).putExtra("path", folder.getPath()));
        assertEquals("Could not read the file", ShadowToast.getTextOfLatestToast());
        assertTrue(unread.isFinishing());
    }

    @Test
    public void liveAndRequestedChecksReportProblemsAndTheStatusLineFindsThem() throws Exception {
        EditorActivity editor = openEditor("func main:\nend\n");
        settle(() -> editor.status.getText().toString().equals("No problems"));
        editor.editor.getText().insert(11, "    println \"hi\n");
        settle(() -> editor.status.getText().toString().startsWith("1 error"));
        assertEquals("1 error \u00b7 line 2: unterminated string", editor.status.getText().toString());
        editor.status.performClick();
        assertEquals(23, editor.editor.getSelectionStart());
        assertEquals(26, editor.editor.getSelectionEnd());

        editorPrefs().putBoolean("live_check", false).commit();
        editor.editor.getText().append("end\n");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AndroidHost.settle(() -> true);
        assertTrue(editor.status.getText().toString().startsWith("1 error"));
        menu(editor, 6);
        settle(() -> editor.status.getText().toString().startsWith("2 errors"));
    }

    @Test
    public void runStreamsOutputTakesInputAndStops() throws Exception {
        EditorActivity editor = openEditor(ECHO);
        editor.runButton.performClick();
        settle(() -> editor.console.output.toString().contains("Name?\n"));
        editor.console.inputField.setText("Ada");
        described(editor, editor.getString(R.string.send)).performClick();
        settle(() -> editor.console.outputView.getText().toString().contains("Hi Ada") && editor.runService.runningId == 0);
        assertTrue(editor.console.statusLabel.getText().toString().startsWith("Finished in "));

        // a hardware Enter (key down, then up) sends the line once
        editor.runButton.performClick();
        settle(() -> editor.console.output.toString().endsWith("Name?\n"));
        editor.console.inputField.setText("Bob");
        editor.console.inputField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        editor.console.inputField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        settle(() -> editor.console.output.toString().contains("Hi Bob") && editor.runService.runningId == 0);
        assertTrue(editor.console.output.toString().endsWith("Name?\nBob\nHi Bob\n"));

        editor.runButton.performClick();
        settle(() -> editor.console.output.toString().contains("Name?\n"));
        editor.console.stopButton.performClick();
        settle(() -> editor.runService.runningId == 0);
        assertEquals("Stopped", editor.console.statusLabel.getText().toString());
    }

    @Test
    public void saveFromTheMenuAfterIdleAndOnPause() throws Exception {
        EditorActivity editor = openEditor("func main:\nend\n");
        File file = editor.file;
        editor.editor.getText().append("// a");
        menu(editor, 1);
        assertEquals("func main:\nend\n// a", read(file));
        assertEquals("main.salam", editor.title.getText().toString());

        editor.editor.getText().append("b");
        settle(() -> !editor.modified);
        assertEquals("func main:\nend\n// ab", read(file));

        editor.editor.getText().append("c");
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(editor);
        assertEquals("func main:\nend\n// abc", read(file));
    }

    @Test
    public void formatReplacesTheText() throws Exception {
        EditorActivity editor = openEditor("func main:\nprintln 1  \n  end\n");
        menu(editor, 2);
        settle(() -> editor.editor.getText().toString().equals("func main:\n    println 1\nend\n"));
        assertEquals("func main:\n    println 1\nend\n", read(editor.file));
        assertEquals(View.GONE, editor.console.getVisibility());
    }

    @Test
    public void translateSwitchesTheTextAndTheLanguage() throws Exception {
        EditorActivity editor = openEditor("func main:\n    println \"hi\" // say hi\nend\n");
        menu(editor, 3);
        settle(() -> editor.language.equals("fa"));
        assertEquals("\u062a\u0627\u0628\u0639 main:\n    \u0686\u0627\u067e \u00abhi\u00bb // say hi\n\u067e\u0627\u06cc\u0627\u0646\n",
                editor.editor.getText().toString());
        assertEquals("\u0641\u0627\u0631\u0633\u06cc", editor.subtitle.getText().toString());
    }

    private static SharedPreferences.Editor editorPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("salam", 0).edit();
    }

    static Intent viewerIntent(EditorActivity editor, int id) throws Exception {
        menu(editor, id);
        settle(() -> shadowOf(editor).peekNextStartedActivity() != null);
        return shadowOf(editor).getNextStartedActivity();
    }

    @Test
    public void inspectAndEmitOpenTheirOutputInTheViewer() throws Exception {
        EditorActivity editor = openEditor("func main:\n    x := \"hi\"\n    println x\nend\n");
        String[] expected = {"<token kind=\"keyword\" line=\"1\" column=\"1\">func</token>",
            "<statement line=\"3\">println x</statement>", "<variable name=\"x\" line=\"2\"/>",
            "console.log(x);", "call i32 @puts(ptr @.str.0)", "puts(\"hi\");"};
        for (int i = 0; i < 6; i++) {
            Intent intent = viewerIntent(editor, 20 + i);
            assertEquals(ViewerActivity.class.getName(), intent.getComponent().getClassName());
            assertTrue(read(new File(intent.getStringExtra("path"))).contains(expected[i]));
        }
        Intent intent = viewerIntent(editor, 23);
        assertEquals("JavaScript", intent.getStringExtra("title"));
        ViewerActivity viewer = AndroidHost.start(ViewerActivity.class, intent);
        text(viewer, viewer.getString(R.string.copy)).performClick();
        ClipboardManager clipboard = (ClipboardManager) viewer.getSystemService("clipboard");
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("main();"));
        described(viewer, viewer.getString(R.string.close)).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void previewOpensTheBuiltPage() throws Exception {
        EditorActivity editor = openEditor("func main:\n    println \"Hello\"\nend\n");
        Intent intent = viewerIntent(editor, 7);
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
        PreviewActivity preview = AndroidHost.start(PreviewActivity.class, intent);
        assertTrue(shadowOf(preview.webView).getLastLoadDataWithBaseURL().data.contains("<p>Hello</p>"));
        described(preview, preview.getString(R.string.close)).performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void findReplaceAndGoToLine() throws Exception {
        EditorActivity editor = openEditor("func main:\n    a := 1\n    println a\nend\n");
        menu(editor, 4);
        assertEquals(View.VISIBLE, editor.findBar.getVisibility());
        editor.findQuery.setText("a");
        described(editor, editor.getString(R.string.next)).performClick();
        assertEquals(6, editor.editor.getSelectionStart());
        described(editor, editor.getString(R.string.next)).performClick();
        assertEquals(15, editor.editor.getSelectionStart());
        described(editor, editor.getString(R.string.previous)).performClick();
        assertEquals(6, editor.editor.getSelectionStart());
        // a hardware Enter in the find field (key down, then up) finds the next match once
        editor.findQuery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        editor.findQuery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(15, editor.editor.getSelectionStart());
        described(editor, editor.getString(R.string.previous)).performClick();

        described(editor, editor.getString(R.string.replace)).performClick();
        editor.replaceQuery.setText("b");
        text(editor, editor.getString(R.string.replace)).performClick();
        assertEquals("func mbin:\n    a := 1\n    println a\nend\n", editor.editor.getText().toString());
        text(editor, editor.getString(R.string.replace_all)).performClick();
        assertEquals("func mbin:\n    b := 1\n    println b\nend\n", editor.editor.getText().toString());
        assertEquals("Replaced 2", ShadowToast.getTextOfLatestToast());

        menu(editor, 5);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Screens.find(shadowOf(dialog).getView(), EditText.class).setText("3");
        Screens.press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(22, editor.editor.getSelectionStart());
    }

    @Test
    public void shareTheSourceAndShowHideAndResizeTheConsole() throws Exception {
        EditorActivity editor = openEditor("func main:\nend\n");
        menu(editor, 9);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("func main:\nend\n", share.getStringExtra(Intent.EXTRA_TEXT));

        menu(editor, 10);
        assertEquals(View.VISIBLE, editor.console.getVisibility());
        int before = editor.consoleHeight;
        View handle = editor.console.getChildAt(0);
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 500, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 400, 0));
        assertEquals(before + 100, editor.consoleHeight);
        described(editor.console, editor.getString(R.string.close)).performClick();
        assertEquals(View.GONE, editor.console.getVisibility());
    }

    @Test
    public void typingHelpFromTheSymbolBarAndToolbar() throws Exception {
        EditorActivity editor = openEditor("");
        Editable text = editor.editor.getText();
        editor.editor.setSelection(0);
        text.insert(0, "func main:");
        text.insert(text.length(), "\n");
        assertEquals("func main:\n    ", text.toString());
        text.insert(text.length(), "x");
        text(editor, ":=").performClick();
        text(editor, "\"\"").performClick();
        assertEquals("func main:\n    x := \"\"", text.toString());
        assertEquals(text.length() - 1, editor.editor.getSelectionStart());
        editor.editor.setSelection(text.length());
        text.insert(text.length(), "\n");
        text.insert(text.length(), "en");
        text.insert(text.length(), "d");
        assertEquals("func main:\n    x := \"\"\nend", text.toString());

        text(editor, "\u21b6").performClick();
        assertEquals("func main:\n    x := \"\"\n    end", text.toString());
        described(editor, editor.getString(R.string.redo)).performClick();
        assertEquals("func main:\n    x := \"\"\nend", text.toString());
        described(editor, editor.getString(R.string.undo)).performClick();
        text(editor, "\u21b7").performClick();
        assertEquals("func main:\n    x := \"\"\nend", text.toString());

        editor.editor.setSelection(0);
        text(editor, "\u21e5").performClick();
        assertEquals("    func main:", text.toString().substring(0, 14));
        text(editor, "\u21e4").performClick();
        assertTrue(text.toString().startsWith("func main:"));

        float size = editor.editor.getTextSize();
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        for (int step = 0; step < 4; step++) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = 100;
            at[0].y = 300;
            at[1].x = 100;
            at[1].y = 300 + 300 * step;
            editor.editor.onTouchEvent(MotionEvent.obtain(t, t + step * 20, actions[step], step == 0 ? 1 : 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        assertTrue(editor.editor.getTextSize() > size);
        assertTrue(editor.getSharedPreferences("salam", 0).getFloat("font_size", 15f) > 15f);
    }
}
