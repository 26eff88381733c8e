/*
 * A custom Android view that draws a fixed table of 5 columns by 16 rows: a row-number column,
 * then two pairs of horse-name and value columns. Taps on horse names are reported to a listener.
 * init creates the cells, the static labels and the paints. onMeasure derives the column widths
 * and row height from the text size and lays out every cell's bounds. setData fills names, values,
 * colour types and click keys from a delimited string. onDraw paints the background, the grid
 * lines and then each cell. Until onMeasure has run, every cell's bounds are empty, so nothing
 * visible is drawn.
 */
package com.hk43420.race668.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.hk43420.race668.R;

import utils.MathUtils;
import utils.ScreenUtils;

public class DBLHorseView extends View {
    private static final String TAG = "DBLHorseView";

    /**
     * Scratch rectangle shared by drawCell and onMeasure for getTextBounds results; it is
     * overwritten on every use.
     */
    private Rect textBounds;
    private OnHorseClickListener clickListener;
    // State
    private float lineWidth = 2;

    /**
     * Set in onMeasure and used by onDraw for the background and the full-length grid lines.
     */
    private int viewWidth = 0, viewHeight = 0;

    /**
     * Height of one row without its separator line, computed in onMeasure from the text height.
     */
    private float rowHeight = 0;

    /**
     * Indexed as [column][row]. Column 0 holds row numbers, columns 1 and 3 horse names, and
     * columns 2 and 4 their values.
     */
    private Cell[][] cells;
    /**
     * Cell under the finger between ACTION_DOWN and ACTION_UP or ACTION_CANCEL; null when no press
     * is active.
     */
    private Cell pressedCell = null;

    // Drawing
    private Paint gridPaint;
    private Paint headerPaint;
    private Paint headerTextPaint;
    private Paint textPaint;
    private Paint backgroundPaint;
    private Paint grayCellPaint;
    private Paint grayCellTextPaint;
    private Paint redCellPaint;
    private Paint redTextPaint;
    private Paint greenPaint;
    private Paint greenTextPaint;
    private Paint brownPaint;
    private Paint brownTextPaint;
    private Paint whiteCellPaint;
    private Paint highlightTextPaint;
    private Paint yellowPaint;

    public DBLHorseView(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);

