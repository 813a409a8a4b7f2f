/*
 * Draws an audiogram-style grid of frequency columns against decibel rows, plots left- and
 * right-ear thresholds on it, and shows a blinking marker ImageView for the tone being tested.
 * initParam builds the paints and the marker, and init derives grid spacing from the screen size;
 * setMode may swap the x labels and rerun init. setData or setInterestData turn bean values into
 * pixel points using that spacing, so they should come after setMode. onDraw draws the grid, then
 * each ear either as dots or, when isPoint is set, as joined lines with a shaded area under the
 * left ear.
 */
package com.bm.earguardian.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bm.corelibs.utils.Tools;
import com.bm.earguardian.R;
import com.bm.earguardian.bean.InterestToneBean;
import com.bm.earguardian.bean.ProfessionToneBean;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;

/**
 * 自定义纯音听阈坐标系View
 */
public class CustomPureTestView extends LinearLayout {
	
	/**
	 * Mode values for setMode; only INTEREST changes anything there, PROFESSION keeps the default
	 * eleven columns.
	 */
	public static final int PROFESSION = 0x0001;
	public  static final int INTEREST = 0x0002;
	/**
	 * When true, onDraw joins each ear's points with lines and shades the area under the left ear;
	 * when false it draws one dot per point.
	 */
	private boolean isPoint;
	
	// 手机屏幕宽
	private float mTotalWidth;
	// 视图高度（屏幕高的3/5）
	private float mTotalHeight;
	
	/**
	 * Child view moved by setCurrentState to mark the tone in progress; its drawable switches
	 * between the left and right ear images.
	 */
	private ImageView mPointImageView;
	// 坐标图片
	private Bitmap mPointImage;
	// 画笔
	private Paint mLinePaint;
	
	// 初始间距
	public static final float COORDINATE_MARGIN_TOP_DP = 15f;
	// 纯音听阈坐标系左边距
	private float coordinateMarginLeft;
	// 纯音听阈坐标系顶部间距
	private float coordinateMarginTop;
	// x坐标间距
	private float spacingOfX;
	// y坐标间距
	private float spacingOfY;
	// 横坐标点
	String[] Xcoord = new String[] { "0", "125", "250", "500", "1K", "1.5K", "2K", "3K", "4K", "6K", "8K" }; 
	// 纵坐标点
	String[] Ycoord = new String[] { "120", "100", "80", "60", "40", "20",
	 "0", "-20" };
	
    private Paint mLeftPointPaint;
    private Paint mRightPointPaint;
    private Paint mLeftEarPaint;
	private Paint mRightEarPaint;
	private Paint mAreaPaint;
	private Context mContext;
	/**
	 * Pixel positions built by setData or setInterestData and read by onDraw; each call appends to
	 * these lists and never clears them.
	 */
	private ArrayList<PointF> mLeftPoints = new ArrayList<PointF>();
	private ArrayList<PointF> mRightPoints = new ArrayList<PointF>();
	private ArrayList<ProfessionToneBean> mLestList;
	private ArrayList<ProfessionToneBean> mRightList;
	private ArrayList<InterestToneBean>   mInLeftList;
	private ArrayList<InterestToneBean>   mInRightList;
	/**
	 * Half of the marker bitmap's size, used to centre the marker on a grid point and, halved
	 * again, as the dot radius.
	 */
	private float pointImageWidth;
	private float pointImageHeight;
	// 坐标点闪烁动画，离开窗口时停止
	private ObjectAnimator mAlphaAnimator;

