/*
 * Draws a 5-by-16 odds table for two groups of horses side by side. It has a narrow number column,
 * then a name column and an odds column for each group, under a title row and a header row.
 * setData parses a pipe-and-semicolon string into the shared cells array, setting the two titles
 * and, per horse, the name, the odds and a colour level for the odds cell. onMeasure sizes the
 * columns from the current font size and must run before onDraw, which draws the grid lines and
 * then every cell. Touching a name cell marks it pressed, and lifting inside it passes that
 * horse's click value to the OnHorseClickListener.
 */
package com.hk43420.race668.views;

import app.ads.AppUtils;
import app.ads.FontSizeManager;
import com.hk43420.race668.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

public class MyDBLHorseView extends View {
    private final int columnCount = 5;
    private final int rowCount = 16;
    /**
     * Thickness of the grid lines and of the gap left between neighbouring cells; initView
     * replaces it with a value derived from 0.5dp.
     */
    private float lineWidth = 2;

    /**
     * Computed in onMeasure and reused by onDraw for the background and the extent of the lines.
     */
    private int totalWidth = 0;
    private int totalHeight = 0;
    private float rowHeight = 0;

    /**
     * Indexed cells[column][row]: column 0 holds numbers, columns 1 and 3 names, and columns 2 and
     * 4 odds. Row 0 holds titles, row 1 headers, and rows 2 to 15 horses 1 to 14.
     */
    private HorseCell[][] cells;
    /**
     * The cell under the current touch; set on ACTION_DOWN and cleared on ACTION_UP or
     * ACTION_CANCEL.
     */
    private HorseCell pressedCell = null;

    private Paint gridPaint;
    private Paint normalBgPaint;
    private Paint normalTextPaint;
    private Paint headerBgPaint;
    private Paint headerTextPaint;
    private Paint backgroundPaint;
    private Paint textPaint;
    private Paint highlightBgPaint;
    private Paint highlightTextPaint;
    private Paint winBgPaint;
    private Paint winTextPaint;
    private Paint rankBgPaint;
    private Paint rankTextPaint;
    private Paint selectedBgPaint;
    private Paint selectedTextPaint;
    private Paint selectedBorderPaint;

    private Rect textBounds;

    private OnHorseClickListener clickListener;

