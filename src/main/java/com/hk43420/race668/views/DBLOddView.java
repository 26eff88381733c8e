/*
 * Draws a table of header cells around a 14-by-14 block of coloured data cells, in one of two
 * layouts. The constructor builds the cell grid, writes the fixed header labels and creates the
 * paints. onMeasure takes the width from the parent and shrinks the text until it fits a cell.
 * From that it derives the cell and view height, lays out every cell's rectangle and merges some
 * header cells. onDraw paints the background, the grid lines and then each cell's fill and centred
 * text. setData clears and refills the data block from a string, and setDisplayMode rebuilds the
 * grid for the other layout and asks for a new layout pass.
 */
package com.hk43420.race668.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.hk43420.race668.R;

import util.TextUtils;
import util.Utils;

public class DBLOddView extends View {
    private static final String TAG = "DBLOddView";

    /**
     * Text fills this share of a cell's height, so the cell height is the text height divided by
     * 0.75: 30 px of text gives a 40 px cell.
     */
    private static final float TEXT_HEIGHT_RATIO = 0.75f;

    /**
     * Normal mode uses a 15-by-16 grid with one header row and one header column. Full mode uses 9
     * by 30 and splits the data into two stacked blocks of seven columns each.
     */
    private static final int MODE_NORMAL = 0;
    private static final int MODE_FULL = 1;

    private int displayMode = MODE_NORMAL;

    /**
     * One slot of the grid: its rectangle, an optional label, a colour type and a cached text
     * origin.
     */
    private static class Cell {
        RectF bounds = new RectF();
        String text = null;
        int type = 0; // -3 = blank cell; -2, -1 = header cells; 0-3 = cell data
        /**
         * Text origin, where 0 means not yet computed. drawCell fills it lazily, and onMeasure and
         * setData reset it to 0 whenever bounds or text change.
         */
        float textX = 0;
        float textY = 0;

        public void setContent(String text, int type) {
            this.text = text;
            this.type = type;
        }
    }

    /**
     * Grid size as [column][row]. It starts at the normal-mode 15 by 16, and setDisplayMode
     * replaces it together with cells.
     */
    private int columnCount = 15, rowCount = 16;
    /**
     * Width of each grid line in pixels; each cell starts lineWidth after the line before it.
     * initPaints recomputes it from a scaled 0.5.
     */
    private float lineWidth = 2;
    private int viewWidth = 0, viewHeight = 0;
    /**
     * Set only in onMeasure; onDraw and drawCell depend on them, so nothing sized is drawn before
     * the first measure pass.
     */
    private float cellWidth = 0, cellHeight = 0;
    private Cell[][] cells;
    /**
     * Scratch rectangle shared by the text fitting in onMeasure and the text centring in drawCell.
     */
    private Rect textBounds;

    private Paint gridPaint;
    private Paint backgroundPaint;
    private Paint blackPaint, textDarkPaint;
    private Paint redPaint, redTextPaint;
    private Paint greenPaint, greenTextPaint;
    private Paint brownPaint, brownTextPaint;
    private Paint grayPaint, lightTextPaint, grayLightPaint;

