/*
 * Draws a five-band equaliser editor: a dashed grid with fixed axis labels, a filled curve shaped
 * by one control point per GraphItem, and a marker with the band's value near each point. setData
 * turns item values into pixel points, onDraw renders them and rebuilds the per-band touch
 * rectangles, and the GestureDetector routes touches to onDown, onScroll and onFling. Each of
 * those handlers sets or clamps the item values to -15..15, calls setData and invalidate, and
 * writes the frame from SendCommand.SendCustomEqComannd to the Bluetooth socket. setData must run
 * before the first draw, and touches only change values once a draw has filled the touch
 * rectangles.
 */
package com.bm.earguardian.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;

import com.bm.corelibs.utils.Tools;
import com.bm.earguardian.App;
import com.bm.earguardian.R;
import com.bm.earguardian.bean.GraphItem;
import com.bm.earguardian.logic.bluetooth.SendCommand;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CustomEQGraphView extends View implements OnGestureListener {
	private Paint gridPaint;
	private Paint mLinePaint;
	private Paint mDiagramPaint;
	private Paint mBottomXPaint;// 底部坐标的text
	private Paint mOralPaint;// 椭圆轮廓paint
	private Paint mOralFillPaint;// 椭圆填充颜色
	/**
	 * Control points in view pixels, index-matched to mGraphItems; only setData rebuilds them, so
	 * changing an item value alone does not move its point.
	 */
	private ArrayList<PointF> mGraphPoints;// 坐标点
	private ArrayList<GraphItem> mGraphItems;// 数据源
	/**
	 * Top-left corners of the marker bitmaps as last drawn; the touch handlers only use its size
	 * to bound their loops over mRectF.
	 */
	private ArrayList<PointF> curPoints = new ArrayList<PointF>();// 当坐标点
	/**
	 * One vertical hit band per band, rebuilt in each onDraw; a touch changes band i only if its
	 * down point falls inside entry i.
	 */
	private List<RectF> mRectF = new ArrayList<RectF>();
	private Bitmap mPointImage;// 每个坐标点大背景图片
	private float mTotalHeight;// 坐标视图总高度
	private float mTotalWidth;// 视图的总宽度
	/**
	 * Comes from the screen width and is used for both axes, so grid cells are square; a 1080 px
	 * wide screen gives 1080 / 6 = 180.
	 */
	private float spacingOfX;// X轴每个坐标间距

	// 纵坐标距离上面的距离
	public static final float COORDINATE_MARGIN_TOP_DP = 15;
	private float coordinateMarginTop;
	// 纵坐标距离左面的距离
	private float coordinateMarginLeft;
	private Context mContext;
	private GestureDetector myGesture;

	public CustomEQGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		myGesture = new GestureDetector(context, this);
		mContext = context;
		initParam(context);
	}

	private void initParam(Context context) {
		// 初始化一些常用的参数
		mTotalHeight = getResources().getDisplayMetrics().heightPixels * 3 / 5;
		mTotalWidth = getResources().getDisplayMetrics().widthPixels;
		spacingOfX = getResources().getDisplayMetrics().widthPixels / 6;
		coordinateMarginTop = Tools.dip2px(mContext, COORDINATE_MARGIN_TOP_DP);
		coordinateMarginLeft = spacingOfX / 2;
		setLongClickable(true);
		// 坐标画笔
		gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gridPaint.setStyle(Style.STROKE);
		gridPaint.setColor(Color.WHITE);
		gridPaint.setStrokeWidth(1);

		// Intervals alternate on and off: 1 px dash, 2 px gap, 4 px dash, 8 px gap, starting 1 px
		// into the pattern.
		PathEffect effects = new DashPathEffect(new float[] { 1, 2, 4, 8 }, 1);
		gridPaint.setPathEffect(effects);

		// 横坐标画笔
		mLinePaint = new Paint();
		mLinePaint.setAntiAlias(true);
		mLinePaint.setColor(getResources().getColor(R.color.main_no_selected));
		mLinePaint.setStrokeWidth(2);
		mLinePaint.setStyle(Style.FILL);
		mLinePaint.setTextAlign(Align.CENTER);
		mLinePaint.setTextSize(Tools.sp2px(mContext, 12));
		// 中间图像方块画笔
		mDiagramPaint = new Paint();
		mDiagramPaint.setAntiAlias(true);
		mDiagramPaint.setColor(getResources().getColor(R.color.main_selected));
		mDiagramPaint.setStrokeWidth(6);
		mDiagramPaint.setStyle(Style.STROKE);
		mDiagramPaint.setTextAlign(Align.CENTER);
		// 底部数据paint
		mBottomXPaint = new Paint();
		mBottomXPaint.setColor(getResources()
				.getColor(R.color.main_no_selected));
		mBottomXPaint.setAntiAlias(true);
		mBottomXPaint.setStrokeWidth(3);
		mBottomXPaint.setStyle(Style.FILL);
		mBottomXPaint.setTextSize(Tools.sp2px(mContext, 14));
		// 椭圆轮廓
		mOralPaint = new Paint();
		mOralPaint.setColor(getResources().getColor(R.color.main_selected));
		mOralPaint.setAntiAlias(true);
		mOralPaint.setStrokeWidth(4);
		mOralPaint.setStyle(Style.STROKE);
		// 椭圆填充颜色
		mOralFillPaint = new Paint();
		mOralFillPaint.setColor(getResources().getColor(R.color.main_selected));
		mOralFillPaint.setAntiAlias(true);
		// 51 of 255 gives the fill about 20% opacity, so the grid stays visible under the curve.
		mOralFillPaint.setAlpha(51);// 设置透明度
		mOralFillPaint.setStrokeWidth(2);
		mOralFillPaint.setStyle(Style.FILL);

		mPointImage = BitmapFactory.decodeResource(getResources(),
				R.drawable.points);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String[] Xcoord = { "50", "250", "1000", "4K", "8K" };
		String[] Ycoord = { "15", "8", "0", "-8", "-15" };
		// Lines sit at multiples of spacingOfX; the labels 15, 0 and -15 fall on heights s, 3s and
		// 5s, where markers for those values are drawn.
		for (int i = 0; i < 5; i++) {
			canvas.drawLine(spacingOfX * (i + 1), coordinateMarginTop,
					spacingOfX * (i + 1), mTotalHeight - coordinateMarginTop,
					gridPaint);
			canvas.drawLine(coordinateMarginLeft / 2, spacingOfX * (i + 1),
					mTotalWidth, spacingOfX * (i + 1), gridPaint);
			canvas.drawText("" + Xcoord[i], (i + 1) * spacingOfX,
					mTotalHeight - coordinateMarginTop, mLinePaint);
			canvas.drawText("" + Ycoord[i], coordinateMarginLeft / 2,
					(i + 1) * spacingOfX, mLinePaint);
		}
		for (int i = 0; i < mGraphItems.size(); i++) {
			GraphItem item = mGraphItems.get(i);
			PointF point = mGraphPoints.get(i);
		}
		int halfPointImageWidth = mPointImage.getWidth() / 2;
		int halfPointImageHeight = mPointImage.getHeight() / 2;
		// Both lists are rebuilt below from the current points; without clearing they would keep
		// stale entries and their indices would stop matching mGraphItems.
		curPoints.clear();//清除之前存储的点
		mRectF.clear();
		// 椭圆的路径
		Path path = new Path();
		// The curve starts two columns left of the view on the zero line (y = 3 * spacingOfX), so
		// its left end flattens outside the visible area.
		path.moveTo(0 - spacingOfX * 2, 3 * spacingOfX);
		// 更加控制点的位置，进行绘制
		int pointSize = mGraphPoints.size();
		for (int i = 0; i < pointSize; i++) {
			// 判断点的位置在哪一点上，进行绘制不同的控制路径
			if (i == pointSize - 1) {
				float controlX = mGraphPoints.get(i).x;
				float controlY = mGraphPoints.get(i).y;
				float pointX = mTotalWidth + spacingOfX * 2;
				float pointY = 3 * spacingOfX;
				path.quadTo(controlX, controlY, pointX, pointY);
			} else {
				// Each point is a quadratic control point and each segment ends at the midpoint to
				// the next point, so consecutive segments join smoothly; the curve bends toward
				// the points without passing through them.
				float x = mGraphPoints.get(i).x;
				float pointX = (mGraphPoints.get(i + 1).x + x) / 2;
				float y = mGraphPoints.get(i).y;
				float pointY = (mGraphPoints.get(i + 1).y + y) / 2;
				float controlX = mGraphPoints.get(i).x;
				float controlY = mGraphPoints.get(i).y;
				path.quadTo(controlX, controlY, pointX, pointY);
			}
		}
		// Closing runs back to the start along the zero line, so the fill covers the area between
		// the curve and y = 3 * spacingOfX; with no points the path stays empty.
		path.close();
		canvas.drawPath(path, mOralPaint);
		canvas.drawPath(path, mOralFillPaint);
		for (int i = 0; i < mGraphPoints.size(); i++) {
			PointF startPoint = mGraphPoints.get(i);
			// Markers sit halfway between the control point and the zero line: with spacingOfX s,
			// value 15 has y = 3s - 4s = -s and is drawn at (-s + 3s) / 2 = s, the top grid line.
			canvas.drawBitmap(
					mPointImage,
					startPoint.x - halfPointImageWidth,
					startPoint.y - (startPoint.y - 3 * spacingOfX) / 2
							- halfPointImageHeight, mBottomXPaint);
			canvas.drawText(mGraphItems.get(i).value + "", startPoint.x
					+ halfPointImageWidth, startPoint.y
					- (startPoint.y - 3 * spacingOfX) / 2 + halfPointImageHeight,
					mBottomXPaint);
			PointF curPoint = new PointF(startPoint.x - halfPointImageWidth,
					startPoint.y - (startPoint.y - 3 * spacingOfX) / 2
							- halfPointImageHeight);
			curPoints.add(curPoint);
			// Four marker widths wide, centred on column i and spanning the full height, so a
			// touch anywhere in that strip selects the band.
			RectF rectF = new RectF((i + 1) * spacingOfX
					- mPointImage.getWidth() * 2, 0, (i + 1) * spacingOfX
					+ mPointImage.getWidth() * 2, mTotalHeight
					+ coordinateMarginTop);
			mRectF.add(rectF);
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is fixed from the screen-derived totals plus margins, whatever the parent's
		// measure specs ask.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 计算总实际宽度
		setMeasuredDimension((int) (mTotalWidth + coordinateMarginLeft),
				(int) (mTotalHeight + coordinateMarginTop));
	}

	public ArrayList<GraphItem> getStudyGraphItems() {
		return mGraphItems;
	}

	/**
	 * Replaces the item list without recomputing mGraphPoints, so onDraw keeps the old positions
	 * until setData is called.
	 */
	public void setStudyGraphItems(ArrayList<GraphItem> mGraphItems) {
		this.mGraphItems = mGraphItems;
	}

	public void setData(ArrayList<GraphItem> mGraphItems) {
		this.mGraphItems = mGraphItems;
		// 将坐标的位置统一起来
		mGraphPoints = new ArrayList<PointF>();
		for (int i = 0; i < mGraphItems.size(); i++) {
			float value = mGraphItems.get(i).value;// 得到其中的数值
			// With spacingOfX 180, value 10 gives 540 - 4 * 10 * 180 / 15 = 60, and onDraw halves
			// the offset from 540, putting the marker at 300.
			float y = 3 * spacingOfX - 4 * value * spacingOfX / 15;// 根据数值算出它的Y轴位置
			float x = (i + 1) * spacingOfX;// 配置X轴的位置
			PointF point = new PointF(x, y);
			mGraphPoints.add(point);

		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes through the GestureDetector, which calls back into onDown, onScroll and
		// onFling on this view.
		return myGesture.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		float distance = spacingOfX * 2 / 15;
		for (int i = 0; i < curPoints.size(); i++) {// 第几个cell下面的第几个节点事件
			if (mRectF.get(i).contains(e.getX(), e.getY())) {
				// Inverse of the marker mapping: with spacingOfX 180 one unit is 24 px, so a touch
				// at y = 300 gives (540 - 300) / 24 = 10, putting the marker under the finger; int
				// division truncates toward zero.
				int value = (int) (3 * spacingOfX - e.getY()) / (int) distance;
				System.out.println("down a:" + value);
				mGraphItems.get(i).value = value;
			}
		}
		// Clamp to the plotted range; a touch at y = 0 computes 540 / 24 = 22 and is stored as 15.
		for (GraphItem item : mGraphItems) {
			if (item.value > 15)
				item.value = 15;
			else if (item.value < -15)
				item.value = -15;
		}
		this.setData(mGraphItems);
		this.invalidate();
		// The frame is built from all items after clamping and written only when non-empty, so
		// each down sends the full band set.
		byte[] buffer_hex = SendCommand.SendCustomEqComannd(mGraphItems);
		if (buffer_hex != null && buffer_hex.length > 0)
			sendFrame(buffer_hex);
		// Returning true claims the gesture, so the view keeps receiving the scroll and fling
		// events that follow.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		float distance = spacingOfX * 2 / 15;
		for (int i = 0; i < curPoints.size(); i++) {
			if (mRectF.get(i).contains(e1.getX(), e1.getY())) {
				// The value follows the finger's height as in onDown, so steps under one unit add up.
				// The hit test uses the first down event, so the band stays the one first touched.
				// The values are sent below, so a drag that ends without a fling still reaches the
				// headset.
				int step = (int) (3 * spacingOfX - e2.getY()) / (int) distance - mGraphItems.get(i).value;
				System.out.println("a:" + step);
				mGraphItems.get(i).value += step;
			}
		}
		for (GraphItem item : mGraphItems) {
			if (item.value > 15)
				item.value = 15;
			else if (item.value < -15)
				item.value = -15;
		}
		this.setData(mGraphItems);
		this.invalidate();
		byte[] buffer_hex = SendCommand.SendCustomEqComannd(mGraphItems);
		if (buffer_hex != null && buffer_hex.length > 0)
			sendFrame(buffer_hex);
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		float distance = spacingOfX * 2 / 15;//每个y轴数值占的位置
		System.out.println("起始纵轴Y:" + spacingOfX + " 终止纵轴Y：" + 4 * spacingOfX);
		// A fling leaves the values as the preceding scroll set them; it only logs a level, then
		// clamps, re-plots and resends the current values.
		for (int i = 0; i < curPoints.size(); i++) {// 第几个cell下面的第几个节点事件
			if (mRectF.get(i).contains(e1.getX(), e1.getY())) {
				if (Math.abs(e2.getY() - e1.getY()) > distance) {
					int Ycoord = (int) (3 * spacingOfX - e2.getY())
							/ (int) distance;// e2.getY() 最后一瞬间起始坐标，e1.getY()，最开始落点yoffest y变化值
					Log.d("Ycoord", "" + Ycoord);
				}

			}
		}
		for (GraphItem item : mGraphItems) {
			if (item.value > 15)
				item.value = 15;
			else if (item.value < -15)
				item.value = -15;
		}
		this.setData(mGraphItems);
		this.invalidate();
		byte[] buffer_hex = SendCommand.SendCustomEqComannd(mGraphItems);
		if (buffer_hex != null && buffer_hex.length > 0)
			sendFrame(buffer_hex);
		return true;
	}

	private void sendFrame(byte[] buffer) {
		// Without a socket the frame is dropped; a write failure is printed and not rethrown, so
		// callers cannot tell whether it was delivered.
		if (App.getInstance().getmAutoConnect().getBtSocket() == null)
			return;
		try {
			App.getInstance().getmAutoConnect().getBtSocket().getOutputStream();
			if (App.getInstance().getmAutoConnect().getBtSocket()
					.getOutputStream() != null) {
				App.getInstance().getmAutoConnect().getBtSocket()
						.getOutputStream().write(buffer);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
