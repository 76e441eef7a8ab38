/*
 * Holds one fixed palette of packed color ints, with every field chosen in the constructor by
 * whether the dark theme is on. The console and the file list read fields such as background,
 * dimText, divider and scrollBackground from the activity's palette. The code-prefixed fields are
 * named for syntax highlighting.
 */
package app.editor;

public final class ThemeColors {
    public final int background;
    public final int surface;
    public final int overlay;
    public final int overlayStrong;
    public final int consoleText;
    public final int dimText;
    public final int divider;
    public final int cardBorder;
    public final int scrollBackground;
    public final int pressed;
    public final int warning;
    public final int error;
    public final int codeKeyword;
    public final int codeString;
    public final int codeComment;
    public final int codeNumber;
    public final int codeOperator;
    public final int codeType;
    public final int codeFunction;
    public final int codeVariable;
    public final int codeBuiltin;
    public final int codeConstant;
    public final int codeMuted;
    public final int codeError;
    public final int codeDelimiter;

    /**
     * Each field is a conditional on dark, so both themes are defined field by field and none is
     * left unset. codeNumber and codeDelimiter get equal values in both themes, as do codeMuted
     * and dimText in the light theme.
     */
    public ThemeColors(boolean dark) {
        this.background = dark ? -14802648 : -657672;
        this.surface = dark ? -14210253 : -1315344;
        this.overlay = dark ? 352321535 : 167772160;
        this.overlayStrong = dark ? 1430093567 : 1077772031;
        this.consoleText = dark ? -1644308 : -15000286;
        this.dimText = dark ? -7498848 : -9735552;
        this.divider = dark ? -13618115 : -2236187;
        this.cardBorder = dark ? -10722448 : -6248783;
        this.scrollBackground = dark ? -15395044 : -1;
        this.pressed = dark ? -15197664 : -526086;
        this.warning = dark ? -16051 : -4753121;
        this.error = dark ? -38037 : -2543579;
        this.codeKeyword = dark ? -11870592 : -15368131;
        this.codeString = dark ? -30132 : -2865141;
        this.codeComment = dark ? -6765703 : -13730510;
        this.codeNumber = dark ? -3040666 : -6529792;
        this.codeOperator = dark ? -9801088 : -7695972;
        this.codeType = dark ? -11094334 : -16743537;
        this.codeFunction = dark ? -10375185 : -14787642;
        this.codeVariable = dark ? -1720197 : -8762430;
        this.codeBuiltin = dark ? -3617580 : -11840157;
        this.codeConstant = dark ? -3770147 : -6153041;
        this.codeMuted = dark ? -7629403 : -9735552;
        this.codeError = dark ? -2069387 : -4056997;
        this.codeDelimiter = dark ? -3040666 : -6529792;
    }
}
