/*
 * Holds three display-size presets (large, medium, small) with text sizes, icon sizes and
 * paddings, and exposes the active one through static getters. Those getters are backed by a
 * lazily created single instance. The active key is read from PrefStore under "key_font_size" when
 * that instance is built, and written back whenever it changes, with "medium" used for any unknown
 * key. Helpers apply the active preset to views, pick size-specific drawables, and measure text
 * with throwaway AppCompatTextViews. One text measurement is kept in static fields until
 * setFontSize clears it.
 */
package app.ads;

import com.hk43420.race668.R;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class FontSizeManager {

    /* ================= Spec ================= */
    private static class FontSizeSpec {
        /**
         * Key of this preset in specs and the value persisted under "key_font_size"; it must match
         * one of "large", "medium" or "small" for a saved choice to be restored.
         */
        public String sizeKey;
        public String label;

        /**
         * Ordering value handed out by getRank: 100 for large, 200 for medium, 300 for small, so a
         * smaller rank means bigger sizes.
         */
        public int rank;

        // ===== text =====
        int textSize;               // 正文字（sp）

        /**
         * The px fields are filled once in the constructor by passing the sp number through
         * AppUtils.dpToPx, so they follow the screen density at construction time.
         */
        float textSizePx;               // 正文字（px）
        int subTextSize;            // 次字（sp）

        float subTextSizePx;               // 次字（px）
        int smallTextSize;          // 小字（sp）

        float smallTextSizePx;               // 小字（px）

        // ===== icon =====
        int iconWidth;              // 圖標寬（px）
        int iconHeight;             // 圖標高（px）

        // ===== layout =====
        int paddingX;               // px
        int paddingY;               // px

        /**
         * Must be 36, 42 or 48 for getIconResId to find a matching drawable name; any other value
         * falls through to the default icon.
         */
        int iconDp;
        /**
         * Pixel size derived from iconDp; applyIconSize uses it as the icon height and scales it
         * for the width.
         */
        float iconSize;
    }

    // ================= 規格定義 =================
    private final LinkedHashMap<String, FontSizeSpec> specs = new LinkedHashMap<>();

    // ================= 狀態 =================
    private String currentKey;

    // ================= 實例 =================
    private static FontSizeManager instance;

    // ================= 建構 =================
    public FontSizeManager() {

        // ---------- LARGE ----------
        FontSizeSpec l = new FontSizeSpec();
        l.rank = 100;
        l.sizeKey = "large";
        l.label = "大";

        l.textSize = 23;
        l.textSizePx = AppUtils.dpToPx(l.textSize);
        l.subTextSize = 20;
        l.subTextSizePx = AppUtils.dpToPx(l.subTextSize);
        l.smallTextSize = 17;
        l.smallTextSizePx = AppUtils.dpToPx(l.smallTextSize);

        l.iconWidth = (int) AppUtils.dpToPx(40.0F);
        l.iconHeight = (int) AppUtils.dpToPx(36.0F);

        l.paddingX = (int) AppUtils.dpToPx(8.0F);
        l.paddingY = (int) AppUtils.dpToPx(6.0F);

        l.iconDp = 48;
        l.iconSize = AppUtils.dpToPx(l.iconDp);

        // Insertion order into the LinkedHashMap (large, medium, small) is the order getLabels
        // returns.
        specs.put(l.sizeKey, l);

        // ---------- MEDIUM ----------
        FontSizeSpec m = new FontSizeSpec();
        m.rank = 200;
        m.sizeKey = "medium";
        m.label = "中";

        m.textSize = 20;
        m.textSizePx = AppUtils.dpToPx(m.textSize);
        m.subTextSize = 17;
        m.subTextSizePx = AppUtils.dpToPx(m.subTextSize);
        m.smallTextSize = 14;
        m.smallTextSizePx = AppUtils.dpToPx(m.smallTextSize);

        m.iconWidth = (int) AppUtils.dpToPx(34.0F);
        m.iconHeight = (int) AppUtils.dpToPx(30.0F);

        m.paddingX = (int) AppUtils.dpToPx(6.0F);
        m.paddingY = (int) AppUtils.dpToPx(4.0F);

        m.iconDp = 42;
        m.iconSize = AppUtils.dpToPx(m.iconDp);

        specs.put(m.sizeKey, m);

        // ---------- SMALL ----------
        FontSizeSpec s = new FontSizeSpec();
        s.rank = 300;
        s.sizeKey = "small";
        s.label = "小";

        s.textSize = 17;
        s.textSizePx = AppUtils.dpToPx(s.textSize);
        s.subTextSize = 14;
        s.subTextSizePx = AppUtils.dpToPx(s.subTextSize);
        s.smallTextSize = 11;
        s.smallTextSizePx = AppUtils.dpToPx(s.smallTextSize);

        s.iconWidth = (int) AppUtils.dpToPx(30.0F);
        s.iconHeight = (int) AppUtils.dpToPx(26.0F);

        s.paddingX = (int) AppUtils.dpToPx(4.0F);
        s.paddingY = (int) AppUtils.dpToPx(2.0F);

        s.iconDp = 36;
        s.iconSize = AppUtils.dpToPx(s.iconDp);

        specs.put(s.sizeKey, s);

        // ================= 初始化 =================
        String saved = PrefStore.getInstance().getString("key_font_size", "medium");

        // A missing or unknown saved key falls back to "medium" and is written back, so the stored
        // preference always names an existing spec afterwards.
        if (specs.containsKey(saved)) {
            currentKey = saved;
        } else {
            currentKey = "medium";
            PrefStore.getInstance().putString("key_font_size", currentKey);
        }
    }

    /**
     * All static getters go through getInstance, so the first call of any of them builds the specs
     * and loads the saved key.
     */
    public static String getLabel() {
        return getInstance().getCurrentSpec().label;
    }

    public static int getRank() {
        return getInstance().getCurrentSpec().rank;
    }

    public static LinkedHashMap<String, String> getLabels() {
        return getInstance().buildLabelMap();
    }

    /**
     * Builds a new map on each call, so callers can change it without touching specs; entries keep
     * the spec order.
     */
    private LinkedHashMap<String, String> buildLabelMap() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        for (Map.Entry<String, FontSizeSpec> e : specs.entrySet()) {
            map.put(e.getKey(), e.getValue().label);
        }
        return map;
    }

    // ================= 單例 =================
    private static FontSizeManager getInstance() {
        // Lazy creation happens on the first static call; the constructor reads PrefStore, which
        // therefore has to be ready by then.
        if (instance == null) instance = new FontSizeManager();
        return instance;
    }

    // ================= Key =================
    public static String getSizeKey() {
        return getInstance().getCurrentSpec().sizeKey;
    }

    // ================= Text =================
    public static int getTextSize() {
        return getInstance().getCurrentSpec().textSize;
    }

    public static int getSubTextSize() {
        return getInstance().getCurrentSpec().subTextSize;
    }

    public static float getSubTextSizePx() {
        return getInstance().getCurrentSpec().subTextSizePx;
    }

    /**
     * Shared measurement cache for getCachedTextWidth and getCachedTextHeight; 0 means not yet
     * measured, and setFontSize resets both to 0 so the next call measures with the new sizes.
     */
    private static int cachedWidth;
    private static int cachedHeight;

    /**
     * Both cached values are filled together, so whichever getter runs first also fills the other.
     * A measured size of 0 in either axis leaves the cache empty, and the next call measures
     * again.
     */
    public static int getCachedTextWidth(Context c) {
        if (cachedWidth == 0 || cachedHeight == 0) {
            AppCompatTextView tv = new AppCompatTextView(c);
            tv.setPadding(FontSizeManager.getPaddingX(), 0, FontSizeManager.getPaddingX(), 0);
            tv.setTextSize(FontSizeManager.getSubTextSize());
            // "%S" upper-cases the argument, so the measured text is "SCR" at the current sub-text
            // size with horizontal padding on both sides.
            tv.setText(String.format(Locale.TRADITIONAL_CHINESE, "%S", "SCR"));
            // UNSPECIFIED for both axes gives the text's natural size with padding.
            tv.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            cachedWidth = tv.getMeasuredWidth();
            // The stored height is 60% of the measured height, truncated; a measured 50 px gives
            // 30 px.
            cachedHeight = (int) (tv.getMeasuredHeight() * 0.6f);
        }
        return cachedWidth;
    }

    public static int getCachedTextHeight(Context c) {
        if (cachedWidth == 0 || cachedHeight == 0) {
            AppCompatTextView tv = new AppCompatTextView(c);
            tv.setPadding(FontSizeManager.getPaddingX(), 0, FontSizeManager.getPaddingX(), 0);
            tv.setTextSize(FontSizeManager.getSubTextSize());
            tv.setText(String.format(Locale.TRADITIONAL_CHINESE, "%S", "SCR"));
            tv.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            cachedWidth = tv.getMeasuredWidth();
            cachedHeight = (int) (tv.getMeasuredHeight() * 0.6f);
        }
        return cachedHeight;
    }

    // ================= Padding =================
    public static int getPaddingX() {
        return getInstance().getCurrentSpec().paddingX;
    }

    public static int getPaddingY() {
        return getInstance().getCurrentSpec().paddingY;
    }

    /**
     * The drawable name is baseName + "_" + iconDp + "dp"; with the medium preset,
     * "ic_trophy_gold" becomes "ic_trophy_gold_42dp". A base name or size with no case returns
     * R.drawable.ic_default.
     */
    public static int getIconResId(Context context, String baseName) {
        int dp = getInstance().getCurrentSpec().iconDp;
        switch (baseName + "_" + dp + "dp") {
            case "ic_trophy_gold_36dp":
                return R.drawable.ic_trophy_gold_36dp;
            case "ic_trophy_gold_42dp":
                return R.drawable.ic_trophy_gold_42dp;
            case "ic_trophy_gold_48dp":
                return R.drawable.ic_trophy_gold_48dp;
            case "ic_trophy_silver_36dp":
                return R.drawable.ic_trophy_silver_36dp;
            case "ic_trophy_silver_42dp":
                return R.drawable.ic_trophy_silver_42dp;
            case "ic_trophy_silver_48dp":
                return R.drawable.ic_trophy_silver_48dp;
            case "ic_trophy_iron_36dp":
                return R.drawable.ic_trophy_iron_36dp;
            case "ic_trophy_iron_42dp":
                return R.drawable.ic_trophy_iron_42dp;
            case "ic_trophy_iron_48dp":
                return R.drawable.ic_trophy_iron_48dp;
            case "ic_scr_iron_36dp":
                return R.drawable.ic_scr_iron_36dp;
            case "ic_scr_iron_42dp":
                return R.drawable.ic_scr_iron_42dp;
            case "ic_scr_iron_48dp":
                return R.drawable.ic_scr_iron_48dp;
            case "ic_trophy_copper_36dp":
                return R.drawable.ic_trophy_copper_36dp;
            case "ic_trophy_copper_42dp":
                return R.drawable.ic_trophy_copper_42dp;
            case "ic_trophy_copper_48dp":
                return R.drawable.ic_trophy_copper_48dp;
            case "ic_horseshoe_iron_36dp":
                return R.drawable.ic_horseshoe_iron_36dp;
            case "ic_horseshoe_iron_42dp":
                return R.drawable.ic_horseshoe_iron_42dp;
            case "ic_horseshoe_iron_48dp":
                return R.drawable.ic_horseshoe_iron_48dp;
            default:
                return R.drawable.ic_default;
        }
    }

    public static int getSmallTextSize() {
        return getInstance().getCurrentSpec().smallTextSize;
    }

    /**
     * Height of one sub-text line: the measured height of "A" at the sub-text size plus paddingY
     * above and below; a 40 px measurement with an 8 px paddingY gives 56.
     */
    public static int getSubTextLineHeight(Context c) {
        Rect r = measureText(c, "A", FontSizeManager.getSubTextSize());
        return r.height() + FontSizeManager.getPaddingY() + FontSizeManager.getPaddingY();
    }

    /**
     * Creates a fresh view on each call and measures it unconstrained; sp goes to setTextSize,
     * which takes scaled pixels, and the result is a Rect at the origin sized to the measured
     * width and height.
     */
    public static Rect measureText(Context c, String text, int sp) {
        AppCompatTextView tv = new AppCompatTextView(c);
        tv.setText(text);
        tv.setTextSize(sp);

        tv.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        int w = tv.getMeasuredWidth();
        int h = tv.getMeasuredHeight();

        return new Rect(0, 0, w, h);
    }

    /**
     * Same as getSubTextLineHeight but at the main text size.
     */
    public static int getTextLineHeight(Context c) {
        Rect r = measureText(c, "A", FontSizeManager.getTextSize());
        return r.height() + FontSizeManager.getPaddingY() + FontSizeManager.getPaddingY();
    }

    /**
     * The view must already have layout params; the fields are changed in place without
     * setLayoutParams, so they take effect on the next layout pass.
     */
    public static void applyIconSize(ImageView iv) {
        FontSizeSpec s = getInstance().getCurrentSpec();

        // width : height = 15 : 19
        iv.getLayoutParams().width = (int) (s.iconSize * 0.7894736842105263);
        // For an iconSize of 84 px, the width becomes (int)(84 * 15/19) = 66 and the height
        // becomes 84.
        iv.getLayoutParams().height = (int) s.iconSize;
    }

    // ================= 取目前規格 =================
    public FontSizeSpec getCurrentSpec() {
        // currentKey is only ever set to a key present in specs, so this lookup returns a spec.
        return specs.get(currentKey);
    }

    // ================= Key 設定 =================
    public static void setFontSize(String key) {
        // Switches and persists the key first, then clears the cached measurement so it is redone
        // at the new size.
        getInstance().applyFontSize(key);
        cachedWidth = 0;
        cachedHeight = 0;
    }

    private void applyFontSize(String key) {
        // An unknown key selects "medium"; the resulting key is persisted in either case.
        if (specs.containsKey(key)) {
            currentKey = key;
        } else {
            currentKey = "medium";
        }
        PrefStore.getInstance().putString("key_font_size", currentKey);
    }

    // ================= 套用 UI =================
    public static void applyTextSize(View v) {
        // Views that are not TextViews are left unchanged; TextViews get the sub-text size in sp.
        if (v instanceof TextView) {
            ((TextView) v).setTextSize(FontSizeManager.getSubTextSize());
        }
    }

    public static void applyPadding(View v) {
        FontSizeSpec s = getInstance().getCurrentSpec();
        // Replaces all four padding values: paddingX on the left and right, paddingY on the top
        // and bottom.
        v.setPadding(s.paddingX, s.paddingY, s.paddingX, s.paddingY);
    }
}
