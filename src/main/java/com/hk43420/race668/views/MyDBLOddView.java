/*
 * Draws a results grid on a Canvas, with row and column headers and data cells whose background
 * colour follows a numeric type code. It has two layouts: a single 15×16 grid, or a 9×30 grid
 * split into two stacked tables that share one column of row labels. initView builds the cell
 * array and fills its fixed headers through fillCells. onMeasure then places every cell and sizes
 * the font, and onDraw paints the lines and cells. setData parses a delimited string into the data
 * cells. setDisplayMode swaps the layout by rebuilding the cell array and requesting a new layout.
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

/**
 * Every derived value (cellWidth, cellHeight, cell bounds, text positions) is set in onMeasure, so
 * onDraw shows nothing useful until the first measure pass has run.
 */
public class MyDBLOddView extends View {

    // 顯示模式常量
    private static final int DISPLAY_MODE_DEFAULT = 0;
    /**
     * In this mode column 0 holds row labels and columns 1–8 hold data. Rows 0–14 form the upper
     * table and rows 15–29 the lower one.
     */
    private static final int DISPLAY_MODE_SPLIT = 1;

    /**
     * Only setDisplayMode changes this, and it resizes columnCount, rowCount and cells at the same
     * time so the three stay consistent.
     */
    private int displayMode = DISPLAY_MODE_DEFAULT; // 0: 默认表格，1: 分上下兩段表格
    
    /**
     * These must equal the dimensions of cells; onMeasure, onDraw and setDisplayMode all loop over
     * them.
     */
    private int columnCount = 15;
    private int rowCount = 16;

    // 直線寬
    private float lineWidth = 2;
    
    //表格繪圖
    private int viewWidth = 0;   // View寬度
    private int viewHeight = 0;  // View高度
    private float cellWidth = 0;    // 格子寬度
    private float cellHeight = 0;   // 格子高度
    /**
     * Indexed [column][row]. Values 0–29 are used as the row index only in split mode, where
     * rowCount is 30.
     */
    private Cell[][] cells;
    private Paint backgroundPaint;
    private Paint linePaint;
    private Paint titleFill;
    private Paint titleText;
    private Paint labelFill;
    private Paint labelText;
    private Paint defaultText;
    private Paint firstFill;
    private Paint firstText;
    private Paint secondFill;
    private Paint secondText;
    private Paint thirdFill;
    private Paint thirdText;
    private Rect textBounds;
    /**
     * Always starts in the default layout, because initView reads displayMode before any call to
     * setDisplayMode.
     */
    public MyDBLOddView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Fills the cell background for types -1, -2, 1, 2 and 3 and picks the matching text paint.
     * Any other type, including the -3 spacer and the 0 that setData resets to, draws text only. A
     * cell with null or blank text gets no text at all.
     */
    private void drawCell(Canvas canvas, Cell cell) {
        Paint textPaint;

        switch (cell.type) {
            case -1: // 標題
                canvas.drawRect(cell.bounds, titleFill);
                textPaint = titleText;
                break;
            case -2: // 標籤
                canvas.drawRect(cell.bounds, labelFill);
                textPaint = labelText;
                break;
            case 1:  // 第一名
                canvas.drawRect(cell.bounds, firstFill);
                textPaint = firstText;
                break;
            case 2:  // 第二名
                canvas.drawRect(cell.bounds, secondFill);
                textPaint = secondText;
                break;
            case 3:  // 第三名
                canvas.drawRect(cell.bounds, thirdFill);
                textPaint = thirdText;
                break;
            default:
                // 一般狀態直接畫文字不畫格子
                textPaint = defaultText;
                break;
        }

        // 畫文字
        if (cell.text != null && !cell.text.trim().isEmpty()) {
            // 計算文字位置
            if (cell.textX == 0 || cell.textY == 0) { // 尚未计算过
                // 使用Rect来获取文本的边界，但注意这只是近似值
                textPaint.getTextBounds(cell.text, 0, cell.text.length(), textBounds); // 测量文本宽度
                // textX and textY are cached in the cell and computed only when one of them is 0.
                // onMeasure and setData reset them so that new bounds or new text are measured
                // again. A computed position that is exactly 0 is simply recalculated on every
                // draw.
                RectF bounds = cell.bounds;
                // Centres the text horizontally and subtracts the bounds' left offset. Example:
                // with left 10, width 60, text width 20 and textBounds.left 1, the result is 10 +
                // 20 − 1 = 29.
                cell.textX = bounds.left + (bounds.width() - textBounds.width()) / 2f - textBounds.left;
                // Centres the text vertically on its baseline. Example: with top 0, height 40,
                // ascent −30 and descent 8, the result is 20 − (−22 / 2) = 31.
                cell.textY = (bounds.top + bounds.height() / 2f) - ((textPaint.descent() + textPaint.ascent()) / 2f);
            }
            // Uses the paint whose text size onMeasure set last, so the cached position matches
            // the size being drawn.
            canvas.drawText(cell.text, cell.textX, cell.textY, textPaint);
        }
    }

