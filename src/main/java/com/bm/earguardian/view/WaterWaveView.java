/*
 * Draws a round noise gauge: a centred title, decibel value and "dB" label, over a filled circle
 * segment whose top edge follows a 0..1 water level. setProgress or setmWaterLevel sets that level
 * and setDbvalue sets the number. startWave starts a handler loop that redraws every 60 ms; each
 * onDraw while started advances waveCounter, so a sine wave across a chord of the inner ring image
 * scrolls sideways. stopWave ends the loop, and onDraw then falls back to a static segment.
 * onSizeChanged records the size that all onDraw geometry uses, and SavedState carries waveCounter
 * across state restore.
 */
package com.bm.earguardian.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.bm.corelibs.utils.Tools;
import com.bm.earguardian.R;

public class WaterWaveView extends View {
    private Context mContext;
    private Handler mHandler;
    //圆环
    private Paint mRingPaint;
    private Bitmap mRingImage;
    private Bitmap mInnerRingImage;
    //圆环线宽
    private int mRingSTROKEWidth = 50;

    //中心圆
    private Paint mCirclePaint;
    //中心圆描边线宽
    private int mCircleSTROKEWidth = 2;

    //线宽
    private int mLineSTROKEWidth = 1;

    //中心圆描边颜色
    private int mCircleColor = getResources().getColor(R.color.main_selected);
    //圆环描边颜色
    private int mRingColor = getResources().getColor(R.color.main_selected);
    //波浪结合园环背景颜色
    private int mWaveColor = getResources().getColor(R.color.main_selected);

    //波浪移动速度
    private final float waveSpeed = 0.033f;

    //分贝值画笔
    private Paint mNoisePaint;
    //标题文字画笔
    private Paint mTitlePaint;
    //db画笔
    private Paint mDbPaint;
    //水波画笔
    private Paint mWavePaint;

    //背景渲染器
    private LinearGradient mLinearGradient = new LinearGradient(0, 0, 0, 0, new int[]{0x33ffffff, 0xffffffff, 0x33ffffff}, new float[]{0, 0.5f, 1}, Shader.TileMode.CLAMP);
    //内容矢量
    private Path mPath;
    /**
     * Animation frame count; it is the wave's phase, bumped once per started onDraw and zeroed by
     * startWave, stopWave and the overflow guard.
     */
    private long waveCounter = 0;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Gates both the handler's reposting and the animated branch of onDraw.
     */
    private boolean mStarted = false;
    //波浪背景透明度
    private int mAlpha = 50;
    //波浪背景振幅(波浪的量)
    private float mAmplitude = 20;
    //水位(波浪的水位)
    private float mWaterLevel = 0.5f;

    private int radius = mScreenWidth / 3;
    // 标题文字
    private String mTitleText = getResources().getString(R.string.homepage_ennoise);
    //db值
    private int dbvalue = 0;

    public WaterWaveView(Context context) {
        super(context);
        mContext = context;
        init(mContext);
    }

