/*
 * Draws a line chart across the full screen width: two orange axes, grey vertical guide lines,
 * dots with value labels, a text label under each dot and a translucent fill beneath the line.
 * setSevenDayMoney supplies the values and sets the scale to 300 or 550, setSevenDay supplies the
 * labels, and each setter calls invalidate so that onDraw repaints. The constructors read the
 * screen width and split it into 14 equal steps, and the points sit on the odd steps.
 */
package com.zenvedex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class BrokenLineView extends View {
	private List<Float> listPoint=new ArrayList<Float>();
	private List<String> listPointa=new ArrayList<String>();
	private float max=0;
	private float y=0;
	private int every;
	private int viewHight;
	private int windowWidth;

	public BrokenLineView(Context context) {
		super(context);
		this.getWindowWH(context);
		this.init(context);
	}

	public BrokenLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.getWindowWH(context);
		this.init(context);
	}

	public BrokenLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.getWindowWH(context);
		this.init(context);
	}

	private void init(Context context) {

	}

	private void getWindowWH(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		windowWidth = dm.widthPixels;
		// every is one fourteenth of the screen width, so 1080 px gives 77; points use x = every
		// times 1, 3, 5 and so on, and a seventh point lands at 13*77 = 1001.
		every=windowWidth/14;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(windowWidth, heightMeasureSpec);
		// viewHight leaves 30 px at the bottom for the labels drawn at viewHight+25, and it is
		// both the y of the x axis and the zero level of the data.
		viewHight = getMeasuredHeight()-30;
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.parseColor("#ffffff"));

		Paint pVertical = new Paint();
		pVertical.setColor(Color.parseColor("#f29c05"));
		pVertical.setAntiAlias(true);
		pVertical.setStyle(Paint.Style.STROKE);
		pVertical.setStrokeWidth(4);
		// 纵坐标
		canvas.drawLine(every, viewHight, every, 0, pVertical);
		// 横坐标
		canvas.drawLine(every, viewHight, windowWidth-every+15,viewHight,  pVertical);
		// 坐标箭头
		canvas.drawLine(every, 0, every-10, 10, pVertical);
		canvas.drawLine(every, 0, every+10, 10, pVertical);
		// 坐标箭头
		canvas.drawLine(windowWidth-every+15, viewHight, windowWidth-every, viewHight-10, pVertical);
		canvas.drawLine(windowWidth-every+15, viewHight, windowWidth-every, viewHight+10, pVertical);

		if (listPoint.size() == 0)
			return;
		// y is pixels per unit of value; with viewHight 570 and max 300, y is 1.9, so a value of
		// 180 rises 342 px and is drawn at y 228.
		y = (float) viewHight / max;
		pVertical.setColor(Color.parseColor("#666666"));
		pVertical.setStrokeWidth(1);
		// 画背景线
		int a = 0;
		// i is incremented twice per pass, so it takes 1, 3, ..., 13. Entries 1 to 6 are read
		// here when present. Entry 0 gets no line because it
		// lies on the y axis.
		for (int i = 0; i < 14; i++) {
			i++;
			if (a != 0 && a < listPoint.size())
				canvas.drawLine(every * i, viewHight, every * i, viewHight
						- listPoint.get(a) * y, pVertical);
			a++;
		}
		// 画数字
		Paint tmPaint = new Paint();
		tmPaint.setColor(Color.parseColor("#242424"));
		tmPaint.setAntiAlias(true);
		tmPaint.setTextSize(20);
		Paint pOval = new Paint();
		pOval.setColor(Color.parseColor("#f29c05"));
		pOval.setAntiAlias(true);
		pOval.setStyle(Paint.Style.FILL);
		Paint tPaint = new Paint();
		tPaint.setColor(Color.parseColor("#242424"));
		tPaint.setAntiAlias(true);
		tPaint.setTextSize(20);
		Paint pFill = new Paint();
		pFill.setColor(Color.parseColor("#f29c05"));
		pFill.setAntiAlias(true);
		pFill.setStyle(Paint.Style.STROKE);
		pFill.setStrokeWidth(4);
		Path pathStroke = new Path();
		int lCount=1;
		for (int l = 0; l < listPoint.size(); l++) {
			float hight=y * listPoint.get(l);
			// Keeps a point at least 30 px below the top, which leaves room for its value label 15
			// px above the dot; for example, 300 at y 1.9 would otherwise reach the very top.
			if(viewHight - hight<30) hight=viewHight-30;
			if (l == 0)
				pathStroke.moveTo(every * lCount, viewHight - hight);
			else
				pathStroke.lineTo(every * lCount, viewHight - hight);
			canvas.drawCircle(every * lCount, viewHight - hight, 8, pOval);
			canvas.drawText(listPoint.get(l).toString(), every * lCount, viewHight - hight - 15,
					tPaint);

			// listPointa is indexed with the same l, so the label list must be at least as long as
			// the value list or get throws.
			canvas.drawText(listPointa.get(l).toString(), every * lCount, viewHight + 25,
					tmPaint);
			lCount+=2;
		}
		canvas.drawPath(pathStroke, pFill);
		Paint paint = new Paint();
		paint.setColor(Color.parseColor("#ffdb99"));
		paint.setAlpha(99);
		paint.setAntiAlias(true);// 设置画笔为抗锯齿
		paint.setStyle(Paint.Style.FILL);// 设置填充
		Path path = new Path();
		path.moveTo(every, viewHight);
		int nCount=1;
		for (int n = 0; n < listPoint.size(); n++) {
			float hight=y * listPoint.get(n);
			if(viewHight - hight<30) hight=viewHight-30;
			path.lineTo(every * nCount, viewHight - hight);
			nCount+=2;
		}
		// After n points nCount is 2n+1, so nCount-2 is the step of the last point, and the fill
		// drops straight down to the axis there.
		path.lineTo(every * (nCount-2), viewHight);
		// 填充折线下方区域
		canvas.drawPath(path, paint);
		
	}

	public synchronized void setSevenDay(List<String> lista) {
		listPointa = lista;
		this.invalidate();
	}
	
	/**
	 * max is recomputed from each new list.
	 */
	public synchronized void setSevenDayMoney(List<Float> list) {
		this.listPoint = list;
		max = 0;
		for (int i = 0; i < listPoint.size(); i++) {
			if (listPoint.get(i) > max) {
				max = listPoint.get(i);
				if(max<0)
					return;
			}
		}  
		// A maximum below 250 becomes a scale of 300 and anything from 250 up becomes 550, so a
		// data maximum of 180 yields 300.
		if (max >= 0&&max<250)
			max = 300;
		else if (max >=250)
			max = 550;
		this.invalidate();
	}
}
