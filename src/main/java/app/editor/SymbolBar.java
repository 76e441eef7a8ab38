/*
 * Builds a horizontally scrolling row of monospace buttons, and each one wraps a Runnable in an
 * ActionClickListener that runs it and then refocuses the editor. setLang clears the row and fills
 * it again. Most labels are fixed, but the block-end word and the string quotes switch to Persian
 * forms for "fa". The constructor leaves lang empty before calling setLang("en"), so that first
 * call always builds the row.
 */
package app.editor;

import android.graphics.Typeface;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.cymevia.app.EditorActivity;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** The symbol strip shown above the keyboard; its buttons edit the code in [editor]. */
public final class SymbolBar extends HorizontalScrollView {
  public final EditorActivity activity;

  public final CodeEditor editor;

  public final LinearLayout buttonRow;

  public String lang;

  public SymbolBar(EditorActivity activity, CodeEditor editor) {
    super(activity);
    editor.getClass();
    this.activity = activity;
    this.editor = editor;
    this.buttonRow = new LinearLayout(activity);
    this.lang = "";

    setHorizontalScrollBarEnabled(false);
    setBackgroundColor(activity.getPalette().background);

    // Orientation 0 is horizontal.
    buttonRow.setOrientation(0);
    int dp = activity.dpToPx(4);

    buttonRow.setPadding(dp, dp, dp, dp);
    addView(buttonRow);

    setLang("en");
  }

  /** Adds one symbol button that runs [action]. */
  public final void addButton(String text, Runnable action) {
    TextView view = new TextView(activity);
    view.setText(text);
    // 17 is Gravity.CENTER.
    view.setGravity(17);
    view.setTypeface(Typeface.MONOSPACE);
    view.setTextDirection(android.view.View.TEXT_DIRECTION_LTR);

    // Unit 2 is sp, so the 15 scales with the user's font-size setting.
    view.setTextSize(2, 15.0f);

    view.setTextColor(activity.getPalette().consoleText);
    view.setMinWidth(activity.dpToPx(40));
    view.setBackground(ThemedActivity.createRipple(activity, activity.getPalette().surface, 8.0f));

    int padding_h = activity.dpToPx(10);

    int padding_v = activity.dpToPx(8);
    view.setPadding(padding_h, padding_v, padding_h, padding_v);
    view.setOnClickListener(new ActionClickListener(action, this));

    // -2 is WRAP_CONTENT for both width and height.
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
    params.setMarginEnd(activity.dpToPx(4));

    buttonRow.addView(view, params);
  }

  /** Rebuilds the strip for [lang]; does nothing when it is unchanged. */
  public final void setLang(String lang) {

    lang.getClass();

    // An unchanged code returns at once, so repeated calls do not rebuild the buttons.
    if (lang.equals(this.lang)) return;

    this.lang = lang;

    final String indentSymbol;
    final String block_end;
    final String ident_assign;
    final String paren;
    final String brace;
    final String string;
    final String assign;
    final String comment;
    final List<String> specificSymbols;

    // Clearing first stops old buttons from piling up when the language is switched.
    buttonRow.removeAllViews();

    // Only the exact code "fa" selects the Persian labels, and any other value uses the English
    // ones.
    boolean persian = lang.equals("fa");

    indentSymbol = "⇥";

    block_end = persian ? "پایان" : "end";
    ident_assign = ":=";

    paren = "( )";
    brace = "[ ]";
    string = persian ? "«»" : "\"\"";

    assign = "=";
    comment = "//";
    specificSymbols = (List<String>) CollectionsKt.listOf(new String[] {".", ",", assign, "+", "-", "*", "/", "%", "<", ">", "!", "&", "|", "_", "{", "}"});

    addButton(indentSymbol, new KeywordAction(this, 0));

    addButton("⇤", new KeywordAction(this, 4));
    addButton(":", new KeywordAction(this, 5));
    // The block-end word uses TextInsertAction mode 1 (flag 0), while the quote pair uses mode 2,
    // which passes flag 1 just as the bracket buttons do.
    addButton(block_end, new TextInsertAction(this, block_end, 1));
    addButton(ident_assign, new KeywordAction(this, 6));
    addButton(paren, new KeywordAction(this, 7));
    addButton(brace, new KeywordAction(this, 8));
    addButton(string, new TextInsertAction(this, string, 2));

    // Each single symbol inserts its own label text, in list order.
    for (String s : specificSymbols) {
      addButton(s, new TextInsertAction(this, s, 0));
    }

    // Line comments.
    addButton(comment, new KeywordAction(this, 1));
    addButton("↷", new KeywordAction(this, 2));
    addButton("↶", new KeywordAction(this, 3));
  }
}
