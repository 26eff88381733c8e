/*
 * Draws a table holding one value for each unordered pair of the numbers 1 to 14, as a custom View
 * laid out either 17 columns by 8 rows or, transposed, 9 by 16. Each grid slot is a Cell holding
 * its rectangle, text, colour kind and a cached text origin. populateCells fills the header and
 * diagonal label cells, and setData fills the 91 pair cells from a string. onMeasure must run
 * before drawing, since it sets the cell size, shrinks the font and lays out every Cell's bounds;
 * onDraw then draws the grid lines and each Cell. Both the labels and the pair-to-cell mapping
 * depend on mode, so setDisplayMode rebuilds the cells and requests a new layout.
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

import utils.Settings;
import utils.Utils;

/**
 * Q賠率表格
 */
public class QOddView extends View {

	/**
	 * One grid slot: onMeasure sets bounds, drawCell caches the text origin, and populateCells,
	 * setData and setTitle set the text and kind.
	 */
	private static class Cell {
		RectF bounds = new RectF();
		String text = null;
		/**
		 * Other values, such as the -2 given to header cells under the merged title, draw no
		 * background and fall back to textPaint.
		 */
		int kind = 0;  //-1: 灰色底, 0: 普通, 1: 紅色, 2: 綠色, 3: 棕色
		/**
		 * A 0 in either textX or textY means the origin has not been computed yet, so drawCell
		 * measures the text again.
		 */
		float textX = 0.0f;
		float textY = 0.0f;
		public Cell() {}
		public void setContent(String text, int kind) {
			this.text = text;
			this.kind = kind;
		}
	}
	/**
	 * mode, columns and rows must change together, as setDisplayMode does, because cells is sized
	 * columns by rows and populateCells and setData hard-code indices for each mode.
	 */
	private int mode = 0;  //0: 橫向 17x8, 1: 縱向 9x16
	private int columns = 17;
	private int rows = 8;
	/**
	 * Indexed as cells[column][row].
	 */
	private Cell[][] cells;
	/**
	 * init replaces this with 0.5dp converted to pixels; both the grid line positions and the cell
	 * bounds step by it.
	 */
	private float lineWidth = 2.0f;  //in px
	private String title = "";
	private Paint gridPaint;
	private Paint textPaint;
	private Paint grayPaint;
	private Paint backgroundPaint;
	private Paint textDarkPaint;
	private Paint redPaint;
	private Paint redTextPaint;
	private Paint greenPaint;
	private Paint greenTextPaint;
	private Paint brownPaint;
	private Paint brownTextPaint;
	private Rect textBounds;
	/**
	 * These four stay 0 until onMeasure sets them.
	 */
	private int viewWidth = 0;
	private int viewHeight = 0;
	private float cellWidth = 0.0f;
	private float cellHeight = 0.0f;

