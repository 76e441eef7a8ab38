package ir.cymevia.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.editor.Diagnostic;
import app.editor.EditorResultCallback;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The checker's and tokenizer's results as the editor takes them in. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisRulesTest {
    static List<Diagnostic> check(EditorActivity editor) throws Exception {
        int version = editor.editor.getVersion();
        editor.checkSource();
        Screens.settle(() -> !editor.editor.getDiagnostics().isEmpty() && editor.editor.getVersion() == version);
        return editor.editor.getDiagnostics();
    }

    @Test
    public void utf8ColumnsOfAPersianLineBecomeCharOffsets() throws Exception {
        // the checker counts the column in UTF-8 bytes: 4 spaces, 3 two-byte letters, a space
        String source = "\u062a\u0627\u0628\u0639 main:\n    \u0686\u0627\u067e \u00ab\u0633\u0644\u0627\u0645\n\u067e\u0627\u06cc\u0627\u0646\n";
        EditorActivity editor = Screens.openEditor(source);
        Diagnostic problem = check(editor).get(0);
        assertEquals(2, problem.line);
        assertEquals(source.indexOf('\u00ab'), problem.start);
        assertEquals(source.indexOf('\n', problem.start), problem.end);
    }

    @Test
    public void diagnosticsAreOrderedByStart() throws Exception {
        EditorActivity editor = Screens.openEditor("func main:  \n    println \"x\n");
        List<Diagnostic> problems = check(editor);
        assertEquals(3, problems.size());
        assertEquals("E003", problems.get(0).code);
        assertEquals("W001", problems.get(1).code);
        assertEquals("E001", problems.get(2).code);
        assertEquals("2 errors \u00b7 1 warning \u00b7 line 1: block is never closed", editor.status.getText().toString());
    }

    @Test
    public void tokenSpansWithManyDigitsAreReadWhole() throws Exception {
        EditorActivity editor = Screens.openEditor("func main:\n    println 12345\nend\n");
        assertArrayEquals(new int[]{1, 0, 4, 6, 5, 4, 11, 9, 1, 5, 15, 7, 3, 23, 5, 1, 29, 3}, editor.editor.styleSpans);
    }

    @Test
    public void aResultForAnOlderTextIsDropped() throws Exception {
        EditorActivity editor = Screens.openEditor("func main:\nend\n");
        int stale = editor.editor.getVersion();
        editor.editor.getText().append("x");
        new EditorResultCallback(stale, editor).invoke(List.of(new Diagnostic(0, 1, 1, true, "E", "old")));
        new EditorResultCallback(editor, stale).invoke(new int[]{4, 0, 4});
        assertTrue(editor.editor.getDiagnostics().isEmpty());
        assertFalse(Arrays.equals(new int[]{4, 0, 4}, editor.editor.styleSpans));
    }
}
