package com.bm.earguardian.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.bm.corelibs.utils.Tools;
import com.bm.earguardian.R;
import com.bm.earguardian.bean.TimeStatisticsBean;
import com.bm.earguardian.utils.TimeStaticsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom view that draws a statistics chart: a labelled grid, X labels, and the data as either a
 * filled line chart or, for daily durations, one rectangle per record.
 */
public class CustomTimeStatisticView extends View {
	/**
	 * X-axis labels chosen by InitParams from category and type. Their count sets spacingOfX.
	 */
	private String[] Xcoord ;
	/**
	 * Y-axis labels listed top to bottom. The last entry sits on the baseline, and the count sets
	 * spacingOfY.
	 */
	private String[] Ycoord ;
	/**
	 * Chart height in pixels, taken from the display size rather than from measured layout.
	 */
	private float mTotalHeight;
	private float mTotalWidth;
	/**
	 * Half of this value is the x where gridlines, X labels and data start.
	 */
	private float coordinateMarginLeft;
	private float coordinateMarginTop;
	/**
	 * Width of one X label interval in pixels. It is also the unit the point calculations scale
	 * dates and hours by.
	 */
	private float spacingOfX;
	private float spacingOfY;
	private float pointImageHeight;
	private float pointImageWidth;
	/**
	 * Pixel positions built by setData, one per record and in the same order as mlist. onDraw
	 * reads mlist.get(i) for the same i, so the two lists must stay the same size.
	 */
	private ArrayList<PointF> mPoints = new ArrayList<PointF>();
	private Bitmap mPointImage;

	private Paint mLinePaint;
	private Paint mOutlinePaint;
	private Paint mAreaPaint,mTextYPaint,mTitlePaint;
	private List<TimeStatisticsBean> mlist = new ArrayList<TimeStatisticsBean>();
	private Context mContext;
	/**
	 * Expected values are "noise", "volume" and "hour". Any other string leaves the axes unset and
	 * computes no points.
	 */
	private String category = "noise";//数据类型
	/**
	 * 0 is daily, 1 is weekly and 2 is monthly.
	 */
	private int type = 0;//统计类型

	public CustomTimeStatisticView(Context context) {
		super(context);
		mContext = context;
		initView(context);
	}

