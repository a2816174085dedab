/*
 * Supplies text sizes and ready-made Paint objects scaled to the screen density. init stores a
 * DisplayInfo whose density multiplies each base size, and until it is called sizes stay unscaled.
 * Every Paint getter builds a new Paint, so a caller can change its copy without affecting other
 * callers.
 */
package ch.android.api.util;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class TextPaints {
    /**
     * Base sizes before scaling, from 8 for small to 16 for big.
     */
    private static final int FONT_SMALL = 8;
    private static final int FONT_BIG = 16;
    private static final int FONT_NORMAL = 12;
    private static final int FONT_BIGNORMAL = 14;
    private static final int FONT_SNORMAL = 10;

    /**
     * Both typefaces are built the same way, bold from the default bold face; only the red and
     * cyan Paints use TYPE_FACE_BOLD.
     */
    private static final Typeface TYPE_FACE = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD);
    public static final Typeface TYPE_FACE_BOLD = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD);

    private static DisplayInfo s_di;

    public static void init(DisplayInfo _di) {
        s_di = _di;
    }

    /**
     * Multiplies by the density and truncates toward zero: at density 1.5, 12 gives 18, and at
     * 1.33, 10 gives 13.
     */
    public static int calDensityFontSize(int _size) {
        return s_di != null ? (int) (s_di.density * _size) : _size;
    }

    /**
     * Each size getter returns the same scaled value that the matching Paint getter sets as its
     * text size.
     */
    public static int getBigSize() {
        return calDensityFontSize(FONT_BIG);
    }

    public static int getBigNormalSize() {
        return calDensityFontSize(FONT_BIGNORMAL);
    }

    public static int getNormalSize() {
        return calDensityFontSize(FONT_NORMAL);
    }

    public static int getSmallSize() {
        return calDensityFontSize(FONT_SMALL);
    }

    public static int getSNormalSize() {
        return calDensityFontSize(FONT_SNORMAL);
    }

    /**
     * The only centered style; every other Paint here aligns left.
     */
    public static Paint getDefault() {
        Paint DEFAULT = new Paint();
        DEFAULT.setTypeface(TYPE_FACE);
        DEFAULT.setAntiAlias(true);
        DEFAULT.setTextAlign(Paint.Align.CENTER);
        DEFAULT.setTextSize(calDensityFontSize(FONT_NORMAL));
        DEFAULT.setColor(Color.WHITE);
        return DEFAULT;
    }

    public static Paint getLeftAlign() {
        Paint LEFT_ALIGN = new Paint();
        LEFT_ALIGN.setAntiAlias(true);
        LEFT_ALIGN.setTypeface(TYPE_FACE);
        LEFT_ALIGN.setTextAlign(Paint.Align.LEFT);
        LEFT_ALIGN.setTextSize(calDensityFontSize(FONT_NORMAL));
        LEFT_ALIGN.setColor(Color.WHITE);
        return LEFT_ALIGN;
    }

    public static Paint getSmall() {
        Paint SMALL = new Paint();
        SMALL.setAntiAlias(true);
        SMALL.setTypeface(TYPE_FACE);
        SMALL.setTextAlign(Paint.Align.LEFT);
        SMALL.setTextSize(calDensityFontSize(FONT_SMALL));
        SMALL.setColor(Color.WHITE);
        return SMALL;
    }

    public static Paint getBig() {
        Paint BIG = new Paint();
        BIG.setAntiAlias(true);
        BIG.setTypeface(TYPE_FACE);
        BIG.setTextAlign(Paint.Align.LEFT);
        BIG.setTextSize(calDensityFontSize(FONT_BIG));//16
        BIG.setColor(Color.WHITE);
        return BIG;
    }

    /**
     * The red and cyan bold styles share the normal size, 12 before scaling.
     */
    public static Paint getRedBold() {
        Paint RED_BOLD = new Paint();
        RED_BOLD.setAntiAlias(true);
        RED_BOLD.setTypeface(TYPE_FACE_BOLD);
        RED_BOLD.setTextAlign(Paint.Align.LEFT);
        RED_BOLD.setTextSize(calDensityFontSize(FONT_NORMAL));
        RED_BOLD.setColor(Color.RED);
        return RED_BOLD;
    }

    public static Paint getCyanBold() {
        Paint CYAN_BOLD = new Paint();
        CYAN_BOLD.setAntiAlias(true);
        CYAN_BOLD.setTypeface(TYPE_FACE_BOLD);
        CYAN_BOLD.setTextAlign(Paint.Align.LEFT);
        CYAN_BOLD.setTextSize(calDensityFontSize(FONT_NORMAL));
        CYAN_BOLD.setColor(Color.CYAN);
        return CYAN_BOLD;
    }


}
