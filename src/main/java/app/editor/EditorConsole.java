/*
 * Builds and drives the console panel: a drag handle, a header with status text and stop and close
 * buttons, a scrolling monospace output view, and an input row. Program output goes through append
 * into one SpannableStringBuilder, and the visible TextView is refreshed from it at most once per
 * posted ScrollTask, which also scrolls the view. Typed lines leave through submitInput, which
 * echoes them and sends them to the engine client of the EditorActivity set as listener.
 * setRunning shows the stop button and input row only while a program runs.
 */
package app.editor;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ir.cymevia.app.EditorActivity;
import ir.cymevia.app.R;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/*
 * The slide-up output console: a header (label, status, stop, close), a scrolling monospace
 * output view, and a single-line input row for sending lines to a running program.
 */
public final class EditorConsole extends LinearLayout {
    public final ThemeColors colors;
    public final ScrollView scroll;
    public final TextView outputView;
    public final TextView statusLabel;
    public final ImageButton stopButton;
    public final LinearLayout inputRow;
    public final EditText inputField;
    /**
     * Holds the full console text with its color spans; it is the one copy that append edits and
     * that ScrollTask copies into outputView.
     */
    public final SpannableStringBuilder output;
    /**
     * True while a refresh is posted and has not yet run; append checks it so that a burst of
     * output posts only one refresh, and ScrollTask clears it.
     */
    public boolean scheduled;
    public final EditorActivity editor;
    /**
     * Set from outside; when null, button presses and submitted input stay local and nothing
     * reaches the engine.
     */
    public ConsoleListener listener;

