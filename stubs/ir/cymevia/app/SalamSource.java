/*
 * Splits the text into lines, then lexes it into tokens attached to their lines; problems,
 * mainBody and printedTexts all work on those per-line token lists, which the constructor fills
 * before any of them can run.
 */
package ir.cymevia.app;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the native engine (see ShadowEngine): reads the language's source into
 * tokens and lines, finds its problems and evaluates its expressions.
 */
final class SalamSource {
    /** Keyword pairs, English then Persian; the first five are keywords, the last two builtins. */
    static final String[][] WORDS = {
        {"func", "\u062a\u0627\u0628\u0639"}, {"if", "\u0627\u06af\u0631"},
        {"else", "\u0648\u06af\u0631\u0646\u0647"}, {"end", "\u067e\u0627\u06cc\u0627\u0646"},
        {"return", "\u0628\u0631\u06af\u0631\u062f\u0627\u0646"},
        {"println", "\u0686\u0627\u067e"}, {"readln", "\u0628\u062e\u0648\u0627\u0646"},
    };
    static final int FUNC = 0, ELSE = 2, END = 3, PRINTLN = 5, READLN = 6;
    static final int KEYWORD = 1, STRING = 2, NUMBER = 3, COMMENT = 4, BUILTIN = 5, FUNCTION = 6,
            OPERATOR = 7, PUNCTUATION = 11, NAME = 0;

    static final class Token {
        int kind;
        int start;
        int length;
        int word = -1;
        int line;
        boolean unterminated;
        String text;
    }

    static final class Line {
        int number;
        int start;
        int end;
        final List<Token> code = new ArrayList<>();

        boolean is(int word) {
            return !code.isEmpty() && code.get(0).word == word;
        }

        /** `NAME := …` */
        boolean assigns() {
            return code.size() > 2 && code.get(0).kind == NAME && code.get(1).text.equals(":=");
        }

        boolean opensBlock() {
            return !code.isEmpty() && !is(ELSE) && code.get(code.size() - 1).text.equals(":");
        }
    }

    static final class Problem {
        final int line;
        final int column;
        final int length;
        final boolean error;
        final String code;
        final String message;

        Problem(int line, int column, int length, boolean error, String code, String message) {
            this.line = line;
            this.column = column;
            this.length = length;
            this.error = error;
            this.code = code;
            this.message = message;
        }
    }

    final String text;
    final List<Token> tokens = new ArrayList<>();
    final List<Line> lines = new ArrayList<>();

