/*
 * Draws a noise-level readout: a stroked ring centred on the screen with the current dB value
 * inside it, a caption above and a hint below. initParam sizes everything from the display metrics
 * and the ring image's height, and onDraw centres each text run by measuring it and starting half
 * its width left of the centre.
 */
package com.bm.earguardian.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bm.corelibs.utils.Tools;
import com.bm.earguardian.R;

/**
 * 环境噪音检测
 * 
 */
public class CustomNoiseDetailView extends View {
	private Paint circlePaint;// 中间的圆环
	private Paint mDBPaint;// 环境噪音数值
	private Paint mTopTextPaint;// 顶部文本
	private Paint mBottomTextPaint;// 底部文本
	/**
	 * Display size rather than the view's own size, so the ring is centred on the view only when
	 * the view fills the screen.
	 */
	private int mTotalWidth;// 视图总宽
	private int mTotalHeight;// 视图总高
	private int radius;// 中间的圆环半径
	private int dbvalue;// 噪音数值

	public CustomNoiseDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initParam(context);
	}

	public CustomNoiseDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initParam(context);
	}

	public CustomNoiseDetailView(Context context) {
		super(context);
		initParam(context);
	}

	private void initParam(Context context) {
		// Decoded only to read its height for the radius; the bitmap itself is never drawn.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.yuan1);// 得到圆环图标
		circlePaint = new Paint();// 圆环画笔
		circlePaint.setAntiAlias(true);
		circlePaint.setColor(getResources().getColor(R.color.main_selected));
		circlePaint.setStrokeWidth(15);
		circlePaint.setStyle(Paint.Style.STROKE);
		mDBPaint = new Paint();// 噪音画笔
		mDBPaint.setColor(getResources().getColor(R.color.main_selected));
		mDBPaint.setAntiAlias(true);
		mDBPaint.setStrokeWidth(3);
		mDBPaint.setStyle(Paint.Style.FILL);
		mDBPaint.setTextSize(Tools.sp2px(context, 25));
		mTopTextPaint = new Paint();// 顶部画笔
		mTopTextPaint.setColor(getResources().getColor(R.color.white));
		mTopTextPaint.setAntiAlias(true);
		mTopTextPaint.setStrokeWidth(2);
		mTopTextPaint.setStyle(Paint.Style.FILL);
		mTopTextPaint.setTextSize(Tools.sp2px(context, 20));
		mBottomTextPaint = new Paint();// 底部文本
		mBottomTextPaint.setColor(getResources().getColor(R.color.white));
		mBottomTextPaint.setAntiAlias(true);
		mBottomTextPaint.setStrokeWidth(1);
		mBottomTextPaint.setStyle(Paint.Style.FILL);
		mBottomTextPaint.setTextSize(Tools.sp2px(context, 15));
		mTotalHeight = getResources().getDisplayMetrics().heightPixels;
		mTotalWidth = getResources().getDisplayMetrics().widthPixels;
		// Integer arithmetic: a 400 px tall image gives (400 * 7 / 10 - 20) / 2 = 130.
		radius = (bitmap.getHeight() * 7 / 10 - 20) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		System.out.println("radius:" + radius);
		canvas.drawCircle(mTotalWidth / 2, mTotalHeight / 2, radius,
				circlePaint);// 画出圆环
		// The number and the unit are measured together so the pair is centred as one run, with "
		// dB" drawn numberWidth past the number's start.
		float numberWidth = mDBPaint.measureText(" " + dbvalue);
		float unitWidth = mDBPaint.measureText(" dB");
		float textWidth = numberWidth + unitWidth;
		canvas.drawText(" " + dbvalue, mTotalWidth / 2 - textWidth / 2, mTotalHeight / 2,
				mDBPaint);
		canvas.drawText(" dB", mTotalWidth / 2 - textWidth / 2 + numberWidth, mTotalHeight / 2,
				mDBPaint);
		float topTextWidth = mTopTextPaint.measureText("当前环境噪音");
		// The caption baselines sit half a radius above and below the centre, inside the ring;
		// radius / 2 is integer division, so 130 gives 65.
		float topy = (mTotalHeight / 2 - radius / 2);
		canvas.drawText("当前环境噪音", mTotalWidth / 2 - topTextWidth / 2, topy,
				mTopTextPaint);
		float bottomTextWidth = mBottomTextPaint.measureText("60db以下为无害区");
		float bottomy = (mTotalHeight / 2 + radius / 2);
		canvas.drawText("60db以下为无害区", mTotalWidth / 2 - bottomTextWidth / 2, bottomy,
				mBottomTextPaint);
		super.onDraw(canvas);
	}
}