    public EditorConsole(EditorActivity activity) {
        super(activity);
        this.editor = activity;
        this.colors = activity.getPalette();
        this.output = new SpannableStringBuilder();
        setOrientation(1);
        setBackgroundColor(colors.background);

        View handle = new View(activity);
        handle.setBackground(activity.createRoundedDrawable(colors.divider, 3.0f, 0));
        LinearLayout handleWrapper = new LinearLayout(activity);
        handleWrapper.setGravity(Gravity.CENTER);
        handleWrapper.setPadding(0, activity.dpToPx(6), 0, activity.dpToPx(2));
        handleWrapper.addView(handle, new LinearLayout.LayoutParams(activity.dpToPx(40), activity.dpToPx(4)));

        // The drag reference is shared only with the resize listener, which rewrites it on each
        // touch.
        Ref.FloatRef dragY = new Ref.FloatRef();
        handleWrapper.setOnTouchListener(new ConsoleResizeListener(dragY, this));
        addView(handleWrapper, new LinearLayout.LayoutParams(-1, -2));

        LinearLayout headerRow = new LinearLayout(activity);
        headerRow.setOrientation(0);
        headerRow.setGravity(Gravity.CENTER_VERTICAL);
        headerRow.setPadding(activity.dpToPx(12), 0, activity.dpToPx(4), 0);
        String consoleLabel = activity.getString(R.string.console);
        consoleLabel.getClass();
        headerRow.addView(activity.newTextView(consoleLabel, 14.0f, colors.consoleText, true));
        TextView status = activity.newTextView("", 13.0f, colors.dimText, false);
        status.setPadding(activity.dpToPx(10), 0, 0, 0);
        this.statusLabel = status;
        ThemedActivity.fillWeight(activity, this.statusLabel);
        headerRow.addView(statusLabel);
        ImageButton stopButton = activity.buildIconButton(R.drawable.ic_stop, R.string.stop, colors.error, new ConsoleButtonAction(this, 0));
        stopButton.setVisibility(8);
        this.stopButton = stopButton;
        headerRow.addView(this.stopButton);
        headerRow.addView(activity.buildIconButton(R.drawable.ic_close, R.string.close, colors.dimText, new ConsoleButtonAction(this, 1)));
        addView(headerRow);

        TextView output = new TextView(activity);
        output.setTypeface(Typeface.MONOSPACE);
        output.setTextSize(2, 13.0f);
        output.setTextColor(colors.consoleText);
        output.setTextIsSelectable(true);
        output.setTextDirection(1);
        output.setPadding(activity.dpToPx(12), activity.dpToPx(4), activity.dpToPx(12), activity.dpToPx(8));
        this.outputView = output;

        ScrollView sv = new ScrollView(activity);
        sv.setFillViewport(true);
        sv.setBackgroundColor(colors.scrollBackground);
        sv.addView(outputView);
        this.scroll = sv;
        // Zero height with weight 1 lets the output area take whatever height the handle, header
        // and input row leave.
        addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0f));

        LinearLayout inputRow = new LinearLayout(activity);
        inputRow.setOrientation(0);
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        inputRow.setPadding(activity.dpToPx(8), activity.dpToPx(4), activity.dpToPx(4), activity.dpToPx(4));
        // Hidden until setRunning(true), so nothing can be typed while no program runs.
        inputRow.setVisibility(View.GONE);
        this.inputRow = inputRow;

        EditText input = new EditText(activity);
        input.setHint(activity.getString(R.string.input_hint));
        input.setSingleLine(true);
        input.setTypeface(Typeface.MONOSPACE);
        input.setTextSize(2, 14.0f);
        input.setTextColor(colors.consoleText);
        input.setHintTextColor(colors.dimText);
        input.setBackground(activity.createRoundedDrawable(colors.scrollBackground, 18.0f, colors.divider));
        input.setPadding(activity.dpToPx(14), activity.dpToPx(8), activity.dpToPx(14), activity.dpToPx(8));
        input.setImeOptions(268435460);
        input.setOnEditorActionListener(new EditorActionListener(this, 0));
        this.inputField = input;
        ThemedActivity.fillWeight(activity, this.inputField);
        this.inputRow.addView(inputField);
        this.inputRow.addView(activity.buildIconButton(R.drawable.ic_send, R.string.send, -41984, new ConsoleButtonAction(this, 2)));
        addView(this.inputRow);
    }

    public final ConsoleListener getListener() {
        return listener;
    }

    public final void setListener(ConsoleListener listener) {
        this.listener = listener;
    }

    /** Send the typed input line to the running program, echoed dimmed. */
    public final void submitInput() {
        // The field is cleared before sending, and the echo is appended even when no listener is
        // set, so the line always shows in the output.
        String text = inputField.getText().toString();
        inputField.setText("");
        String echo = text + "\n";
        append(colors.dimText, echo);
        if (listener != null) {
            String line = text + "\n";
            EngineClient run = ((EditorActivity) listener).runService;
            if (run == null) {
                Intrinsics.throwUninitializedPropertyAccessException("run");
                throw null;
            }
            // The message carries what code 2 and the line, trailing newline included, under the
            // key "text".
            Message message = Message.obtain(null, 2);
            Bundle bundle = new Bundle();
            bundle.putString("text", line);
            message.setData(bundle);
            ArrayList pending = run.pending;
            Messenger service = run.service;
            if (service == null) {
                // No service messenger yet: reconnect and queue the message
                run.bindEngine();
                pending.add(message);
                return;
            }
            // replyTo is set just before sending so the engine has the client's messenger to
            // answer to.
            message.replyTo = run.replyTo;
            try {
                service.send(message);
            } catch (Exception e) {
                // On a failed send the message is kept in pending, the connection state is reset
                // to unbound and a new bind starts, so the line is not dropped.
                pending.add(message);
                run.service = null;
                run.bound = false;
                run.bindEngine();
            }
        }
    }

    /** Append text in the given color, batching UI updates. */
    public final void append(int color, String text) {
        // Empty text returns at once, so no span is added and no refresh is posted.
        if (text.length() == 0) return;
        SpannableStringBuilder builder = output;
        int start = builder.length();
        builder.append(text);
        // Text in the default console color gets no span; any other color gets a span over exactly
        // the newly appended range.
        if (color != colors.consoleText) {
            builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), 33);
        }
        // Once the buffer passes 200000 characters it is cut to its last 100000; at 200010
        // characters, the first 100010 are deleted.
        if (builder.length() > 200000) {
            output.delete(0, output.length() - 100000);
        }
        // Output arriving within the 50 ms window only grows the buffer, and the single posted
        // ScrollTask then shows all of it.
        if (!scheduled) {
            scheduled = true;
            postDelayed(new ScrollTask(this, 0), 50L);
        }
    }

    /**
     * Turning this off hides stop and input but leaves the status text unchanged; only turning it
     * on sets the running label.
     */
    public final void setRunning(boolean on) {
        stopButton.setVisibility(on ? View.VISIBLE : View.GONE);
        inputRow.setVisibility(on ? View.VISIBLE : View.GONE);
        if (on) {
            statusLabel.setText(editor.getString(R.string.running));
            statusLabel.setTextColor(colors.dimText);
        }
    }
}
