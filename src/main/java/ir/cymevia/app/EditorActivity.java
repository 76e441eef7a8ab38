/*
 * Edits one source file, named by the "path" intent extra, on a screen whose whole view tree is
 * built in code, and passes work to a native engine. The text is read in onCreate and written back
 * by saveIfModified, which runs on pause, before every engine command and before a translation.
 * Emit, inspect and translate commands write into a "salam" cache directory and all go through
 * runCommand. runCommand tags each request with a fresh token, stores the result callback under
 * that token in callbacks, and shows the output in the console. Checking and tokenizing are posted
 * to the shared analyzer handler, and each post drops any queued request of the same kind.
 */
package ir.cymevia.app;

import app.editor.Analyzer;
import app.editor.CodeEditor;
import app.editor.ConsoleListener;
import app.editor.DiagnosticTask;
import app.editor.EditorAction;
import app.editor.EditorActionListener;
import app.editor.EditorClickListener;
import app.editor.EditorConsole;
import app.editor.EditorLayoutListener;
import app.editor.EditorListener;
import app.editor.EditorMenuHandler;
import app.editor.EditorResultCallback;
import app.editor.EditorTask;
import app.editor.EngineClient;
import app.editor.EngineDetectTask;
import app.editor.FileActionCallback;
import app.editor.FileCallback;
import app.editor.SalamUtils;
import app.editor.SymbolBar;
import app.editor.ThemedActivity;
import app.editor.TokenizeTask;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.Charsets;

public final class EditorActivity extends ThemedActivity implements EditorListener, ConsoleListener {
    /**
     * Main-looper handler for this screen's delayed work; onDestroy removes everything posted to
     * it, and saveIfModified removes the pending auto-save from it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public CodeEditor editor;
    public EditorConsole console;
    public SymbolBar symbolPanel;
    public EngineClient runService;
    public File file;
    public TextView title;
    public TextView subtitle;
    public TextView status;
    public ImageButton runButton;
    public LinearLayout findBar;
    public EditText findQuery;
    public LinearLayout replaceRow;
    public EditText replaceQuery;
    /**
     * Defaults to "en"; updateTitle shows the Persian label only for exactly "fa" and the English
     * label for any other value.
     */
    public String language = "en";
    public int scanVersion = -1;
    /**
     * Maps a request token to its result callback. runCommand adds an entry only when it is given
     * a non-null callback.
     */
    public final HashMap callbacks = new HashMap();
    /**
     * Preferred console height in pixels, set in onCreate to 36% of the screen height;
     * adjustConsoleHeight never raises the console above it, only caps it lower.
     */
    public int consoleHeight;
    /**
     * True while the editor holds unsaved text; only a successful write in saveIfModified clears
     * it, so a failed save stays pending for the next attempt.
     */
    public boolean modified;
    /**
     * Three EditorTask instances told apart by the index 0, 1 or 2; autoSaveTask is the one
     * saveIfModified cancels before it writes.
     */
    public final EditorTask typingTask = new EditorTask(this, 0);
    public final EditorTask idleTask = new EditorTask(this, 1);
    public final EditorTask autoSaveTask = new EditorTask(this, 2);

    /**
     * Builds a single-line themed text field for the find and replace rows. Size unit 2 is scaled
     * pixels, so 14 follows the user's font scale.
     */
    public static final EditText createInputField(int hint, EditorActivity ctx) {
        EditText field = new EditText(ctx);
        field.setHint(hint);
        field.setSingleLine(true);
        field.setTextSize(2, 14.0f);
        field.setTextColor(ctx.getPalette().consoleText);
        field.setHintTextColor(ctx.getPalette().dimText);
        field.setBackground(ctx.createRoundedDrawable(ctx.getPalette().background, 16.0f, ctx.getPalette().divider));
        field.setPadding(ctx.dpToPx(12), ctx.dpToPx(7), ctx.dpToPx(12), ctx.dpToPx(7));
        field.setInputType(524289);
        return field;
    }