        init();
    }

    /**
     * The cell type picks the fill and text paint. -2 is header, -1 gray title, 1 red, 2 green, 3
     * brown, 10 a white clickable name with underlined text, and 11 that name while pressed. 0 and
     * any unlisted type, such as -3, get no fill and keep the default text paint.
     */
    private void drawCell(Canvas aCanvas, Cell aCell) {
        Paint textPaint = this.textPaint;

        switch (aCell.type) {
            case -2:
                aCanvas.drawRect(aCell.bounds, headerPaint);
                textPaint = headerTextPaint;
                break;
            case -1:
                aCanvas.drawRect(aCell.bounds, grayCellPaint);
                textPaint = grayCellTextPaint;
                break;
            case 0:
                break;
            case 1:
                aCanvas.drawRect(aCell.bounds, redCellPaint);
                textPaint = redTextPaint;
                break;
            case 2:
                aCanvas.drawRect(aCell.bounds, greenPaint);
                textPaint = greenTextPaint;
                break;
            case 3:
                aCanvas.drawRect(aCell.bounds, brownPaint);
                textPaint = brownTextPaint;
                break;
            case 10:
                aCanvas.drawRect(aCell.bounds, whiteCellPaint);
                textPaint = highlightTextPaint;
                break;
            case 11:
                aCanvas.drawRect(aCell.bounds, yellowPaint);
                textPaint = highlightTextPaint;
                break;
        }

        // Null, empty or whitespace-only text draws nothing, so cleared cells only show their
        // fill.
        if (aCell.text != null && !aCell.text.trim().equals("")) {
            // A cached coordinate of 0 means "not computed". onMeasure and setData reset both to 0
            // whenever bounds, text size or text may have changed.
            if (aCell.textX == 0 || aCell.textY == 0) {
                textPaint.getTextBounds(aCell.text, 0, aCell.text.length(), textBounds);

                // Centres the glyphs horizontally. For example, left 10, width 100, text width 40
                // and textBounds.left 2 give 10 + 30 - 2 = 38.
                float textX = aCell.bounds.left + (aCell.bounds.width() - textBounds.width()) / 2f - textBounds.left;
                // ascent is negative, so subtracting half of (descent + ascent) moves the baseline
                // down so the glyph box sits on the cell's vertical centre.
                float textY = aCell.bounds.top + aCell.bounds.height() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;

                aCell.textX = textX;
                aCell.textY = textY;
            }

            aCanvas.drawText(aCell.text, aCell.textX, aCell.textY, textPaint);
        }
    }

    private void init() {
        // Grid line thickness: 0.5 dp in pixels, passed through MathUtils.roundTo. The same value
        // also spaces every cell, so cells and lines never overlap.
        lineWidth = MathUtils.roundTo(MathUtils.dpToPx(0.5f), 1);

        // Every cell exists from construction onward, so the other methods can index any of the 5
        // x 16 cells without null checks.
        cells = new Cell[5][16];

        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 16; y++) {
                Cell aCell = new Cell();

                cells[x][y] = aCell;
            }
        }

        // Only text and type are set here, so no paint has to exist yet.
        populateCells();

        textBounds = new Rect();

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(ContextCompat.getColor(getContext(), R.color.gray_light));
        gridPaint.setStrokeWidth(lineWidth);
        // Stroke style, so the grid lines use lineWidth as their thickness.
        gridPaint.setStyle(Paint.Style.STROKE);

        grayCellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        grayCellPaint.setColor(ContextCompat.getColor(getContext(), R.color.gray));

        grayCellTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        grayCellTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.text_light_primary));

        headerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        headerPaint.setColor(ContextCompat.getColor(getContext(), R.color.gray_light2));

        headerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        headerTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.black));

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.white));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.text_dark_primary));

        redCellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redCellPaint.setColor(ContextCompat.getColor(getContext(), R.color.red));

        redTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.text_light_primary));

        greenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        greenPaint.setColor(ContextCompat.getColor(getContext(), R.color.green));

        greenTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        greenTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.text_light_primary));

        brownPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        brownPaint.setColor(ContextCompat.getColor(getContext(), R.color.brown));

        brownTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        brownTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.text_light_primary));

        whiteCellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whiteCellPaint.setColor(ContextCompat.getColor(getContext(), R.color.white));

        // Underlined text marks the clickable horse-name cells (types 10 and 11).
        highlightTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.UNDERLINE_TEXT_FLAG);
        highlightTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.text_dark_primary));

        yellowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        yellowPaint.setColor(ContextCompat.getColor(getContext(), R.color.yellow));
    }

    /**
     * Static content that setData never clears: row 0 titles, row 1 column labels and the row
     * numbers 1–14 in column 0.
     */
    private void populateCells() {
        // ----------------------------------------
        // Row 0
        // ----------------------------------------
        cells[0][0].set(null, -1);
        cells[1][0].set(null, -1);
        // Type -3 gets no fill in drawCell. onMeasure stretches cells [1][0] and [3][0] across
        // these cells, so each gray title spans a name and value column.
        cells[2][0].set(null, -3);
        cells[3][0].set(null, -1);
        cells[4][0].set(null, -3);

        // ----------------------------------------
        // Row 1
        // ----------------------------------------
        cells[0][1].set("#", -2);
        cells[1][1].set("馬名", -2);
        cells[2][1].set("獨贏", -2);
        cells[3][1].set("馬名", -2);
        cells[4][1].set("獨贏", -2);

        // ----------------------------------------
        // Row 2-15
        // ----------------------------------------
        cells[0][2].set("1", -2);
        cells[0][3].set("2", -2);
        cells[0][4].set("3", -2);
        cells[0][5].set("4", -2);
        cells[0][6].set("5", -2);
        cells[0][7].set("6", -2);
        cells[0][8].set("7", -2);
        cells[0][9].set("8", -2);

        cells[0][10].set("9", -2);
        cells[0][11].set("10", -2);
        cells[0][12].set("11", -2);
        cells[0][13].set("12", -2);
        cells[0][14].set("13", -2);
        cells[0][15].set("14", -2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is filled first, then the grid lines, and the cells last so their fills
        // sit between the lines.
        super.onDraw(canvas);

        long start = MathUtils.now();

        // Draw background
        canvas.drawRect(0, 0, viewWidth, viewHeight, backgroundPaint);

        // Draw grid lines
        // Column separators
        canvas.drawLine(0, 0, 0, viewHeight, gridPaint);
        // Adding half the line width centres the stroke in the lineWidth gap after each cell. Row
        // 1 is used because the row 0 title cells are widened.
        canvas.drawLine(cells[0][1].bounds.right + lineWidth / 2f, 0, cells[0][1].bounds.right + lineWidth / 2f, viewHeight, gridPaint);
        canvas.drawLine(cells[1][1].bounds.right + lineWidth / 2f, 0, cells[1][1].bounds.right + lineWidth / 2f, viewHeight, gridPaint);
        canvas.drawLine(cells[2][1].bounds.right + lineWidth / 2f, 0, cells[2][1].bounds.right + lineWidth / 2f, viewHeight, gridPaint);
        canvas.drawLine(cells[3][1].bounds.right + lineWidth / 2f, 0, cells[3][1].bounds.right + lineWidth / 2f, viewHeight, gridPaint);
        canvas.drawLine(cells[4][1].bounds.right + lineWidth / 2f, 0, cells[4][1].bounds.right + lineWidth / 2f, viewHeight, gridPaint);
        // Row separators 0 - 16
        for (int x = 0; x < 17; x++) {
            // Separator k is centred in the gap above row k: rowHeight*k + lineWidth*k +
            // lineWidth/2. With rowHeight 40 and lineWidth 1, k = 2 gives 82.5, between row 1's
            // bottom (82) and row 2's top (83). 17 lines bound 16 rows.
            canvas.drawLine(0, rowHeight * x + lineWidth * x + lineWidth / 2f, viewWidth, rowHeight * x + lineWidth * x + lineWidth / 2f, gridPaint);
        }

        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 16; y++) {
                drawCell(canvas, cells[x][y]);
            }
        }

        MathUtils.logDebug(TAG, "onDraw: " + (MathUtils.now() - start));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width follows the width spec. The height ignores heightMeasureSpec and is fixed by
        // the 16 rows.
        long start = MathUtils.now();

        // Measure the width
        int desiredWidth = getSuggestedMinimumWidth();
        desiredWidth += getPaddingLeft() + getPaddingRight();
        int width = resolveSizeAndState(desiredWidth, widthMeasureSpec, 1);
        viewWidth = width;

        // grayCellTextPaint is sized first because the column widths and row height below are
        // measured with it.
        float textSize = ScreenUtils.textSize();

        grayCellTextPaint.setTextSize(textSize);
        grayCellTextPaint.getTextBounds("99", 0, 2, textBounds);
        // The number column fits two digits plus half the spacing value, converted to pixels.
        float col1Width = textBounds.width() + MathUtils.dpToPx(ScreenUtils.spacing() / 2f);

        grayCellTextPaint.getTextBounds("獨贏", 0, 2, textBounds);
        // The value columns fit two CJK characters plus a little more spacing.
        float col2Width = textBounds.width() + MathUtils.dpToPx(ScreenUtils.spacing() / 1.5f);

        // The name columns share the rest of the width. For example, width 1000, lineWidth 1, col1
        // 60 and col2 80 give (1000 - 7 - 60) / 2 - 80 = 386.5. The cells and five gaps then end
        // at 998, leaving room for the last vertical line.
        float col4Width = (viewWidth - lineWidth * 7 - col1Width) / 2 - col2Width;

        // Text takes about three quarters of a row. For example, a line height of 30 gives a row
        // of 40.
        rowHeight = MathUtils.roundTo((grayCellTextPaint.descent() - grayCellTextPaint.ascent()) / .75f, 0);
        // 16 rows plus 17 separator lines. With rowHeight 40 and lineWidth 1, the height is 657.
        viewHeight = (int) ((rowHeight * 16) + (lineWidth * 17));

        for (int y = 0; y < 16; y++) {
            cells[0][y].bounds.left = lineWidth;
            // Row y starts after y rows and y + 1 lines, so a line-width gap sits above every row,
            // including row 0.
            cells[0][y].bounds.top = rowHeight * y + (y + 1) * lineWidth;
            cells[0][y].bounds.right = cells[0][y].bounds.left + col1Width;
            cells[0][y].bounds.bottom = cells[0][y].bounds.top + rowHeight;
            // Bounds changed, so cached text positions are cleared for drawCell to recompute.
            cells[0][y].textX = 0;
            cells[0][y].textY = 0;

            cells[1][y].bounds.left = cells[0][y].bounds.right + lineWidth;
            cells[1][y].bounds.top = rowHeight * y + (y + 1) * lineWidth;
            cells[1][y].bounds.right = cells[1][y].bounds.left + col4Width;
            cells[1][y].bounds.bottom = cells[1][y].bounds.top + rowHeight;
            cells[1][y].textX = 0;
            cells[1][y].textY = 0;

            cells[2][y].bounds.left = cells[1][y].bounds.right + lineWidth;
            cells[2][y].bounds.top = rowHeight * y + (y + 1) * lineWidth;
            cells[2][y].bounds.right = cells[2][y].bounds.left + col2Width;
            cells[2][y].bounds.bottom = cells[2][y].bounds.top + rowHeight;
            cells[2][y].textX = 0;
            cells[2][y].textY = 0;

            cells[3][y].bounds.left = cells[2][y].bounds.right + lineWidth;
            cells[3][y].bounds.top = rowHeight * y + (y + 1) * lineWidth;
            cells[3][y].bounds.right = cells[3][y].bounds.left + col4Width;
            cells[3][y].bounds.bottom = cells[3][y].bounds.top + rowHeight;
            cells[3][y].textX = 0;
            cells[3][y].textY = 0;

            cells[4][y].bounds.left = cells[3][y].bounds.right + lineWidth;
            cells[4][y].bounds.top = rowHeight * y + (y + 1) * lineWidth;
            cells[4][y].bounds.right = cells[4][y].bounds.left + col2Width;
            cells[4][y].bounds.bottom = cells[4][y].bounds.top + rowHeight;
            cells[4][y].textX = 0;
            cells[4][y].textY = 0;
        }

        // Each title cell in row 0 is widened over the value column to its right.
        cells[1][0].bounds.right = cells[2][0].bounds.right;
        cells[3][0].bounds.right = cells[4][0].bounds.right;

        // Every text paint gets the same size before the next draw recomputes the cleared text
        // positions.
        grayCellTextPaint.setTextSize(textSize);
        headerTextPaint.setTextSize(textSize);
        textPaint.setTextSize(textSize);
        redTextPaint.setTextSize(textSize);
        greenTextPaint.setTextSize(textSize);
        brownTextPaint.setTextSize(textSize);
        highlightTextPaint.setTextSize(textSize);

        setMeasuredDimension(viewWidth, viewHeight);

        MathUtils.logDebug(TAG, "onMeasure: " + (MathUtils.now() - start));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();

        // Every event is consumed, so the view keeps receiving the rest of the gesture even when
        // no cell was hit.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                for (int x = 0; x < 5; x++) {
                    for (int y = 0; y < 16; y++) {
                        // Only horse-name cells set clickable by setData respond; the first match
                        // is taken.
                        if (cells[x][y].clickable && cells[x][y].bounds.contains(eventX, eventY)) {
                            pressedCell = cells[x][y];

                            // Yellow press highlight. Clickable cells are always type 10
                            // beforehand, so restoring 10 later is exact.
                            cells[x][y].type = 11;

                            invalidate();

                            return true;
                        }
                    }
                }

                return true;
            case MotionEvent.ACTION_MOVE:
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel restores the highlight but never notifies the listener.
                if (pressedCell == null) {
                    return true;
                }

                pressedCell.type = 10;
                pressedCell = null;

                invalidate();

                return true;
            case MotionEvent.ACTION_UP:
                if (pressedCell == null) {
                    return true;
                }

                // The click fires only if the finger lifts inside the same cell it went down on.
                // With no listener, performClick is skipped too.
                if (pressedCell.bounds.contains(eventX, eventY) && clickListener != null) {
                    performClick();
                    clickListener.onHorseClick(pressedCell.key);
                }

                pressedCell.type = 10;
                pressedCell = null;

                invalidate();

                return true;
        }

        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();

        return true;
    }

    /**
     * Expects "title1|title2|entries", where entries are ';'-separated items shaped
     * "head-N=name=value=type=key" or "foot-N=...". Fewer parts, a non-numeric N or type, or N
     * outside 1–14 throws.
     */
    public void setData(String aData) {
        long start = MathUtils.now();

        // Clear cells
        cells[1][0].text = null;
        cells[3][0].text = null;
        // New titles may differ in width, so their cached positions go too.
        cells[1][0].textX = 0;
        cells[1][0].textY = 0;
        cells[3][0].textX = 0;
        cells[3][0].textY = 0;

        // Only the data area (columns 1–4, rows 2–15) is reset. The row numbers and header labels
        // stay.
        for (int x = 1; x < 5; x++) {
            for (int y = 2; y < 16; y++) {
                cells[x][y].text = null;
                cells[x][y].type = 0;
                cells[x][y].clickable = false;
                cells[x][y].key = null;
                cells[x][y].textX = 0;
                cells[x][y].textY = 0;
            }
        }

        if (!aData.equals("")) {
            // The pipe is escaped because split takes a regular expression.
            String[] initialParts = aData.split("\\|");

            // Titles of the two horse columns
            cells[1][0].text = initialParts[0];
            cells[3][0].text = initialParts[1];

            // Entries
            String[] games = initialParts[2].split(";");
            for (String gameStr : games) {
                String[] gameParts = gameStr.split("=");

                // "head-" entries fill the left pair of columns, "foot-" entries the right pair.
                // Items with any other prefix are ignored.
                if (gameParts[0].startsWith("head-")) {
                    // N maps to row N + 1, so "head-1" lands in row 2, the first entry row.
                    int row = Integer.parseInt(gameParts[0].replace("head-", "")) + 1;
                    cells[1][row].text = gameParts[1];
                    cells[1][row].clickable = true;
                    // The key is what onHorseClick receives when this name is tapped.
                    cells[1][row].key = gameParts[4];
                    cells[1][row].type = 10;

                    cells[2][row].text = gameParts[2];
                    // The value's type chooses its colour in drawCell, for example 1 red, 2 green
                    // or 3 brown.
                    cells[2][row].type = Integer.parseInt(gameParts[3]);
                } else if (gameParts[0].startsWith("foot-")) {
                    int row = Integer.parseInt(gameParts[0].replace("foot-", "")) + 1;
                    cells[3][row].text = gameParts[1];
                    cells[3][row].clickable = true;
                    cells[3][row].key = gameParts[4];
                    cells[3][row].type = 10;

                    cells[4][row].text = gameParts[2];
                    cells[4][row].type = Integer.parseInt(gameParts[3]);
                }
            }
        }

        invalidate();
        MathUtils.logDebug(TAG, "setData: " + (MathUtils.now() - start));
    }

    public void setOnHorseClickListener(OnHorseClickListener aListener) {
        clickListener = aListener;
    }

    /**
     * Holds one table cell: bounds from onMeasure, text and type from populateCells or setData,
     * and touch data.
     */
    private static class Cell {
        RectF bounds;
        String text;
        int type;
        boolean clickable;
        String key;

        /**
         * Cached text baseline position; 0 means it has to be computed again on the next draw.
         */
        float textX, textY;

        Cell() {
            bounds = new RectF();
            text = null;
            type = 0;
            clickable = false;
            key = null;
            textX = 0;
            textY = 0;
        }

        /**
         * Changes only text and type; bounds, click state and cached positions stay as they are.
         */
        public void set(String aText, int aType) {
            text = aText;
            type = aType;
        }
    }

    /**
     * Receives the key that setData stored for the tapped horse-name cell.
     */
    public interface OnHorseClickListener {
        void onHorseClick(String aKey);
    }
}
