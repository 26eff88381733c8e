/*
 * Draws a grid for the pairs of numbers from 1 to 14: header cells label rows and columns, and
 * each pair n1-n2 with n1 < n2 gets one cell whose text and colour level come from setData. The
 * grid is 17 columns by 8 rows in mode 0 or 9 by 16 in mode 1; setDisplayMode rebuilds the cells
 * for a mode and fillCells writes its fixed labels. onMeasure sizes the cells from the width,
 * shrinking the font until a sample fits, and onDraw paints the background, the grid lines and
 * then each cell through drawCell. Each cell caches its text origin, which onMeasure, setData and
 * setTitle zero so that drawCell recomputes it. Call setDisplayMode before setData, since setData
 * maps pairs to cells by the current mode.
 */
package com.hk43420.race668.views;

import com.hk43420.race668.R;

import app.ads.AppUtils;
import app.ads.FontSizeManager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

public class MyQOddView extends View {
    /**
     * 0 or 1; selects the grid shape, the header labels in fillCells and the pair-to-cell mapping
     * in setData.
     */
    private int displayMode = 0;
    /**
     * Grid size, kept in step with the cells array; setDisplayMode sets 17 x 8 or 9 x 16, and
     * every loop over cells uses these as bounds.
     */
    private int columnCount = 17;
    private int rowCount = 8;
    /**
     * Grid stroke width in px; it is also the gap before each cell, so cell k starts at k *
     * cellWidth + (k + 1) * lineWidth.
     */
    private float lineWidth = 2;

    /**
     * Text of cells[0][0]; starts empty, and only setTitle changes it.
     */
    private String title = "";

    /**
     * View size from onMeasure; onDraw spans the background and grid lines across it.
     */
    private int measuredWidth = 0;
    private int measuredHeight = 0;

    /**
     * Inner size of one cell, lines excluded; both stay 0 until the first measure.
     */
    private float cellWidth = 0;
    private float cellHeight = 0;

    /**
     * One grid cell: bounds from onMeasure, text and style type from fillCells, setData or
     * setTitle, and the text origin that drawCell caches.
     */
    private static class Cell {
        RectF bounds = new RectF();
        String text = null;
        int type = 0;
        /**
         * Cached text origin; 0 in either means drawCell recomputes it on the next draw.
         */
        float textX = 0;
        float textY = 0;

        /**
         * Leaves the cached origin alone, so callers that change the text of a measured cell must
         * zero textX and textY themselves, as setTitle does.
         */
        public void setContent(String text, int type) {
            this.text = text;
            this.type = type;
        }
    }

    /**
     * Indexed [column][row]; setDisplayMode replaces the whole array.
     */
    private Cell[][] cells;

    private Paint gridPaint;
    /**
     * blankFillPaint and textPaint serve header cells (type -1) and any type outside 0 to 3; the
     * numbered paints serve the type of the same number, and onMeasure gives all five text paints
     * one fitted size.
     */
    private Paint blankFillPaint;
    private Paint textPaint;
    private Paint backgroundPaint;
    private Paint textPaint0;
    private Paint fillPaint1;
    private Paint textPaint1;
    private Paint fillPaint2;
    private Paint textPaint2;
    private Paint fillPaint3;
    private Paint textPaint3;

