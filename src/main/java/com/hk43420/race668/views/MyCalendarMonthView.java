/*
 * Draws a seven-by-seven month grid. Row 0 holds the weekday names from Sunday to Saturday, and
 * rows 1 to 6 hold the days, each in the column of its weekday and the row of its week.
 * setMonthData fills the shared cells array from a year, a 1-based month and a JSON object keyed
 * by day number, then requests a redraw. onMeasure must run first to give each cell square bounds,
 * which onDraw centres the text in. Days whose JSON entry has both a subtitle and a colour draw in
 * bold coloured text with a smaller subtitle line, using paints cached per subtitle text.
 */
package com.hk43420.race668.views;

import app.ads.AppUtils;
import com.hk43420.race668.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class MyCalendarMonthView extends View {
    private final int columnCount = 7;
    private final int rowCount = 7;
    /**
     * Indexed as cells[column][row], weekday first; both dimensions are 7, so the declared
     * [rowCount][columnCount] order gives the same shape.
     */
    private final DayCell[][] cells = new DayCell[rowCount][columnCount];
    /**
     * Index i matches Calendar.DAY_OF_WEEK minus one, so Sunday lands in column 0.
     */
    private final String[] weekdayNames = new String[]{"日", "一", "二", "三", "四", "五", "六"};
    /**
     * Maps a subtitle string to its SubtitleStyle. Entries are added in setMonthData and never
     * removed, so the first colour seen for a subtitle is kept for every later day and month that
     * uses it.
     */
    private final HashMap subtitleStyles;

    private Paint borderPaint;
    private Paint textPaint;

    /**
     * Scratch rects reused across draws; textBounds must still hold the day number's bounds when
     * the subtitle position below it is computed.
     */
    private Rect textBounds;
    private Rect textBoundsSub;

    /**
     * Margins around the grid: onMeasure subtracts left and right from the width before dividing
     * it into cells, and adds top and bottom to the height.
     */
    private float gridLeft = 0;
    private float gridRight = 0;
    private float gridTop = 0;
    private float gridBottom = 0;

    public MyCalendarMonthView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        subtitleStyles = new HashMap();

        initView();
    }

    private void initView() {
        gridLeft = AppUtils.dpToPx(10);
        gridRight = AppUtils.dpToPx(10);
        gridTop = AppUtils.dpToPx(10);
        gridBottom = AppUtils.dpToPx(10);

        textBounds = new Rect();
        textBoundsSub = new Rect();
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                cells[i][j] = new DayCell();

                // the first cell of each weekday column holds the weekday name
                if (j == 0) {
                    cells[i][j].setLabel(weekdayNames[i], DayCell.STATE_HEADER);
                }
            }
        }

        // Outlines the selected day's cell; the STROKE style draws only the border, leaving the
        // text visible.
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(ContextCompat.getColor(getContext(), R.color.highlightBackground));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(AppUtils.dpToPx(1));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.defaultText));
        textPaint.setTextSize(AppUtils.dpToPx(20));
    }

    /**
     * month is 1-based, since it is reduced by one for Calendar, and an activeDay matching no day
     * of the month selects nothing. dayJson must not be null, and Color.parseColor throws
     * IllegalArgumentException for a colour string it cannot parse.
     */
    public void setMonthData(int activeDay, int year, int month, JSONObject dayJson) {
        // number of days in the month
        Calendar calendar = Calendar.getInstance();
        // Weeks start on Sunday, as the columns do, and the week of the 1st is row 1 whatever the
        // device's locale.
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        calendar.setMinimalDaysInFirstWeek(1);
        // Finds the month's length by going to the 1st, moving forward a month, then back one day;
        // for month 2 of a leap year, the 1st of month 3 minus one day is the 29th.
        calendar.set(year, month - 1, 1);
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        int daysInMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // An earlier month's days and selection are cleared; row 0 keeps the weekday names.
        for (DayCell[] column : cells) {
            for (int row = 1; row < rowCount; row++) {
                column[row].setLabel(null, DayCell.STATE_DAY);
                column[row].selected = false;
            }
        }
        for (int i = 1; i <= daysInMonth; i++) {
            calendar.set(year, month - 1, i);
            // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), giving columns 0 to 6.
            // WEEK_OF_MONTH starts at 1 for the week of the 1st and can reach 6: a 31-day month
            // starting on a Saturday puts the 1st at row 1 and the 31st, a Monday, at row 6, the
            // grid's last row.
            int column = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            int row = calendar.get(Calendar.WEEK_OF_MONTH);

            if (i == activeDay) {
                cells[column][row].selected = true;
            }

            // Keys are the day number as a decimal string such as "7"; a missing or non-object
            // entry leaves a plain number.
            JSONObject jsonObject = dayJson.optJSONObject(String.valueOf(i));
            if (jsonObject == null) {
                cells[column][row].setLabel(String.valueOf(i), DayCell.STATE_DAY);
            } else {
                String subTitle = jsonObject.optString("subTitle", "");
                String color = jsonObject.optString("color", "");
                // Both fields are required; if either is missing or empty, the day draws as a
                // plain number.
                if (subTitle.isEmpty() || color.isEmpty()) {
                    cells[column][row].setLabel(String.valueOf(i), DayCell.STATE_DAY);
                } else {
                    cells[column][row].setContent(String.valueOf(i), subTitle, DayCell.STATE_SUBTITLE);

                     // Only the first day with a given subtitle builds its paints; later days with
                     // the same subtitle reuse them whatever their own colour.
                     SubtitleStyle subtitleStyle = (SubtitleStyle) subtitleStyles.get(subTitle);
                     if (subtitleStyle == null) {
                         subtitleStyle = new SubtitleStyle();

                         subtitleStyle.titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                         subtitleStyle.titlePaint.setColor(Color.parseColor(color));
                         subtitleStyle.titlePaint.setTextSize(AppUtils.dpToPx(20));
                         subtitleStyle.titlePaint.setTypeface(Typeface.DEFAULT_BOLD);

                         subtitleStyle.subtitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                         subtitleStyle.subtitlePaint.setColor(Color.parseColor(color));
                         subtitleStyle.subtitlePaint.setTextSize(AppUtils.dpToPx(10));

                         subtitleStyles.put(subTitle, subtitleStyle);
                     }
                }
            }
        }

        // Only requests a redraw; layout is unchanged because cell bounds depend on the width
        // alone.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Walks row by row and reads cells[j][i], matching the [column][row] layout.
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                DayCell cell = cells[j][i];
                Paint _textPaint = textPaint;
                Paint _textPaintSub = textPaint;
                // Header and plain day cells both use textPaint; only subtitle cells take the
                // cached per-subtitle paints, falling back to textPaint when no style exists.
                if (cell.state == DayCell.STATE_HEADER) {
                    _textPaint = textPaint;
                    _textPaintSub = textPaint;
                } else if (cell.state == DayCell.STATE_DAY) {
                    _textPaint = textPaint;
                    _textPaintSub = textPaint;
                } else if (cell.state == DayCell.STATE_SUBTITLE) {
                    SubtitleStyle subtitleStyle = (SubtitleStyle) subtitleStyles.get(cell.subtitle);
                    _textPaint = subtitleStyle != null ? subtitleStyle.titlePaint : textPaint;
                    _textPaintSub = subtitleStyle != null ? subtitleStyle.subtitlePaint : textPaint;
                }

                // Empty cells, including grid slots outside the month, draw nothing, not even the
                // selection border.
                if (cell.text == null || cell.text.trim().isEmpty()) {
                    continue;
                }

                    _textPaint.getTextBounds(cell.text, 0, cell.text.length(), textBounds);

                    RectF bounds = cell.bounds;
                    // Centres horizontally from the measured glyph bounds, subtracting
                    // textBounds.left to cancel the glyph's left bearing. The baseline is the
                    // cell's middle minus half of (descent + ascent), which centres the font's
                    // line box because ascent is negative.
                    float textX = bounds.left + (bounds.width() - textBounds.width()) / 2f - textBounds.left;
                    float textY = bounds.top + bounds.height() / 2f - (_textPaint.descent() + _textPaint.ascent()) / 2f;
                    canvas.drawText(cell.text, textX, textY, _textPaint);

                    // setLabel stores an empty subtitle, so only cells filled by setContent reach
                    // this branch.
                    if (cell.subtitle != null && !cell.subtitle.trim().isEmpty()) {
                        _textPaintSub.getTextBounds(cell.subtitle, 0, cell.subtitle.length(), textBoundsSub);

                        float textSubX = bounds.left + (bounds.width() - textBoundsSub.width()) / 2f - textBoundsSub.left;
                        // The subtitle baseline is the title baseline plus the title's glyph
                        // height plus half of the subtitle paint's (descent + ascent), a negative
                        // amount. For example, a title height of 20 with subtitle descent 3 and
                        // ascent -9 gives textY + 20 - 3 = textY + 17.
                        float textSubY = textY + textBounds.height() + (_textPaintSub.descent() + _textPaintSub.ascent()) / 2f;
                        canvas.drawText(cell.subtitle, textSubX, textSubY, _textPaintSub);
                    }

                    if (cell.selected) {
                        canvas.drawRect(cell.bounds, borderPaint);
                    }
                }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes from the parent's spec; height is then derived from it so the cells stay
        // square, and heightMeasureSpec is not consulted.
        int view_width = (int) (gridLeft + gridRight + getSuggestedMinimumWidth());
        view_width = View.resolveSizeAndState(view_width, widthMeasureSpec, 1);
        // With 7 cells across and 7 down, each cell is a square of this side. A 1080px width with
        // 30px margins on each side gives (1080 - 60) / 7 ≈ 145.7px cells and a height near 7 ×
        // 145.7 + 60 ≈ 1080px.
        float cellSide = (view_width - gridLeft - gridRight) / rowCount;
        int view_height = (int) (rowCount * cellSide) + (int) gridTop + (int) gridBottom;
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                // The first index is the column (x) and the second the row (y), matching the
                // cells[column][row] use elsewhere.
                RectF bounds = cells[i][j].bounds;
                bounds.left = i * cellSide + gridLeft;
                bounds.top = j * cellSide + gridTop;
                bounds.right = bounds.left + cellSide;
                bounds.bottom = bounds.top + cellSide;
            }
        }

        setMeasuredDimension(view_width, view_height);
    }

    /**
     * One grid cell: its bounds from onMeasure, its number or weekday label, an optional subtitle,
     * a state that chooses paints in onDraw, and a selected flag for the border.
     */
    public static class DayCell {
        /**
         * STATE_HEADER marks row 0, STATE_DAY a plain number and STATE_SUBTITLE a day drawn with a
         * styled subtitle.
         */
        public static int STATE_HEADER = -1;
        public static int STATE_DAY = 0;
        public static int STATE_SUBTITLE = 1;

        RectF bounds = new RectF();
        String text = null;

        String subtitle = null;

        int state = STATE_DAY;
        boolean selected = false;

        /**
         * Stores an empty subtitle, which clears any subtitle left from an earlier month.
         */
        public void setLabel(String text, int state) {
            setContent(text, "", state);
        }

        public void setContent(String text, String subtitle, int state) {
            this.text = text;
            this.subtitle = subtitle;
            this.state = state;
        }
    }

    /**
     * Paints for one subtitle value: the bold 20dp day number and the 10dp subtitle, both in the
     * entry's colour.
     */
    public static class SubtitleStyle {
        public Paint titlePaint;
        public Paint subtitlePaint;
    }
}
