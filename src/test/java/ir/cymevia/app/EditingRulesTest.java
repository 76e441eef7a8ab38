package ir.cymevia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Editable;

import app.editor.CodeEditor;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The editing rules behind typing, undo, find, indent, replace all and save. */
@RunWith(RobolectricTestRunner.class)
public class EditingRulesTest {
    @Test
    public void quickTypingIsOneUndoStepAndANewLineStartsAnother() throws Exception {
        CodeEditor code = Screens.openEditor("").editor;
        Editable text = code.getText();
        text.append("a");
        text.append("b");
        text.append("c");
        text.append("\n");
        code.undo();
        assertEquals("abc", text.toString());
        code.undo();
        assertEquals("", text.toString());
    }

    @Test
    public void findWrapsAroundBothWays() throws Exception {
        CodeEditor code = Screens.openEditor("x a x A x").editor;
        code.setSelection(6, 7);
        assertTrue(code.findText("a", true));
        assertEquals(2, code.getSelectionStart());
        code.setSelection(2, 3);
        assertTrue(code.findText("a", false));
        assertEquals(6, code.getSelectionStart());
        code.setSelection(0, 1);
        assertTrue(code.findText("x", false));
        assertEquals(8, code.getSelectionStart());
        assertEquals(false, code.findText("q", true));
    }

    @Test
    public void indentAndDedentEverySelectedLine() throws Exception {
        CodeEditor code = Screens.openEditor("a\nb\nc").editor;
        code.setSelection(0, 3);
        code.indentSelection(false);
        assertEquals("    a\n    b\nc", code.getText().toString());
        code.setSelection(0, 11);
        code.indentSelection(true);
        assertEquals("a\nb\nc", code.getText().toString());
    }

    @Test
    public void replaceAllSkipsPastEachReplacement() throws Exception {
        EditorActivity editor = Screens.openEditor("ab ab");
        editor.findQuery.setText("ab");
        editor.replaceQuery.setText("xab");
        Screens.text(editor, editor.getString(R.string.replace_all)).performClick();
        assertEquals("xab xab", editor.editor.getText().toString());
        assertEquals("Replaced 2", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedSaveKeepsTheChangesMarked() throws Exception {
        EditorActivity editor = Screens.openEditor("func main:\nend\n");
        File file = editor.file;
        editor.editor.getText().append("x");
        assertTrue(file.delete() && file.mkdir());
        assertEquals(false, editor.saveIfModified());
        assertTrue(editor.modified);
        assertEquals("\u2022 main.salam", editor.title.getText().toString());
        assertEquals(editor.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
    }
}