	public CustomTimeStatisticView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(context);
	}

	public CustomTimeStatisticView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView(context);
	}

	/**
	 * Builds the five paints once. Their roles are grid and axis text, value labels, title,
	 * translucent area fill, and thick outline. It also loads the point bitmap and computes an
	 * initial layout for the default category and type.
	 */
	private void initView(Context context) {
		mLinePaint = new Paint();
		mLinePaint.setAntiAlias(true);
		mLinePaint.setColor(getResources().getColor(R.color.main_no_selected));
		mLinePaint.setStrokeWidth(3);
		mLinePaint.setStyle(Paint.Style.FILL);
		mLinePaint.setTextAlign(Paint.Align.CENTER);
		mLinePaint.setTextSize(Tools.sp2px(context, 14));
		
		mTextYPaint = new Paint();
		mTextYPaint.setAntiAlias(true);
		mTextYPaint.setColor(getResources().getColor(R.color.white));
		mTextYPaint.setStrokeWidth(3);
		mTextYPaint.setStyle(Paint.Style.FILL);
		mTextYPaint.setTextAlign(Paint.Align.CENTER);
		mTextYPaint.setTextSize(Tools.sp2px(context, 12));
		
		mTitlePaint = new Paint();
		mTitlePaint.setAntiAlias(true);
		mTitlePaint.setColor(getResources().getColor(R.color.white));
		mTitlePaint.setStrokeWidth(3);
		mTitlePaint.setStyle(Paint.Style.FILL);
		mTitlePaint.setTextAlign(Paint.Align.CENTER);
		mTitlePaint.setTextSize(Tools.sp2px(context, 14));
		
		mAreaPaint = new Paint();
		mAreaPaint.setAntiAlias(true);
		mAreaPaint.setColor(getResources().getColor(R.color.main_selected));
		mAreaPaint.setStrokeWidth(2);
		mAreaPaint.setAlpha(50);
		mAreaPaint.setStyle(Paint.Style.FILL);
		mAreaPaint.setTextAlign(Paint.Align.CENTER);

		mOutlinePaint = new Paint();
		mOutlinePaint.setAntiAlias(true);
		mOutlinePaint.setColor(getResources().getColor(R.color.main_selected));
		mOutlinePaint.setStrokeWidth(6);
		mOutlinePaint.setStyle(Paint.Style.STROKE);
		mOutlinePaint.setTextAlign(Paint.Align.CENTER);
		
		// The multiply and divide run in int before the float store. For example, a
		// 1920-pixel-high screen gives 3840 / 5 = 768.
		mTotalHeight = getResources().getDisplayMetrics().heightPixels*2 /5;
		mTotalWidth = getResources().getDisplayMetrics().widthPixels;
		mPointImage = BitmapFactory.decodeResource(getResources(),
				R.drawable.bluepoint);
		// Half sizes are used to centre the point bitmap on its data point and to offset value
		// labels from it.
		pointImageHeight = mPointImage.getHeight() / 2;//点的长度
		pointImageWidth= mPointImage.getWidth() /2;//点的宽度
		InitParams();
	}

	/**
	 * Picks the axis labels for the current category and type, then derives the spacing and
	 * margins from them. It runs again from setData and onDraw, so changes made through
	 * setCategory or setType are picked up there.
	 */
	private void InitParams() {

		/**
		 * 初始化坐标轴属性
		 */
		if(category.equals("noise")){
			switch (type) {
			case 0://type,0:每日
				Xcoord = new String[] { "00:00", "04:00", "08:00", "12:00",
						"16:00", "20:00", "24:00" };
				Ycoord = new String[] {"100dB","50dB", "0" };
				break;
			case 1:// 每周
				Xcoord = new String[] {getResources().getString(R.string.time_monday),getResources().getString(R.string.time_tuesday),
						getResources().getString(R.string.time_thirdsday),getResources().getString(R.string.time_thursday),
						getResources().getString(R.string.time_friday),getResources().getString(R.string.time_saturday),
						getResources().getString(R.string.time_sunday) };
				Ycoord = new String[] {"100dB","50dB", "0" };
				break;
			case 2:// 每月
				Xcoord = new String[] {"1","10","20","30"};
				Ycoord = new String[] {"100dB","50dB", "0" };
				break;
			default:
				break;
			}
		}else if(category.equals("volume")){
			switch (type) {
			case 0://type,0:每日
				Xcoord = new String[] {  "00:00","04:00","08:00","12:00","16:00","20:00","24:00" };
				Ycoord = new String[] {"100%","50%", "0" };
				break;
			case 1:// 每周
				Xcoord = new String[] { getResources().getString(R.string.time_monday),getResources().getString(R.string.time_tuesday),
						getResources().getString(R.string.time_thirdsday),getResources().getString(R.string.time_thursday),
						getResources().getString(R.string.time_friday),getResources().getString(R.string.time_saturday),
						getResources().getString(R.string.time_sunday) };
				Ycoord = new String[] {"100%","50%", "0" };
				break;
			case 2:// 每月
				Xcoord = new String[] {"1","10","20","30"};
				Ycoord = new String[] {"100%","50%", "0" };
				break;
			default:
				break;
			}
		}else if(category.equals("hour")){
			switch (type) {
			case 0://type,0:每日
				Xcoord = new String[] {  "00:00","04:00","08:00","12:00","16:00","20:00","24:00" };
				Ycoord = new String[] {"","","0"};
				break;
			case 1:// 每周
				Xcoord = new String[] { getResources().getString(R.string.time_monday),getResources().getString(R.string.time_tuesday),
						getResources().getString(R.string.time_thirdsday),getResources().getString(R.string.time_thursday),
						getResources().getString(R.string.time_friday),getResources().getString(R.string.time_saturday),
						getResources().getString(R.string.time_sunday) };
				Ycoord = new String[] {"24h","20h","16h","12h","8h","4h","0"};
				break;
			case 2:// 每月
				Xcoord = new String[] {"1","10","20","30"};
				Ycoord = new String[] {"24h","20h","16h","12h","8h","4h","0"};
				break;
			default:
				break;
			}
		}
		/**
		 * 根据X轴和Y轴坐标计算间距及边距
		 */
		spacingOfX = mTotalWidth / Xcoord.length;// X轴的间距
		spacingOfY = mTotalHeight / Ycoord.length;// Y轴坐标的间距
		
		// Half a row of top margin puts the first gridline at 128 in the example above, and the
		// baseline at 128 + 2 * 256 = 640.
		coordinateMarginTop = spacingOfY / 2.0f;//上边距
		// 1080 / 6.75 = 160, so the chart starts at x = 80.
		coordinateMarginLeft = mTotalWidth / 6.75f;//左边距
		System.out.println("mTotalWidth:"+mTotalWidth+"rate:"+(coordinateMarginLeft/mTotalWidth));
		System.out.println("coordinateMarginTop:"+coordinateMarginTop+"coordinateMarginLeft:"+coordinateMarginLeft);
	}

	/**
	 * Stores the records and converts them to pixel points for the current category and type. It
	 * must be called after setCategory and setType, because the points are fixed here and onDraw
	 * only recomputes the axes.
	 */
	public void setData(List<TimeStatisticsBean> list) {
		// Refreshes the spacing first, so points are scaled to the axes of the current category
		// and type.
		InitParams();
		mlist = list;
		if(category.equals("noise")){
			calculateNoisePoints(type);
		}else if(category.equals("volume")){
			calculateVolumePoints(type);
		}else if(category.equals("hour")){
			calculateHourPoints(type);
		}
		
	}

	/**
	 * 计算每个数据点的位置 作为画点和线的依据
	 * @param type
	 */
	private void calculateHourPoints(int type) {
		// For the daily case a point only marks a rectangle's left edge and top. Its y value is
		// not used when drawing.
		mPoints.clear();
		for (int i = 0; i < mlist.size(); i++) {		
			float xCoord = 0;
			float yCoord = 0;
			String timeStr = mlist.get(i).xLine;
			if(type ==0){
				int xLine = TimeStaticsUtil.convertTimeLevel(timeStr);
				int yLine =Integer.parseInt(mlist.get(i).yLine);
				// Each level is a quarter of a label interval, and labels are four levels apart.
				// With 154.3 spacing, level 8 gives 80 + 154.3 * 2 ≈ 388.6, the x of the 08:00
				// label.
				xCoord = coordinateMarginLeft/2.0f + spacingOfX * xLine / 4;//x轴
				// yLine must be an integer string here, or parseInt throws NumberFormatException.
				yCoord= coordinateMarginTop +(Ycoord.length-1)*spacingOfY- yLine*spacingOfY/50.0f;
			}else if(type ==1){
				int xLine = Integer.parseInt(timeStr);//周
				// Day numbers start at 1, so day 1 falls on the first label and day 7 on the
				// seventh.
				xCoord =coordinateMarginLeft/2 + (xLine-1)*spacingOfX;//x轴
				float tempYLine = Float.parseFloat(mlist.get(i).yLine)/60.0f;//分钟换算为小时
				// Minutes become hours, and each 4 hours rise by one row. With 7 rows on a 768
				// height (row ≈ 109.7, baseline ≈ 740.6), 240 minutes sits one row above the
				// baseline.
				yCoord= coordinateMarginTop*3/2 +(Ycoord.length-1)*spacingOfY- spacingOfY*tempYLine/4.0f;//每4小时为一大格
			}else if(type ==2){
				int xLine = Integer.parseInt(timeStr);//月
				// Ten days span one interval. With 4 labels on 1080 width (270 each), day 10 gives
				// 80 + 270 = 350, the x of the "10" label.
				xCoord = coordinateMarginLeft/2.0f + spacingOfX * xLine / 10.0f;//x轴;按10天为一大格
				float tempYLine = Float.parseFloat(mlist.get(i).yLine)/60.0f;
				yCoord= coordinateMarginTop*3/2 +(Ycoord.length-1)*spacingOfY- spacingOfY*tempYLine/4.0f;
			}
			PointF point = new PointF(xCoord,yCoord);
			mPoints.add(point);
		}
	}

	/**
	 * Same x rules as the hour points. Here y scales the value so that 50 units equal one row.
	 */
	private void calculateNoisePoints(int type) {
		mPoints.clear();
		for (int i = 0; i < mlist.size(); i++) {
			float xCoord = 0;
			float yCoord = 0;
			String timeStr = mlist.get(i).xLine;
			if(type ==0){
				int xLine = TimeStaticsUtil.convertTimeLevel(timeStr);
				// A non-numeric xLine in the weekly or monthly cases makes parseInt throw
				// NumberFormatException.
				xCoord = coordinateMarginLeft/2.0f + spacingOfX * xLine / 4;//x轴
			}else if(type ==1){
				int xLine = Integer.parseInt(mlist.get(i).xLine);//周
				xCoord =coordinateMarginLeft/2 + (xLine-1)*spacingOfX;//x轴
			}else if(type ==2){
				int xLine = Integer.parseInt(timeStr);//月
				xCoord = coordinateMarginLeft/2.0f + spacingOfX * xLine / 10.0f;//x轴;按10天为一大格
			}
			float tempYLine =Float.parseFloat(mlist.get(i).yLine);
			// Worked example with baseline 640 and rows of 256: 50 dB gives 640 - 256 = 384, the
			// middle gridline, and 100 dB gives 128, the top gridline.
			yCoord= coordinateMarginTop +(Ycoord.length-1)*spacingOfY- tempYLine*spacingOfY/50.0f;

			PointF point = new PointF(xCoord,yCoord);
			mPoints.add(point);
		}
	}

	/**
	 * Like the noise points, but yLine may carry a percent sign.
	 */
	private void calculateVolumePoints(int type) {
		mPoints.clear();
		for (int i = 0; i < mlist.size(); i++) {
			float xCoord = 0;
			float yCoord = 0;
			String timeStr = mlist.get(i).xLine;
			if(type ==0){
				int xLine = TimeStaticsUtil.convertTimeLevel(timeStr);
				xCoord = coordinateMarginLeft/2.0f + spacingOfX * xLine / 4;
			}else if(type ==1){
				int xLine = Integer.parseInt(mlist.get(i).xLine);//周
				xCoord =coordinateMarginLeft/2 + (xLine-1)*spacingOfX;//x轴
			}else if(type ==2){
				int xLine = Integer.parseInt(mlist.get(i).xLine);//月
				xCoord = coordinateMarginLeft/2.0f + spacingOfX * xLine / 10.0f;//x轴;按10天为一大格
			}
			// The percent sign is stripped so "75%" parses as 75, giving y = 640 - 75 * 256 / 50 =
			// 256 in the example layout.
			String temp = mlist.get(i).yLine.replaceAll("%", "");//去除百分号
			float tempYLine =Float.valueOf(temp);
			yCoord= coordinateMarginTop +(Ycoord.length-1)*spacingOfY- tempYLine*spacingOfY/50.0f;

			PointF point = new PointF(xCoord,yCoord);
			mPoints.add(point);
		}
	}

	public int getType() {
		return type;
	}

	/**
	 * 设置统计类型根据传递进来的不同参数设置显示（每日/每周/每月的噪音，音量，时长统计）
	 * @param type
	 */
	public void setType(int type) {
		this.type = type;
	}

	public String getCategory() {
		return category;
	}

	/**
	 * 设置统计类别（噪音，音量，时长）
	 * @param category
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Y轴所指代的单位根据不同统计类型设置不一样
	 * @param canvas
	 * @param text
	 * @param startPoint
	 */
	private void drawYUnit(Canvas canvas, String text, PointF startPoint) {
		if(category.equals("noise")){
			switch (type) {
			case 0://type,0:每日
				canvas.drawText(text+"dB", startPoint.x+pointImageHeight, startPoint.y -pointImageHeight, mTextYPaint);
				canvas.drawText("每日噪声统计", coordinateMarginLeft, coordinateMarginTop/2, mTitlePaint);
				break;
			case 1:// 每周
				canvas.drawText(text+"dB", startPoint.x+pointImageHeight, startPoint.y -pointImageHeight, mTextYPaint);
				canvas.drawText("每周噪声统计", coordinateMarginLeft, coordinateMarginTop/2, mTitlePaint);
				break;
			case 2:// 每月
				canvas.drawText(text+"dB", startPoint.x+pointImageHeight, startPoint.y -pointImageHeight, mTextYPaint);
				canvas.drawText("每月噪声统计", coordinateMarginLeft, coordinateMarginTop/2, mTitlePaint);
				break;
			default:
				break;
			}
		}else if(category.equals("volume")){
			switch (type) {
			case 0://type,0:每日
				canvas.drawText(text, startPoint.x+pointImageHeight, startPoint.y -pointImageHeight, mTextYPaint);
				canvas.drawText("每日音量统计", coordinateMarginLeft, coordinateMarginTop/2, mTitlePaint);
				break;
			case 1:// 每周
				canvas.drawText(text, startPoint.x+pointImageHeight, startPoint.y -pointImageHeight, mTextYPaint);
				canvas.drawText("每周音量统计", coordinateMarginLeft, coordinateMarginTop/2, mTitlePaint);
				break;
			case 2:// 每月
				canvas.drawText(text, startPoint.x+pointImageHeight, startPoint.y -pointImageHeight, mTextYPaint);
				canvas.drawText("每月音量统计", coordinateMarginLeft, coordinateMarginTop/2, mTitlePaint);
				break;
			default:
				break;
			}
		}else if(category.equals("hour")){
			switch (type) {
			case 0://type,0:每日
				canvas.drawText(text+"min", startPoint.x+pointImageHeight, startPoint.y -pointImageHeight, mTextYPaint);
				canvas.drawText("每日听音统计", coordinateMarginLeft, coordinateMarginTop, mTitlePaint);
				break;
			case 1:// 每周
				canvas.drawText(text+"min", startPoint.x+pointImageHeight, startPoint.y -pointImageHeight, mTextYPaint);
				canvas.drawText("每周听音统计", coordinateMarginLeft, coordinateMarginTop, mTitlePaint);
				break;
			case 2:// 每月
				canvas.drawText(text+"min", startPoint.x+pointImageHeight, startPoint.y -pointImageHeight, mTextYPaint);
				canvas.drawText("每月听音统计", coordinateMarginLeft, coordinateMarginTop, mTitlePaint);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Draws one horizontal gridline per Y label. Every row but the last runs from half the left
	 * margin and carries its label. The last row is the baseline and runs the full width from x =
	 * 0.
	 */
	private void drawCoord(Canvas canvas) {
		for (int i = 0; i < Ycoord.length; i++) {
				if (i < Ycoord.length - 1) {
					
				// Weekly and monthly hour charts shift the grid down by half a top margin and draw
				// labels half a margin lower. For hour with type 0, these rows get neither line
				// nor label.
				if(category.equals("hour")){
					switch (type) {
					case 1:// 每周
						canvas.drawLine(coordinateMarginLeft/2,coordinateMarginTop*3/2 + i * spacingOfY, mTotalWidth,coordinateMarginTop*3/2 + i * spacingOfY, mLinePaint);
						canvas.drawText("" + Ycoord[i],coordinateMarginLeft/2, 2*coordinateMarginTop+i * spacingOfY, mLinePaint);
						break;
					case 2:// 每月
						canvas.drawLine(coordinateMarginLeft/2,coordinateMarginTop*3/2 + i * spacingOfY, mTotalWidth,coordinateMarginTop*3/2 + i * spacingOfY, mLinePaint);
						canvas.drawText("" + Ycoord[i],coordinateMarginLeft/2, 2*coordinateMarginTop+i * spacingOfY, mLinePaint);
						break;
					default:
						break;
					}
				}else{
						// The label is centred on the gridline's left end, at the same height.
						canvas.drawLine(coordinateMarginLeft/2,coordinateMarginTop + i * spacingOfY, mTotalWidth,coordinateMarginTop + i * spacingOfY, mLinePaint);
						canvas.drawText("" + Ycoord[i],coordinateMarginLeft/2, coordinateMarginTop+i * spacingOfY, mLinePaint);
				}
				
				} else {
					// The baseline uses the same vertical shift as the rows above it, so it
					// matches the origin computed in onDraw.
					if(category.equals("hour")){
						switch (type) {
						case 1:
							canvas.drawLine(0,coordinateMarginTop*3/2 + i * spacingOfY, mTotalWidth , coordinateMarginTop*3/2+ i * spacingOfY, mLinePaint);
							break;
						case 2:
							canvas.drawLine(0,coordinateMarginTop*3/2 + i * spacingOfY, mTotalWidth , coordinateMarginTop*3/2+ i * spacingOfY, mLinePaint);
							break;
						default:
							canvas.drawLine(0, coordinateMarginTop + i * spacingOfY, mTotalWidth, coordinateMarginTop+ i * spacingOfY, mLinePaint);
							break;
						}
					}else{
						canvas.drawLine(0, coordinateMarginTop + i * spacingOfY, mTotalWidth, coordinateMarginTop+ i * spacingOfY, mLinePaint);
					}
				}
			
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Recomputes the axes on each draw, but mPoints keeps the positions from the last setData.
		InitParams();
		drawCoord(canvas);
		//X坐标
		for (int i = 0; i < Xcoord.length; i++) {	
			if(category.equals("hour")){
				switch (type) {
				case 1:
					// In the shifted hour grid, the label y is half a row below the baseline.
					canvas.drawText("" + Xcoord[i],i * spacingOfX +coordinateMarginLeft/2, Ycoord.length * spacingOfY + coordinateMarginTop/2, mLinePaint);
					break;
				case 2:
					canvas.drawText("" + Xcoord[i], i * spacingOfX +coordinateMarginLeft/2, Ycoord.length * spacingOfY + coordinateMarginTop/2, mLinePaint);
					break;
				default:
					canvas.drawText("" + Xcoord[i], i * spacingOfX + coordinateMarginLeft/2, Ycoord.length * spacingOfY -coordinateMarginTop/2, mLinePaint);
					break;
				}
			}else{
				canvas.drawText("" + Xcoord[i], i * spacingOfX + coordinateMarginLeft/2, Ycoord.length * spacingOfY -coordinateMarginTop/2, mLinePaint);
			}
		}
		if (mPoints != null && mPoints.size() > 0) {
			PointF point = null;
			Path path = new Path();
			// Baseline y for the data. It must match the last gridline drawn by drawCoord,
			// including the hour shift for weekly and monthly.
			float origin = coordinateMarginTop + (Ycoord.length-1)*spacingOfY;
			if(category.equals("hour")){
				switch (type) {
				case 1://每周
					origin = coordinateMarginTop*3/2 + (Ycoord.length-1)*spacingOfY;
					break;
				case 2://每月
					origin = coordinateMarginTop*3/2 + (Ycoord.length-1)*spacingOfY;
					break;
				default:
					origin = coordinateMarginTop + (Ycoord.length-1)*spacingOfY;
					break;
				}
			}
			path.moveTo(coordinateMarginLeft/2, origin);
			// Daily hour records are drawn as rectangles from the start level to start plus
			// duration, each running from the top margin down to the baseline.
			if(category.equals("hour") && type ==0){//每日时长按时间段画矩形
				for (int i = 0; i < mPoints.size(); i++) {
					PointF startPoint = mPoints.get(i);
					int startLevel = TimeStaticsUtil.convertTimeLevel(mlist.get(i).xLine);
					float durationinForDay = Float.parseFloat(mlist.get(i).yLine)/60.0f;
					// For example, level 8 with 90 minutes ends at level 9.5: 80 + 9.5 * 154.3 / 4
					// ≈ 446.5.
					float endXCoord = coordinateMarginLeft/2.0f + (startLevel+durationinForDay) * spacingOfX / 4.0f;//x轴
					// The outline and the translucent fill share the same bounds, so each
					// rectangle shows a solid border over a faint area.
					canvas.drawRect(startPoint.x,coordinateMarginTop,endXCoord,origin, mOutlinePaint);//边框
					canvas.drawRect(startPoint.x,coordinateMarginTop,endXCoord,origin, mAreaPaint);//填充
					canvas.drawText(mlist.get(i).yLine+"min", startPoint.x,coordinateMarginTop+spacingOfY,mTextYPaint);
					canvas.drawText("每日听音统计", coordinateMarginLeft, coordinateMarginTop/2, mTitlePaint);
				}
			}else{
				// This second moveTo starts a new contour, so the closed area begins on the
				// baseline under the first point, not at the chart's left edge.
				path.moveTo(mPoints.get(0).x, origin);
				for (int i = 0; i < mPoints.size(); i++) {//画曲线轮廓
					point = mPoints.get(i);
					path.lineTo(point.x, point.y);
				}
				// Dropping back to the baseline under the last point and closing the path fills
				// the region between the line and the baseline.
				path.lineTo(point.x, origin);
				path.close();
				canvas.drawPath(path, mAreaPaint);
	
				// The area is painted before the lines, bitmaps and labels, so they all appear on
				// top of the fill.
				for (int i = 0; i < mPoints.size(); i++) {//画线
					PointF startPoint = mPoints.get(i);
					if (i + 1 != mPoints.size()) {
						PointF endPoint = mPoints.get(i + 1);
						canvas.drawLine(startPoint.x, startPoint.y, endPoint.x,endPoint.y, mOutlinePaint);
					}
					// Subtracting the half sizes centres the bitmap on the data point.
					canvas.drawBitmap(mPointImage, startPoint.x - pointImageWidth,
							startPoint.y - pointImageHeight, mTextYPaint);
					// The label shows the record's raw yLine text, so volume values keep any
					// percent sign they arrived with.
					String text = mlist.get(i).yLine;
					drawYUnit(canvas,text,startPoint);
					
				}
			}
		}
		// The base View draws nothing of its own here, so calling it last does not cover the
		// chart.
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