    SalamSource(String text) {
        this.text = text;
        int start = 0;
        // The loop runs up to text.length() inclusive, so the last line exists even without a
        // trailing newline: "a\n" gives two lines, the second empty at offset 2.
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == '\n') {
                Line line = new Line();
                line.number = lines.size() + 1;
                line.start = start;
                line.end = i;
                lines.add(line);
                start = i + 1;
            }
        }
        lex();
    }

    static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '\u200c';
    }

    static int wordIndex(String word) {
        for (int i = 0; i < WORDS.length; i++) {
            if (WORDS[i][0].equals(word) || WORDS[i][1].equals(word)) return i;
        }
        return -1;
    }

    private void lex() {
        int i = 0;
        int lineIndex = 0;
        boolean afterFunc = false;
        while (i < text.length()) {
            char c = text.charAt(i);
            while (lines.get(lineIndex).end < i) lineIndex++;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            Token token = new Token();
            token.start = i;
            token.line = lineIndex + 1;
            int end = lines.get(lineIndex).end;
            if (c == '/' && i + 1 < end && text.charAt(i + 1) == '/') {
                token.kind = COMMENT;
                i = end;
            } else if (c == '"' || c == '\u00ab') {
                char close = c == '"' ? '"' : '\u00bb';
                int j = text.indexOf(close, i + 1);
                token.kind = STRING;
                // A string closes only if its closing mark is on the same line; otherwise it runs
                // to the line end and is flagged unterminated.
                token.unterminated = j < 0 || j > end;
                i = token.unterminated ? end : j + 1;
            } else if (Character.isDigit(c)) {
                token.kind = NUMBER;
                while (i < end && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.')) i++;
            } else if (isNameChar(c)) {
                while (i < end && isNameChar(text.charAt(i))) i++;
                token.word = wordIndex(text.substring(token.start, i));
                // Word indexes 5 and 6 become builtins and 0 to 4 keywords; a plain name right
                // after func becomes a function name.
                token.kind = token.word >= PRINTLN ? BUILTIN : token.word >= 0 ? KEYWORD : afterFunc ? FUNCTION : NAME;
            } else if (c == ':' && i + 1 < end && text.charAt(i + 1) == '=') {
                token.kind = OPERATOR;
                i += 2;
            } else {
                token.kind = "+-*/%=<>!&|".indexOf(c) >= 0 ? OPERATOR : PUNCTUATION;
                i++;
            }
            token.length = i - token.start;
            token.text = text.substring(token.start, i);
            afterFunc = token.word == FUNC;
            tokens.add(token);
            if (token.kind != COMMENT) lines.get(lineIndex).code.add(token);
        }
    }

    static int utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8).length;
    }

    Problem problemAt(Token token, boolean error, String code, String message) {
        Line line = lines.get(token.line - 1);
        // Columns and lengths count UTF-8 bytes and columns start at 1, so a token after two
        // Persian letters starts at column 5.
        return new Problem(line.number, utf8(text.substring(line.start, token.start)) + 1, utf8(token.text), error, code, message);
    }

    /** Unterminated strings, stray and missing ends are errors; trailing spaces are warnings. */
    List<Problem> problems() {
        List<Problem> found = new ArrayList<>();
        List<Line> open = new ArrayList<>();
        for (Line line : lines) {
            for (Token token : line.code) {
                if (token.unterminated) found.add(problemAt(token, true, "E001", "unterminated string"));
            }
            if (line.is(END)) {
                if (open.isEmpty()) found.add(problemAt(line.code.get(0), true, "E002", "'" + line.code.get(0).text + "' without an open block"));
                else open.remove(open.size() - 1);
            }
            if (line.opensBlock()) open.add(line);
            int trimmed = line.end;
            while (trimmed > line.start && (text.charAt(trimmed - 1) == ' ' || text.charAt(trimmed - 1) == '\t')) trimmed--;
            if (trimmed < line.end) {
                found.add(new Problem(line.number, utf8(text.substring(line.start, trimmed)) + 1, line.end - trimmed, false, "W001", "trailing spaces"));
            }
        }
        for (Line line : open) {
            found.add(problemAt(line.code.get(0), true, "E003", "block is never closed"));
        }
        return found;
    }

    /** The lines a run executes: the body of `func main:`, or the whole file when it has none. */
    List<Line> mainBody() {
        for (int i = 0; i < lines.size(); i++) {
            Line line = lines.get(i);
            if (line.is(FUNC) && line.code.size() > 1 && line.code.get(1).text.equals("main")) {
                int depth = 0;
                List<Line> body = new ArrayList<>();
                for (int j = i + 1; j < lines.size(); j++) {
                    Line inner = lines.get(j);
                    // depth-- compares before it decrements, so only an end at depth zero stops
                    // the body; a nested end just lowers the depth.
                    if (inner.is(END) && depth-- == 0) break;
                    if (inner.opensBlock()) depth++;
                    body.add(inner);
                }
                return body;
            }
        }
        return lines;
    }

    /** The quoted text of a string token. */
    static String stringValue(Token token) {
        return token.text.substring(1, token.text.length() - (token.unterminated ? 0 : 1));
    }

    /**
     * Evaluates `operand (+ operand)*` from tokens[from]: numbers add, anything else joins as text.
     * Throws IllegalArgumentException with the message to report; a null variable value gives null.
     */
    static Object evaluate(List<Token> tokens, int from, Map<String, Object> variables) {
        Object result = null;
        boolean unknown = false;
        if (from >= tokens.size()) throw new IllegalArgumentException("missing expression");
        for (int i = from; i < tokens.size(); i += 2) {
            Token token = tokens.get(i);
            Object value;
            if (token.kind == STRING) value = stringValue(token);
            else if (token.kind == NUMBER) value = new BigDecimal(token.text);
            else if (token.kind == NAME) {
                if (!variables.containsKey(token.text)) throw new IllegalArgumentException("unknown name '" + token.text + "'");
                value = variables.get(token.text);
            } else throw new IllegalArgumentException("unexpected '" + token.text + "'");
            if (i + 1 < tokens.size() && !tokens.get(i + 1).text.equals("+")) {
                throw new IllegalArgumentException("unexpected '" + tokens.get(i + 1).text + "'");
            }
            if (value == null) unknown = true;
            else if (i == from) result = value;
            else if (result instanceof BigDecimal && value instanceof BigDecimal) result = ((BigDecimal) result).add((BigDecimal) value);
            else result = show(result) + show(value);
        }
        return unknown ? null : result;
    }

    static String show(Object value) {
        return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : String.valueOf(value);
    }

    /** What a run of main prints without input: readln values are unknown and skip their lines. */
    List<String> printedTexts() {
        List<String> printed = new ArrayList<>();
        Map<String, Object> variables = new java.util.HashMap<>();
        for (Line line : mainBody()) {
            List<Token> code = line.code;
            try {
                if (line.is(PRINTLN)) {
                    Object value = evaluate(code, 1, variables);
                    if (value != null) printed.add(show(value));
                } else if (line.assigns()) {
                    // readln stores null, so any later expression that uses that variable
                    // evaluates to null and prints nothing.
                    variables.put(code.get(0).text, code.get(2).word == READLN ? null : evaluate(code, 2, variables));
                }
            } catch (IllegalArgumentException e) {
                // a line that can't be worked out prints nothing
            }
        }
        return printed;
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
