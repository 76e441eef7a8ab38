package app.editor;

public final class RunOptions {
    public final int startLine;
    public final int endLine;
    public final int offset;
    public final boolean wrapped;
    public final String label;
    /**
     * All fields are final, so an options object never changes after construction.
     */
    public RunOptions(int start, int end, int offset, boolean wrapped, String label, String title) {
        this.startLine = start;
        this.endLine = end;
        this.offset = offset;
        this.wrapped = wrapped;
        this.label = title;
    }
}
