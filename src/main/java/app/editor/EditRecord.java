/*
 * One undo step: text removed and text inserted at start, stamped with time.
 */
package app.editor;

public final class EditRecord {
    public int start;
    public String removed;
    public String inserted;
    public long time;
}
