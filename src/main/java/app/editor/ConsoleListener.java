package app.editor;

/** Marks the owner of an EditorConsole; every caller casts it to EditorActivity. */
public interface ConsoleListener {
}