    /**
     * Below one second the raw count is printed, e.g. 999 -> "999 ms". From one second on it
     * prints seconds with two decimals, e.g. 1500 -> "1.50 s". Locale.US keeps the decimal
     * separator independent of the device locale.
     */
    public static String formatDuration(long millis) {
        if (millis < 1000L) {
            return millis + " ms";
        }
        return String.format(Locale.US, "%.2f s", millis / 1000.0);
    }

    /**
     * A leading bullet marks unsaved changes, so a modified file shows as "• " plus its name, and
     * a saved one shows the bare name.
     */
    public final void updateTitle() {
        TextView textView = this.title;
        String str = this.modified ? "\u2022 " : "";
        File file = this.file;
        textView.setText(str + file.getName());
        TextView textView2 = this.subtitle;
        textView2.setText(this.getString("fa".equals(this.language) ? R.string.lang_fa : R.string.lang_en));
    }

    /**
     * Runs an engine command that writes one output file, e.g. mode with the arguments [mode,
     * name, --output=<cache>/salam/emit.<extension>]. FileCallback receives that output file, the
     * success message and selector 0.
     */
    public final void runEmit(String mode, String extension, int successMessage) {
        File cacheDir = this.getCacheDir();
        File directory = new File(cacheDir, "salam");
        directory.mkdirs();
        String outputName = "emit.".concat(extension);
        File outputFile = new File(directory, outputName);

        // Any earlier output is removed first, so a file found at this path after the command ends
        // was written by this run.
        outputFile.delete();
        File sourceFile = this.file;
        List argumentList = CollectionsKt.listOf(new String[]{
                mode,
                sourceFile.getName(),
                "--output=" + outputFile.getAbsolutePath()
        });
        // The source is passed by bare name, so the working directory must be its folder; a path
        // with no parent falls back to the app's files directory.
        File parentDirectory = this.file.getParentFile();
        if (parentDirectory == null) {
            parentDirectory = this.getFilesDir();
        }

        this.runCommand(argumentList, parentDirectory, false, new FileCallback(outputFile, this, successMessage, 0));
    }

    /**
     * Caps the console at a share of the container: 35% when the container is shorter than 70% of
     * the screen, otherwise 50%. Example: screen 2000 px, container 1000 px gives 1000 < 1400, so
     * the cap is 350, and a preferred 720 becomes 350. A container of 0 or less has not been
     * measured yet and is ignored.
     */
    public final void adjustConsoleHeight(int containerHeight) {
        if (containerHeight <= 0) {
            return;
        }
        boolean isCompactHeight = (float) containerHeight < (float) this.getResources().getDisplayMetrics().heightPixels * 0.7f;
        int heightRatioPercent = isCompactHeight ? 0x23 : 0x32;
        int maximumConsoleHeight = (int) ((float) containerHeight * ((float) heightRatioPercent / 100.0f));
        int preferredConsoleHeight = this.consoleHeight;
        int targetConsoleHeight = preferredConsoleHeight <= maximumConsoleHeight ? preferredConsoleHeight : maximumConsoleHeight;
        EditorConsole consoleView = this.console;
        ViewGroup.LayoutParams layoutParams = consoleView.getLayoutParams();
        // Layout params are reassigned only when the height actually changes, so an unchanged
        // height asks for no new layout pass.
        if (layoutParams.height != targetConsoleHeight) {
            layoutParams.height = targetConsoleHeight;
            EditorConsole updatedConsole = this.console;
            updatedConsole.setLayoutParams(layoutParams);
        }
    }

