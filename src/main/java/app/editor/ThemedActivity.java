/*
 * Base activity that applies the saved UI language and light or dark theme, and builds themed
 * widgets for its subclasses. attachBaseContext wraps the context in the chosen locale before
 * anything else runs. onCreate then sets theme, palette and bar colours, and onResume recreates
 * the activity when theme or language has changed since. The widget builders read colours from
 * palette, so they may only be used after onCreate has set it.
 */
package app.editor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.cymevia.app.R;

import java.util.Locale;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public abstract class ThemedActivity extends Activity {
    /**
     * The theme and language values read in onCreate, compared again in onResume.
     */
    public boolean dark;
    public String uiLanguage = "";
    public ThemeColors palette;

    /**
     * Converts density-independent pixels to pixels, truncating any fraction.
     */
    public final int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(1, dp, getResources().getDisplayMetrics());
    }

    @Override
    public final void attachBaseContext(Context base) {
        SharedPreferences prefs = base.getSharedPreferences("salam", 0);
        String lang = "";
        // A missing or empty ui_lang entry leaves lang empty and falls through to the system
        // locale.
        String code = prefs.getString("ui_lang", "");
        if (code != null) {
            lang = code;
        }
        // No saved UI language: pick one from the system locale.
        if (lang.length() <= 0) {
            // Only an English system language gives "en"; any other, such as "de", gives "fa".
            String defaultLang = Locale.getDefault().getLanguage();
            lang = "en";
            if (!Intrinsics.areEqual(defaultLang, "en")) {
                lang = "fa";
            }
        }
        Locale target = new Locale(lang);
        // The process default locale and the context's configuration, including layout direction,
        // are both set to the chosen language.
        Locale.setDefault(target);
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(target);
        config.setLayoutDirection(target);
        Context wrapped = base.createConfigurationContext(config);
        wrapped.getClass();
        super.attachBaseContext(wrapped);
    }

    public final ThemeColors getPalette() {
        ThemeColors colors = this.palette;
        if (colors != null) {
            return colors;
        }
        // palette is set in onCreate; reading it earlier throws.
        Intrinsics.throwUninitializedPropertyAccessException("palette");
        throw null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.dark = SalamUtils.isDarkTheme(this);
        this.uiLanguage = SalamUtils.getUiLanguage(this);
        // The theme is set before super.onCreate so it applies to the window being created.
        setTheme(dark ? R.style.Theme_Salam_Dark : R.style.Theme_Salam);
        // palette must exist before the bar colours below are read from it.
        this.palette = new ThemeColors(dark);
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getPalette().background);
        getWindow().setNavigationBarColor(getPalette().background);
        if (Build.VERSION.SDK_INT >= 23 && !dark) {
            getWindow().getDecorView().setSystemUiVisibility(8192);
        }
        getWindow().addFlags(Integer.MIN_VALUE);
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean darkNow = SalamUtils.isDarkTheme(this);
        boolean langNow = SalamUtils.getUiLanguage(this).equals(this.uiLanguage);
        // No recreate when both old and new state are dark with the same language, or both light
        // with the same language; any change of theme or language recreates the activity.
        if (!darkNow || !this.dark || !langNow) {
            if (!darkNow && !this.dark && langNow) {
                return;
            }
            recreate();
        }
    }

    /**
     * Horizontal full-width row with the background colour and 4dp padding on every side.
     */
    public final LinearLayout newRow() {
        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(0);
        bar.setGravity(16);
        bar.setBackgroundColor(getPalette().background);
        int pad = dpToPx(4);
        bar.setPadding(pad, pad, pad, pad);
        bar.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        return bar;
    }

    /**
     * Size is given in sp; bold swaps in the default bold typeface.
     */
    public final TextView newTextView(String text, float sizeSp, int color, boolean bold) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(2, sizeSp);
        view.setTextColor(color);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return view;
    }

    public final GradientDrawable createRoundedDrawable(int fill, float radiusDp, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        drawable.setCornerRadius(dpToPx(radiusDp));
        // A stroke colour of 0 means no border; any other colour draws a 1dp outline.
        if (strokeColor != 0) {
            drawable.setStroke(dpToPx(1), strokeColor);
        }
        return drawable;
    }

    /**
     * Ripple over a rounded fill with no mask, so the ripple keeps to the drawable's shape.
     */
    public static RippleDrawable createRipple(ThemedActivity activity, int fill, float radiusDp) {
        ColorStateList overlay = ColorStateList.valueOf(1090477056);
        GradientDrawable surface = activity.createRoundedDrawable(fill, radiusDp, 0);
        return new RippleDrawable(overlay, surface, null);
    }

    /**
     * Pill button with 20dp corners and 16dp by 9dp padding; a primary button gets a fixed fill
     * and text colour, others use the palette's surface and console text colours.
     */
    public final TextView makeTextButton(String label, boolean primary, Function1 action) {
        TextView button = newTextView(label, 14.0f, primary ? -1 : getPalette().consoleText, true);
        button.setGravity(17);
        int fill;
        if (primary) {
            fill = -41984;
        } else {
            fill = getPalette().surface;
        }
        button.setBackground(createRipple(this, fill, 20.0f));
        int padH = dpToPx(16);
        int padV = dpToPx(9);
        button.setPadding(padH, padV, padH, padV);
        button.setOnClickListener(new ClickDelegate(action, 1));
        return button;
    }

    /**
     * Square 44dp icon button with 10dp padding and a ripple on a clear fill; labelRes becomes its
     * content description, and a long press goes to TooltipListener.
     */
    public final ImageButton buildIconButton(int glyphRes, int labelRes, int tint, Function1 action) {
        ImageButton button = new ImageButton(this);
        button.setImageResource(glyphRes);
        button.setImageTintList(ColorStateList.valueOf(tint));
        button.setContentDescription(getString(labelRes));
        button.setBackground(createRipple(this, 0, 20.0f));
        int pad = dpToPx(10);
        button.setPadding(pad, pad, pad, pad);
        float sizeDp = 44;
        button.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(sizeDp), dpToPx(sizeDp)));
        button.setOnClickListener(new ClickDelegate(action, 0));
        button.setOnLongClickListener(new TooltipListener(button));
        return button;
    }

    public static ImageButton newIconButton(ThemedActivity activity, int glyphRes, int labelRes, Function1 action) {
        return activity.buildIconButton(glyphRes, labelRes, activity.getPalette().consoleText, action);
    }

    /**
     * Zero width with weight 1 makes the view share leftover row space with other weighted views.
     */
    public static void fillWeight(ThemedActivity activity, View view) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -2, 1.0f);
        view.setLayoutParams(params);
    }
}