	public QOddView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		//設定邊格寬度
		lineWidth = Utils.round(Utils.dpToPx(0.5f), 1);  //0.5dp
		//建立表格
		cells = new Cell[columns][rows];
		for (int x = 0;x < columns;++x)
			for (int y = 0;y < rows;++y)
				cells[x][y] = new Cell();
		// Labels can only be written once every Cell exists, because populateCells indexes cells
		// directly.
		populateCells();
		textBounds = new Rect();
		//製作灰線畫筆
		gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gridPaint.setColor(ContextCompat.getColor(getContext(), R.color.gray_light));
		gridPaint.setStrokeWidth(lineWidth);
		gridPaint.setStyle(Paint.Style.STROKE);
		//建立灰色背景畫筆
		grayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		grayPaint.setColor(ContextCompat.getColor(getContext(), R.color.gray));
		//製作字體畫筆
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(ContextCompat.getColor(getContext(), R.color.text_light_primary));
		//建立背景畫筆
		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
		//建立深色文字畫筆
		textDarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textDarkPaint.setColor(ContextCompat.getColor(getContext(), R.color.text_dark_primary));
		//建立紅色畫筆
		redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		redPaint.setColor(ContextCompat.getColor(getContext(), R.color.red));
		//建立紅色上字體畫筆
		redTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		redTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.text_light_primary));
		//建立綠色畫筆
		greenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		greenPaint.setColor(ContextCompat.getColor(getContext(), R.color.green));
		//建立綠色上字體畫筆
		greenTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		greenTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.text_light_primary));
		//建立棕色畫筆
		brownPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		brownPaint.setColor(ContextCompat.getColor(getContext(), R.color.brown));
		//建立棕色上字體畫筆
		brownTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		brownTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.text_light_primary));
	}

	private void populateCells() {
		if (mode == 0) {
			// Mode 0: row 0 labels the second number 2 to 14 of pairs whose first number is 1 to
			// 7, column 16 labels that first number, and column 0 labels the second number 9 to 14
			// for pairs among 8 to 14.
			cells[0][0].setContent(title, -1);
			// With -2, header cells 1 and 2 draw nothing, so they don't paint over the gray title
			// cell that onMeasure stretches across them.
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

			// Each diagonal label 1 to 7 sits just left of its row's first pair cell, and each
			// label 8 to 14 sits just above its column's first pair cell in the lower-left half.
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
		}
		else if (mode == 1) {
			// Mode 1: row 0 labels the second number 9 to 14 of pairs among 8 to 14, column 0
			// labels the second number 2 to 14 of pairs starting below 8, and column 8 repeats the
			// row numbers on the right.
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

	/**
	 * Grid lines are drawn before the cells, so cell backgrounds such as the widened gray title
	 * cover any lines inside their bounds.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		long t = Utils.currentTimeMillis();
		//畫背景
		canvas.drawRect(0, 0, viewWidth, viewHeight, backgroundPaint);
		//畫直線
		for (int x = 0;x < columns + 1;++x) {
			// Centring the stroke half a line in makes line x cover x*(cellWidth+lineWidth) plus
			// lineWidth, ending exactly where onMeasure starts cell x.
			float x1 = x * cellWidth + x * lineWidth + lineWidth / 2f;
			canvas.drawLine(x1, 0, x1, viewHeight, gridPaint);
		}
		//畫橫線
		for (int y = 0;y < rows + 1;++y) {
			float y1 = y * cellHeight + y * lineWidth + lineWidth / 2f;
			canvas.drawLine(0, y1, viewWidth, y1, gridPaint);
		}
		//畫格內圖形及文字
		for (int x = 0;x < columns;++x)
			for (int y = 0;y < rows;++y)
				drawCell(canvas, cells[x][y]);
		Utils.log("QOddView", "onDraw: " + (Utils.currentTimeMillis() - t));
	}

	private void drawCell(Canvas canvas, Cell cell) {
		Paint p = textPaint;  //其他: 無底色
		switch (cell.kind) {
			case 0:  //普通
				p = textDarkPaint;
				break;
			case 1:  //紅色
				canvas.drawRect(cell.bounds, redPaint);
				p = redTextPaint;
				break;
			case 2:  //綠色
				canvas.drawRect(cell.bounds, greenPaint);
				p = greenTextPaint;
				break;
			case 3:  //棕色
				canvas.drawRect(cell.bounds, brownPaint);
				p = brownTextPaint;
				break;
			case -1:  //灰色底
				canvas.drawRect(cell.bounds, grayPaint);
				p = textPaint;
				break;
		}
		// Blank or null text is skipped, so unlabelled cells show only their background.
		if (cell.text != null && !cell.text.trim().equals("")) {
			if (cell.textX == 0 || cell.textY == 0) {
				// Subtracting textBounds.left removes the glyph's left bearing, and the vertical
				// formula centres the ascent–descent span: a cell with top 0 and height 40 and a
				// paint with ascent -20 and descent 5 gets baseline 20 + 7.5 = 27.5.
				p.getTextBounds(cell.text, 0, cell.text.length(), textBounds);
				//水平置中
				cell.textX = cell.bounds.left + (cell.bounds.width() - textBounds.width()) / 2f - textBounds.left;
				//垂直置中
				cell.textY = cell.bounds.top + cell.bounds.height() / 2f - (p.descent() + p.ascent()) / 2f;
			}
			canvas.drawText(cell.text, cell.textX, cell.textY, p);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		long t = Utils.currentTimeMillis();
		// The desired width is padding plus the suggested minimum, passed with the parent's width
		// spec to resolveSizeAndState; columns then share what remains after columns + 1 lines,
		// e.g. (1080 - 2*18) / 17 ≈ 61.4 px per cell when lineWidth is 2.
		int d = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
		//決定View寬度
		viewWidth = resolveSizeAndState(d, widthMeasureSpec, 1);
		//計算cellWidth
		cellWidth = (viewWidth - lineWidth * (columns + 1)) / (float) columns;
		//文字過大時縮小字體
		float fontSize = Settings.getFontSize();
		textPaint.setTextSize(fontSize);
		// Shrinks the font one unit at a time until "SCR" fits within 90% of a cell's width, or to 1
		// when no size fits (a zero or negative cell width).
		while (true) {
			textPaint.getTextBounds("SCR", 0, 3, textBounds);
			if (textBounds.width() <= cellWidth * 0.9f || fontSize <= 1)
				break;
			--fontSize;
			textPaint.setTextSize(fontSize);
		}
		//計算cellHeight
		if (mode == 0)
			cellHeight = (textPaint.descent() - textPaint.ascent()) / 0.75f;
		else if (mode == 1)
			cellHeight = Utils.round(textBounds.height() / 0.75f, 0);
		//決定View高度
		viewHeight = (int) (cellHeight * rows + lineWidth * (rows + 1f));
		//計算每格的bounds
		for (int x = 0;x < columns;++x) {
			for (int y = 0;y < rows;++y) {
				// Cell x starts after x cells and x + 1 lines, so with cellWidth 61.4 and
				// lineWidth 2, x=2 gives left = 122.8 + 6 = 128.8. Rows use cellHeight the same
				// way: in mode 0 it is the font's line height divided by 0.75, and in mode 1 it
				// comes from the last measured "SCR" height.
				cells[x][y].bounds.left = x * cellWidth + (x + 1) * lineWidth;
				cells[x][y].bounds.top = y * cellHeight + (y + 1) * lineWidth;
				cells[x][y].bounds.right = cells[x][y].bounds.left + cellWidth;
				cells[x][y].bounds.bottom = cells[x][y].bounds.top + cellHeight;
				// Bounds and font size may have changed, so cached text origins are cleared for
				// drawCell to recompute.
				cells[x][y].textX = 0f;
				cells[x][y].textY = 0f;
			}
		}
		// Widening the title cell only works because the header cells it covers have kind -2 and
		// draw nothing on top of it.
		if (mode == 0)
			//合併 (0, 0) 和 (2, 0)
			cells[0][0].bounds.right = cells[2][0].bounds.right;
		else if (mode == 1)
			//合併 (0, 0) 和 (1, 0)
			cells[0][0].bounds.right = cells[1][0].bounds.right;
		//設定全部字號
		textPaint.setTextSize(fontSize);
		// Text sizes are only ever applied here, so before the first measure the paints keep their
		// default size.
		textDarkPaint.setTextSize(fontSize);
		redTextPaint.setTextSize(fontSize);
		greenTextPaint.setTextSize(fontSize);
		brownTextPaint.setTextSize(fontSize);
		// The height comes from the rows alone; heightMeasureSpec is never read.
		setMeasuredDimension(viewWidth, viewHeight);
		Utils.log("QOddView", "onMeasure: " + (Utils.currentTimeMillis() - t));
	}

	/**
	 * 設定賠率
	 * @param data 號碼1-號碼2=文字=kind;號碼1-號碼2=文字=kind...
	 * 格式為全部格子的賠率並以";"隔開
	 */
	public void setData(String data) {
		// data must not be null, because equals is called on it; an empty string just clears every
		// pair cell.
		long t = Utils.currentTimeMillis();
		//清除所有數據
		int x = 0, y = 0;
		// Every pair i1 < i2 from 1 to 14 is cleared, 91 cells in all, and the mapping never lands
		// on a label cell, so labels survive.
		for (int i1 = 1;i1 < 15;++i1) {
			for (int i2 = i1 + 1;i2 < 15;++i2) {
				// Pairs whose first number is below 8 go to the upper-right half, at row i1 and
				// column i2+1; the rest go to the lower-left half, at column i1-7 and row i2-7.
				// Mode 1 swaps x and y.
				if (mode == 0) {
					if (i1 < 8) {
						x = i2 + 1;
						y = i1;
					}
					else {
						x = i1 - 7;
						y = i2 - 7;
					}
				}
				else if (mode == 1) {
					if (i1 < 8) {
						x = i1;
						y = i2 + 1;
					}
					else {
						x = i2 - 7;
						y = i1 - 7;
					}
				}
				cells[x][y].text = null;
				cells[x][y].kind = 0;
				cells[x][y].textX = 0f;
				cells[x][y].textY = 0f;
			}
		}
		//設置賠率
		if (!data.equals("")) {
			String[] odds = data.split(";");
			String[] kv;
			String[] k;
			for (String o : odds) {
				// Each entry has the form "n1-n2=text=kind": in mode 0, "1-2=3.5=1" puts a red
				// "3.5" at column 3, row 1, by the same mapping as the clearing loop.
				kv = o.split("=");  //kv[0]=號碼1-號碼2 kv[1]=文字 kv[2]=kind
				k = kv[0].split("-");
				int n1 = Integer.parseInt(k[0]);
				int n2 = Integer.parseInt(k[1]);
				if (mode == 0) {
					if (n1 < 8) {
						x = n2 + 1;
						y = n1;
					}
					else {
						x = n1 - 7;
						y = n2 - 7;
					}
				}
				else if (mode == 1) {
					if (n1 < 8) {
						x = n1;
						y = n2 + 1;
					}
					else {
						x = n2 - 7;
						y = n1 - 7;
					}
				}
				// The cached origin is not reset here, because the clearing loop already set it to
				// 0 for every pair cell.
				cells[x][y].text = kv[1];
				cells[x][y].kind = Integer.parseInt(kv[2]);
			}
		}
		// A redraw is enough, because no size changed.
		invalidate();
		Utils.log("QOddView", "setData: " + (Utils.currentTimeMillis() - t));
	}

	/**
	 * 設定顯示模式
	 * @param m 模式(0: 橫向 17x8, 1: 縱向 9x16)
	 */
	public void setDisplayMode(int m) {
		// Values other than 0 and 1, and the mode already set, are ignored.
		if (m != 0 && m != 1)
			return;
		if (mode == m)
			return;
		mode = m;
		if (mode == 0) {
			columns = 17;
			rows = 8;
		}
		else {
			columns = 9;
			rows = 16;
		}
		//建立表格
		cells = new Cell[columns][rows];
		// The new Cells replace the old ones, so earlier data is dropped and setData must be
		// called again; the title is kept, since populateCells reads it.
		for (int x = 0;x < columns;++x)
			for (int y = 0;y < rows;++y)
				cells[x][y] = new Cell();
		populateCells();
		// A new layout is needed because the new column and row counts change every cell's bounds
		// and the merged title cell.
		requestLayout();
	}

	/**
	 * 設定標題
	 * @param t 標題
	 */
	public void setTitle(String t) {
		// An unchanged title skips the redraw.
		if (title.equals(t))
			return;
		title = t;
		cells[0][0].setContent(t, -1);
		// the new title may differ in width, so its cached position goes
		cells[0][0].textX = 0;
		cells[0][0].textY = 0;
		// Only a redraw is needed, because the title cell's size doesn't depend on its text.
		invalidate();
	}

}
