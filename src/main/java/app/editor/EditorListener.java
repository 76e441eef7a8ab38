package app.editor;

/** Marks the owner of a CodeEditor; every caller casts it to EditorActivity. */
public interface EditorListener {
}