    /**
     * Builds the grid, the header labels and the paints at once; cell sizes and text sizes stay
     * unset until onMeasure runs.
     */
    public DBLOddView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaints();
    }

    /**
     * Fills the cell's rectangle according to its type, picks the matching text paint, then draws
     * the text centred. Types 0 and -3 paint no fill. Any type outside -3 to 3 also falls through
     * the switch with no fill and dark text, so the background and grid lines show through.
     */
    private void drawCell(Canvas canvas, Cell cell) {
        Paint textPaint = textDarkPaint;

        switch (cell.type) {
            case 0:
                break;
            case 1:
                canvas.drawRect(cell.bounds, redPaint);
                textPaint = redTextPaint;
                break;
            case 2:
                canvas.drawRect(cell.bounds, greenPaint);
                textPaint = greenTextPaint;
                break;
            case 3:
                canvas.drawRect(cell.bounds, brownPaint);
                textPaint = brownTextPaint;
                break;
            case -2:
                canvas.drawRect(cell.bounds, grayLightPaint);
                textPaint = blackPaint;
                break;
            case -1:
                canvas.drawRect(cell.bounds, grayPaint);
                textPaint = lightTextPaint;
                break;
            case -3:
                // blank cell
                break;
        }

        // Null, empty or all-space text draws nothing.
        if (cell.text != null && !cell.text.trim().equals("")) {
            // text position is cached until the next measure pass
            if (cell.textX == 0 || cell.textY == 0) {
                textPaint.getTextBounds(cell.text, 0, cell.text.length(), textBounds);
                // Subtracting textBounds.left corrects for glyphs that start right of the origin.
                // For example, a cell at left 2 that is 70 px wide, with 30 px-wide text and a
                // left bearing of 1, gives textX = 2 + 20 - 1 = 21.
                cell.textX = cell.bounds.left + (cell.bounds.width() - textBounds.width()) / 2 - textBounds.left;
                // Places the middle of the ascent-to-descent span on the cell's centre. For
                // example, top 10, height 40, ascent -30 and descent 8 give a baseline of 10 + 20
                // + 11 = 41.
                cell.textY = cell.bounds.top + cell.bounds.height() / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
            }
            canvas.drawText(cell.text, cell.textX, cell.textY, textPaint);
        }
    }

    /**
     * Runs once from the constructor. The grid must exist before populateCells writes labels into
     * it.
     */
    private void initPaints() {
        lineWidth = Utils.round(Utils.scale(0.5f), 1);
        cells = new Cell[columnCount][rowCount];

        for (int i = 0; i < columnCount; i++) {
            for (int j = 0; j < rowCount; j++) {
                cells[i][j] = new Cell();
            }
        }

        populateCells();

        textBounds = new Rect();

        // The grid paint strokes lines of lineWidth. The other paints fill cells or draw text, and
        // their text sizes are set later in onMeasure.
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(ContextCompat.getColor(getContext(), R.color.gray_light));
        gridPaint.setStrokeWidth(lineWidth);
        gridPaint.setStyle(Paint.Style.STROKE);

        grayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        grayPaint.setColor(ContextCompat.getColor(getContext(), R.color.gray));
        lightTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lightTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.text_light_primary));
        grayLightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        grayLightPaint.setColor(ContextCompat.getColor(getContext(), R.color.gray_light2));
        blackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blackPaint.setColor(ContextCompat.getColor(getContext(), R.color.black));
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
        textDarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textDarkPaint.setColor(ContextCompat.getColor(getContext(), R.color.text_dark_primary));
        redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redPaint.setColor(ContextCompat.getColor(getContext(), R.color.red));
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
    }

    /**
     * Writes the fixed header labels for the current mode and leaves data cells empty (type 0,
     * null text). It sets content only, not bounds, and needs cells to already have the current
     * mode's size, since full mode writes up to row 29.
     */
    private void populateCells() {
        if (displayMode == MODE_NORMAL) {
            // Normal mode: row 0 holds a corner label and the column headers 1 to 14. onMeasure
            // stretches the headers in columns 1 to 14 down over row 1.
            cells[0][0].setContent("首", -1);
            cells[1][0].setContent("1", -1);
            cells[2][0].setContent("2", -1);
            cells[3][0].setContent("3", -1);
            cells[4][0].setContent("4", -1);
            cells[5][0].setContent("5", -1);
            cells[6][0].setContent("6", -1);
            cells[7][0].setContent("7", -1);
            cells[8][0].setContent("8", -1);
            cells[9][0].setContent("9", -1);
            cells[10][0].setContent("10", -1);
            cells[11][0].setContent("11", -1);
            cells[12][0].setContent("12", -1);
            cells[13][0].setContent("13", -1);
            cells[14][0].setContent("14", -1);

            // These row-1 cells are blank, so they paint nothing over the stretched headers above
            // them.
            cells[1][1].setContent(null, -3);
            cells[2][1].setContent(null, -3);
            cells[3][1].setContent(null, -3);
            cells[4][1].setContent(null, -3);
            cells[5][1].setContent(null, -3);
            cells[6][1].setContent(null, -3);
            cells[7][1].setContent(null, -3);
            cells[8][1].setContent(null, -3);
            cells[9][1].setContent(null, -3);
            cells[10][1].setContent(null, -3);
            cells[11][1].setContent(null, -3);
            cells[12][1].setContent(null, -3);
            cells[13][1].setContent(null, -3);
            cells[14][1].setContent(null, -3);

            // Column 0 holds the row headers. Header n sits in row n + 1, matching row = j + 1 in
            // setData.
            cells[0][1].setContent("次", -2);
            cells[0][2].setContent("1", -2);
            cells[0][3].setContent("2", -2);
            cells[0][4].setContent("3", -2);
            cells[0][5].setContent("4", -2);
            cells[0][6].setContent("5", -2);
            cells[0][7].setContent("6", -2);
            cells[0][8].setContent("7", -2);
            cells[0][9].setContent("8", -2);
            cells[0][10].setContent("9", -2);
            cells[0][11].setContent("10", -2);
            cells[0][12].setContent("11", -2);
            cells[0][13].setContent("12", -2);
            cells[0][14].setContent("13", -2);
            cells[0][15].setContent("14", -2);
        } else if (displayMode == MODE_FULL) {
            // Full mode has two header blocks. Rows 0 and 15 each start with two labels that share
            // column 0's slot, which onMeasure splits in half. Headers for seven data columns
            // follow: 1 to 7 on top and 8 to 14 below.
            cells[0][0].setContent("次", -2);
            cells[1][0].setContent("首", -1);
            cells[2][0].setContent("1", -1);
            cells[3][0].setContent("2", -1);
            cells[4][0].setContent("3", -1);
            cells[5][0].setContent("4", -1);
            cells[6][0].setContent("5", -1);
            cells[7][0].setContent("6", -1);
            cells[8][0].setContent("7", -1);

            cells[0][15].setContent("次", -2);
            cells[1][15].setContent("首", -1);
            cells[2][15].setContent("8", -1);
            cells[3][15].setContent("9", -1);
            cells[4][15].setContent("10", -1);
            cells[5][15].setContent("11", -1);
            cells[6][15].setContent("12", -1);
            cells[7][15].setContent("13", -1);
            cells[8][15].setContent("14", -1);

            // Column 0 rows 1 to 14 and rows 16 to 29 label the data rows of the upper and lower
            // block; setData puts the second value j in row j or row j + 15.
            cells[0][1].setContent("1", -2);
            cells[0][2].setContent("2", -2);
            cells[0][3].setContent("3", -2);
            cells[0][4].setContent("4", -2);
            cells[0][5].setContent("5", -2);
            cells[0][6].setContent("6", -2);
            cells[0][7].setContent("7", -2);

            cells[0][8].setContent("8", -2);
            cells[0][9].setContent("9", -2);
            cells[0][10].setContent("10", -2);
            cells[0][11].setContent("11", -2);
            cells[0][12].setContent("12", -2);
            cells[0][13].setContent("13", -2);
            cells[0][14].setContent("14", -2);

            cells[0][16].setContent("1", -2);
            cells[0][17].setContent("2", -2);
            cells[0][18].setContent("3", -2);
            cells[0][19].setContent("4", -2);
            cells[0][20].setContent("5", -2);
            cells[0][21].setContent("6", -2);
            cells[0][22].setContent("7", -2);

            cells[0][23].setContent("8", -2);
            cells[0][24].setContent("9", -2);
            cells[0][25].setContent("10", -2);
            cells[0][26].setContent("11", -2);
            cells[0][27].setContent("12", -2);
            cells[0][28].setContent("13", -2);
            cells[0][29].setContent("14", -2);

            // In full mode column 1 lies on top of column 0's slot, so in the data rows it stays
            // blank and column 0's label shows.
            cells[1][1].setContent(null, -3);
            cells[1][2].setContent(null, -3);
            cells[1][3].setContent(null, -3);
            cells[1][4].setContent(null, -3);
            cells[1][5].setContent(null, -3);
            cells[1][6].setContent(null, -3);
            cells[1][7].setContent(null, -3);
            cells[1][8].setContent(null, -3);
            cells[1][9].setContent(null, -3);
            cells[1][10].setContent(null, -3);
            cells[1][11].setContent(null, -3);
            cells[1][12].setContent(null, -3);
            cells[1][13].setContent(null, -3);
            cells[1][14].setContent(null, -3);

            cells[1][16].setContent(null, -3);
            cells[1][17].setContent(null, -3);
            cells[1][18].setContent(null, -3);
            cells[1][19].setContent(null, -3);
            cells[1][20].setContent(null, -3);
            cells[1][21].setContent(null, -3);
            cells[1][22].setContent(null, -3);
            cells[1][23].setContent(null, -3);
            cells[1][24].setContent(null, -3);
            cells[1][25].setContent(null, -3);
            cells[1][26].setContent(null, -3);
            cells[1][27].setContent(null, -3);
            cells[1][28].setContent(null, -3);
            cells[1][29].setContent(null, -3);
        }
    }

    /**
     * Draws the background, then the grid lines, then the cells. Cells come last so header fills
     * cover lines that cross merged cells, such as the line between rows 0 and 1 under a stretched
     * normal-mode header.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        long t1 = Utils.now();

        canvas.drawRect(0, 0, viewWidth, viewHeight, backgroundPaint);

        for (int i = 0; i < columnCount + 1; i++) {
            // Each line is centred half a line width into its slot. The stroke therefore spans i *
            // (cellWidth + lineWidth) plus lineWidth, ending just where cell i starts at i *
            // cellWidth + (i + 1) * lineWidth.
            float x = i * cellWidth + i * lineWidth + lineWidth / 2;
            canvas.drawLine(x, 0, x, viewHeight, gridPaint);
        }
        for (int i = 0; i < rowCount + 1; i++) {
            float y = i * cellHeight + i * lineWidth + lineWidth / 2;
            canvas.drawLine(0, y, viewWidth, y, gridPaint);
        }

        // Column-major order draws each stretched row-0 header before the blank row-1 cell beneath
        // it.
        for (int i = 0; i < columnCount; i++) {
            for (int j = 0; j < rowCount; j++) {
                drawCell(canvas, cells[i][j]);
            }
        }

        Utils.log(TAG, "onDraw: " + (Utils.now() - t1));
    }

    /**
     * The width comes from the parent's spec, but the height is derived from the text size rather
     * than from heightMeasureSpec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        long t1 = Utils.now();

        viewWidth = resolveSizeAndState(getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec, 1);
        // Normal mode divides the width into 15 cells and 16 lines. Full mode divides it into 8
        // cells and 9 lines, because columns 0 and 1 share the first slot. For example, 1080 px
        // with 2 px lines gives (1080 - 32) / 15 = 69.87 in normal mode and (1080 - 18) / 8 =
        // 132.75 in full mode.
        if (displayMode == MODE_NORMAL)
            cellWidth = (viewWidth - (columnCount + 1) * lineWidth) / (float) columnCount;
        else if (displayMode == MODE_FULL)
            cellWidth = (viewWidth - columnCount * lineWidth) / (float) (columnCount - 1);

        // shrink the text until "SCR" fits into 90% of a cell's width, down to 1 px when no size
        // fits (a zero or negative cell width)
        float desiredTextSize = TextUtils.defaultTextSize();
        lightTextPaint.setTextSize(desiredTextSize);
        lightTextPaint.getTextBounds("SCR", 0, 3, textBounds);
        while (textBounds.width() > 0.9f * cellWidth && desiredTextSize > 1) {
            desiredTextSize -= 1;
            lightTextPaint.setTextSize(desiredTextSize);
            lightTextPaint.getTextBounds("SCR", 0, 3, textBounds);
        }

        // Normal mode sizes rows from the font's full ascent-to-descent span. Full mode sizes them
        // from the measured height of "SCR", passed through Utils.round.
        if (displayMode == MODE_NORMAL)
            cellHeight = (lightTextPaint.descent() - lightTextPaint.ascent()) / TEXT_HEIGHT_RATIO;
        else if (displayMode == MODE_FULL)
            cellHeight = Utils.round(textBounds.height() / TEXT_HEIGHT_RATIO, 0);

        // For example, 16 rows of 40 px with 2 px lines give 16 * 40 + 17 * 2 = 674 px; the int
        // cast drops any fraction.
        viewHeight = (int) (rowCount * cellHeight + (rowCount + 1) * lineWidth);

        for (int i = 0; i < columnCount; i++) {
            for (int j = 0; j < rowCount; j++) {
                if (displayMode == MODE_NORMAL) {
                    cells[i][j].bounds.left = i * cellWidth + (i + 1) * lineWidth;
                    cells[i][j].bounds.top = j * cellHeight + (j + 1) * lineWidth;
                    cells[i][j].bounds.right = cells[i][j].bounds.left + cellWidth;
                    cells[i][j].bounds.bottom = cells[i][j].bounds.top + cellHeight;
                } else if (displayMode == MODE_FULL) {
                    // In full mode columns 0 and 1 both start at the first slot, and each later
                    // column i takes slot i - 1, so nine columns fit in eight slots.
                    cells[i][j].bounds.left = i == 0 ? i * cellWidth + (i + 1) * lineWidth : (i - 1) * cellWidth + i * lineWidth;
                    cells[i][j].bounds.top = j * cellHeight + (j + 1) * lineWidth;
                    cells[i][j].bounds.right = cells[i][j].bounds.left + cellWidth;
                    cells[i][j].bounds.bottom = cells[i][j].bounds.top + cellHeight;
                }

                // The bounds have moved, so the cached text origin is cleared for drawCell to
                // recompute.
                cells[i][j].textX = 0;
                cells[i][j].textY = 0;
            }
        }

        // Normal mode merges each column header in row 0 with the blank cell below it by extending
        // the header's bottom edge.
        if (displayMode == MODE_NORMAL) {
            cells[1][0].bounds.bottom = cells[1][1].bounds.bottom;
            cells[2][0].bounds.bottom = cells[2][1].bounds.bottom;
            cells[3][0].bounds.bottom = cells[3][1].bounds.bottom;
            cells[4][0].bounds.bottom = cells[4][1].bounds.bottom;
            cells[5][0].bounds.bottom = cells[5][1].bounds.bottom;
            cells[6][0].bounds.bottom = cells[6][1].bounds.bottom;
            cells[7][0].bounds.bottom = cells[7][1].bounds.bottom;
            cells[8][0].bounds.bottom = cells[8][1].bounds.bottom;
            cells[9][0].bounds.bottom = cells[9][1].bounds.bottom;
            cells[10][0].bounds.bottom = cells[10][1].bounds.bottom;
            cells[11][0].bounds.bottom = cells[11][1].bounds.bottom;
            cells[12][0].bounds.bottom = cells[12][1].bounds.bottom;
            cells[13][0].bounds.bottom = cells[13][1].bounds.bottom;
            cells[14][0].bounds.bottom = cells[14][1].bounds.bottom;
        } else if (displayMode == MODE_FULL) {
            // Full mode splits the first slot of both header rows in half between the two corner
            // labels. The right edge of column 1 keeps its full-slot value.
            cells[0][0].bounds.right = cellWidth / 2;
            cells[1][0].bounds.left = cellWidth / 2;
            cells[0][15].bounds.right = cellWidth / 2;
            cells[1][15].bounds.left = cellWidth / 2;
        }

        // Every text paint gets the fitted size so all cells share one size; lightTextPaint
        // already has it from the fitting loop.
        lightTextPaint.setTextSize(desiredTextSize);
        blackPaint.setTextSize(desiredTextSize);
        textDarkPaint.setTextSize(desiredTextSize);
        redTextPaint.setTextSize(desiredTextSize);
        greenTextPaint.setTextSize(desiredTextSize);
        brownTextPaint.setTextSize(desiredTextSize);

        setMeasuredDimension(viewWidth, viewHeight);

        Utils.log(TAG, "onMeasure: " + (Utils.now() - t1));
    }

    // dataCode: entries of the form "first-second=text=type", separated by ';'
    public void setData(String dataCode) {
        long t1 = Utils.now();

        // Holds the grid position mapped from each (first, second) pair. The clearing loop and the
        // parsing loop use the same mapping.
        int column = 0, row = 0;

        // Clears all 14 by 14 data cells first, so cells missing from dataCode end up empty and
        // uncoloured.
        for (int i = 1; i < 15; i++) {
            for (int j = 1; j < 15; j++) {
                // In normal mode, first 3 and second 5 land at column 3, row 6, because row 1 lies
                // under the stretched headers.
                if (displayMode == MODE_NORMAL) {
                    column = i;
                    row = j + 1;
                } else if (displayMode == MODE_FULL) {
                    // Full mode folds first values 1 to 7 into columns 2 to 8 of the upper block,
                    // and values 8 to 14 into the same columns of the lower block. For example,
                    // first 10 and second 2 land at column 4, row 17.
                    if (i < 8) {
                        column = i + 1;
                        row = j;
                    } else {
                        column = i - 6;
                        row = j + 15;
                    }
                }
                cells[column][row].text = null;
                cells[column][row].type = 0;
                cells[column][row].textX = 0;
                cells[column][row].textY = 0;
            }
        }

        // An empty string leaves the table cleared. Otherwise each entry needs three '='-separated
        // parts with a numeric pair and type, or parseInt or the array access throws.
        if (!dataCode.equals("")) {
            String[] cellData = dataCode.split(";");
            String[] codeData;
            for (String cell : cellData) {
                codeData = cell.split("=");
                int i = Integer.parseInt(codeData[0].split("-")[0]);
                int j = Integer.parseInt(codeData[0].split("-")[1]);

                if (displayMode == MODE_NORMAL) {
                    column = i;
                    row = j + 1;
                } else if (displayMode == MODE_FULL) {
                    if (i < 8) {
                        column = i + 1;
                        row = j;
                    } else {
                        column = i - 6;
                        row = j + 15;
                    }
                }
                // textX and textY need no reset here, because the clearing loop already zeroed
                // them for every data cell. For example, "3-5=12=1" shows 12 in light text on a
                // red fill.
                cells[column][row].text = codeData[1];
                cells[column][row].type = Integer.parseInt(codeData[2]);
            }
        }

        // Only a redraw is needed, since no size depends on the data.
        invalidate();

        Utils.log(TAG, "setData: " + (Utils.now() - t1));
    }

    /**
     * Unknown modes and the current mode are ignored. A change replaces the whole grid with fresh
     * cells, so data from an earlier setData is dropped and must be set again after switching.
     */
    public void setDisplayMode(int mode) {
        if (mode != MODE_NORMAL && mode != MODE_FULL) return;

        if (displayMode == mode) return;
        displayMode = mode;

        // Normal mode is 15 columns by 16 rows; full mode is 9 by 30.
        columnCount = displayMode == MODE_NORMAL ? 15 : 9;
        rowCount = displayMode == MODE_NORMAL ? 16 : 30;
        cells = new Cell[columnCount][rowCount];

        for (int i = 0; i < columnCount; i++) {
            for (int j = 0; j < rowCount; j++) {
                cells[i][j] = new Cell();
            }
        }

        populateCells();

        // Cell bounds and sizes are computed only in onMeasure, so a layout pass must run before
        // the new grid can be drawn.
        requestLayout();
    }
}