	public CustomPureTestView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initParam(context);
	}

	public CustomPureTestView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initParam(context);
	}

	public CustomPureTestView(Context context) {
		super(context);
		this.mContext = context;
		initParam(context);
	}

	/**
	 * Shared by all three constructors; the bitmap is decoded only to read its width and height.
	 */
	private void initParam(Context context) {
		mPointImage = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.point_left);
		mPointImageView = new ImageView(context);
		mPointImageView.setBackgroundResource(R.drawable.point_left);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		mPointImageView.setLayoutParams(params);
		pointImageWidth = mPointImage.getWidth()/2;
		pointImageHeight = mPointImage.getHeight()/2 ;
		this.addView(mPointImageView);
		// Posted so the animation starts after the view is queued on the UI thread. The alpha goes
		// to 0 and back every second until the view leaves its window, so the marker blinks.
		post(new Runnable() {
			@Override
			public void run() {
				AnimatorSet set = new AnimatorSet();
				ObjectAnimator alpha = ObjectAnimator.ofFloat(mPointImageView,
						"alpha", new float[] { 0f });
				alpha.setDuration(1000);
				alpha.setRepeatCount(ObjectAnimator.INFINITE);
				alpha.setRepeatMode(ObjectAnimator.REVERSE);
				ObjectAnimator alpha2 = ObjectAnimator.ofFloat(mPointImageView,
						"alpha", new float[] { 1f });
				alpha.start();
				// Kept so onDetachedFromWindow can cancel the infinite animation.
				mAlphaAnimator = alpha;
			}
		});

		mLinePaint = new Paint();
		mLinePaint.setAntiAlias(true); // 设置为抗锯齿绘制
		mLinePaint.setColor(getResources().getColor(R.color.main_no_selected));
		mLinePaint.setStrokeWidth(3); // 线条宽度
		mLinePaint.setStyle(Paint.Style.FILL);
		mLinePaint.setTextAlign(Align.CENTER);
		mLinePaint.setTextSize(Tools.sp2px(mContext,12));

		mLeftEarPaint = new Paint();
		mLeftEarPaint.setAntiAlias(true); // 设置为抗锯齿绘制
		mLeftEarPaint.setColor(getResources().getColor(R.color.main_selected));
		mLeftEarPaint.setStrokeWidth(6); // 线条宽度
		mLeftEarPaint.setStyle(Paint.Style.STROKE);
		mLeftEarPaint.setTextAlign(Align.CENTER);
		
		mRightEarPaint = new Paint();
		mRightEarPaint.setAntiAlias(true); // 设置为抗锯齿绘制
		mRightEarPaint.setColor(getResources().getColor(R.color.yellow_ear_color));
		mRightEarPaint.setStrokeWidth(6); // 线条宽度
		mRightEarPaint.setStyle(Paint.Style.STROKE);
		mRightEarPaint.setTextAlign(Align.CENTER);
		
		mAreaPaint = new Paint();
		mAreaPaint.setAntiAlias(true); // 设置为抗锯齿绘制
		mAreaPaint.setColor(getResources().getColor(R.color.main_selected));
		mAreaPaint.setStrokeWidth(2); // 线条宽度
		mAreaPaint.setAlpha(50);
		mAreaPaint.setStyle(Paint.Style.FILL);
		mAreaPaint.setTextAlign(Align.CENTER);
		
		mLeftPointPaint = new Paint();
		mLeftPointPaint.setAntiAlias(true); // 设置为抗锯齿绘制
		mLeftPointPaint.setColor(getResources().getColor(R.color.main_selected));
		mLeftPointPaint.setStrokeWidth(2); // 线条宽度
		mLeftPointPaint.setStyle(Paint.Style.FILL);
		mLeftPointPaint.setTextAlign(Align.CENTER);
		
		mRightPointPaint = new Paint();
		mRightPointPaint.setAntiAlias(true); // 设置为抗锯齿绘制
		mRightPointPaint.setColor(getResources().getColor(R.color.yellow_ear_color));
		mRightPointPaint.setStrokeWidth(2); // 线条宽度
		mRightPointPaint.setStyle(Paint.Style.FILL);
		mRightPointPaint.setTextAlign(Align.CENTER);
		
		// Grid spacing is computed once here from display metrics, not from the size the view is
		// later measured at.
		init();
	}

	
	/**
	 * Six columns instead of eleven widen spacingOfX; for example, a 1080px-wide screen goes from
	 * 98 to 180px per column. Points already added keep their old positions, so call this before
	 * setData or setInterestData.
	 */
	public void setMode(int mode){
		if(mode==INTEREST){
			// 横坐标点
			Xcoord = new String[] { "0", "500", "1K", "2K", "3K", "4K" }; 
			init();
			invalidate();
		}
	}
	/**
	 * 初始化坐标系距离
	 */
	private void init() {
		// 视图高度取屏幕高的3/5
		mTotalHeight = getResources().getDisplayMetrics().heightPixels * 3 / 5;
		// Both sizes come from the whole screen, not the view's bounds. spacingOfX uses integer
		// division, e.g. 1080 / 11 columns gives 98, and the left margin is half of it, 49, so
		// column i sits at 49 + 98i. spacingOfY spreads the grid width plus the top margin over
		// the eight rows.
		mTotalWidth = getResources().getDisplayMetrics().widthPixels;
		// 坐标系与视图顶端距离
		coordinateMarginTop = Tools.dip2px(mContext, COORDINATE_MARGIN_TOP_DP);
		// 横坐标间的距离
		spacingOfX = getResources().getDisplayMetrics().widthPixels
				/ Xcoord.length;
		// 纵坐标间的距离
		spacingOfY = (spacingOfX * Xcoord.length + coordinateMarginTop)
				/ Ycoord.length;
		// 左侧留出半个x轴间距
		coordinateMarginLeft = spacingOfX / 2f;
	}

	/**
	 * Row i lies at 2*top + i*spacingOfY, so row 6, labelled "0", is the 0 dB baseline, row 0 is
	 * 120 dB and row 7 is -20 dB.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// Each y label is centred at half the left margin, with its baseline on its row line.
		for (int i = 0; i < Ycoord.length; i++) {
			// 从左上角向右画横线
			canvas.drawLine(coordinateMarginLeft, coordinateMarginTop * 2 + (i
					* spacingOfY), mTotalWidth, coordinateMarginTop * 2
					+ (i * spacingOfY), mLinePaint);
			// 从上到下写y轴坐标
			canvas.drawText("" + Ycoord[i], coordinateMarginLeft / 2,
					coordinateMarginTop * 2 + (i * spacingOfY), mLinePaint);
		}

		// Vertical lines run from the top margin down to the last row; x labels sit on
		// spacingOfY*8, one row below that.
		for (int i = 0; i < Xcoord.length; i++) {
			// 从上到下画竖线
			canvas.drawLine((coordinateMarginLeft + (i * spacingOfX)),
					coordinateMarginTop,
					(coordinateMarginLeft + (i * spacingOfX)),
					(coordinateMarginTop * 2) + spacingOfY * 7, mLinePaint);
			// 写x轴坐标
			canvas.drawText("" + Xcoord[i], (coordinateMarginLeft + (i * spacingOfX)),
					spacingOfY * 8, mLinePaint);
		}

		// 画点
		if (mLeftPoints != null && mLeftPoints.size() >0 ) {

			// The shaded area starts on the baseline at the first column, rises through each
			// point, drops back to the baseline under the last point and closes; pf is non-null
			// here because the list is non-empty.
			if (isPoint) {
				 // 创建绘制区域形状
				Path path = new Path();
				PointF pf= null;
				path.moveTo(coordinateMarginLeft, coordinateMarginTop * 2 + spacingOfY * 6);
				// 绘制第一条线
				for (int i = 0; i < mLeftPoints.size(); i++) {
					 pf= mLeftPoints.get(i);
					 path.lineTo(pf.x, pf.y);
				}
				path.lineTo(pf.x, coordinateMarginTop * 2 + spacingOfY * 6);// 线段连接至起始点形成封闭区
				path.close();
				canvas.drawPath(path, mAreaPaint); // 绘制图形
				// Each point is joined to the next, so n points give n-1 segments and the last
				// point draws nothing.
				for (int i = 0; i < mLeftPoints.size(); i++) {
					PointF point= mLeftPoints.get(i);
					if(i+1!=mLeftPoints.size()){
						PointF nextPoint= mLeftPoints.get(i+1);
						canvas.drawLine(point.x, point.y, nextPoint.x,
								nextPoint.y, mLeftEarPaint); 
						continue;
					}
				}
			} else {
				for (int i = 0; i < mLeftPoints.size(); i++) {
					PointF point= mLeftPoints.get(i);
					// The radius is a quarter of the marker bitmap's width.
					canvas.drawCircle(point.x, point.y,pointImageWidth/2, mLeftPointPaint);
				}
			}
			
			System.out.println("mLeftPoints:not null");
		} else {
			System.out.println("mLeftPoints:null"+mLeftPoints.size());
		}
		
		
		if (mRightPoints != null && mRightPoints.size() >0 ) {

			// The right ear gets lines only, with no shaded area.
			if (isPoint) {
				for (int i = 0; i < mRightPoints.size(); i++) {
					PointF point= mRightPoints.get(i);
					if(i+1!=mRightPoints.size()){
						PointF nextPoint= mRightPoints.get(i+1);
						canvas.drawLine(point.x, point.y, nextPoint.x,
								nextPoint.y, mRightEarPaint); 
						continue;
					}
				}
			} else {
				for (int i = 0; i < mRightPoints.size(); i++) {
					PointF point= mRightPoints.get(i);
					canvas.drawCircle(point.x, point.y,pointImageWidth/2, mRightPointPaint);
				}
			}
		}

		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The result of super is replaced by screen-based sizes whatever the specs say: screen
		// width plus the left margin, and 3/5 of the screen height plus the top margin.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension((int) (mTotalWidth + coordinateMarginLeft),
				(int) (mTotalHeight + coordinateMarginTop));
	}
	
	/**
	 * 设置当前状态
	 * @param xHz 横坐标值 频率
	 * @param yDB 纵坐标值 分贝值
	 * @param state 左右耳背景，0为左耳，1为右耳
	 */
	public void setCurrentState(int xHz, int yDB, int state) {
		// Any state other than 0 or 1 keeps the current drawable and only moves the marker.
		if (state == 0) {
			mPointImageView.setBackgroundResource(R.drawable.point_left);
		} else if (state == 1) {
			mPointImageView.setBackgroundResource(R.drawable.point_right);
		}

			// Uses the same mapping as setData, with xHz as a column index and yDB in decibels,
			// shifted by half the marker size so its centre lands on the point; yDB 40 gives
			// baseline minus 2 rows, the "40" line.
			float x = coordinateMarginLeft + spacingOfX* xHz
					- pointImageWidth;
			float y = coordinateMarginTop * 2 + spacingOfY * 6 - spacingOfY* yDB/20
					- pointImageHeight;
			mPointImageView.setX(x);
			mPointImageView.setY(y);
			invalidate();
	}
	
 

	public boolean isPoint() {
		return isPoint;
	}

	public void setPoint(boolean isPoint) {
		this.isPoint = isPoint;
	}
	
	/**
	 * Both lists must be non-null. xhz is used as a column index and ydb in decibels: y = baseline
	 * - spacingOfY*ydb/20, so 60 dB goes three rows up to the "60" line and -20 dB goes one row
	 * down.
	 */
	public void setInterestData(ArrayList<InterestToneBean> leftbean,ArrayList<InterestToneBean> rightbean){
		mInLeftList = leftbean;
		mInRightList = rightbean;
		for (int i = 0; i < mInLeftList.size(); i++) {
			float ydb = mInLeftList.get(i).getYDb();
			float xhz = mInLeftList.get(i).getXhz();
			float y = coordinateMarginTop * 2 + spacingOfY * 6 - spacingOfY* ydb/20
					;
			float x = spacingOfX* xhz + coordinateMarginLeft;
			PointF pf= new PointF(x ,y);
			mLeftPoints.add(pf);
			System.out.println(mLeftPoints.size()+"size");
		}
		for (int i = 0; i < mInRightList.size(); i++) {
			float ydb = mInRightList.get(i).getYDb();
			float xhz = mInRightList.get(i).getXhz();
			float y = coordinateMarginTop * 2 + spacingOfY * 6 - spacingOfY* ydb/20
					;
			float x = spacingOfX* xhz + coordinateMarginLeft;
			PointF pf= new PointF(x ,y);
			mRightPoints.add(pf);
		}
		invalidate();
	}
	/**
	 * 设置坐标数据
	 * @param leftbean 左耳数据
	 * @param rightbean 右耳数据
	 */
	public void setData(ArrayList<ProfessionToneBean> leftbean,ArrayList<ProfessionToneBean> rightbean){
		// Same mapping and appending behaviour as setInterestData, here reading ProfessionToneBean
		// lists.
		mLestList = leftbean;
		mRightList = rightbean;
		for (int i = 0; i < mLestList.size(); i++) {
			float ydb = mLestList.get(i).getYDb();
			float xhz = mLestList.get(i).getXhz();
			float y = coordinateMarginTop * 2 + spacingOfY * 6 - spacingOfY* ydb/20
					;
			float x = spacingOfX* xhz + coordinateMarginLeft;
			PointF pf= new PointF(x ,y);
			mLeftPoints.add(pf);
			System.out.println(mLeftPoints.size()+"size");
		}
		for (int i = 0; i < mRightList.size(); i++) {
			float ydb = mRightList.get(i).getYDb();
			float xhz = mRightList.get(i).getXhz();
			float y = coordinateMarginTop * 2 + spacingOfY * 6 - spacingOfY* ydb/20
					;
			float x = spacingOfX* xhz + coordinateMarginLeft;
			PointF pf= new PointF(x ,y);
			mRightPoints.add(pf);
		}
		invalidate();
	}
	
	/**
	 * Only hides the marker; the blink animation keeps running until the view detaches.
	 */
	public void hidePoint(){
		mPointImageView.setVisibility(View.GONE);
	}

	/**
	 * mAlphaAnimator is still null if the view detaches before the posted runnable has run.
	 */
	@Override
	protected void onDetachedFromWindow() {
		// 无限动画不停止会一直持有这个视图和页面
		if (mAlphaAnimator != null) {
			mAlphaAnimator.cancel();
		}
		super.onDetachedFromWindow();
	}
	
}
