/*
 * Draws a fixed 7-column by 6-row day grid under a Sunday-first weekday header and lets the user
 * tap a day inside a start/end range. Callers set the range through setCalendarData and
 * setEndData. onLayout then builds the geometry and paints in Surface, and every onDraw rebuilds
 * the grid through calculateMonthDate before painting backgrounds and numbers. The grid starts
 * from the start date, placed in its weekday column of the first row, and runs on into the
 * following days. On ACTION_DOWN a touch becomes a cell date. On ACTION_UP, if that date lies in
 * the range and multi-select is on, it becomes selectedEndDate and the listener is told. That
 * listener must therefore be set before such a tap.
 */
package com.zenvedex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.zenvedex.bean.CalendarBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * view of calendar
 * 
 */

public class CalendarView extends View implements View.OnTouchListener {
	private static final String TAG = "anCalendar";

	// 7 * 6 grids
	private int[] date = new int[42];
	// dimension of calendar
	private Surface surface;
	private OnItemClickListener onItemClickListener;

	// calendar instance for calculating
	private Calendar calendar;

	// date instance of month
	private Date today;
	/**
	 * Month being viewed. The arrow methods move it, and onDraw compares its year and month with
	 * today's to decide whether the start cell is highlighted.
	 */
	private Date curDate;
	private Date showFirstDate;// 显示的第一天
	private Date showLastDate;// 显示的最后一天

	// indexes of grids
	private int downIndex;// 鼠标按下的格子索引
	/**
	 * Cell index of the start date. It is the start date's weekday column (0 to 6) in the first
	 * row.
	 */
	private int curStartIndex;// 开始日期所在的格子索引
	/**
	 * The start cell index plus the whole days from startdate to enddate. isNextMonth greys every
	 * cell at or after it.
	 */
	private int curEndIndex;// 结束日期所在的格子索引

	// selected date
	private Date selectedStartDate;// 选择的开始日期
	private Date selectedEndDate;// 选择的最后日期

	/**
	 * Date built from the last ACTION_DOWN cell. ACTION_UP reads it. A touch in the header row
	 * leaves the previous value in place.
	 */
	private Date downDate;// 鼠标按下的日期
	/**
	 * One bean per cell holding its day number and full Date. Touch handling uses it to turn a
	 * cell index back into a date.
	 */
	private List<CalendarBean> list;

	private boolean completed = false;
	private boolean isSelectMore = false;
	// 结束日期和开始日期的毫秒值
	private Long enddate = (long) 0;
	/**
	 * Both are epoch milliseconds, and 0 means unset. onDraw uses the range colouring only when
	 * both are non-zero, and ACTION_UP does nothing while both are 0.
	 */
	private Long startdate = (long) 0;
	private int monthCount = 0;

