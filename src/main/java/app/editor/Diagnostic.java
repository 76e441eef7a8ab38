package app.editor;

public final class Diagnostic {
    public final int start;
    public final int end;
    public final int line;
    public final boolean isError;
    public final String code;
    public final String message;
    /**
     * All fields are final, so a diagnostic never changes after construction.
     */
    public Diagnostic(int start, int end, int line, boolean isError, String code, String message) {
        this.start = start;
        this.end = end;
        this.line = line;
        this.isError = isError;
        this.code = code;
        this.message = message;
    }
}