    public MyQOddView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Cells and paints exist before the first measure, set up for mode 0.
        initPaints();
    }

    /**
     * Scratch rectangle reused by getTextBounds in onMeasure and drawCell, so no Rect is allocated
     * per measure or draw.
     */
    private Rect textBounds;

    /**
     * Types -1 and 1 to 3 paint a fill before the text. Type 0 draws only text, using textPaint0.
     * Any other type, such as -2, draws no fill and falls back to textPaint. Null or blank text
     * draws nothing more.
     */
    private void drawCell(Canvas canvas, Cell cell) {
        Paint paint = textPaint;

        switch (cell.type) {
            case -1:
                canvas.drawRect(cell.bounds, blankFillPaint);
                paint = textPaint;
                break;
            case 0:
                paint = textPaint0;
                break;
            case 1:
                canvas.drawRect(cell.bounds, fillPaint1);
                paint = textPaint1;
                break;
            case 2:
                canvas.drawRect(cell.bounds, fillPaint2);
                paint = textPaint2;
                break;
            case 3:
                canvas.drawRect(cell.bounds, fillPaint3);
                paint = textPaint3;
                break;
        }

        if (cell.text != null && !cell.text.trim().isEmpty()) {
            // Text position is cached until the next measure pass
            if (cell.textX == 0 || cell.textY == 0) {
                paint.getTextBounds(cell.text, 0, cell.text.length(), textBounds);
                RectF bounds = cell.bounds;
                // Centres the glyph box; subtracting textBounds.left removes the left bearing.
                // e.g. bounds 10 to 70, text width 30 and left 2 give 10 + 15 - 2 = 23.
                cell.textX = bounds.left + (bounds.width() - textBounds.width()) / 2 - textBounds.left;
                // ascent is negative, so (descent + ascent) / 2 is the offset from baseline to the
                // text's middle; e.g. top 0, height 40, ascent -28 and descent 8 give 20 + 10 =
                // 30.
                cell.textY = bounds.top + bounds.height() / 2 - (paint.descent() + paint.ascent()) / 2;
            }

            canvas.drawText(cell.text, cell.textX, cell.textY, paint);
        }
    }

    private void initPaints() {
        lineWidth = AppUtils.roundTo(AppUtils.dpToPx(0.5f), 1);

        // Every cell must exist before fillCells writes the mode 0 labels.
        cells = new Cell[columnCount][rowCount];
        for (int col = 0; col < columnCount; col++) {
            for (int row = 0; row < rowCount; row++) {
                cells[col][row] = new Cell();
            }
        }

        fillCells();

        textBounds = new Rect();

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(ContextCompat.getColor(getContext(), R.color.qodd_grid));
        gridPaint.setStrokeWidth(lineWidth);
        gridPaint.setStyle(Paint.Style.STROKE);

        blankFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blankFillPaint.setColor(ContextCompat.getColor(getContext(), R.color.qodd_header_background));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.qodd_text));

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.qodd_background));

        textPaint0 = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint0.setColor(ContextCompat.getColor(getContext(), R.color.qodd_odds_text));

        fillPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint1.setColor(ContextCompat.getColor(getContext(), R.color.qodd_level1_background));
        textPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint1.setColor(ContextCompat.getColor(getContext(), R.color.qodd_text));

        fillPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint2.setColor(ContextCompat.getColor(getContext(), R.color.qodd_level2_background));
        textPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint2.setColor(ContextCompat.getColor(getContext(), R.color.qodd_text));

        fillPaint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint3.setColor(ContextCompat.getColor(getContext(), R.color.qodd_level3_background));
        textPaint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint3.setColor(ContextCompat.getColor(getContext(), R.color.qodd_text));
    }

    // Fills the fixed header labels for the current display mode
    private void fillCells() {
        // Mode 0 labels row 0, columns 0 and 16, and a stepped band [k][k] and [k+1][k] for k from
        // 1 to 7. setData puts pairs with n1 < 8 where column >= row + 2 and the rest where row >=
        // column + 1, so it never overwrites a label.
        if (displayMode == 0) {
            cells[0][0].setContent(title, -1);
            // Type -2 draws nothing, so the title fill that onMeasure widens over these cells
            // stays visible.
            cells[1][0].setContent(null, -2);
            cells[2][0].setContent(null, -2);
            cells[3][0].setContent("2", -1);
            cells[4][0].setContent("3", -1);
            cells[5][0].setContent("4", -1);
            cells[6][0].setContent("5", -1);
            cells[7][0].setContent("6", -1);
            cells[8][0].setContent("7", -1);
            cells[9][0].setContent("8", -1);
            cells[10][0].setContent("9", -1);
            cells[11][0].setContent("10", -1);
            cells[12][0].setContent("11", -1);
            cells[13][0].setContent("12", -1);
            cells[14][0].setContent("13", -1);
            cells[15][0].setContent("14", -1);
            cells[16][0].setContent(null, -1);
            cells[0][1].setContent(null, -1);
            cells[0][2].setContent("9", -1);
            cells[0][3].setContent("10", -1);
            cells[0][4].setContent("11", -1);
            cells[0][5].setContent("12", -1);
            cells[0][6].setContent("13", -1);
            cells[0][7].setContent("14", -1);
            cells[16][1].setContent("1", -1);
            cells[16][2].setContent("2", -1);
            cells[16][3].setContent("3", -1);
            cells[16][4].setContent("4", -1);
            cells[16][5].setContent("5", -1);
            cells[16][6].setContent("6", -1);
            cells[16][7].setContent("7", -1);
            cells[1][1].setContent("8", -1);
            cells[2][1].setContent("1", -1);
            cells[2][2].setContent("9", -1);
            cells[3][2].setContent("2", -1);
            cells[3][3].setContent("10", -1);
            cells[4][3].setContent("3", -1);
            cells[4][4].setContent("11", -1);
            cells[5][4].setContent("4", -1);
            cells[5][5].setContent("12", -1);
            cells[6][5].setContent("5", -1);
            cells[6][6].setContent("13", -1);
            cells[7][6].setContent("6", -1);
            cells[7][7].setContent("14", -1);
            cells[8][7].setContent("7", -1);
        } else if (displayMode == 1) {
            cells[0][0].setContent(title, -1);
            cells[1][0].setContent(null, -2);
            cells[2][0].setContent("9", -1);
            cells[3][0].setContent("10", -1);
            cells[4][0].setContent("11", -1);
            cells[5][0].setContent("12", -1);
            cells[6][0].setContent("13", -1);
            cells[7][0].setContent("14", -1);
            cells[8][0].setContent(null, -1);
            cells[0][1].setContent(null, -1);
            cells[0][2].setContent(null, -1);
            cells[0][3].setContent("2", -1);
            cells[0][4].setContent("3", -1);
            cells[0][5].setContent("4", -1);
            cells[0][6].setContent("5", -1);
            cells[0][7].setContent("6", -1);
            cells[0][8].setContent("7", -1);
            cells[0][9].setContent("8", -1);
            cells[0][10].setContent("9", -1);
            cells[0][11].setContent("10", -1);
            cells[0][12].setContent("11", -1);
            cells[0][13].setContent("12", -1);
            cells[0][14].setContent("13", -1);
            cells[0][15].setContent("14", -1);
            cells[8][1].setContent("8", -1);
            cells[8][2].setContent("9", -1);
            cells[8][3].setContent("10", -1);
            cells[8][4].setContent("11", -1);
            cells[8][5].setContent("12", -1);
            cells[8][6].setContent("13", -1);
            cells[8][7].setContent(null, -1);
            cells[8][8].setContent(null, -1);
            cells[8][9].setContent("8", -1);
            cells[8][10].setContent("9", -1);
            cells[8][11].setContent("10", -1);
            cells[8][12].setContent("11", -1);
            cells[8][13].setContent("12", -1);
            cells[8][14].setContent("13", -1);
            cells[8][15].setContent("14", -1);
            cells[1][1].setContent("8", -1);
            cells[1][2].setContent("1", -1);
            cells[2][2].setContent("9", -1);
            cells[2][3].setContent("2", -1);
            cells[3][3].setContent("10", -1);
            cells[3][4].setContent("3", -1);
            cells[4][4].setContent("11", -1);
            cells[4][5].setContent("4", -1);
            cells[5][5].setContent("12", -1);
            cells[5][6].setContent("5", -1);
            cells[6][6].setContent("13", -1);
            cells[6][7].setContent("6", -1);
            cells[7][7].setContent("14", -1);
            cells[7][8].setContent("7", -1);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long startTime = AppUtils.getGmtTimeMillis();

        // Order matters: background, then lines, then cells, so a fill covers lines only where its
        // bounds overlap them, as the widened title does.
        canvas.drawRect(0, 0, measuredWidth, measuredHeight, backgroundPaint);

        for (int col = 0; col < columnCount + 1; col++) {
            // x is the stroke centre, so the stroke covers col * (cellWidth + lineWidth) plus
            // lineWidth and ends exactly where that column's cells begin; the extra line closes
            // the right edge.
            float x = col * cellWidth + col * lineWidth + lineWidth / 2;
            canvas.drawLine(x, 0, x, measuredHeight, gridPaint);
        }

        for (int row = 0; row < rowCount + 1; row++) {
            float y = row * cellHeight + row * lineWidth + lineWidth / 2;
            canvas.drawLine(0, y, measuredWidth, y, gridPaint);
        }

        for (int col = 0; col < columnCount; col++) {
            for (int row = 0; row < rowCount; row++) {
                // drawCell uses the bounds set in onMeasure, so before the first measure every
                // cell has zero-size bounds at the origin.
                drawCell(canvas, cells[col][row]);
            }
        }

        AppUtils.logDebug("QOddView", "onDraw: " + (AppUtils.getGmtTimeMillis() - startTime));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        long startTime = AppUtils.getGmtTimeMillis();

        // Only the width spec is read; the height follows from the fitted font and
        // heightMeasureSpec is ignored.
        measuredWidth = resolveSizeAndState(getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth(), widthMeasureSpec, 1);

        // One line per cell edge: e.g. 1080 px with 1 px lines in mode 0 gives (1080 - 18) / 17 ≈
        // 62.5 px.
        cellWidth = (measuredWidth - lineWidth * (columnCount + 1)) / columnCount;

        // Shrink the text until a sample label fits in a cell
        float fontSizePx = FontSizeManager.getSubTextSizePx();
        textPaint.setTextSize(fontSizePx);
        textPaint.getTextBounds("SCR", 0, 3, textBounds);
        // Steps down 1 px at a time, to 1 px at least when no size fits (a zero or negative cell
        // width). textBounds keeps the bounds at the final size, which mode 1 uses for the row
        // height.
        while (textBounds.width() > cellWidth * 0.9f && fontSizePx > 1) {
            fontSizePx -= 1;
            textPaint.setTextSize(fontSizePx);
            textPaint.getTextBounds("SCR", 0, 3, textBounds);
        }
        if (displayMode == 0) {
            // The font's line height fills 75% of the row: e.g. ascent -30 and descent 8 give 38 /
            // 0.75 ≈ 50.7 px.
            cellHeight = (textPaint.descent() - textPaint.ascent()) / 0.75f;
        } else if (displayMode == 1) {
            // Mode 1 uses the sample's glyph height from the loop above instead, e.g. 24 px bounds
            // give 32 px rows.
            cellHeight = AppUtils.roundTo(textBounds.height() / 0.75f, 0);
        }

        // Truncated to int; e.g. 8 rows of 50.7 px plus 9 lines of 1 px give 414.6, so 414.
        measuredHeight = (int) (cellHeight * rowCount + lineWidth * (rowCount + 1));

        for (int col = 0; col < columnCount; col++) {
            for (int row = 0; row < rowCount; row++) {
                Cell cell = cells[col][row];

                RectF bounds = cell.bounds;
                // Each cell starts after col + 1 lines; bounds are rewritten on every measure.
                bounds.left = col * cellWidth + (col + 1) * lineWidth;
                bounds.top = row * cellHeight + (row + 1) * lineWidth;
                bounds.right = bounds.left + cellWidth;
                bounds.bottom = bounds.top + cellHeight;

                // Zero forces drawCell to redo the text origin for the new bounds and font size.
                cell.textX = 0;
                cell.textY = 0;
            }
        }

        // The title cell spans the neighbouring header cells
        if (displayMode == 0) {
            // Done after the loop, which would otherwise shrink the title back to one cell.
            cells[0][0].bounds.right = cells[2][0].bounds.right;
        } else if (displayMode == 1) {
            cells[0][0].bounds.right = cells[1][0].bounds.right;
        }

        // textPaint already has this size from the loop; the other paints get it here so every
        // cell type draws at one size.
        textPaint.setTextSize(fontSizePx);
        textPaint0.setTextSize(fontSizePx);
        textPaint1.setTextSize(fontSizePx);
        textPaint2.setTextSize(fontSizePx);
        textPaint3.setTextSize(fontSizePx);
        setMeasuredDimension(measuredWidth, measuredHeight);

        AppUtils.logDebug("QOddView", "onMeasure: " + (AppUtils.getGmtTimeMillis() - startTime));
    }

    public void setData(String data) {
        long startTime = AppUtils.getGmtTimeMillis();

        // Clear every combination cell before applying the new data
        int columnIndex = 0;
        int rowIndex = 0;
        // Covers all 91 pairs with 1 <= n1 < n2 <= 14, using the same mapping as the parsing loop.
        // In mode 0, 1-2 goes to column 3, row 1 and 8-9 to column 1, row 2.
        for (int n1 = 1; n1 < 15 - 1; n1++) {
            for (int n2 = n1 + 1; n2 < 15; n2++) {
                if (displayMode == 0) {
                    if (n1 < 8) {
                        columnIndex = n2 + 1;
                        rowIndex = n1;
                    } else {
                        columnIndex = n1 - 7;
                        rowIndex = n2 - 7;
                    }
                } else if (displayMode == 1) {
                    if (n1 < 8) {
                        rowIndex = n2 + 1;
                        columnIndex = n1;
                    } else {
                        rowIndex = n1 - 7;
                        columnIndex = n2 - 7;
                    }
                }

                // Null text with type 0 draws nothing, leaving a blank cell.
                cells[columnIndex][rowIndex].text = null;
                cells[columnIndex][rowIndex].type = 0;
                cells[columnIndex][rowIndex].textX = 0;
                cells[columnIndex][rowIndex].textY = 0;
            }
        }

        // Entries look like "n1-n2=text=type", separated by ';'
        if (!data.isEmpty()) {
            // e.g. "3-5=4.2=1" in mode 0 puts text 4.2 with the type 1 fill in column 6, row 3.
            // Each entry needs a dash in its key and three '='-separated fields, or parsing
            // throws.
            String[] values = data.split(";");
            for (String part : values) {
                String[] items = part.split("=");
                int n1 = Integer.parseInt(items[0].split("-")[0]);
                int n2 = Integer.parseInt(items[0].split("-")[1]);

                if (displayMode == 0) {
                    if (n1 < 8) {
                        columnIndex = n2 + 1;
                        rowIndex = n1;
                    } else {
                        columnIndex = n1 - 7;
                        rowIndex = n2 - 7;
                    }
                } else if (displayMode == 1) {
                    if (n1 < 8) {
                        rowIndex = n2 + 1;
                        columnIndex = n1;
                    } else {
                        rowIndex = n1 - 7;
                        columnIndex = n2 - 7;
                    }
                }

                // The clearing loop already zeroed the cached origin of every pair it covers, so
                // new text is centred afresh.
                cells[columnIndex][rowIndex].text = items[1];
                cells[columnIndex][rowIndex].type = Integer.parseInt(items[2]);
            }
        }

        // Redraw only; data never changes cell bounds.
        invalidate();

        AppUtils.logDebug("QOddView", "setData: " + (AppUtils.getGmtTimeMillis() - startTime));
    }

    public void setDisplayMode(int mode) {
        // Other values and the current mode return early, so selecting the current mode again
        // keeps the data.
        if (mode != 0 && mode != 1) return;

        if (this.displayMode == mode) return;

        this.displayMode = mode;

        if (this.displayMode == 0) {
            this.columnCount = 17;
            this.rowCount = 8;
        } else {
            this.columnCount = 9;
            this.rowCount = 16;
        }

        // Fresh cells drop all data; combination cells stay blank until setData runs for the new
        // mode.
        cells = new Cell[columnCount][rowCount];
        for (int col = 0; col < columnCount; col++) {
            for (int row = 0; row < rowCount; row++) {
                cells[col][row] = new Cell();
            }
        }

        fillCells();

        // The grid size changed, so onMeasure must set new bounds before the next draw.
        requestLayout();
    }

    public void setTitle(String title) {
        // Only the title cell's text changes, so it redraws without remeasuring; its cached
        // position is dropped, as the new title may differ in width.
        if (this.title.equals(title)) return;
        this.title = title;

        cells[0][0].setContent(title, -1);
        cells[0][0].textX = 0;
        cells[0][0].textY = 0;
        invalidate();
    }
}