	public CalendarView(Context context) {
		super(context);
		init();
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Pre-fills 42 beans so that list.get works for any cell index. Cell sizes and paints are not
	 * ready yet: they come from Surface.init during the first layout, which must run before
	 * onDraw.
	 */
	private void init() {
		list = new ArrayList<CalendarBean>();
		for (int i = 0; i < 42; i++) {
			CalendarBean cb = new CalendarBean();
			list.add(cb);
		}
		// initialize dates

		today = curDate = selectedStartDate = selectedEndDate = new Date();

		calendar = Calendar.getInstance();
		calendar.setTime(curDate);

		surface = new Surface();
		surface.density = getResources().getDisplayMetrics().density;

		setBackgroundColor(surface.bgColor);

		this.setOnTouchListener(this);
	}

	/**
	 * Ignores the parent's specs and always takes the full screen width and two fifths of the
	 * screen height. For example, a 1080x1920 display gives 1080x768.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// get max space
		surface.width = getResources().getDisplayMetrics().widthPixels;
		surface.height = getResources().getDisplayMetrics().heightPixels * 2 / 5;
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(surface.width,
				MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(surface.height,
				MeasureSpec.EXACTLY);
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		Log.d(TAG, "[onLayout] changed:" + (changed ? "new size" : "not change")
				+ " left:" + left + " top:" + top + " right:" + right
				+ " bottom:" + bottom);
		// Geometry depends on the measured size, so it is rebuilt only when the size changes. The
		// first layout always reports a change.
		if (changed) {

			surface.init();
		}

		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		Log.d(TAG, "onDraw");
		// draw lines
		canvas.drawPath(surface.boxPath, surface.borderPaint);

		// The header baseline sits three quarters of the way down the weekday row. Each label is
		// centred in its column by adding half of the spare cell width.
		float textHeight = surface.monthHeight + surface.weekHeight * 3 / 4;
		// draw week texts
		for (int i = 0; i < surface.weekText.length; i++) {
			float textWidth = surface.weekPaint
					.measureText(surface.weekText[i]);
			float textWidth_c = (surface.cellWidth - textWidth) / 2;

			canvas.drawText(surface.weekText[i], textWidth_c + i
					* surface.cellWidth, textHeight, surface.weekPaint);
		}

		// The grid is rebuilt from startdate on every draw, so a change to startdate or enddate
		// shows up at the next invalidate.
		calculateMonthDate();// 由选定日期计算日历日期
		drawSelectedBg(canvas);

		// highlight becomes the start cell only when curDate and today share a year and month.
		// setCalendarData sets both to the same date, so the highlight disappears once the arrows
		// move curDate to another month.
		int highlight = -1;
		calendar.setTime(curDate);
		String todayInfo = calendar.get(Calendar.YEAR) + ""
				+ calendar.get(Calendar.MONTH);
		calendar.setTime(today);
		String todayInfo2 = calendar.get(Calendar.YEAR) + ""
				+ calendar.get(Calendar.MONTH);
		if (todayInfo.equals(todayInfo2)) {
			calendar.get(Calendar.DAY_OF_MONTH);
			highlight = curStartIndex;
		}
		Log.i("view", "test" + highlight);
		if (enddate != 0 && startdate != 0) {
			// Whole days between end and start, truncated by integer division. For example, 2.5
			// days gives 2.
			int sum = (int) ((enddate - startdate) / 24 / 1000 / 3600);
			int col = sum;
			if (col % 1 != 0) {
				sum = sum + 1;
			}
			int index = highlight;

			// 遍历每一格
			for (int i = 0; i < 42; i++) {

				int dayColor = surface.borderColor;

				// highlight advances by one at each matching cell, so cells from the start cell
				// through start+sum turn textColor and all the rest stay grey. For example, a
				// start at index 3 with sum 2 colours cells 3, 4 and 5.
				if (highlight == -1 || i != highlight) {

				} else {
					if (highlight - index > sum) {
						dayColor = surface.borderColor;
					} else {
						dayColor = surface.textColor;
					}

					highlight++;

					Log.i("view", "hig" + enddate);
					Log.i("view", "hig" + startdate);
				}

				drawCellText(canvas, i, date[i] + "", dayColor);

			}

		} else {

			// 遍历每一格
			for (int i = 0; i < 42; i++) {

				int dayColor = surface.textColor;

				// With no complete range, cells before the start cell or at/after curEndIndex are
				// grey. The start cell takes todayNumberColor when the highlight is active.
				if (isLastMonth(i)) {

					dayColor = surface.borderColor;
				} else if (isNextMonth(i)) {
					dayColor = surface.borderColor;

				}

				// 判断是否是今日
				if (highlight == -1 || i != highlight) {

				} else {

					dayColor = surface.todayNumberColor;
				}
				drawCellText(canvas, i, date[i] + "", dayColor);

			}

		}

		super.onDraw(canvas);
	}

	private void calculateMonthDate() {
		// All cell dates are derived from the calendar after it is set to startdate, so they keep
		// the start's time of day. This lets a tap on the start cell compare equal to startdate
		// later.
		calendar.setTime(new Date(startdate));

		int selectday = calendar.get(Calendar.DAY_OF_MONTH);
		Log.d(TAG, "day in year:" + calendar.get(Calendar.YEAR));

		calendar.set(Calendar.DAY_OF_MONTH, selectday);
		int week_z = calendar.get(Calendar.DAY_OF_WEEK);// 选中日期是星期几
		int selectmonth = calendar.get(Calendar.DAY_OF_MONTH);
		Log.d(TAG, "day in week:" + week_z);
		Log.d(TAG, "day in month:" + selectmonth);

		// fill numbers in calendar F
		int month_first = week_z - 1;

		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives the column in the
		// Sunday-first header.
		curStartIndex = month_first;// 选中标识

		date[month_first] = selectday;// 选中日期置于对应星期几的位置
		calendar.set(Calendar.DAY_OF_MONTH, selectday);
		list.get(month_first).setDay(selectday);
		list.get(month_first).setDate(calendar.getTime());
		int countStart = 1;
		// When the start day number is no larger than its column, the cells before it are filled
		// with the previous month's last days, counting down from that month's length. For
		// example, a 30-day previous month with column 4 gives cells 3 to 0 the values 30, 29, 28
		// and 27.
		if (month_first > 0 && selectday <= month_first) {// 上月底位于0-7天范围
			calendar.add(Calendar.MONTH, -1);
			calendar.set(Calendar.DAY_OF_MONTH, 1);// 设置calendar是上月第一天
			int countDays = calendar.getActualMaximum(Calendar.DATE);// 获取上个月天数
			int day_count = countDays;

			for (int i = month_first - 1; i >= 0; i--, day_count--, countStart++) {// 计算上个月底出现的结束日期
				date[i] = day_count;
				calendar.set(Calendar.DAY_OF_MONTH, day_count);
				list.get(i).setDay(day_count);
				list.get(i).setDate(calendar.getTime());
			}
		} else if (month_first > 0 && selectday > month_first) {// 上月底不出现在当月日历中
			// Otherwise the cells before the start hold the preceding days of the same month. For
			// example, day 10 in column 3 puts 9, 8 and 7 in cells 2, 1 and 0.
			int day_num = selectday;
			for (int i = month_first - 1; i >= 0; i--) {// 对应当月底的日期
				day_num--;
				date[i] = day_num;
				calendar.set(Calendar.DAY_OF_MONTH, day_num);
				list.get(i).setDay(day_num);
				list.get(i).setDate(calendar.getTime());
				countStart++;
			}
		}
		// The last date the calendar was set to is cell 0's date in every branch. When column 0
		// skips both loops, that is the start date set just above.
		showFirstDate = calendar.getTime();

		calendar.setTime(new Date(startdate));// 当前选择日期所在月的最大天数
		int countDays1 = calendar.getActualMaximum(Calendar.DATE);

		Log.i("view", "monthDay" + month_first);

		// These are the days left after the start in its month. Column plus remaining days is at
		// most 6 + 30 = 36, so this loop stays inside the 42 cells.
		int countday = countDays1 - selectday;// 本月总天数-选中日期=本月剩余天数

		for (int i = 1; i <= countday; i++) {
			date[month_first + i] = selectday + i;
			calendar.set(Calendar.DAY_OF_MONTH, selectday + i);
			list.get(month_first + i).setDay(selectday + i);
			list.get(month_first + i).setDate(calendar.getTime());
			countStart++;
		}

		int sum = (int) ((enddate - startdate) / 24 / 1000 / 3600);
		int col = sum;
		if (col % 1 != 0) {
			sum = sum + 1;
		}
		// The end cell is counted from the start cell in a straight run, so it can point past cell
		// 41 for long ranges.
		curEndIndex = month_first + sum;

		Log.d(TAG, "day in month:" + countDays1);
		Log.d(TAG, "day in month:" + countStart);

		// 计算下月日期4-6行填充
		int countStart2 = countStart;// 当前是月有序日历表格计数
		// countStart has counted the start cell, the earlier cells and the remaining days, so it
		// now equals the first unfilled index. For example, day 10 in column 3 of a 31-day month
		// gives 1 + 3 + 21 = 25.
		int filled = countStart2;// 已遍历的表格计数
		countStart = 1;// 计算下月当前数字计数
		// The calendar sits on the last day of the start month, so one more day reaches the first
		// of the next month.
		calendar.add(Calendar.DATE, 1);// 设置下月第一天
		int next_monthday = calendar.getActualMaximum(Calendar.DATE);// 下月天数

		// The loop stops at whichever comes first: cell 41, or the end of the next month. For
		// example, from index 25 with a 30-day next month, cells 25 to 41 get days 1 to 17.
		for (int i = 0; i < (countDays1 + countStart2 >= 42 ? next_monthday
				: 42 - countStart2); i++, countStart++) {// 下月日历填充
			// filled grows only for a pass that fills a cell, so afterwards filled is the first
			// unfilled index.
			if (countStart2 + i >= 42) {// 当日历表格填充完毕
				break;
			}
			if (countStart > next_monthday) {// 下月天数填充完毕
				break;
			}
			filled++;
			date[i + countStart2] = countStart;
			calendar.set(Calendar.DAY_OF_MONTH, countStart);
			list.get(i + countStart2).setDay(countStart);
			list.get(i + countStart2).setDate(calendar.getTime());
		}

		Log.d(TAG, "day in month:" + filled);// 已遍历的表格数

		// 42格子未填满时继续填充剩余格子
		if (filled < 42) {
			// This only runs when the next month ran out before the grid filled. The calendar is
			// on that month's last day, so adding one moves to the month after it, whose days 1, 2
			// and so on fill the rest.
			calendar.add(Calendar.DATE, 1);
			int num = 1;
			for (int i = filled; i < 42; i++, num++) {
				date[i] = num;
				calendar.set(Calendar.DAY_OF_MONTH, num);
				list.get(i).setDay(num);
				list.get(i).setDate(calendar.getTime());
			}
		}

		showLastDate = calendar.getTime();
	}

	/**
	 * 绘画日期高亮
	 * 
	 * @param canvas
	 */
	private void drawSelectedBg(Canvas canvas) {
		// Nothing is highlighted until a start date has been given.
		if (startdate == 0) {
			return;
		}
		Calendar c1 = Calendar.getInstance();
		c1.setTime(new Date(startdate));
		int tnum = c1.get(Calendar.DAY_OF_MONTH);// time's day
		Calendar c2 = Calendar.getInstance();
		int sum = (int) ((enddate - startdate) / 24 / 1000 / 3600);
		int col = sum;
		if (col % 1 != 0) {
			sum = sum + 1;
		}
		// num ends on the first cell holding the start's day number. Earlier cells hold either
		// smaller days of the same month or days of 23 and above from the previous month, so the
		// match is the start cell.
		int num = 0;// time's index
		for (int i = 0; i < 42; i++, num++) {
			if (date[i] == tnum) {
				break;
			}
		}
		drawCellBg(canvas, num, surface.cellSelectedColor);

		c1.setTime(selectedStartDate);
		long beginDate = c1.getTimeInMillis();
		c2.setTime(selectedEndDate);
		long endDate = c2.getTimeInMillis();
		int selectsum = (int) ((endDate - beginDate) / 24 / 1000 / 3600);
		if (selectsum % 1 != 0) {
			selectsum = selectsum + 1;
		}

		// Paints selectsum+1 cells from the start cell onward, covering the whole days from
		// selectedStartDate to selectedEndDate. Before any tap both dates are the construction
		// time, so only the start cell is painted.
		for (int i = 0; i <= selectsum; i++, num++) {
			drawCellBg(canvas, num, surface.cellSelectedColor);
		}
	}

	private void calculateDate() {
		calendar.setTime(new Date(startdate));

		calendar.set(Calendar.DAY_OF_MONTH, 1);
		int w = calendar.get(Calendar.DAY_OF_WEEK);
		calendar.get(Calendar.DAY_OF_MONTH);
		Log.d(TAG, "day in week:" + w);

		// fill numbers in calendar F
		int startIndex = w == Calendar.SUNDAY ? 8 : w;
		curStartIndex = startIndex - 1;

		date[startIndex - 1] = 1;

		if (startIndex - 1 > 0) {
			calendar.set(Calendar.DAY_OF_MONTH, 0);
			int d2 = calendar.get(Calendar.DAY_OF_MONTH);
			for (int i = startIndex - 2; i >= 0; i--) {
				date[i] = d2--;
			}

			calendar.set(Calendar.DAY_OF_MONTH, date[0]);// set to first date
		}

		showFirstDate = calendar.getTime();

		calendar.setTime(new Date(startdate));

		int countDays = calendar.get(Calendar.DAY_OF_MONTH);

		for (int i = 1; i < countDays; i++) {
			date[startIndex - 1 + i] = 1 + i;
		}

		curEndIndex = startIndex - 1 + countDays;

		calendar.add(Calendar.DATE, 1);
		int countDays_nest = calendar.getActualMaximum(Calendar.DATE);
		for (int i = startIndex - 1 + countDays_nest; i < 42; i++) {
			date[i] = i - (startIndex - 1 + countDays_nest) + 1;
		}

		// set calendar to max date
		if (curEndIndex < 42) {
			calendar.add(Calendar.DATE, 1);
		}
		calendar.set(Calendar.DAY_OF_MONTH, date[41]);

		showLastDate = calendar.getTime();
	}

	/**
	 * The column and row are 1-based. The baseline is three quarters down the cell and the text is
	 * centred horizontally, so index 10 draws in column 4 of row 2.
	 */
	private void drawCellText(Canvas canvas, int index, String text, int color) {
		int x = getXByIndex(index);
		int y = getYByIndex(index);

		surface.datePaint.setColor(color);
		float textHeight = surface.monthHeight + surface.weekHeight
				+ (y - 1) * surface.cellHeight + surface.cellHeight * 3 / 4;
		float textWidth = surface.datePaint.measureText(text);
		float textWidth_c = (surface.cellWidth - textWidth) / 2;
		canvas.drawText(text, surface.cellWidth * (x - 1) + textWidth_c,
				textHeight, surface.datePaint);
	}

	private void drawCellBg(Canvas canvas, int index, int color) {
		int x = getXByIndex(index);
		int y = getYByIndex(index);

		surface.cellBgPaint.setColor(color);
		// The rectangle is inset by the border width so that the grid lines drawn by boxPath stay
		// visible around the fill.
		float left = surface.cellWidth * (x - 1) + surface.borderWidth;
		float top = surface.monthHeight + surface.weekHeight + (y - 1)
				* surface.cellHeight + surface.borderWidth;
		canvas.drawRect(left, top, left + surface.cellWidth
				- surface.borderWidth, top + (float) (surface.cellHeight)
				- surface.borderWidth, surface.cellBgPaint);
	}

	private void drawDownOrSelectedBg(Canvas canvas) {
		int[] section = { -1, -1 };
		calendar.setTime(curDate);
		calendar.add(Calendar.MONTH, -1);
		findSelectedIndex(0, curStartIndex, calendar, section);

		if (section[1] == -1) {
			calendar.setTime(curDate);
			findSelectedIndex(curStartIndex, curEndIndex, calendar, section);
		}

		if (section[1] == -1) {
			calendar.setTime(curDate);
			calendar.add(Calendar.MONTH, 1);
			findSelectedIndex(curEndIndex, 42, calendar, section);
		}

		if (section[0] == -1)
			section[0] = 0;
		if (section[1] == -1)
			section[1] = 41;

		for (int i = section[0]; i <= section[1]; i++) {
			drawCellBg(canvas, i, surface.cellSelectedColor);
		}
	}

	private void findSelectedIndex(int start, int end, Calendar calendar,
			int[] section) {
		Date measureDate = new Date(startdate);

		for (int i = start; i < end; i++) {
			calendar.set(Calendar.DAY_OF_MONTH, date[i]);
			if (measureDate.compareTo(selectedStartDate) == 0) {
				section[0] = i;
			}

			if (measureDate.compareTo(selectedEndDate) == 0) {
				section[1] = i;
				break;
			}
		}
	}

	public Date getSelectedStartDate() {
		return selectedStartDate;
	}

	public Date getSelectedEndDate() {
		return selectedEndDate;
	}

	/**
	 * 指定的格子是否是上一个月
	 * 
	 * @param index
	 *            grid index in dates
	 */
	private boolean isLastMonth(int index) {
		// Compares against the start cell index, not a month boundary. Every cell before the start
		// counts.
		return index < curStartIndex;
	}

	/**
	 * 指定的格子是否是下一个月
	 * 
	 * @param index
	 *            grid index in dates
	 */
	private boolean isNextMonth(int index) {
		// True for cells at or after the computed end cell.
		return index >= curEndIndex;
	}

	/**
	 * Index 15 gives column 2, and getYByIndex gives row 3.
	 */
	private int getXByIndex(int index) {
		return index % 7 + 1;
	}

	private int getYByIndex(int index) {
		return index / 7 + 1;
	}

	public String getYearAndmonth() {
		calendar.setTime(curDate);

		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added. The month is not zero-padded, so March
		// reads as 3.
		int month = calendar.get(Calendar.MONTH) + 1;
		return new StringBuilder().append(year).append("-").append(month)
				.toString();
	}

	public String clickLeftMonth() {
		monthCount--;
		calendar.setTime(curDate);
		// Calendar.add clamps the day to the shorter month, for example the 31st going back to a
		// 30-day month. The grid itself still comes from startdate, so only the highlight test in
		// onDraw is affected.
		calendar.add(Calendar.MONTH, -1);
		curDate = calendar.getTime();
		this.invalidate();
		return getYearAndmonth();
	}

	public String clickRightMonth() {
		monthCount++;
		calendar.setTime(curDate);
		calendar.add(Calendar.MONTH, 1);
		curDate = calendar.getTime();
		this.invalidate();
		return getYearAndmonth();
	}

	public void setCalendarData(Long startdate) {
		Date date = new Date(startdate);
		calendar.setTime(date);
		// today and curDate both become the start, so onDraw's month comparison matches until the
		// arrows are used.
		curDate = date;
		today = date;
		this.startdate = startdate;
		Log.i("view", "test" + this.startdate);
		this.invalidate();

	}

	public void getCalendatData() {
		calendar.getTime();
	}

	public boolean isSelectMore() {
		return isSelectMore;
	}

	public void setSelectMore(boolean isSelectMore) {
		this.isSelectMore = isSelectMore;
	}

	private void setSelectedDateByCoor(float x, float y) {
		if (y > surface.monthHeight + surface.weekHeight) {// 表头无日期
			// The column and row are 1-based before conversion. For example, with cellWidth 150,
			// cellHeight 100 and weekHeight 130, a touch at (320, 380) gives m 3, n 3 and index
			// 16.
			int m = (int) (Math.floor(x / surface.cellWidth) + 1);
			int n = (int) (Math.floor((y - (surface.monthHeight + surface.weekHeight))
					/ Float.valueOf(surface.cellHeight)) + 1);

			downIndex = (n - 1) * 7 + m - 1;
			Log.d(TAG, "downIndex:" + downIndex);
			Log.d(TAG, "downIndex:" + curStartIndex);
			Log.d(TAG, "downIndex:" + curEndIndex);
			calendar.setTime(curDate);
			// The time of day comes from curDate, which after setCalendarData equals startdate.
			// The cell's month offset and day number are then applied to it.
			Date date = list.get(downIndex).getDate();

			Date selectStart = new Date(startdate);
			// Any cell earlier than the start moves one month back. For a later cell, the year and
			// month difference from the start gives the offset, and only offsets of 1 or 2 are
			// added.
			if (date.before(selectStart)) {// 点击到选择日期之前
				calendar.add(Calendar.MONTH, -1);

			} else if (date.after(selectStart)) {// 点击到选择日期之后
				Calendar c = Calendar.getInstance();
				list.get(0).getDate();
				c.setTime(selectStart);
				int first_year = c.get(Calendar.YEAR);
				int first_month = c.get(Calendar.MONTH);

				c.setTime(date);
				int end_year = c.get(Calendar.YEAR);
				int end_month = c.get(Calendar.MONTH);
				int month_count = (end_year - first_year) * 12
						+ (end_month - first_month);
				Log.i("view", "month_count" + month_count);
				if (month_count == 1) {
					calendar.add(Calendar.MONTH, 1);
				} else if (month_count == 2) {
					calendar.add(Calendar.MONTH, 2);
				}

			}
			// For the start's own month with no arrow navigation, this reproduces the tapped
			// cell's date exactly.
			calendar.set(Calendar.DAY_OF_MONTH, list.get(downIndex).getDay());
			downDate = calendar.getTime();

		}

		invalidate();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setSelectedDateByCoor(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			// ACTION_UP always resets selectedStartDate to startdate before the tapped date is
			// checked.
			if (enddate == 0 && startdate == 0) {
				return true;
			} else {
				selectedStartDate = new Date(startdate);
				Log.i("view", "test" + selectedStartDate.toString());
				if (downDate != null) {
					Log.i("view", "test" + downDate.toString());

					// A tapped date outside startdate to enddate, inclusive, is dropped and the
					// selection stays as it was.
					if (downDate.before(new Date(startdate))
							|| downDate.after(new Date(enddate))) {
						downDate = null;
						break;
					} else {
						Log.i("view", "test" + downDate.toString());
						Log.i("view", "test" + selectedStartDate.toString());
						Log.i("view", "test" + new Date(enddate).toString());
						// Only in multi-select mode does a tap inside the range become the end of
						// the selection and reach the listener.
						if (isSelectMore) {
							if (downDate.after(new Date(startdate))
									|| downDate.compareTo(new Date(startdate)) == 0
									|| downDate.before(new Date(enddate))
									|| downDate.compareTo(new Date(enddate)) == 0) {
								selectedEndDate = downDate;
								Log.i("view", "test");
								onItemClickListener.OnItemClick(
										selectedStartDate, selectedEndDate,
										downDate);

								this.invalidate();

							} else {
								return true;
							}
						}
					}

				}
			}
		}
		// Returning true keeps the view receiving the ACTION_UP that follows each ACTION_DOWN.
		return true;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * an-calendar dimension
	 * 
	 */
	private class Surface {
		public int bgColor = Color.parseColor("#FFFFFF");
		// color of text
		private int textColor = Color.BLACK;
		private int btnColor = Color.parseColor("#666666");
		private int borderColor = Color.parseColor("#CCCCCC");
		// color of today's number
		public int todayNumberColor = Color.parseColor("#fdd11d");
		// color of down cell
		public int cellDownColor = Color.parseColor("#CCFFFF");
		public int cellSelectedColor = Color.parseColor("#fdd11d");

		public int width;
		public int height;

		public float density;

		// padding height of month
		public float monthHeight;

		// padding height of week
		public float weekHeight;

		public float cellHeight;

		public float cellWidth;

		public float borderWidth;

		// paint for month
		public Paint monthPaint;

		// paint for week
		public Paint weekPaint;

		// paint for day
		public Paint datePaint;

		// paint for line
		public Paint borderPaint;

		public Paint monthChangeBtnPaint;

		public Paint cellBgPaint;

		public Path boxPath;

		public String[] weekText = { "天", "一", "二", "三", "四", "五", "六" };

		public void init() {
			// The header is 0.91 of a seventh of the height, and the six rows share the rest. For
			// example, a height of 768 gives a header of about 99.8 and rows of about 111.4, and a
			// width of 1080 gives columns of about 154.3.
			float len = height / 7.0f;

			monthHeight = 0.0f;// 没有月份标签
			weekHeight = (float) ((len + len * 0.3f) * 0.7);

			float cwHeight = height - monthHeight - weekHeight;
			cellHeight = cwHeight / 6;

			cellWidth = width / 7.0f;

			// initialize border paint
			borderPaint = new Paint();
			borderPaint.setColor(borderColor);
			borderPaint.setStyle(Paint.Style.STROKE);
			// Half a density unit, never under 1 pixel. Density 3 gives 1.5, and density 1.5 gives
			// 1.
			borderWidth = (float) (0.5 * density);
			borderWidth = borderWidth < 1 ? 1f : borderWidth;
			borderPaint.setStrokeWidth(borderWidth);

			// initialize month paint
			monthPaint = new Paint();
			monthPaint.setColor(textColor);
			monthPaint.setAntiAlias(true);

			// text size
			float textSize = cellHeight * 0.4f;
			Log.d(TAG, "text size:" + textSize);

			monthPaint.setTextSize(textSize);
			monthPaint.setTypeface(Typeface.DEFAULT_BOLD);

			// initialize week paint
			weekPaint = new Paint();
			weekPaint.setColor(textColor);
			weekPaint.setAntiAlias(true);

			// text size
			float textSize_week = weekHeight * 0.6f;
			weekPaint.setTextSize(textSize_week);
			weekPaint.setTypeface(Typeface.DEFAULT_BOLD);
			// initialize date paint
			datePaint = new Paint();
			datePaint.setColor(textColor);
			datePaint.setAntiAlias(true);

			// text size
			float textSize_date = cellHeight * 0.5f;
			datePaint.setTextSize(textSize_date);
			datePaint.setTypeface(Typeface.DEFAULT_BOLD);

			// initizlize box paint
			boxPath = new Path();

			// The path starts at the origin, so this first segment is the top edge.
			boxPath.rLineTo(width, 0);

			boxPath.moveTo(0, monthHeight + weekHeight);
			boxPath.rLineTo(width, 0);

			// Each pass adds the line between rows i and i+1 and the vertical line after column i.
			// Verticals span from the top through the header.
			for (int i = 1; i < 6; i++) {
				boxPath.moveTo(0, monthHeight + weekHeight + i * cellHeight);
				boxPath.rLineTo(width, 0);

				boxPath.moveTo(i * cellWidth, monthHeight);
				boxPath.rLineTo(0, height - monthHeight);
			}

			// The loop stops at column 5, so the line after column 6 is added here. The outer
			// left, right and bottom edges are not drawn.
			boxPath.moveTo(6 * cellWidth, monthHeight);
			boxPath.rLineTo(0, height - monthHeight);

			// initialize month change btn
			monthChangeBtnPaint = new Paint();
			monthChangeBtnPaint.setAntiAlias(true);
			monthChangeBtnPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			monthChangeBtnPaint.setColor(btnColor);

			// cell bg paint
			cellBgPaint = new Paint();
			cellBgPaint.setAntiAlias(true);
			cellBgPaint.setStyle(Paint.Style.FILL);
			cellBgPaint.setColor(cellSelectedColor);
		}

	}

	/**
	 * Called from ACTION_UP in multi-select mode with startdate, the tapped date as the end, and
	 * the tapped date again.
	 */
	public interface OnItemClickListener {
		void OnItemClick(Date startDate, Date endDate, Date date);
	}

	public void setEndData(Long enddata) {

		// Does not invalidate, so the new end shows at the next redraw, such as the one
		// setCalendarData requests.
		this.enddate = enddata;

		Log.i("view", "testenddate" + enddate);
	}

}