    public WaterWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(mContext);
    }

    public WaterWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(mContext);
    }


    /**
     * No redraw is requested here, unlike setProgress; the new level shows on the next onDraw.
     */
    public void setmWaterLevel(float mWaterLevel) {
        this.mWaterLevel = mWaterLevel;
    }

    /**
     * 0..100：设置水位并重绘
     */
    public void setProgress(int progress) {
        // Integer progress maps linearly onto the 0..1 level, e.g. 40 becomes 0.4; values outside
        // 0..100 leave asin's domain in onDraw.
        this.mWaterLevel = progress / 100f;
        invalidate();
    }

    public int getDbvalue() {
        return dbvalue;
    }

    /**
     * Only stored; the text is redrawn on the next onDraw.
     */
    public void setDbvalue(int dbvalue) {
        this.dbvalue = dbvalue;
    }

    private void init(final Context context) {
        mRingPaint = new Paint();
        mRingPaint.setAlpha(50);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setAntiAlias(true);
        mRingPaint.setStrokeWidth(mRingSTROKEWidth);

        mCirclePaint = new Paint();
        mCirclePaint.setColor(mCircleColor);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStrokeWidth(mCircleSTROKEWidth);


        mNoisePaint = new Paint();
        mNoisePaint.setColor(mCircleColor);
        mNoisePaint.setStyle(Paint.Style.FILL);
        mNoisePaint.setAntiAlias(true);
        mNoisePaint.setTextSize(Tools.dip2px(mContext, 30));

        mDbPaint = new Paint();
        mDbPaint.setColor(mCircleColor);
        mDbPaint.setStyle(Paint.Style.FILL);
        mDbPaint.setAntiAlias(true);
        mDbPaint.setTextSize(Tools.dip2px(mContext, 20));

        mTitlePaint = new Paint();
        mTitlePaint.setColor(mCircleColor);
        mTitlePaint.setStyle(Paint.Style.FILL);
        mTitlePaint.setAntiAlias(true);
        mTitlePaint.setTextSize(Tools.dip2px(mContext, 20));

        mWavePaint = new Paint();
        mWavePaint.setStrokeWidth(1.0f);
        mWavePaint.setColor(mWaveColor);
        mWavePaint.setAlpha(mAlpha);
        mWavePaint.setStyle(Paint.Style.FILL);
        mPath = new Path();
        // Message 0 is the animation tick: it invalidates, then reposts itself after 60 ms only
        // while mStarted holds, so stopWave plus removeMessages ends the chain.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        WaterWaveView.this.invalidate();
                        if (mStarted) {
                            mHandler.sendEmptyMessageDelayed(0, 60);
                        }
                        break;
                }
            }

        };
        //圆环图片
        mRingImage = BitmapFactory.decodeResource(getResources(), R.drawable.yuan1);
        // 中心圆环图片
        mInnerRingImage = BitmapFactory.decodeResource(getResources(), R.drawable.yuan2);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = measure(widthMeasureSpec, true);
        int height = measure(heightMeasureSpec, false);

        // The smaller measured side is used for both, keeping the view square so the circle
        // geometry in onDraw, based on width and height, stays round.
        if (width < height) {
            setMeasuredDimension(width, width);
        } else {
            setMeasuredDimension(height, height);
        }
    }

    private int measure(int origin, boolean isWidth) {
        int result;
        int mode = MeasureSpec.getMode(origin);
        int size = MeasureSpec.getSize(origin);
        int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        // EXACTLY takes the given size; otherwise the suggested minimum plus padding is used,
        // bounded by the spec size under AT_MOST.
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            result = isWidth ? getSuggestedMinimumWidth() : getSuggestedMinimumHeight();
            result += padding;
            if (mode == MeasureSpec.AT_MOST) {
                if (isWidth) {
                    result = Math.max(result, size);
                } else {
                    result = Math.min(result, size);
                }
            }
        }
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // These two fields, not getWidth and getHeight, drive every position computed in onDraw.
        mScreenWidth = w;
        mScreenHeight = h;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();

        setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        // Signed distance of the water line from the centre on a circle of radius width/4; with
        // width 400 and level 0.75 it is 200*0.75-100 = 50, with level 0.25 it is -50.
        float KHypotenuse = mScreenWidth / 2 * mWaterLevel - mScreenWidth / 4;
        float KNearSidx = Math.abs(KHypotenuse);
        float KHypotenusx = mScreenWidth / 4;
        // 水位的角度（开始角度,止角度）
        float startAngle;
        // arc是大圆的,根据弧度求度角度。俩端水位线与ARC环俩端的角度
        float horiAngle = (float) (Math.asin(KNearSidx / KHypotenusx) * 180 / Math.PI);
        System.out.println("horiAngle:" + horiAngle);
        float sweepAngle;
        // Above half, the arc runs from 330 degrees through the bottom for 240 degrees, so the
        // filled segment covers more than half; at 0.25 it runs from 30 for 120 degrees, a smaller
        // bottom segment. Level 0.5 gives 0 and 180, level 1 gives 270 and 360.
        if (mWaterLevel > 0.5) {
            startAngle = 360 - horiAngle;
            sweepAngle = (2 * horiAngle) + 180;
        } else {
            startAngle = horiAngle;
            sweepAngle = 180 - (2 * horiAngle);
        }
        //标题文字宽度
        float titleWidth = mTitlePaint.measureText(mTitleText);
        //db值宽度
        float noiseWidth = mNoisePaint.measureText(" " + dbvalue);
        //单位db宽度
        float dbWidth = mDbPaint.measureText(" dB");
        // The three pieces are laid out left to right, centred on the combined width, with their
        // baseline on the view's vertical middle.
        float textWidth = titleWidth + noiseWidth + dbWidth;
        canvas.drawText(mTitleText, (mScreenWidth / 2) - (textWidth / 2), mScreenHeight / 2, mTitlePaint);
        canvas.drawText(" " + dbvalue, (mScreenWidth / 2) - (textWidth / 2) + titleWidth, mScreenHeight / 2, mNoisePaint);
        canvas.drawText("dB", (mScreenWidth / 2) - (textWidth / 2) + titleWidth + noiseWidth, mScreenHeight / 2, mDbPaint);


        // Without a start or before the first size change only the static segment is drawn.
        if (mStarted && (mScreenWidth != 0 && mScreenHeight != 0)) {
            // 与分支末尾的restore成对
            canvas.save();
            //外环进度条环的正方形大小
            RectF rectf = new RectF(mScreenWidth / 6, mScreenHeight / 6, mScreenWidth * 5 / 6, mScreenHeight * 5 / 6);

            //中环园的范围，要与图片的大小一致
            RectF ovalReal = new RectF(mScreenWidth / 2 - mInnerRingImage.getWidth() / 2, mScreenHeight / 2 - mInnerRingImage.getHeight() / 2,
                    mScreenWidth / 2 + mInnerRingImage.getWidth() / 2, mScreenHeight / 2 + mInnerRingImage.getHeight() / 2);

            System.out.println("startAngle:" + startAngle);
            System.out.println("sweepAngle:" + sweepAngle);
            //画内部园环波浪背景
            canvas.drawArc(ovalReal, startAngle, sweepAngle, false, mWavePaint);

            // Resetting long before int range keeps the int cast in onSaveInstanceState
            // value-preserving.
            if (waveCounter >= Integer.MAX_VALUE / 256) {
                waveCounter = 0;
            }
            waveCounter++;
            // The resting line runs from 3/4 of the height when empty to 1/4 when full; with
            // height 400 and level 0.5 it is 200, less the 20 amplitude, giving 180.
            float waveY = mScreenHeight * (1 - (0.25f + mWaterLevel / 2)) - mAmplitude;

            // x是半径，y是高，XY是腰长
            float KRight = (float) Math.sqrt(((mScreenWidth * mScreenWidth) / 16) - (KHypotenuse * KHypotenuse));
            float rectWaveDvalue = (mScreenWidth / 4) - KRight;
            // Adding the amplitude back gives the resting water line, 200 in the example, where
            // every wave column ends.
            int minHeight = (int) (waveY + mAmplitude);
            mPath.reset();
            int heightFirst;
            int heightLast;
            if (mWaterLevel > 0.5) {
                heightFirst = (int) ((mScreenWidth / 4) + rectWaveDvalue);
                heightLast = (int) ((mScreenWidth / 2) + (mScreenWidth / 4) - rectWaveDvalue);
            } else {
                heightFirst = (int) ((mScreenWidth / 4) + rectWaveDvalue - mAmplitude);
                heightLast = (int) ((mScreenWidth / 2) + (mScreenWidth / 4) - rectWaveDvalue + mAmplitude);
            }
            int centerX = (mScreenWidth / 2);
            float maxR = mInnerRingImage.getHeight() / 2;
            // The wave spans the chord at horiAngle on a circle of half the inner image height;
            // with maxR 100, centre 200 and 30 degrees, x runs from about 113 to 286.
            int intermediateMin = (int) (centerX - (maxR * Math.cos(horiAngle * Math.PI / 180)));//波浪起始x
            int intermediateMax = (int) (centerX - (maxR * Math.cos((180 - horiAngle) * Math.PI / 180)));//波浪结束x
            //画波浪
            for (int X = intermediateMin ; X < intermediateMax; X++) {
                //波浪的曲线公式 y = 水位 - 振幅*sin(2π(x+偏移)/宽度)
                int curY = (int) (waveY - (mAmplitude * Math.sin((((X + (waveCounter * width * waveSpeed)) * 2 * Math.PI) / (width))))) ;
                // Mirrors curY about the water line: curY 180 with minHeight 200 gives a column
                // from 160 down to 200, doubling the swing.
                int height = curY - (minHeight - curY);
                canvas.drawLine(X, height, X, minHeight, mWavePaint);
            }

            canvas.restore();
        } else {
            // Static fallback uses the centre half of the view as the circle, matching the width/4
            // radius used for the angles.
            RectF oval = new RectF(mScreenWidth / 4, mScreenHeight / 4, mScreenWidth * 3 / 4, mScreenHeight * 3 / 4);
            canvas.drawArc(oval, startAngle, sweepAngle, false, mWavePaint);
        }
    }

    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        WaterWaveView.SavedState ss = new WaterWaveView.SavedState(superState);
        // Only the wave phase is saved; level, value and started state are not.
        ss.progress = (int) waveCounter;
        return ss;
    }

    public void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState above.
        WaterWaveView.SavedState ss = (WaterWaveView.SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        waveCounter = ss.progress;
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Software rendering is forced for the whole time the view is attached.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    public void startWave() {
        // The guard stops a second call from starting a parallel message chain that would double
        // the redraw rate.
        if (!mStarted) {
            waveCounter = 0;
            mStarted = true;
            mHandler.sendEmptyMessage(0);
        }
    }

    public void stopWave() {
        if (mStarted) {
            // Zeroing the counter makes the next start begin at the same phase.
            waveCounter = 0;
            mStarted = false;
            mHandler.removeMessages(0);
        }
    }

    /**
     * Parcels the superclass state followed by one int, read back in the same order by the Parcel
     * constructor.
     */
    static class SavedState extends BaseSavedState {
        int progress;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.progress = in.readInt();
        }

        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.progress);
        }

        /**
         * Android uses this creator to rebuild SavedState from a Parcel during restore.
         */
        public static final Creator<WaterWaveView.SavedState> CREATOR = new Creator() {
            public WaterWaveView.SavedState createFromParcel(Parcel in) {
                return new WaterWaveView.SavedState(in);
            }

            public WaterWaveView.SavedState[] newArray(int size) {
                return new WaterWaveView.SavedState[size];
            }
        };
    }
}