    public MyDBLHorseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    private void initView() {
        lineWidth = AppUtils.roundTo(AppUtils.dpToPx(0.5f), 1);

        cells = new HorseCell[columnCount][rowCount];
        for (int i = 0; i < columnCount; i++) {
            for (int j = 0; j < rowCount; j++) {
                cells[i][j] = new HorseCell();
            }
        }

        // Must follow the allocation above, as it writes into cells.
        initLabels();

        textBounds = new Rect();

        // grid paint
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(ContextCompat.getColor(getContext(), R.color.gridLine));
        gridPaint.setStrokeWidth(lineWidth);
        gridPaint.setStyle(Paint.Style.STROKE);

        // title cells
        normalBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        normalBgPaint.setColor(ContextCompat.getColor(getContext(), R.color.normalBackground));
        normalTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        normalTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.cellText));

        // header cells
        headerBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        headerBgPaint.setColor(ContextCompat.getColor(getContext(), R.color.headerBackground));
        headerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        headerTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.headerText));

        // view background and default text
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.background));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.defaultText));

        // odds level 1
        highlightBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightBgPaint.setColor(ContextCompat.getColor(getContext(), R.color.highlightBackground));
        highlightTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.cellText));

        // odds level 2
        winBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        winBgPaint.setColor(ContextCompat.getColor(getContext(), R.color.winBackground));
        winTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        winTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.cellText));

        // odds level 3
        rankBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rankBgPaint.setColor(ContextCompat.getColor(getContext(), R.color.rankBackground));
        rankTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rankTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.cellText));

        // clickable horse cells
        selectedBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedBgPaint.setColor(ContextCompat.getColor(getContext(), R.color.background));
        selectedTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.UNDERLINE_TEXT_FLAG);
        selectedTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.defaultText));

        // pressed horse cell background
        selectedBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedBorderPaint.setColor(ContextCompat.getColor(getContext(), R.color.selectedBorder));
    }

    private void initLabels() {
        // In row 0, columns 1 and 3 hold the group titles and are widened in onMeasure over
        // columns 2 and 4. Those two are hidden, so nothing paints over the titles.
        cells[0][0].setTextAndState(null, HorseCell.STATE_TITLE_CELL);
        cells[1][0].setTextAndState(null, HorseCell.STATE_TITLE_CELL);
        cells[2][0].setTextAndState(null, HorseCell.STATE_HIDDEN_CELL);
        cells[3][0].setTextAndState(null, HorseCell.STATE_TITLE_CELL);
        cells[4][0].setTextAndState(null, HorseCell.STATE_HIDDEN_CELL);

        cells[0][1].setTextAndState("#", HorseCell.STATE_HEADER_CELL);
        cells[1][1].setTextAndState("馬名", HorseCell.STATE_HEADER_CELL);
        cells[2][1].setTextAndState("獨贏", HorseCell.STATE_HEADER_CELL);
        cells[3][1].setTextAndState("馬名", HorseCell.STATE_HEADER_CELL);
        cells[4][1].setTextAndState("獨贏", HorseCell.STATE_HEADER_CELL);

        // Numbers horses 1 to 14 in rows 2 to 15; setData's head-N and foot-N entries land in row
        // N + 1, beside these labels.
        cells[0][2].setTextAndState("1", HorseCell.STATE_HEADER_CELL);
        cells[0][3].setTextAndState("2", HorseCell.STATE_HEADER_CELL);
        cells[0][4].setTextAndState("3", HorseCell.STATE_HEADER_CELL);
        cells[0][5].setTextAndState("4", HorseCell.STATE_HEADER_CELL);
        cells[0][6].setTextAndState("5", HorseCell.STATE_HEADER_CELL);
        cells[0][7].setTextAndState("6", HorseCell.STATE_HEADER_CELL);
        cells[0][8].setTextAndState("7", HorseCell.STATE_HEADER_CELL);
        cells[0][9].setTextAndState("8", HorseCell.STATE_HEADER_CELL);
        cells[0][10].setTextAndState("9", HorseCell.STATE_HEADER_CELL);
        cells[0][11].setTextAndState("10", HorseCell.STATE_HEADER_CELL);
        cells[0][12].setTextAndState("11", HorseCell.STATE_HEADER_CELL);
        cells[0][13].setTextAndState("12", HorseCell.STATE_HEADER_CELL);
        cells[0][14].setTextAndState("13", HorseCell.STATE_HEADER_CELL);
        cells[0][15].setTextAndState("14", HorseCell.STATE_HEADER_CELL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long startTime = AppUtils.getGmtTimeMillis();

        // Fills the whole view before the lines and cells; empty cells paint no background, so
        // this colour shows through them.
        canvas.drawRect(0, 0, totalWidth, totalHeight, backgroundPaint);

        // Vertical dividers sit half a line width past each column's right edge, taken from row 1
        // because row 0's title cells are widened. The lines run the full height, and the title
        // backgrounds drawn later paint over the dividers inside each title.
        canvas.drawLine(0, 0, 0, totalHeight, gridPaint);
        canvas.drawLine(cells[0][1].bounds.right + lineWidth / 2f, 0, cells[0][1].bounds.right + lineWidth / 2f, totalHeight, gridPaint);

        canvas.drawLine(cells[1][1].bounds.right + lineWidth / 2f, 0, cells[1][1].bounds.right + lineWidth / 2f, totalHeight, gridPaint);
        canvas.drawLine(cells[2][1].bounds.right + lineWidth / 2f, 0, cells[2][1].bounds.right + lineWidth / 2f, totalHeight, gridPaint);

        canvas.drawLine(cells[3][1].bounds.right + lineWidth / 2f, 0, cells[3][1].bounds.right + lineWidth / 2f, totalHeight, gridPaint);
        canvas.drawLine(cells[4][1].bounds.right + lineWidth / 2f, 0, cells[4][1].bounds.right + lineWidth / 2f, totalHeight, gridPaint);


        // Draws rowCount + 1 horizontal lines, each centred in the lineWidth gap above a row,
        // since row i starts at (i + 1) × lineWidth + i × rowHeight; the last line falls below row
        // 15.
        for (int i = 0; i < rowCount + 1; i++) {
            float y = i * rowHeight + i * lineWidth + lineWidth / 2f;
            canvas.drawLine(0, y, totalWidth, y, gridPaint);
        }

        // Columns are drawn left to right, so the hidden cells after each widened title, which
        // draw nothing, leave the title intact.
        for (int i = 0; i < columnCount; i++) {
            for (int j = 0; j < rowCount; j++) {
                drawCell(canvas, cells[i][j]);
            }
        }

        AppUtils.logDebug("DBLHorseView", "onDraw: " + (AppUtils.getGmtTimeMillis() - startTime));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        long startTime = AppUtils.getGmtTimeMillis();


        // Width follows the parent's spec; height is computed from the text size below, and
        // heightMeasureSpec is not consulted.
        totalWidth = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
        totalWidth = View.resolveSizeAndState(totalWidth, widthMeasureSpec, 1);

        float sizePx = FontSizeManager.getSubTextSizePx();

        // Set before measuring because the column widths below depend on this paint's size.
        normalTextPaint.setTextSize(sizePx);

        normalTextPaint.getTextBounds("99", 0, "99".length(), textBounds);
        // The number column fits "99" plus padding; the odds columns fit the header text "獨贏" plus
        // padding.
        float col0Width = textBounds.width() + AppUtils.dpToPx(FontSizeManager.getPaddingX() / 2f);

        normalTextPaint.getTextBounds("獨贏", 0, "獨贏".length(), textBounds);
        float oddsColumnWidth = textBounds.width() + AppUtils.dpToPx(FontSizeManager.getPaddingX() / 1.5f);

        // The two name columns share what remains after the dividers (lineWidth × 7), the number
        // column and the two odds columns. For example, width 1080, lineWidth 2, col0Width 60 and
        // oddsColumnWidth 100 give (1080 - 14 - 60) / 2 - 100 = 403.
        float nameColumnWidth = ((totalWidth - lineWidth * (columnCount + 2)) - col0Width) / 2 - oddsColumnWidth;

        // Row height is the font's line height divided by 0.75 and rounded by AppUtils.roundTo.
        // For example, 30px gives 40, and 16 rows with 17 lines of width 2 make totalHeight 640 +
        // 34 = 674.
        rowHeight = normalTextPaint.descent() - normalTextPaint.ascent();
        rowHeight = AppUtils.roundTo(rowHeight / 0.75f, 0);
        totalHeight = (int) (rowHeight * rowCount + lineWidth * (rowCount + 1));

        float offsetX = 0;
        float offsetY = 0;
        float cellleftX = offsetX;
        float cellTopY = offsetY;
        // Each cell starts one lineWidth after the previous cell's right edge, leaving the gap the
        // vertical lines are drawn in; tops follow the same scheme down the rows.
        for (int i = 0; i < rowCount; i++) {
            cellleftX = offsetX;

            cells[0][i].bounds.left = cellleftX + lineWidth;
            cells[0][i].bounds.top = cellTopY + (i + 1) * lineWidth + i * rowHeight;
            cellleftX = cells[0][i].bounds.left + col0Width;
            cells[0][i].bounds.right = cellleftX;
            cells[0][i].bounds.bottom = cells[0][i].bounds.top + rowHeight;
            // Zeroing textX and textY clears drawCell's cached text position, which depends on
            // these bounds and on the text size.
            cells[0][i].textX = 0;
            cells[0][i].textY = 0;

            cells[1][i].bounds.left = cellleftX + lineWidth;

            cells[1][i].bounds.top = cellTopY + (i + 1) * lineWidth + i * rowHeight;
            cellleftX = cells[1][i].bounds.left + nameColumnWidth;
            cells[1][i].bounds.right = cellleftX;
            cells[1][i].bounds.bottom = cells[1][i].bounds.top + rowHeight;
            cells[1][i].textX = 0;
            cells[1][i].textY = 0;

            cells[2][i].bounds.left = cellleftX + lineWidth;

            cells[2][i].bounds.top = cellTopY + (i + 1) * lineWidth + i * rowHeight;
            cellleftX = cells[2][i].bounds.left + oddsColumnWidth;
            cells[2][i].bounds.right = cellleftX;
            cells[2][i].bounds.bottom = cells[2][i].bounds.top + rowHeight;
            cells[2][i].textX = 0;
            cells[2][i].textY = 0;

            cells[3][i].bounds.left = cellleftX + lineWidth;

            cells[3][i].bounds.top = cellTopY + (i + 1) * lineWidth + i * rowHeight;
            cellleftX = cells[3][i].bounds.left + nameColumnWidth;
            cells[3][i].bounds.right = cellleftX;
            cells[3][i].bounds.bottom = cells[3][i].bounds.top + rowHeight;
            cells[3][i].textX = 0;
            cells[3][i].textY = 0;

            cells[4][i].bounds.left = cellleftX + lineWidth;

            cells[4][i].bounds.top = cellTopY + (i + 1) * lineWidth + i * rowHeight;
            cellleftX = cells[4][i].bounds.left + oddsColumnWidth;
            cells[4][i].bounds.right = cellleftX;
            cells[4][i].bounds.bottom = cells[4][i].bounds.top + rowHeight;
            cells[4][i].textX = 0;
            cells[4][i].textY = 0;
        }

        // the title cells span the name and odds columns
        cells[1][0].bounds.right = cells[2][0].bounds.right;
        cells[3][0].bounds.right = cells[4][0].bounds.right;

        // Every text paint takes the same size, so the positions cleared above are recomputed with
        // it on the next draw.
        normalTextPaint.setTextSize(sizePx);
        headerTextPaint.setTextSize(sizePx);
        textPaint.setTextSize(sizePx);
        highlightTextPaint.setTextSize(sizePx);
        winTextPaint.setTextSize(sizePx);
        rankTextPaint.setTextSize(sizePx);
        selectedTextPaint.setTextSize(sizePx);

        setMeasuredDimension(totalWidth, totalHeight);

        AppUtils.logDebug("DBLHorseView", "onMeasure: " + (AppUtils.getGmtTimeMillis() - startTime));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // Returning true for every event, including a missed ACTION_DOWN, keeps the view receiving
        // the rest of the gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                for (int i = 0; i < columnCount; i++) {
                    for (int j = 0; j < rowCount; j++) {
                        // Only name cells given a horse by setData are clickable.
                        if (cells[i][j].clickable && cells[i][j].bounds.contains(x, y)) {
                            pressedCell = cells[i][j];

                            pressedCell.state = HorseCell.STATE_PRESSED;
                            invalidate();
                            return true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pressedCell != null) {
                    // The click fires only when the finger lifts inside the cell it went down on,
                    // and only if a listener is set; performClick runs first so the standard click
                    // handling and accessibility event happen too.
                    if (pressedCell.bounds.contains(x, y) && clickListener != null) {
                        performClick();

                        clickListener.onHorseClick(pressedCell.clickValue);
                    }
                    // The pressed state is cleared on every lift, whether or not a click fired.
                    pressedCell.state = HorseCell.STATE_HORSE_CELL;
                    pressedCell = null;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (pressedCell != null) {
                    pressedCell.state = HorseCell.STATE_HORSE_CELL;
                    pressedCell = null;
                    invalidate();
                }
                break;
        }

        return true;
    }

    @Override
    public boolean performClick() {
        // super.performClick runs any OnClickListener and sends the accessibility click event; the
        // horse callback itself is fired from onTouchEvent.
        super.performClick();
        return true;
    }

    /**
     * Expects title1|title2|entries, with entries separated by ';'. Each entry is
     * key=name=odds=level=clickValue, where the key is head-N for the left group or foot-N for the
     * right and N is the horse number. The following throw: fewer than three '|' parts, fewer than
     * five '=' fields (split drops a trailing empty clickValue), a non-numeric N or level, or N
     * above 14. Entries with other keys are ignored, and an empty string only clears the table.
     */
    public void setData(String str) {
        long startTime = AppUtils.getGmtTimeMillis();

        cells[1][0].text = null;
        cells[3][0].text = null;
        // New titles may differ in width, so their cached positions go too.
        cells[1][0].textX = 0;
        cells[1][0].textY = 0;
        cells[3][0].textX = 0;
        cells[3][0].textY = 0;
        // Clears the horse rows 2 to 15 in columns 1 to 4; the number column and the header row
        // keep their fixed labels.
        for (int i = 1; i < columnCount; i++) {
            for (int j = 2; j < rowCount; j++) {
                cells[i][j].text = null;
                cells[i][j].state = HorseCell.STATE_EMPTY_CELL;
                cells[i][j].clickable = false;
                cells[i][j].clickValue = null;
                cells[i][j].textX = 0;
                cells[i][j].textY = 0;
            }
        }

        if (!str.isEmpty()) {
            // The pipe is escaped because split takes a regular expression.
            String[] partArray = str.split("\\|");
            cells[1][0].text = partArray[0];
            cells[3][0].text = partArray[1];

            String[] hdpartArray = partArray[2].split(";");
            for (String v : hdpartArray) {
                String[] vpartArray = v.split("=");
                if (vpartArray[0].startsWith("head-")) {
                    // An entry "head-3=X=4.5=2=v" gives row 4, beside the number 3. There
                    // cells[1][4] shows X and reports v when tapped, and cells[2][4] shows 4.5 in
                    // the level-2 colours.
                    int row = Integer.parseInt(vpartArray[0].replace("head-", "")) + 1;
                    cells[1][row].text = vpartArray[1];
                    cells[1][row].clickable = true;
                    cells[1][row].clickValue = vpartArray[4];
                    cells[1][row].state = HorseCell.STATE_HORSE_CELL;

                    cells[2][row].text = vpartArray[2];
                    // The level is used as the cell state directly: 1, 2 and 3 select the odds
                    // colours in drawCell, and a value matching no case draws with textPaint and
                    // no background.
                    cells[2][row].state = Integer.parseInt(vpartArray[3]);
                } else if (vpartArray[0].startsWith("foot-")) {
                    // Same layout as head- entries, filling the right-hand name and odds columns 3
                    // and 4.
                    int row = Integer.parseInt(vpartArray[0].replace("foot-", "")) + 1;
                    cells[3][row].text = vpartArray[1];
                    cells[3][row].clickable = true;
                    cells[3][row].clickValue = vpartArray[4];
                    cells[3][row].state = HorseCell.STATE_HORSE_CELL;

                    cells[4][row].text = vpartArray[2];
                    cells[4][row].state = Integer.parseInt(vpartArray[3]);
                }
            }
        }

        invalidate();

        AppUtils.logDebug("DBLHorseView", "setData: " + (AppUtils.getGmtTimeMillis() - startTime));
    }

    public void setOnHorseClickListener(OnHorseClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Paints the background for the cell's state, then the text centred in its bounds.
     * STATE_EMPTY_CELL, STATE_HIDDEN_CELL and unknown states paint no background.
     */
    private void drawCell(Canvas canvas, HorseCell cell) {
        Paint _textPaint;

        switch (cell.state) {
            case HorseCell.STATE_HEADER_CELL:
                _textPaint = headerTextPaint;
                canvas.drawRect(cell.bounds, headerBgPaint);
                break;
            case HorseCell.STATE_TITLE_CELL:
                _textPaint = normalTextPaint;
                canvas.drawRect(cell.bounds, normalBgPaint);
                break;
            case HorseCell.STATE_ODDS_LEVEL_1:
                _textPaint = highlightTextPaint;
                canvas.drawRect(cell.bounds, highlightBgPaint);
                break;
            case HorseCell.STATE_ODDS_LEVEL_2:
                _textPaint = winTextPaint;
                canvas.drawRect(cell.bounds, winBgPaint);
                break;
            case HorseCell.STATE_ODDS_LEVEL_3:
                _textPaint = rankTextPaint;
                canvas.drawRect(cell.bounds, rankBgPaint);
                break;
            case HorseCell.STATE_HORSE_CELL:
                canvas.drawRect(cell.bounds, selectedBgPaint);
                _textPaint = selectedTextPaint;
                break;
            case HorseCell.STATE_PRESSED:
                // A pressed cell swaps its background to selectedBorderPaint but keeps the
                // underlined text of a horse cell.
                canvas.drawRect(cell.bounds, selectedBorderPaint);
                _textPaint = selectedTextPaint;
                break;
            case HorseCell.STATE_EMPTY_CELL:
            default:
                _textPaint = textPaint;
        }

        if (cell.text != null && !cell.text.trim().isEmpty()) {
            // text position is cached until the next measure or data change
            if (cell.textX == 0 || cell.textY == 0) {
                _textPaint.getTextBounds(cell.text, 0, cell.text.length(), textBounds);

                // Centres horizontally from the glyph bounds minus textBounds.left. The baseline
                // sits half of (descent + ascent) below the middle, which centres the line box
                // because ascent is negative.
                cell.textX = cell.bounds.left + (cell.bounds.width() - textBounds.width()) / 2f - textBounds.left;

                cell.textY = (cell.bounds.top + cell.bounds.height() / 2f) - (_textPaint.descent() + _textPaint.ascent()) / 2f;
            }

            canvas.drawText(cell.text, cell.textX, cell.textY, _textPaint);
        }
    }

    /**
     * Receives the fifth '=' field of the tapped horse's entry in setData.
     */
    public interface OnHorseClickListener {
        void onHorseClick(String clickValue);
    }

    /**
     * Negative states are fixed labels and 0 is an empty cell. 1 to 3 come from setData's level
     * field, and 10 and 11 are an idle and a pressed horse name cell.
     */
    private static class HorseCell {
        static final int STATE_EMPTY_CELL = 0;
        static final int STATE_TITLE_CELL = -1;
        static final int STATE_HEADER_CELL = -2;
        static final int STATE_HIDDEN_CELL = -3;
        static final int STATE_ODDS_LEVEL_1 = 1;
        static final int STATE_ODDS_LEVEL_2 = 2;
        static final int STATE_ODDS_LEVEL_3 = 3;
        static final int STATE_HORSE_CELL = 10;
        static final int STATE_PRESSED = 11;

        RectF bounds = new RectF();
        String text = null;
        int state = STATE_EMPTY_CELL;
        boolean clickable = false;
        String clickValue = null;
        /**
         * Cached text origin for drawCell, where 0 means recompute.
         */
        float textX = 0;
        float textY = 0;

        public void setTextAndState(String text, int state) {
            this.text = text;
            this.state = state;
        }
    }
}
