/*
 * A multi-line code editor built on EditText that adds syntax colouring, a line-number gutter,
 * current-line highlighting, wavy diagnostic underlines, undo/redo, block indentation, search and
 * pinch gestures. The int counter version keys the caches: newlineOffsets is rebuilt by
 * indexNewlines only when lineIndexVersion differs from it, and colour spans are applied by
 * updateStyleSpans only when styleVersion matches it. Colouring covers only a window around the
 * visible text, so onScrollChanged posts refreshTask once scrolling leaves that window. onDraw
 * layers its output in a fixed order: line highlight, then the EditText's own text, then
 * diagnostic squiggles, then the gutter on top.
 */
package app.editor;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Layout;
import android.view.MotionEvent;

import java.util.HashMap;
import java.util.LinkedHashSet;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class CodeEditor extends android.widget.EditText {
    public ThemeColors palette;
    public EditorListener listener;

    public int tabWidth;

    public String lang;

    public boolean wrap;
    public boolean showLineNumbers;

    public java.util.List<Diagnostic> diagnostics;


    /**
     * Must be ordered so that start + len never decreases from one triple to the next, because
     * updateStyleSpans binary-searches on that sum.
     */
    public int[] styleSpans; // (kind, start, len) triples
    /**
     * Version of the text that styleSpans describes; updateStyleSpans does nothing unless it
     * equals version.
     */
    public int styleVersion;
    /**
     * Version at which the window styledStart..styledEnd was last coloured; -1 makes the next
     * updateStyleSpans recolour even when the window looks covered.
     */
    public int spanVersion;
    public int styledStart;
    public int styledEnd;
    public boolean pendingRehighlight;

    /**
     * undo pops a record from undoStack and pushes it onto redoStack, and redo does the reverse,
     * so one record moves back and forth between them.
     */
    public final java.util.ArrayList<EditRecord> undoStack;
    public final java.util.ArrayList<EditRecord> redoStack;
    public String previousText;
    public int lastSelectionStart;
    public int lastSelectionEnd;

    public boolean ignoreChanges;
    public int lineIndexVersion;
    /**
     * Offsets of each '\n' in ascending order; only the first lineCount entries are current, and
     * the rest is spare capacity.
     */
    public int[] newlineOffsets;
    /**
     * Counts newlines, so the text has lineCount + 1 logical lines.
     */
    public int lineCount;

    public final android.graphics.Paint gutterPaint;
    public final android.graphics.Paint numberPaint;
    public final android.graphics.Paint lineHighlightPaint;
    public final android.graphics.Paint squigglePaint;
    public final android.graphics.Path squigglePath;
    public final android.view.ScaleGestureDetector scaleDetector;

    public int gutterWidth;

    public int digitCount;

    /**
     * Compared with styleVersion, spanVersion and lineIndexVersion; it starts at 0, so their
     * initial -1 values mismatch on first use.
     */
    public int version;
    public final EditorListener getListener() { return listener; }
    public final void setListener(EditorListener value) { listener = value; }
    public final ThemeColors getPalette() { return palette; }
    public final void setPalette(ThemeColors value) { palette = value; }
    public final int getTabWidth() { return tabWidth; }
    public final void setTabWidth(int value) { tabWidth = value; }
    public final String getLang() { return lang; }
    public final void setLang(String value) {
        lang = value;
        // Horizontal scrolling is on only when wrapping is off and lang is not "fa"; setWrap
        // computes the same value, so the two setters can be called in either order.
        boolean sc = !wrap && !Intrinsics.areEqual(lang, "fa");
        setHorizontallyScrolling(sc);
        setHorizontalScrollBarEnabled(sc);
    }
    public final boolean getWrap() { return wrap; }
    public final void setWrap(boolean value) {
        wrap = value;
        boolean sc = !wrap && !Intrinsics.areEqual(lang, "fa");
        setHorizontallyScrolling(sc);
        setHorizontalScrollBarEnabled(sc);
    }
    public final boolean getShowLineNumbers() { return showLineNumbers; }
    /**
     * The gutter width feeds the left padding, so toggling it recomputes the padding right away.
     */
    public final void setShowLineNumbers(boolean value) { showLineNumbers = value; updateGutter(); }
    public final java.util.List<Diagnostic> getDiagnostics() { return diagnostics; }
    /**
     * Redraws so the squiggles and the gutter number colours follow the new list.
     */
    public final void setDiagnostics(java.util.List<Diagnostic> value) { diagnostics = value; invalidate(); }
    public final int getVersion() { return version; }

    public CodeEditor(ir.cymevia.app.EditorActivity context, ThemeColors p) {
        super(context);
        palette = p;
        tabWidth = 4;
        lang = "en";
        wrap = true;
        showLineNumbers = true;
        diagnostics = CollectionsKt.emptyList();
        styleSpans = new int[0];
        styleVersion = -1;
        spanVersion = -1;
        undoStack = new java.util.ArrayList<>();
        redoStack = new java.util.ArrayList<>();
        previousText = "";
        lastSelectionStart = -1;
        lastSelectionEnd = -1;
        lineIndexVersion = -1;
        newlineOffsets = new int[0];
        gutterPaint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        numberPaint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        lineHighlightPaint = new android.graphics.Paint();
        android.graphics.Paint sq = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        sq.setStyle(android.graphics.Paint.Style.STROKE);
        squigglePaint = sq;
        squigglePath = new android.graphics.Path();
        // Pinch gestures reach this detector through onTouchEvent.
        scaleDetector = new android.view.ScaleGestureDetector(context, new FontScaleListener(this));
        android.graphics.Typeface mono = android.graphics.Typeface.MONOSPACE;
        setTypeface(mono);
        setBackground(null);
        setGravity(android.view.Gravity.TOP | android.view.Gravity.START);
        setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE | android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setImeOptions(android.view.inputmethod.EditorInfo.IME_FLAG_NO_EXTRACT_UI | android.view.inputmethod.EditorInfo.IME_FLAG_NO_FULLSCREEN);
        setTextDirection(android.view.View.TEXT_DIRECTION_FIRST_STRONG);
        setVerticalScrollBarEnabled(true);
        // Each line is 1.15 times its normal height, with nothing added.
        setLineSpacing(0.0f, 1.15f);
        setIncludeFontPadding(false);
        squigglePaint.setStrokeWidth(1.2f * getResources().getDisplayMetrics().density);
        ThemeColors t = palette;
        setTextColor(t.consoleText);
        setHintTextColor(t.dimText);
        setHighlightColor(t.overlayStrong);
        gutterPaint.setColor(t.pressed);
        numberPaint.setColor(t.cardBorder);
        numberPaint.setTypeface(mono);
        lineHighlightPaint.setColor(t.overlay);
        spanVersion = -1;
        updateStyleSpans();
        invalidate();
        addTextChangedListener(new EditorTextWatcher(this));
        refreshTask = new DeferredAction(1, this);
    }

    /** Lines that consist only of one of these words close a block and get dedented. */
    public static final LinkedHashSet blockKeywords;

    static {
        String[] words = {"end", "else", "پایان", "وگرنه"};
        // Capacity 4 / 0.75 + 1 = 6.33, cast to 6, holds the four words under the default 0.75
        // load factor without a rehash.
        LinkedHashSet set = new LinkedHashSet<>((int) (4 / 0.75F + 1.0F));
        for (int i = 0; i < 4; i++) {
            set.add(words[i]);
        }
        blockKeywords = set;
    }

    /**
     * Posted with a 60 ms delay by onScrollChanged; any pending post is removed first.
     */
    public final DeferredAction refreshTask;

    public final void indexNewlines() {
        // Rebuilds at most once per text version; repeated calls from onDraw cost nothing until
        // version changes.
        if (lineIndexVersion == version) return;
        Editable e = getText();
        if (e == null) return;
        int len = e.length();
        int count = 0;
        for (int i = 0; i < len; i++) if (e.charAt(i) == '\n') count++;
        // The first pass counts so the array is only replaced when too small, and then with 64
        // spare slots. Example: "ab\ncd\n" gives offsets [2, 5] and lineCount 2.
        if (newlineOffsets.length < count) {
            newlineOffsets = new int[count + 64];
        }
        int k = 0;
        for (int i = 0, n = e.length(); i < n; i++) if (e.charAt(i) == '\n') newlineOffsets[k++] = i;
        lineCount = count;
        lineIndexVersion = version;
    }

    public final void updateGutter() {
        if (!showLineNumbers) {
            // Padding is reset only if a gutter was showing or the left padding is still 0, so
            // repeated calls while hidden leave the padding alone.
            if (gutterWidth != 0 || getPaddingLeft() == 0) {
                gutterWidth = 0;
                setPadding(dp(8), getPaddingTop(), dp(8), getPaddingBottom());
            }
            return;
        }
        indexNewlines();
        // Sized for the highest line number, with at least 2 digits: 99 newlines mean 100 lines,
        // so "999" is measured and 18 dp of margin is added.
        int digits = Math.max(2, String.valueOf(lineCount + 1).length());
        numberPaint.setTextSize(getTextSize() * 0.82f);
        String template = StringsKt.repeat("9", digits);
        int measured = (int) (numberPaint.measureText(template) + dp(18));
        // Skips setPadding when neither the digit count nor the measured width changed.
        if (digits == digitCount && measured == gutterWidth) return;
        digitCount = digits;
        gutterWidth = measured;
        // A 6 dp gap separates the gutter from the text; right padding stays 8 dp.
        setPadding(dp(6) + gutterWidth, getPaddingTop(), dp(8), getPaddingBottom());
    }

    /** Returns the text offsets of the first and last visible lines. */
    public final Pair<Integer, Integer> visibleRange() {
        Layout l = getLayout();
        if (l == null) return new Pair<>(0, 0);
        int paddingTop = getExtendedPaddingTop();
        // The scroll offset is in view pixels; subtracting the top padding gives layout
        // coordinates, and the clamp covers scrolling within the padding itself.
        int topY = Math.max(0, getScrollY() - paddingTop);
        int topLine = l.getLineForVertical(topY);
        int bottomY = getScrollY() + getHeight() - paddingTop;
        int bottomLine = l.getLineForVertical(bottomY);
        // Offsets span from the start of the top visual line to the end of the bottom one.
        return new Pair<>(l.getLineStart(topLine), l.getLineEnd(bottomLine));
    }

    public final void redo() {
        EditRecord r = redoStack.isEmpty() ? null : redoStack.remove(redoStack.size() - 1);
        if (r == null) return;
        Editable e = getText();
        if (e == null) return;
        // ignoreChanges is true only for the span of the replace, marking this edit as coming from
        // history.
        ignoreChanges = true;
        int start = r.start;
        // Redo swaps the removed text back for the inserted text. Example: start 5, removed "ab",
        // inserted "xyz": offsets 5..7 become "xyz" and the cursor lands at 8.
        e.replace(start, Math.min(e.length(), start + r.removed.length()), r.inserted);
        ignoreChanges = false;
        setSelection(Math.min(e.length(), r.start + r.inserted.length()));
        undoStack.add(r);
    }

    public final void undo() {
        EditRecord r = undoStack.isEmpty() ? null : undoStack.remove(undoStack.size() - 1);
        if (r == null) return;
        Editable e = getText();
        if (e == null) return;
        ignoreChanges = true;
        int start = r.start;
        // Undo replaces the inserted run with the removed text: with the same record, 5..8 becomes
        // "ab" again and the cursor lands at 7.
        e.replace(start, Math.min(e.length(), start + r.inserted.length()), r.removed);
        ignoreChanges = false;
        setSelection(Math.min(e.length(), r.start + r.removed.length()));
        redoStack.add(r);
    }

    public final void indentSelection(boolean dedent) {
        Editable e = getText();
        if (e == null) return;
        // The selection anchor may sit after its end, so both bounds are normalized.
        int selStart = Math.min(getSelectionStart(), getSelectionEnd());
        int selEnd = Math.max(getSelectionStart(), getSelectionEnd());
        if (selStart == selEnd && !dedent) {
            // An empty selection being indented inserts tabWidth spaces at the cursor instead of
            // shifting the line.
            replaceSelection(0, StringsKt.repeat(" ", tabWidth));
            return;
        }
        int lineStart = StringsKt.lastIndexOf(e, '\n', Math.max(0, selStart - 1), false);
        // selStart 0 is taken as line start directly, since a '\n' at offset 0 would otherwise
        // push the start to 1.
        lineStart = selStart == 0 ? 0 : (lineStart + 1);
        // A selection that ends at the start of a line leaves that line alone.
        int end = selEnd > selStart && e.charAt(selEnd - 1) == '\n' ? selEnd - 1 : selEnd;
        String indent = StringsKt.repeat(" ", tabWidth);
        // end is shifted by each edit so the loop bound keeps pointing at the same text; lineStart
        // may equal the text length for an empty last line.
        while (lineStart <= end && lineStart <= e.length()) {
            if (dedent) {
                int j = 0;
                while (j < tabWidth && lineStart + j < e.length() && e.charAt(lineStart + j) == ' ') j++;
                if (j > 0) {
                    e.delete(lineStart, lineStart + j);
                    end -= j;
                }
            } else {
                e.insert(lineStart, indent);
                end += tabWidth;
            }
            // After an insert, lineStart points at the new indent, so the search still finds this
            // line's own newline.
            lineStart = StringsKt.indexOf(e, '\n', lineStart, false);
            if (lineStart < 0) break;
            lineStart += 1;
        }
    }

    public static int countIndent(CharSequence text, int from) {
        int i = from;
        while (i < text.length() && (text.charAt(i) == ' ' || text.charAt(i) == '\t')) i++;
        return i - from;
    }

    public static final void dedentKeywordLine(CodeEditor editor, Editable e, int cursor) {
        // Only an edited line whose trimmed text is exactly one of blockKeywords is touched.
        int lineStart = lineStart(e, cursor);
        int lineEnd = cursor;
        while (lineEnd < e.length() && e.charAt(lineEnd) != '\n') lineEnd++;
        String word = StringsKt.trim(e.subSequence(lineStart, lineEnd).toString()).toString();
        if (!blockKeywords.contains(word)) return;
        int curIndent = countIndent(e, lineStart);
        // A line indented less than one tab width is never dedented.
        if (curIndent < editor.tabWidth) return;
        // Indent expected after the nearest non-blank previous line
        int prevIndent = -1;
        // scanEnd starts on the '\n' that ends the previous line, which subSequence excludes;
        // blank lines are skipped upward. If no non-blank line is found, nothing changes.
        for (int scanEnd = lineStart - 1; scanEnd > 0; ) {
            int scanStart = lineStart(e, scanEnd);
            String prevLine = e.subSequence(scanStart, scanEnd).toString();
            if (!StringsKt.isBlank(prevLine)) {
                int ind = countIndent(prevLine, 0);
                // A previous line ending in ':' opens a block, so the expected indent is one
                // tabWidth deeper.
                if (StringsKt.endsWith(StringsKt.trim(prevLine).toString(), ":", false)) ind += editor.tabWidth;
                prevIndent = ind;
                break;
            }
            scanEnd = scanStart - 1;
        }
        if (prevIndent < 0) return;
        // Example, tabWidth 4: previous line "if x:" at indent 0 expects 4, and "    else" has 4,
        // so four characters are deleted, leaving "else". curIndent >= tabWidth guarantees those
        // characters are all indentation.
        if (curIndent >= prevIndent) {
            e.delete(lineStart, lineStart + editor.tabWidth);
        }
    }

    public static int lineStart(Editable e, int cursor) {
        int i = cursor;
        while (i > 0 && e.charAt(i - 1) != '\n') i--;
        return i;
    }

    public final void updateStyleSpans() {
        Editable e = getText();
        if (e == null) return;
        // Spans are applied only when styleSpans belongs to the current text and a layout exists
        // to find the visible range.
        if (styleVersion != version || getLayout() == null) return;
        Pair<Integer, Integer> vis = visibleRange();
        int visStart = vis.getFirst().intValue();
        int visEnd = vis.getSecond().intValue();
        // The margin is at least 2000 characters or one screenful: visible 5000..6000 gives margin
        // 2000 and window 3000..8000, clamped to the text.
        int margin = Math.max(2000, visEnd - visStart);
        int s = Math.max(0, visStart - margin);
        int f = Math.min(e.length(), visEnd + margin);
        // A window already inside the coloured range for this version needs no work.
        if (spanVersion == version && s >= styledStart && f <= styledEnd) return;
        for (ColorSpan cs : e.getSpans(s, f, ColorSpan.class)) {
            e.removeSpan(cs);
        }
        // First span that ends after the styled window's start
        int n = styleSpans.length / 3;
        int lo = 0;
        int hi = n;
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (styleSpans[mid * 3 + 1] + styleSpans[mid * 3 + 2] <= s) lo = mid + 1;
            else hi = mid;
        }
        int i = lo;
        while (i < n) {
            int kind = styleSpans[i * 3];
            int start = styleSpans[i * 3 + 1];
            // Triples are consumed until one starts at or after f; a span crossing either window
            // edge is still applied in full.
            if (start >= f) break;
            // Ends are clamped to the text length, which may have shrunk; empty results are
            // skipped.
            int end = Math.min(e.length(), start + styleSpans[i * 3 + 2]);
            if (start < end) {
                ThemeColors t = palette;
                int color;
                // Kinds 1–12 map to theme colours; any other kind gets the plain text colour.
                switch (kind) {
                    case 1: color = t.codeKeyword; break;
                    case 2: color = t.codeString; break;
                    case 3: color = t.codeNumber; break;
                    case 4: color = t.codeComment; break;
                    case 5: color = t.codeBuiltin; break;
                    case 6: color = t.codeFunction; break;
                    case 7: color = t.codeOperator; break;
                    case 8: color = t.codeConstant; break;
                    case 9: color = t.codeType; break;
                    case 10: color = t.codeVariable; break;
                    case 11: color = t.codeDelimiter; break;
                    case 12: color = t.codeMuted; break;
                    default: color = t.consoleText; break;
                }
                e.setSpan(new ColorSpan(color), start, end, Editable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i++;
        }
        styledStart = s;
        styledEnd = f;
        spanVersion = version;
    }

    public final boolean findText(String query, boolean forward) {
        Editable e = getText();
        if (e == null) return false;
        String content = e.toString();
        // An empty query never matches.
        if (content == null || query.length() == 0) return false;
        int from = getSelectionStart();
        int to = getSelectionEnd();
        // Backward search starts one char before the selection so the current match is not found
        // again.
        int startAt = forward ? Math.max(from, to) : (Math.min(from, to) - 1);
        // Matching ignores case.
        int found = forward ? StringsKt.indexOf(content, query, startAt, true) : StringsKt.lastIndexOf(content, query, startAt, true);
        // Wrap around when nothing is found past the selection
        if (found < 0) {
            found = forward ? StringsKt.indexOf(content, query, 0, true) : StringsKt.lastIndexOf(content, query, content.length(), true);
        }
        if (found < 0) return false;
        int foundEnd = query.length() + found;
        CharSequence current = getText();
        int length = current != null ? current.length() : 0;
        // The match is selected and scrolled into view.
        setSelection(SalamUtils.coerceIn(found, 0, length), SalamUtils.coerceIn(foundEnd, 0, length));
        bringPointIntoView(SalamUtils.coerceIn(found, 0, length));
        return true;
    }

    public final int dp(int value) {
        // Truncates toward zero: at density 2.75, dp(8) is 22 pixels.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /** Replaces the selection with the given text and puts the cursor cursorBack chars before its end. */
    public final void replaceSelection(int cursorBack, String s) {
        Editable e = getText();
        if (e == null) return;
        // Math.max(0, ...) keeps a -1 selection from producing a negative range.
        int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
        e.replace(start, Math.max(0, Math.max(getSelectionStart(), getSelectionEnd())), s);
        // Example: replacing selection 10..12 with "()" and cursorBack 1 puts the cursor at 11,
        // between the brackets.
        setSelection(SalamUtils.coerceIn(s.length() + start - cursorBack, 0, e.length()));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout == null) {
            super.onDraw(canvas);
            return;
        }
        int paddingTop = getExtendedPaddingTop();
        int paddingLeft = getCompoundPaddingLeft();
        int selectionStart = getSelectionStart();
        // Highlight the whole logical line holding the cursor
        if (selectionStart >= 0 && isFocused()) {
            int lastLine = layout.getLineForOffset(selectionStart);
            CharSequence text = getText();
            // Widens the highlight from the cursor's visual line to every wrapped visual line of
            // the same logical line.
            int firstLine = lastLine;
            while (firstLine > 0 && text.charAt(layout.getLineStart(firstLine) - 1) != '\n') firstLine--;
            while (lastLine < layout.getLineCount() - 1 && text.charAt(layout.getLineEnd(lastLine) - 1) != '\n') lastLine++;
            float left = getScrollX();
            float top = layout.getLineTop(firstLine) + paddingTop;
            int scrollX = getScrollX();
            // Drawn in scrolled canvas coordinates, so it spans the full view width at any
            // horizontal scroll.
            canvas.drawRect(left, top, getWidth() + scrollX, layout.getLineBottom(lastLine) + paddingTop, lineHighlightPaint);
        }
        // The highlight is drawn first so the text paints over it.
        super.onDraw(canvas);
        // Wavy underlines under diagnostics on visible lines
        if (!diagnostics.isEmpty()) {
            CharSequence text = getText();
            if (text != null) {
                int length = text.length();
                float density = getResources().getDisplayMetrics().density;
                int firstVisible = layout.getLineForVertical(Math.max(0, getScrollY() - paddingTop));
                int scrollY = getScrollY();
                int lastVisible = layout.getLineForVertical(getHeight() + scrollY - paddingTop);
                for (Diagnostic diagnostic : diagnostics) {
                    int start = SalamUtils.coerceIn(diagnostic.start, 0, length);
                    // Offsets are bounded by the text, and end is kept at or after start.
                    int end = SalamUtils.coerceIn(diagnostic.end, start, length);
                    int startLine = layout.getLineForOffset(start);
                    // end - 1 keeps a range that ends exactly at a line break on its own line.
                    int endLine = layout.getLineForOffset(Math.max(start, end - 1));
                    // Diagnostics wholly above or below the visible lines are skipped.
                    if (endLine < firstVisible || startLine > lastVisible) continue;
                    squigglePaint.setColor(diagnostic.isError ? palette.error : palette.warning);
                    for (int line = startLine; line <= endLine; line++) {
                        // Middle lines run edge to edge; the first starts at the diagnostic and
                        // the last stops at its end.
                        float x0 = line == startLine ? layout.getPrimaryHorizontal(start) : layout.getLineLeft(line);
                        float x1 = line == endLine && end > start ? layout.getPrimaryHorizontal(end) : layout.getLineRight(line);
                        float left;
                        float right;
                        // In right-to-left text the start offset can lie right of the end, so the
                        // two are swapped.
                        if (x0 > x1) {
                            left = x1;
                            right = x0;
                        } else {
                            left = x0;
                            right = x1;
                        }
                        // A 6 dp minimum keeps zero-length diagnostics visible.
                        float minWidth = 6 * density;
                        if (right - left < minWidth) right = left + minWidth;
                        // The zigzag runs 3 dp below the text baseline.
                        float baseY = 3 * density + (layout.getLineBaseline(line) + paddingTop);
                        squigglePath.reset();
                        float offsetX = paddingLeft;
                        squigglePath.moveTo(offsetX + left, baseY);
                        // Each 2.5 dp step alternates between a peak 1.6 dp above baseY and baseY;
                        // at density 2 that is 5 px steps and 3.2 px peaks.
                        float step = density * 2.5f;
                        boolean up = true;
                        while (left < right) {
                            left += step;
                            float y = up ? baseY - 1.6f * density : baseY;
                            squigglePath.lineTo(Math.min(left, right) + offsetX, y);
                            up = !up;
                        }
                        canvas.drawPath(squigglePath, squigglePaint);
                    }
                }
            }
        }
        if (showLineNumbers) {
            float left = getScrollX();
            float top = getScrollY();
            int scrollY = getScrollY();
            // Drawn last and at the scroll position, so it stays fixed on screen and covers text
            // scrolled under it.
            canvas.drawRect(left, top, gutterWidth + left, getHeight() + scrollY, gutterPaint);
            int firstVisible = layout.getLineForVertical(Math.max(0, getScrollY() - paddingTop));
            int scrollY1 = getScrollY();
            int lastVisible = layout.getLineForVertical(getHeight() + scrollY1 - paddingTop);
            CharSequence text = getText();
            // 1-based number of the line holding the cursor
            int currentLine;
            if (getSelectionStart() >= 0) {
                int cursor = getSelectionStart();
                indexNewlines();
                int lo = 0;
                int hi = lineCount;
                while (lo < hi) {
                    int mid = (lo + hi) >>> 1;
                    if (newlineOffsets[mid] < cursor) lo = mid + 1;
                    else hi = mid;
                }
                currentLine = lo + 1;
            } else {
                currentLine = -1;
            }
            // Per line: true if it has an error, false if only warnings
            HashMap<Integer, Boolean> lineSeverity = new HashMap<>();
            for (Diagnostic diagnostic : diagnostics) {
                // Once a line has an error it stays true; warnings alone leave it false.
                // diagnostic.line is compared with 1-based gutter numbers.
                lineSeverity.put(diagnostic.line, Intrinsics.areEqual(lineSeverity.get(diagnostic.line), Boolean.TRUE) || diagnostic.isError);
            }
            numberPaint.setTextSize(getTextSize() * 0.82f);
            numberPaint.setTextAlign(Paint.Align.RIGHT);
            // Numbers are right-aligned 8 dp inside the gutter's right edge.
            float numberX = gutterWidth + left - getResources().getDisplayMetrics().density * 8;
            for (int line = firstVisible; line <= lastVisible; line++) {
                int lineStart = layout.getLineStart(line);
                // Number only the first visual line of each logical line
                if (line != 0 && text.charAt(lineStart - 1) != '\n') continue;
                // Cheap after the first call because the index is cached per version.
                indexNewlines();
                int lo = 0;
                int hi = lineCount;
                while (lo < hi) {
                    int mid = (lo + hi) >>> 1;
                    if (newlineOffsets[mid] < lineStart) lo = mid + 1;
                    else hi = mid;
                }
                int number = lo + 1;
                float baseline = layout.getLineBaseline(line) + paddingTop;
                Boolean severity = lineSeverity.get(number);
                int color;
                if (Intrinsics.areEqual(severity, Boolean.TRUE)) {
                    color = palette.error;
                } else if (Intrinsics.areEqual(severity, Boolean.FALSE)) {
                    color = palette.warning;
                } else {
                    // Lines without diagnostics use the plain text colour for the cursor line and
                    // a dim colour otherwise.
                    color = number == currentLine ? palette.consoleText : palette.cardBorder;
                }
                numberPaint.setColor(color);
                canvas.drawText(String.valueOf(number), numberX, baseline, numberPaint);
                if (severity != null) {
                    float radius = getResources().getDisplayMetrics().density * 2.5f;
                    // The marker dot reuses numberPaint, so it takes the same error or warning
                    // colour.
                    canvas.drawCircle(2 * radius + left, baseline - getTextSize() * 0.32f, radius, numberPaint);
                }
            }
        }
    }

    @Override
    public final void onScrollChanged(int horiz, int vert, int oldHoriz, int oldVert) {
        super.onScrollChanged(horiz, vert, oldHoriz, oldVert);
        // Only vertical scrolling can move the visible text out of the styled window.
        if (vert == oldVert) return;
        Pair<Integer, Integer> vis = visibleRange();
        int visStart = vis.getFirst().intValue();
        int visEnd = vis.getSecond().intValue();
        // Restyle shortly after scrolling past the styled window
        if (visStart < styledStart || visEnd > styledEnd) {
            // Removing any pending post before posting again means a burst of scroll events ends
            // in a single run 60 ms after the last one.
            removeCallbacks(refreshTask);
            postDelayed(refreshTask, 60L);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event; while it is scaling, or when more than one finger is
        // down, the event is consumed without reaching EditText.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress() && event.getPointerCount() <= 1) {
            return super.onTouchEvent(event);
        }
        return true;
    }

}