    /**
     * Same flow as runEmit, but the arguments are [inspect, name, query,
     * --xml-out=<cache>/salam/inspect.xml], and the result goes to FileCallback with selector 1.
     */
    public final void runInspect(int successMessage, String query) {
        File cacheDir = this.getCacheDir();
        File directory = new File(cacheDir, "salam");
        directory.mkdirs();
        File output = new File(directory, "inspect.xml");
        output.delete();
        List arguments = CollectionsKt.listOf(new String[]{"inspect", this.file.getName(), query, "--xml-out=" + output.getAbsolutePath()});
        File parent_dir = this.file.getParentFile();
        if (parent_dir == null) {
            parent_dir = this.getFilesDir();
        }

        this.runCommand(arguments, parent_dir, false, new FileCallback(output, this, successMessage, 1));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = this.getIntent().getStringExtra("path");
        // Without a file path there is nothing to edit, so the screen closes before any view is
        // built.
        if (path == null) {
            this.finish();
            return;
        }
        this.file = new File(path);
        // The engine client is only created here; onStart binds it.
        this.runService = new EngineClient(this, this);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(1);
        linearLayout.setBackgroundColor(this.getPalette().background);
        ViewGroup toolbar = this.newRow();
        toolbar.addView(newIconButton(this, R.drawable.ic_back, R.string.back, new EditorMenuHandler(this, 8)));
        LinearLayout titleColumn = new LinearLayout(this);
        titleColumn.setOrientation(1);
        titleColumn.setPadding(this.dpToPx(4), 0, this.dpToPx(4), 0);
        // Stays empty when reading fails because the file does not exist yet.
        String contents = "";
        TextView titleView = newTextView("", 16.0f, this.getPalette().consoleText, true);
        titleView.setSingleLine(true);
        titleView.setTextDirection(5);
        titleView.setTextAlignment(5);
        this.title = titleView;
        TextView subtitleView = newTextView("", 12.0f, this.getPalette().dimText, false);
        subtitleView.setSingleLine(true);
        subtitleView.setTextDirection(5);
        subtitleView.setTextAlignment(5);
        subtitleView.setClickable(true);
        subtitleView.setFocusable(true);
        subtitleView.setOnClickListener(new EditorClickListener(this, 1));
        this.subtitle = subtitleView;
        titleColumn.addView(this.title);
        titleColumn.addView(this.subtitle);
        ThemedActivity.fillWeight(this, titleColumn);
        toolbar.addView(titleColumn);
        toolbar.addView(newIconButton(this, R.drawable.ic_undo, R.string.undo, new EditorMenuHandler(this, 10)));
        toolbar.addView(newIconButton(this, R.drawable.ic_redo, R.string.redo, new EditorMenuHandler(this, 9)));
        ImageButton playButton = this.buildIconButton(R.drawable.ic_play, R.string.run, -1, new EditorMenuHandler(this, 11));
        // the idle run button uses a fixed colour instead of a palette entry
        playButton.setBackground(ThemedActivity.createRipple(this, -41984, 22.0f));
        this.runButton = playButton;
        toolbar.addView(playButton);
        toolbar.addView(newIconButton(this, R.drawable.ic_more, R.string.more, new EditorMenuHandler(this, 0)));
        linearLayout.addView(toolbar);

        LinearLayout findBarLayout = new LinearLayout(this);
        findBarLayout.setOrientation(1);
        findBarLayout.setBackgroundColor(this.getPalette().surface);
        findBarLayout.setPadding(this.dpToPx(8), 0, this.dpToPx(4), this.dpToPx(6));
        findBarLayout.setVisibility(8);
        LinearLayout findRow = new LinearLayout(this);
        findRow.setOrientation(0);
        findRow.setGravity(16);
        this.findQuery = createInputField(R.string.find_hint, this);
        this.findQuery.setOnEditorActionListener(new EditorActionListener(this, 1));
        EditText find_query = this.findQuery;
        ThemedActivity.fillWeight(this, find_query);
        findRow.addView(find_query);
        findRow.addView(newIconButton(this, R.drawable.ic_up, R.string.previous, new EditorMenuHandler(this, 1)));
        findRow.addView(newIconButton(this, R.drawable.ic_down, R.string.next, new EditorMenuHandler(this, 2)));
        findRow.addView(newIconButton(this, R.drawable.ic_more, R.string.replace, new EditorMenuHandler(this, 3)));
        findRow.addView(newIconButton(this, R.drawable.ic_close, R.string.close, new EditorAction(findBarLayout, 0)));
        findBarLayout.addView(findRow);
        LinearLayout replaceLayout = new LinearLayout(this);
        replaceLayout.setOrientation(0);
        replaceLayout.setGravity(16);
        replaceLayout.setVisibility(8);
        replaceLayout.setPadding(0, this.dpToPx(4), this.dpToPx(4), 0);
        this.replaceRow = replaceLayout;
        EditText replaceField = createInputField(R.string.replace_hint, this);
        this.replaceQuery = replaceField;
        ThemedActivity.fillWeight(this, replaceField);
        this.replaceRow.addView(replaceField);
        View replace_button = this.makeTextButton(this.getString(R.string.replace), false, new EditorMenuHandler(this, 4));
        ViewGroup.LayoutParams layout_params = replace_button.getLayoutParams();
        // The start margin is applied only when the button's params are LinearLayout params; any
        // other kind, or none, leaves the button without a margin.
        if (layout_params instanceof LinearLayout.LayoutParams) {
        } else {
            layout_params = null;
        }

        if (layout_params != null) {
            ((ViewGroup.MarginLayoutParams) layout_params).setMarginStart(this.dpToPx(6));
        }

        this.replaceRow.addView(replace_button);
        View replace_all_button = this.makeTextButton(this.getString(R.string.replace_all), false, new EditorMenuHandler(this, 5));
        this.replaceRow.addView(replace_all_button);
        // The params are read again for the second button so that it also sits 6 dp after the view
        // before it.
        layout_params = replace_all_button.getLayoutParams();
        if (layout_params instanceof LinearLayout.LayoutParams) {
        } else {
            layout_params = null;
        }

        if (layout_params != null) {
            ((ViewGroup.MarginLayoutParams) layout_params).setMarginStart(this.dpToPx(6));
        }

        findBarLayout.addView(this.replaceRow);
        this.findBar = findBarLayout;
        linearLayout.addView(findBarLayout);

        CodeEditor codeEditor = new CodeEditor(this, this.getPalette());
        // Editor settings come from the "salam" preferences: tab width defaults to 4, wrap and
        // line numbers default to on, and font size defaults to 15 sp.
        SharedPreferences preferences = this.getSharedPreferences("salam", 0);
        codeEditor.setTabWidth(preferences.getInt("tab_width", 4));
        preferences = this.getSharedPreferences("salam", 0);
        codeEditor.setWrap(preferences.getBoolean("wrap", true));
        preferences = this.getSharedPreferences("salam", 0);
        codeEditor.setShowLineNumbers(preferences.getBoolean("line_numbers", true));
        preferences = this.getSharedPreferences("salam", 0);
        codeEditor.setTextSize(2, preferences.getFloat("font_size", 15.0f));
        codeEditor.setPadding(codeEditor.getPaddingLeft(), this.dpToPx(8), this.dpToPx(8), this.dpToPx(24));
        this.editor = codeEditor;
        // Height 0 with weight 1 gives the editor all the vertical space the toolbar, find bar,
        // status line, console and symbol bar leave over.
        linearLayout.addView(codeEditor, new LinearLayout.LayoutParams(-1, 0, 1.0f));

        TextView statusView = newTextView("", 13.0f, this.getPalette().dimText, false);
        statusView.setSingleLine(true);
        statusView.setPadding(this.dpToPx(12), this.dpToPx(6), this.dpToPx(12), this.dpToPx(6));
        statusView.setBackgroundColor(this.getPalette().surface);
        statusView.setOnClickListener(new EditorClickListener(this, 0));
        statusView.setTextDirection(5);
        this.status = statusView;
        linearLayout.addView(statusView, new LinearLayout.LayoutParams(-1, -2));

        EditorConsole consoleView = new EditorConsole(this);
        consoleView.setListener(this);
        consoleView.setVisibility(8);
        this.console = consoleView;
        // For example, a 2000 px tall screen gives a preferred console height of 720 px.
        this.consoleHeight = (int) ((float) this.getResources().getDisplayMetrics().heightPixels * 0.36f);
        linearLayout.addView(this.console, new LinearLayout.LayoutParams(-1, this.consoleHeight));
        this.symbolPanel = new SymbolBar(this, this.editor);
        linearLayout.addView(this.symbolPanel, new LinearLayout.LayoutParams(-1, -2));
        this.setContentView(linearLayout);
        // Runs on every global layout of the root, after the content view is set.
        linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new EditorLayoutListener(this, linearLayout));
        try {
            // Read as UTF-8, the same charset saveIfModified writes with.
            contents = FilesKt.readText(this.file, Charsets.UTF_8);
        } catch (Exception e) {
            // a file that isn't there yet opens as empty text; one that is there but can't be read
            // closes the screen, so no save writes over it
            if (this.file.exists()) {
                this.showToast(R.string.open_failed);
                this.finish();
                return;
            }
        }