    /**
     * The cells must exist before fillCells writes headers into them. The paints are created here
     * only once and are never recreated on a mode switch.
     */
    private void initView() {
        // 線寬
        lineWidth = AppUtils.roundTo(AppUtils.dpToPx(0.5f), 1);
        // 表格單元格
        cells = new Cell[columnCount][rowCount];
        // Allocates every slot, so drawCell and setData never meet a null cell.
        for (int col = 0; col < columnCount; col++) {
            for (int row = 0; row < rowCount; row++) {
                cells[col][row] = new Cell();
            }
        }

        fillCells();
        // 表格繪圖
        textBounds = new Rect();
        // The stroke width equals lineWidth, and onMeasure leaves exactly lineWidth between
        // neighbouring cells, so each line fills the gap between cells without overlapping them.
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(ContextCompat.getColor(getContext(), R.color.gridLine));   // 線條顏色
        linePaint.setStrokeWidth(lineWidth);                // 線條寬
        linePaint.setStyle(Paint.Style.STROKE);             // 線條和邊框風格
        titleFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        titleFill.setColor(ContextCompat.getColor(getContext(), R.color.titleBackground));
        titleText = new Paint(Paint.ANTI_ALIAS_FLAG);
        titleText.setColor(ContextCompat.getColor(getContext(), R.color.highlightText));
        labelFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelFill.setColor(ContextCompat.getColor(getContext(), R.color.labelBackground));
        labelText = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelText.setColor(ContextCompat.getColor(getContext(), R.color.labelText));
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.tableBackground));
        defaultText = new Paint(Paint.ANTI_ALIAS_FLAG);
        defaultText.setColor(ContextCompat.getColor(getContext(), R.color.normalText));
        firstFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        firstFill.setColor(ContextCompat.getColor(getContext(), R.color.firstPlace));
        firstText = new Paint(Paint.ANTI_ALIAS_FLAG);
        firstText.setColor(ContextCompat.getColor(getContext(), R.color.highlightText));
        secondFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        secondFill.setColor(ContextCompat.getColor(getContext(), R.color.secondPlace));
        secondText = new Paint(Paint.ANTI_ALIAS_FLAG);
        secondText.setColor(ContextCompat.getColor(getContext(), R.color.highlightText));
        thirdFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        thirdFill.setColor(ContextCompat.getColor(getContext(), R.color.thirdPlace));
        thirdText = new Paint(Paint.ANTI_ALIAS_FLAG);
        thirdText.setColor(ContextCompat.getColor(getContext(), R.color.highlightText));
    }

    // 填單元格數據
    private void fillCells() {
        // 根據顯示模式填充單元格數據
        if (displayMode == DISPLAY_MODE_DEFAULT) {
            // 行
            cells[0][0].setContent("首", -1);
            // Row 0 carries the column headers 首 and 1–14 as type -1. onMeasure stretches headers
            // 1–14 down over row 1, and row 1 below them is marked -3 with no text so nothing is
            // drawn over the stretched header.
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
            // 空行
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
            // 列
            cells[0][1].setContent("次", -2);
            // Column 0 carries 次 and then the row numbers 1–14 in rows 2–15, which line up with
            // the rows setData fills (data row n goes to grid row n + 1).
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
        } else if (displayMode == DISPLAY_MODE_SPLIT) {
            // 左上右上
            cells[0][0].setContent("次", -2);
            // Row 0 begins the upper table, with data columns 1–7. Cells [0][0] and [1][0] share
            // the first slot; onMeasure gives each of them half of it.
            cells[1][0].setContent("首", -1);
            cells[2][0].setContent("1", -1); // 橫1-1
            cells[3][0].setContent("2", -1); // 橫2-1
            cells[4][0].setContent("3", -1); // 橫3-1
            cells[5][0].setContent("4", -1); // 橫4-1
            cells[6][0].setContent("5", -1); // 橫5-1
            cells[7][0].setContent("6", -1); // 橫6-1
            cells[8][0].setContent("7", -1); // 橫7-1
            // Row 15 is the header for the lower table, which shows data columns 8–14 and splits
            // its first slot the same way as row 0.
            cells[0][15].setContent("次", -2);
            cells[1][15].setContent("首", -1);
            cells[2][15].setContent("8", -1); // 橫8-1
            cells[3][15].setContent("9", -1); // 橫9-1
            cells[4][15].setContent("10", -1); // 橫10-1
            cells[5][15].setContent("11", -1); // 橫11-1
            cells[6][15].setContent("12", -1); // 橫12-1
            cells[7][15].setContent("13", -1); // 橫13-1
            cells[8][15].setContent("14", -1); // 橫14-1
            // 列
            cells[0][1].setContent("1", -2); // 縱1-1
            cells[0][2].setContent("2", -2); // 縱2-1
            cells[0][3].setContent("3", -2); // 縱3-1
            cells[0][4].setContent("4", -2); // 縱4-1
            cells[0][5].setContent("5", -2); // 縱5-1
            cells[0][6].setContent("6", -2); // 縱6-1
            cells[0][7].setContent("7", -2); // 縱7-1
            cells[0][8].setContent("8", -2); // 縱8-1
            cells[0][9].setContent("9", -2); // 縱9-1
            cells[0][10].setContent("10", -2); // 縱10-1
            cells[0][11].setContent("11", -2); // 縱11-1
            cells[0][12].setContent("12", -2); // 縱12-1
            cells[0][13].setContent("13", -2); // 縱13-1
            cells[0][14].setContent("14", -2); // 縱14-1
            cells[0][16].setContent("1", -2); // 縱1-2
            cells[0][17].setContent("2", -2); // 縱2-2
            cells[0][18].setContent("3", -2); // 縱3-2
            cells[0][19].setContent("4", -2); // 縱4-2
            cells[0][20].setContent("5", -2); // 縱5-2
            cells[0][21].setContent("6", -2); // 縱6-2
            cells[0][22].setContent("7", -2); // 縱7-2
            cells[0][23].setContent("8", -2); // 縱8-2
            cells[0][24].setContent("9", -2); // 縱9-2
            cells[0][25].setContent("10", -2); // 縱10-2
            cells[0][26].setContent("11", -2); // 縱11-2
            cells[0][27].setContent("12", -2); // 縱12-2
            cells[0][28].setContent("13", -2); // 縱13-2
            cells[0][29].setContent("14", -2); // 縱14-2
            // Column 1 is positioned over column 0 in this mode, so its cells are typed -3 with no
            // text and draw nothing over the labels.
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

    @Override
    protected void onDraw(Canvas canvas) {
        // The timestamps are used only to log how long the draw took.
        long start = AppUtils.getGmtTimeMillis();
        // 畫表格背景
        canvas.drawRect(0, 0, viewWidth, viewHeight, backgroundPaint);

        // 豎線
        for (int i = 0; i < columnCount + 1; i++) {
            // Line i is centred at i × (cellWidth + lineWidth) + lineWidth/2. The loop runs
            // columnCount + 1 times so the grid has both a left and a right edge line.
            float x = i * cellWidth + i * lineWidth + lineWidth / 2;
            canvas.drawLine(x, 0, x, viewHeight, linePaint);
        }

        // 橫線
        for (int i = 0; i < rowCount + 1; i++) {
            // Same spacing as the vertical lines, but using cellHeight.
            float y = i * cellHeight + i * lineWidth + lineWidth / 2;
            canvas.drawLine(0, y, viewWidth, y, linePaint);
        }

        // 畫每一格
        for (int col = 0; col < columnCount; col++) {
            // Cells are drawn after the lines. A header stretched over two rows therefore paints
            // over the horizontal line inside its span.
            for (int row = 0; row < rowCount; row++) {
                drawCell(canvas, cells[col][row]); // 繪製單元格
            }
        }
        long end = AppUtils.getGmtTimeMillis();
        AppUtils.logDebug("DBLOddView", "onDraw: " + (end - start));
    }

    @Override
    // 在onMeasure中设置视图的尺寸
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width comes from the parent's spec. The height is computed from the font and the row
        // count, and heightMeasureSpec is not read.
        long start = AppUtils.getGmtTimeMillis();
        // 取得容器寬度
        viewWidth = resolveSizeAndState(getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth(), widthMeasureSpec, 1);
        // 單位格寬
        if (displayMode == DISPLAY_MODE_DEFAULT) {
            // Fits 15 columns and 16 lines into the width. Example: with 1080 px and a 1 px line,
            // the cell width is (1080 − 16) / 15 ≈ 70.93.
            cellWidth = (viewWidth - lineWidth * (columnCount + 1)) / columnCount;
        } else if (displayMode == DISPLAY_MODE_SPLIT) {
            // Divides the width into 8 slots, because columns 0 and 1 share the first slot.
            // Example: with 1080 px and a 1 px line, the cell width is (1080 − 9) / 8 ≈ 133.88.
            cellWidth = (viewWidth - lineWidth * (columnCount)) / (columnCount - 1f);
        }
        // 依格寬估算適當文字大小
        float fontSize = FontSizeManager.getSubTextSizePx();
        titleText.setTextSize(fontSize);
        titleText.getTextBounds("SCR", 0, 3, textBounds);
        // Shrinks the font in 1 px steps until "SCR" fits 90% of a cell, or down to 1 px when no
        // size fits (a zero or negative cell width). A 69.87 cell allows 62.88 px.
        while (textBounds.width() > cellWidth * 0.9f && fontSize > 1) {
            fontSize -= 1;
            titleText.setTextSize(fontSize);
            titleText.getTextBounds("SCR", 0, 3, textBounds);
        }
        // 單位格高
        if (displayMode == DISPLAY_MODE_DEFAULT) {
            // Sets the row height from the font's full line height so that the text takes up 75%
            // of it. Example: a line height of 30 gives a row height of 40.
            cellHeight = ((titleText.descent() - titleText.ascent()) / 0.75f);
        } else if (displayMode == DISPLAY_MODE_SPLIT) {
            // Uses the measured height of "SCR" instead of the font line height, passed through
            // AppUtils.roundTo with 0.
            cellHeight = AppUtils.roundTo(textBounds.height() / 0.75f, 0);
        }
        // 視圖總長
        viewHeight = (int) (cellHeight * rowCount + lineWidth * (rowCount + 1f));
        // Cell left/top = index × cell size + (index + 1) × lineWidth, which leaves exactly one
        // line width before each cell.
        for (int col = 0; col < columnCount; col++) {
            for (int row = 0; row < rowCount; row++) {
                if (displayMode == DISPLAY_MODE_DEFAULT) {
                    cells[col][row].bounds.left = col * cellWidth + (col + 1) * lineWidth;
                    cells[col][row].bounds.top = row * cellHeight + (row + 1) * lineWidth;
                    cells[col][row].bounds.right = cells[col][row].bounds.left + cellWidth;
                    cells[col][row].bounds.bottom = cells[col][row].bounds.top + cellHeight;
                } else if (displayMode == DISPLAY_MODE_SPLIT) {
                    // Column 0 and column 1 both compute a left of lineWidth, so they occupy the
                    // same slot. Columns 2–8 follow at slots 1–7.
                    if (col == 0) {
                        cells[col][row].bounds.left = col * cellWidth + (col + 1) * lineWidth;
                    } else {
                        cells[col][row].bounds.left = (col - 1) * cellWidth + col * lineWidth;
                    }
                    cells[col][row].bounds.top = row * cellHeight + (row + 1) * lineWidth;
                    cells[col][row].bounds.right = cells[col][row].bounds.left + cellWidth;
                    cells[col][row].bounds.bottom = cells[col][row].bounds.top + cellHeight;
                }
                // 重置文字位置為0，確保下次draw可以重新计算
                cells[col][row].textX = 0;
                // The bounds just changed, so any cached text position is stale.
                cells[col][row].textY = 0;
            }
        }
        // 對齊特殊文字方塊
        if (displayMode == DISPLAY_MODE_DEFAULT) {
            // Makes header cells 1–14 reach the bottom of row 1, so each spans two rows.
            cells[1][0].bounds.bottom = cells[1][1].bounds.bottom; // 讓標題橫跨兩列
            cells[2][0].bounds.bottom = cells[2][1].bounds.bottom; // 讓標題橫跨兩列
            cells[3][0].bounds.bottom = cells[3][1].bounds.bottom; // 讓標題橫跨兩列
            cells[4][0].bounds.bottom = cells[4][1].bounds.bottom; // 讓標題橫跨兩列
            cells[5][0].bounds.bottom = cells[5][1].bounds.bottom; // 讓標題橫跨兩列
            cells[6][0].bounds.bottom = cells[6][1].bounds.bottom; // 讓標題橫跨兩列
            cells[7][0].bounds.bottom = cells[7][1].bounds.bottom; // 讓標題橫跨兩列
            cells[8][0].bounds.bottom = cells[8][1].bounds.bottom; // 讓標題橫跨兩列
            cells[9][0].bounds.bottom = cells[9][1].bounds.bottom; // 讓標題橫跨兩列
            cells[10][0].bounds.bottom = cells[10][1].bounds.bottom; // 讓標題橫跨兩列
            cells[11][0].bounds.bottom = cells[11][1].bounds.bottom; // 讓標題橫跨兩列
            cells[12][0].bounds.bottom = cells[12][1].bounds.bottom; // 讓標題橫跨兩列
            cells[13][0].bounds.bottom = cells[13][1].bounds.bottom; // 讓標題橫跨兩列
            cells[14][0].bounds.bottom = cells[14][1].bounds.bottom; // 讓標題橫跨兩列
        } else if (displayMode == DISPLAY_MODE_SPLIT) {
            // 讓特殊格子各佔半格
            cells[0][0].bounds.right = cellWidth / 2f;
            // These are absolute x positions. The first slot is split at cellWidth/2: the label 次
            // keeps the left half and 首 takes the right half.
            cells[1][0].bounds.left = cellWidth / 2f;
            cells[0][15].bounds.right = cellWidth / 2f;
            cells[1][15].bounds.left = cellWidth / 2f;
        }
        // 填入文字尺寸
        titleText.setTextSize(fontSize);
        // The final size from the fit loop goes to every text paint, because drawCell measures and
        // draws with whichever paint matches the cell type.
        labelText.setTextSize(fontSize);
        defaultText.setTextSize(fontSize);
        firstText.setTextSize(fontSize);
        secondText.setTextSize(fontSize);
        thirdText.setTextSize(fontSize);
        // 設置測量尺寸
        setMeasuredDimension(viewWidth, viewHeight);
        long end = AppUtils.getGmtTimeMillis();
        AppUtils.logDebug("DBLOddView", "onMeasure: " + (end - start));
    }

    // 接受字符串并设置对应位置的数据
    public void setData(String data) {
        // The timestamps are used only for the debug log.
        long start = AppUtils.getGmtTimeMillis();
        // c and r hold the grid position mapped from a data column and row, using the same mapping
        // in both the reset loop and the fill loop.
        int c = 0;
        int r = 0;
        // 重置數據
        for (int col = 1; col < 15; col++) {
            // Goes over data columns 1–14 and rows 1–14, so every data cell is cleared in either
            // mode while the header and label cells are left alone.
            for (int row = 1; row < 15; row++) { // 跳過第一排
                if (displayMode == DISPLAY_MODE_DEFAULT) {
                    c = col;
                    r = row + 1;
                } else if (displayMode == DISPLAY_MODE_SPLIT) {
                    // Data columns 1–7 map to grid columns 2–8 in the upper table. Columns 8–14
                    // map to grid columns 2–8 with rows shifted by 15 into the lower table.
                    // Example: column 9, row 2 maps to cells[3][17].
                    if (col < 8) {
                        c = col + 1;
                        r = row;
                    } else {
                        c = col - 6;
                        r = row + 15;
                    }
                }
                cells[c][r].text = null;
                cells[c][r].type = 0;
                // 重置文字位置為0，確保下次draw可以重新计算
                cells[c][r].textX = 0;
                cells[c][r].textY = 0;
            }
        }
        // 填入資料
        if (!data.isEmpty()) {
            // Each entry separated by ';' has the form "col-row=text=type". Example: "3-5=2.1=1"
            // in the default mode puts the text 2.1 with type 1 into cells[3][6]. A non-numeric
            // col, row or type makes Integer.parseInt throw, and so does a missing part, which
            // throws when its index is read.
            String[] entries = data.split(";");
            for (String entry : entries) {
                String[] parts = entry.split("=");
                // The key before the first '=' is split on '-' into the data column and the data
                // row.
                int col = Integer.parseInt(parts[0].split("-")[0]); // 橫軸
                int row = Integer.parseInt(parts[0].split("-")[1]); // 縱軸

                if (displayMode == DISPLAY_MODE_DEFAULT) {
                    c = col;
                    r = row + 1;
                } else if (displayMode == DISPLAY_MODE_SPLIT) {
                    if (col < 8) {
                        c = col + 1;
                        r = row;
                    } else {
                        c = col - 6;
                        r = row + 15;
                    }
                }
                // The text is set, but textX and textY are still 0 from the reset above, so
                // drawCell positions it on the next draw.
                cells[c][r].text = parts[1]; // 數據值
                // The type picks the colours in drawCell: 1, 2 and 3 get their own fill, and any
                // other value draws plain text.
                cells[c][r].type = Integer.parseInt(parts[2]);
            }
        }
        // invalidate only redraws. The bounds computed in the last onMeasure are kept.
        invalidate(); // 重繪視圖
        long end = AppUtils.getGmtTimeMillis();
        AppUtils.logDebug("DBLOddView", "setData: " + (end - start));
    }

    /**
     * 设置显示模式
     * @param mode 显示模式：DISPLAY_MODE_DEFAULT(0) 或 DISPLAY_MODE_SPLIT(1)
     */
    public void setDisplayMode(int mode) {
        // 检查模式是否有效且与当前模式不同
        if ((mode == DISPLAY_MODE_DEFAULT || mode == DISPLAY_MODE_SPLIT) && displayMode != mode) {
            // An invalid mode, or the mode already in use, returns without any change.
            displayMode = mode;
            if (mode == DISPLAY_MODE_DEFAULT) {
                // 15 columns: one label column plus 14 data columns; 16 rows: two header rows plus
                // 14 data rows.
                columnCount = 15;
                rowCount = 16;
            } else {
                // 9 columns: a label column, a hidden spacer column and 7 data columns; 30 rows:
                // two tables of one header row and 14 data rows each.
                columnCount = 9;
                rowCount = 30;
            }
            // 重新初始化单元格数组
            cells = new Cell[columnCount][rowCount];
            // Fresh cells drop any data set earlier, so setData has to be called again after
            // switching. Their bounds stay empty until requestLayout leads to onMeasure.
            for (int col = 0; col < columnCount; col++) {
                for (int row = 0; row < rowCount; row++) {
                    cells[col][row] = new Cell();
                }
            }
            // 重新填充单元格数据
            fillCells();
            // 重新计算布局并重绘
            requestLayout();
        }
    }

    /**
     * A single grid slot: its drawing rectangle, text, type code and cached text position.
     */
    private static class Cell {
        /**
         * Written by onMeasure; drawCell reads it both for the background fill and for centring
         * the text.
         */
        RectF bounds = new RectF(); // 儲存這個格子的位置和大小

        String text = null; // 儲存資料
        /**
         * -1 is a header, -2 is a label, -3 is an empty spacer, 0 is a cleared data cell, and 1–3
         * select the first-, second- and third-place colours.
         */
        int type = 0; // 狀態
        /**
         * A value of 0 means the position has not been computed yet; see drawCell.
         */
        float textX = 0; // 文字位置
        float textY = 0; // 文字位置

        // 用於設置格子內容的方法
        public void setContent(String text, int type) {
            this.text = text;
            this.type = type;
        }
    }
}