        // load the text and reset the editor's history and cached state
        CodeEditor loadedEditor = this.editor;
        // Change notifications are suppressed around setText, and the undo and redo stacks are
        // cleared, so loading the file cannot be undone as an edit.
        loadedEditor.ignoreChanges = true;
        loadedEditor.setText(contents);
        loadedEditor.ignoreChanges = false;
        loadedEditor.undoStack.clear();
        loadedEditor.redoStack.clear();
        loadedEditor.styleSpans = new int[0];
        loadedEditor.styleVersion = -1;
        loadedEditor.spanVersion = -1;
        loadedEditor.version++;
        loadedEditor.updateStyleSpans();
        // The listener is handed over after the load, so the text just read does not mark the
        // file as modified.
        loadedEditor.setListener(this);
        this.updateTitle();
        EditorMenuHandler callback = new EditorMenuHandler(this, 7);
        Context appContext = this.getApplicationContext();
        // Language detection runs on the analyzer thread with the loaded text and reports to
        // EditorMenuHandler selector 7; it gets the application context rather than the activity.
        Analyzer.analyzerHandler.post(new EngineDetectTask(appContext, contents, callback));
    }

    @Override
    public final void onDestroy() {
        // Removes every pending post on the main handler, including the typing, idle and auto-save
        // tasks, so none of them run after the screen is gone.
        this.mainHandler.removeCallbacksAndMessages((Object) null);
        EngineClient run_service = this.runService;
        // The client is unbound only if it is bound. Its flags are then reset, so later checks see
        // it as disconnected even when unbindService threw.
        if (run_service != null && run_service.bound) {
            try {
                run_service.context.unbindService(run_service.connection);
            } catch (Exception e) {
                // the service may already be unbound
            }
            run_service.bound = false;
            run_service.service = null;
        }

        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Saving on pause keeps edits on disk whenever the screen leaves the foreground.
        this.saveIfModified();
    }

    @Override
    public final void onStart() {
        super.onStart();
        EngineClient run_service = this.runService;
        // Binding on each start reconnects after onDestroy or a lost connection; runCommand also
        // binds before every send.
        run_service.bindEngine();
    }

    public final void printToConsole(String text, boolean error) {
        EditorConsole console = this.console;
        // Error output uses the palette's error colour; normal output uses the console text
        // colour.
        console.append(error ? this.getPalette().error : this.getPalette().consoleText, text);
    }

    public final void openViewer(File file, String title) {
        EditorConsole console = this.console;
        console.setVisibility(8);
        // Hides the console and opens ViewerActivity with the file's absolute path and a title as
        // extras.
        this.startActivity(new Intent((Context) this, ViewerActivity.class).putExtra("path", file.getAbsolutePath()).putExtra("title", title));
    }

    /**
     * Replaces the whole text in place and keeps the caret near where it was. Example: a caret at
     * 120 with new text of 80 characters ends at 80. A missing Editable leaves the editor
     * untouched.
     */
    public final void replaceEditorText(String text) {
        EditText edit_text = this.editor;
        Editable text_editable = edit_text.getText();
        if (text_editable == null) {
            return;
        }
        TextView view = this.editor;
        int selection_start = view.getSelectionStart();
        int text_length = text.length();
        if (selection_start > text_length) {
            selection_start = text_length;
        }

        text_editable.replace(0, text_editable.length(), text);
        edit_text = this.editor;
        edit_text.setSelection(SalamUtils.coerceIn(selection_start, 0, text_editable.length()));
    }

    /**
     * Posts a diagnostic check of the current text and file path in the current language. The
     * callback carries the editor version read at posting time.
     */
    public final void checkSource() {
        CodeEditor code_editor = this.editor;
        int current_version = code_editor.getVersion();
        EditText edit_text = this.editor;
        String source_code = edit_text.getText().toString();
        String file_path = this.file.getAbsolutePath();
        String language_str = this.language;
        EditorResultCallback callback = new EditorResultCallback(current_version, this);
        Context appContext = this.getApplicationContext();
        Handler handler = Analyzer.analyzerHandler;
        Object token = Analyzer.checkToken;
        // Dropping any queued check under checkToken leaves only the newest request waiting.
        // postAtTime with the current uptime runs it as soon as possible while tagging it with
        // that token so the next call can remove it.
        handler.removeCallbacksAndMessages(token);
        handler.postAtTime(new DiagnosticTask(appContext, source_code, file_path, language_str, callback), token, SystemClock.uptimeMillis());
    }

    /**
     * Same flow as checkSource but for tokenizing. It uses tokenizeToken, so a queued check and a
     * queued tokenize never cancel each other.
     */
    public final void scanTokens() {
        CodeEditor code_editor = this.editor;
        int current_version = code_editor.getVersion();
        EditText edit_text = this.editor;
        String source_code = edit_text.getText().toString();
        String language_str = this.language;
        EditorResultCallback callback = new EditorResultCallback(this, current_version);
        Context appContext = this.getApplicationContext();
        Handler handler = Analyzer.analyzerHandler;
        Object token = Analyzer.tokenizeToken;
        handler.removeCallbacksAndMessages(token);
        handler.postAtTime(new TokenizeTask(appContext, source_code, language_str, callback), token, SystemClock.uptimeMillis());
    }

    /**
     * Returns true when there was nothing to save or the write succeeded. It returns false, after
     * a toast, when writing fails. Any pending auto-save is cancelled first because this call
     * supersedes it.
     */
    public final boolean saveIfModified() {
        this.mainHandler.removeCallbacks(this.autoSaveTask);
        if (!this.modified) {
            return true;
        } else {
            try {
                EditText edit_text = this.editor;
                FilesKt.writeText(this.file, edit_text.getText().toString(), Charsets.UTF_8);
                this.modified = false;
                this.updateTitle();
                return true;
            } catch (Exception e) {
                this.showToast(R.string.save_failed);
                return false;
            }
        }
    }

    /**
     * Only switches the language of the editor, symbol bar and subtitle; the file's text is left
     * as it is, whereas translateTo rewrites it through the engine.
     */
    public final void setLanguage(String new_language) {
        this.language = new_language;
        CodeEditor code_editor = this.editor;
        code_editor.setLang(new_language);
        SymbolBar symbol_bar = this.symbolPanel;
        symbol_bar.setLang(new_language);
        this.updateTitle();
    }

    /**
     * Running shows the stop icon on the palette's error colour; idle shows the play icon on the
     * fixed colour. The content description switches between stop and run to match.
     */
    public final void setRunning(boolean running) {
        ImageButton run_btn = this.runButton;
        run_btn.setImageResource(running ? R.drawable.ic_stop : R.drawable.ic_play);
        View run_btn_view = this.runButton;
        int background;
        if (running) {
            background = this.getPalette().error;
        } else {
            // the idle run button uses a fixed colour instead of a palette entry
            background = -41984;
        }
        run_btn_view.setBackground(ThemedActivity.createRipple(this, background, 22.0f));
        run_btn_view = this.runButton;
        run_btn_view.setContentDescription(this.getString(running ? R.string.stop : R.string.run));
    }

    /**
     * Only one command may run at a time, and a non-zero runningId means one is in flight. The
     * file is saved first because the engine reads it from disk, not from the editor.
     */
    public final void runCommand(List command_args, File working_dir, boolean showRunning, Function1 callback) {
        EngineClient run_engine = this.runService;
        if (run_engine.runningId != 0) {
            this.showToast(R.string.busy);
            return;
        }

        this.saveIfModified();

        // Hides the keyboard so the console that appears below is not covered.
        Object input_method_service_raw = this.getSystemService("input_method");
        InputMethodManager input_method_manager = (InputMethodManager) input_method_service_raw;
        EditText edit_text = this.editor;
        input_method_manager.hideSoftInputFromWindow(edit_text.getWindowToken(), 0);
        EditorConsole console = this.console;
        // The console is shown and cleared of the previous run's output before the new request
        // goes out.
        console.setVisibility(0);
        console = this.console;
        console.output.clear();
        console.outputView.setText("");
        EditorConsole console_ref = this.console;
        console_ref.setRunning(showRunning);
        EngineClient run_engine_2 = this.runService;
        String absolutePath = working_dir.getAbsolutePath();
        run_engine_2.bindEngine();
        // The token is taken from nextToken and also stored as runningId, so a second call before
        // the run ends hits the busy check above.
        int token = run_engine_2.nextToken;
        run_engine_2.nextToken = token + 1;
        run_engine_2.runningId = token;
        // Message code 1 carries the argument list, the absolute working directory and the token
        // in its data bundle.
        Message message = Message.obtain(null, 1);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("args", new ArrayList<>(command_args));
        bundle.putString("cwd", absolutePath);
        bundle.putInt("token", token);
        message.setData(bundle);
        ArrayList pending = run_engine_2.pending;
        Messenger service = run_engine_2.service;
        if (service == null) {
            // queued until the engine service is connected
            run_engine_2.bindEngine();
            pending.add(message);
        } else {
            // replyTo is the messenger through which the service's replies reach this client.
            message.replyTo = run_engine_2.replyTo;
            try {
                service.send(message);
            } catch (Exception e) {
                // A failed send is handled like an unconnected service: the message is queued, the
                // stale service reference is dropped and a new bind is started.
                pending.add(message);
                run_engine_2.service = null;
                run_engine_2.bound = false;
                run_engine_2.bindEngine();
            }
        }
        if (callback != null) {
            this.callbacks.put(token, callback);
        }
        // Only runs started with showRunning switch the run button to stop; runEmit, runInspect
        // and translateTo pass false.
        if (showRunning) {
            this.setRunning(true);
        }
    }

    public final void showToast(int message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Asking for the current language does nothing. Otherwise the file is saved and the engine
     * writes the translated text to <cache>/salam/translated.salam. FileActionCallback receives
     * that file together with the new language.
     */
    public final void translateTo(String new_language) {
        if (new_language.equals(this.language)) {
            return;
        }

        this.saveIfModified();
        File cache_dir = this.getCacheDir();
        File salam_dir = new File(cache_dir, "salam");
        salam_dir.mkdirs();
        File output_file = new File(salam_dir, "translated.salam");
        output_file.delete();

        File source_file = this.file;
        List arguments = CollectionsKt.listOf(new String[]{"translate", new_language, source_file.getName(), "--output=" + output_file.getAbsolutePath()});
        File working_dir = this.file.getParentFile();
        if (working_dir == null) {
            working_dir = this.getFilesDir();
        }

        this.runCommand(arguments, working_dir, false, new FileActionCallback(output_file, this, new_language));
    }
}
