/*
 * Shows a seven-day trend of step counts as a line chart, with a circular progress bar and
 * distance and calorie readouts for one chosen day. On start, today's local step rows are read and
 * initStepList sends them to HealthyService together with the current date window. The success
 * callback stores the returned list in mList, shows figures for its last entry, deletes today's
 * local rows and redraws the chart. The arrow buttons move the window mStart..mEnd by a week and
 * reload, and tapping a chart point refreshes the readouts from the matching mList entry. When
 * UserService.replace() is false, the activity opens Login and closes instead.
 */
package com.ixtalix.wjhealthy.activity.health;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.FillFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.LineDataProvider;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.personal.Login;
import com.ixtalix.wjhealthy.common.Consts;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.CircleBar;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.commontools.utils.DateUtil;
import com.ixtalix.wjhealthy.commontools.utils.HealthyUtil;
import com.ixtalix.wjhealthy.commontools.volley.RequestManager;
import com.ixtalix.wjhealthy.model.MStep;
import com.ixtalix.wjhealthy.service.HealthyService;
import com.ixtalix.wjhealthy.service.LoginUnuseHandle;
import com.ixtalix.wjhealthy.service.OnResultListener;
import com.ixtalix.wjhealthy.service.UserService;
import com.ixtalix.wjhealthy.sqlite.StepCountHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StepTrend extends BaseActivity implements OnChartValueSelectedListener{

	private TopBar mBar;
	private LineChart mChart;
	private Typeface tf;
	private CircleBar mCircleBar;
	private HealthyService hservice = new HealthyService();
	/**
	 * Today's rows from the local step table, read once in initView and sent with every window
	 * request.
	 */
	private List<MStep> lststep = null;
	private StepCountHelper schelper;
	private MStep mstep;
	private HealthyUtil hutil = new HealthyUtil();
	/**
	 * Results of the latest request, in chart order: chart point index i maps to mList.get(i).
	 */
	private List<Object> mList;
	private TextView mTvDistance;
	private TextView mTvCalorie;
	private ImageView mIvLeft;
	private ImageView mIvRight;
	/**
	 * Inclusive bounds of the shown window; every move keeps them seven days apart.
	 */
	private Date mStart, mEnd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_healthy_steptrend);
		initView();
		onCreateTitleBar();
		initEvents();		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		mCircleBar = (CircleBar) findViewById(R.id.circle_bar);
		schelper = new StepCountHelper(getApplicationContext());
		// Local rows are keyed by today's date in yyyyMMdd form.
		lststep = schelper.queryAll(DateUtil.getCurrentDate("yyyyMMdd"));
		mChart = (LineChart) findViewById(R.id.chart);
		mTvDistance = (TextView) findViewById(R.id.tv_distance);
		mTvCalorie = (TextView) findViewById(R.id.tv_calorie);
		mIvLeft = (ImageView) findViewById(R.id.iv_left);
		// 150 / 255f is about 0.59, which dims both arrow icons.
		mIvLeft.setAlpha(150 / 255f);
		mIvRight = (ImageView) findViewById(R.id.iv_right);
		mIvRight.setAlpha(150 / 255f);
		Date date = new Date();
		// If today is day D, the first window is D-7..D-1: a week ending yesterday.
		mStart = DateUtil.addDate(date, -7);
		mEnd = DateUtil.addDate(date, -1);
	}

	@Override
	protected void onCreateTitleBar() {
		mBar = (TopBar)findViewById(R.id.titlebar);
		mBar.setClickListener(new TopBar.ButtonClickListener() {

			@Override
			public void rightButtonOnClick() {

			}

			@Override
			public void leftButtonOnClick() {
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		// The first load happens here, so initView must already have set lststep, mStart and mEnd.
		initStepList();
		mIvLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Steps back a whole week. From D-7..D-1 the new end is D-8 and the new start is
				// D-14.
				mEnd = DateUtil.addDate(mStart, -1);
				mStart = DateUtil.addDate(mEnd, -6);
				initStepList();
			}
		});
		mIvRight.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				String endStr = DateUtil.dateToStr(mEnd, "yyy-MM-dd");
				String yesterdayStr = DateUtil.dateToStr(DateUtil.addDate(new Date(), -1), "yyyy-MM-dd");
				Date end = DateUtil.strToDate(endStr, "yyyy-MM-dd");
				Date yesterday = DateUtil.strToDate(yesterdayStr, "yyyy-MM-dd");
				// Moving forward is refused once the window ends at or after yesterday, so the
				// window never reaches today. Otherwise D-14..D-8 becomes D-7..D-1.
				if(end.getTime() >= yesterday.getTime()){
					showShortToast("没有更多数据");
				}else{
					mStart = DateUtil.addDate(mEnd, 1);
					mEnd = DateUtil.addDate(mStart, 6);
					initStepList();
				}
				
			}
		});
	}

	private void initStepList() {
		 if(UserService.replace()){
			hservice.setResultListener(new OnResultListener() {

                @Override
                public void onSuccess(Object resultList) {
                	closeProcessDialog();
                	mList = (List<Object>) resultList;
                	if(mList != null && !mList.isEmpty()){
                		// The last list entry, which is also the rightmost chart point, supplies
                		// the initial readouts and title.
                		MStep step = (MStep) mList.get(mList.size()-1);
                		mCircleBar.initStep(step.steps, Consts.MAX_STEP);
                    	mTvDistance.setText(String.valueOf(step.distance));
                    	mTvCalorie.setText(String.valueOf(step.calorie));
                    	String str = DateUtil.dateToStr(DateUtil.strToDate(step.date, "yyyy-MM-dd"),"MM月dd日");
                    	mBar.setTitle(str+"运动数据");
                    }
                    // Today's local rows are removed only on success. The error path leaves them
                    // in place for the next request.
                    schelper.delete(DateUtil.getCurrentDate("yyyyMMdd"));
                    drawChart();
                }
                @Override
                public void onError(String error) {
                	closeProcessDialog();
                	// handleUnLogin sees the error first, and the toast is shown only when it
                	// returns false.
                	if(!LoginUnuseHandle.handleUnLogin(StepTrend.this, error)){
        				showShortToast(error);
        			}
                }
            });
			// The dialog blocks input until one of the two callbacks closes it.
			showUnClickableProcessDialog(this);
			hservice.addWalkData(lststep, 
					DateUtil.dateToStr(mStart, "yyy-MM-dd"),
					DateUtil.dateToStr(mEnd, "yyyy-MM-dd"));
        }else{
        	// When replace() is false, no request is sent and the user is sent to the login
        	// screen.
        	Intent intent = new Intent(this, Login.class);
    		startActivity(intent);
    		this.finish();
        }

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests queued under the "StepTrend" tag once the activity is destroyed.
		RequestManager.cancelAll("StepTrend");
	}

	
	private void drawChart(){
		mChart.setOnChartValueSelectedListener(this);
		mChart.setBackgroundColor(Color.rgb(89, 199, 250));
		// no description text
		mChart.setDescription("");

		// enable touch gestures
		mChart.setTouchEnabled(true);

		// enable scaling and dragging
		mChart.setDragEnabled(true);
		mChart.setScaleEnabled(true);

		// if disabled, scaling can be done on x- and y-axis separately
		mChart.setPinchZoom(false);

		mChart.setDrawGridBackground(false);

		// The font is loaded from assets on every redraw and shared by both axes and the value
		// labels.
		tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");

		XAxis xAxis = mChart.getXAxis();
		xAxis.setEnabled(true);
		xAxis.setTypeface(tf);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setTextColor(Color.WHITE);
		xAxis.setDrawAxisLine(true);
		xAxis.setDrawGridLines(false);
		xAxis.setAxisLineColor(Color.WHITE);

		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.setTypeface(tf);
		leftAxis.setLabelCount(6, false);
		// With zero no longer forced into view, the left axis range follows the data.
		leftAxis.setStartAtZero(false);
		leftAxis.setTextColor(Color.WHITE);
		leftAxis.setDrawGridLines(false);
		leftAxis.setAxisLineColor(Color.WHITE);

		MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);
		mChart.setMarkerView(mv);

		mChart.getAxisRight().setEnabled(false);

		setData(mList);

		mChart.getLegend().setEnabled(false);

		// Both axes animate for 2000 ms each time new data arrives.
		mChart.animateXY(2000, 2000);

		// dont forget to refresh the drawing
		mChart.invalidate();
	}

	private void setData(List<Object> list) {
		ArrayList<String> xVals = new ArrayList<String>();

		ArrayList<Entry> vals1 = new ArrayList<Entry>();
		for(int i=0; i< list.size(); i++){
			MStep step = (MStep) list.get(i);
			xVals.add(step.date);
			// The y value is the step count and the x index is i, which matches the date label at
			// xVals[i]. onValueSelected relies on this pairing.
			vals1.add(new Entry(step.steps, i));
		}

		// create a dataset and give it a type
		LineDataSet set1 = new LineDataSet(vals1, "DataSet 1");

		set1.setDrawCubic(true);
		set1.setCubicIntensity(0.2f);
		set1.setDrawCircles(true);
		set1.setLineWidth(1.8f);
		set1.setCircleSize(4f);
		set1.setCircleColor(Color.WHITE);
		set1.setHighLightColor(Color.rgb(244, 117, 117));
		set1.setColor(Color.WHITE);
		set1.setFillColor(Color.WHITE);
		set1.setFillAlpha(100);
		set1.setDrawHorizontalHighlightIndicator(false);
		set1.setFillFormatter(new FillFormatter() {
			@Override
			public float getFillLinePosition(LineDataSet dataSet,
					LineDataProvider dataProvider) {
				// The fill is drawn down to -10, below any step count, so the shaded area reaches
				// beneath the lowest point.
				return -10;
			}
		});

		// create a data object with the datasets
		LineData data = new LineData(xVals, set1);
		data.setValueTypeface(tf);
		data.setValueTextSize(9f);
		data.setDrawValues(false);

		// set data
		mChart.setData(data);
	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
		// The step value is read from the tapped point, while the other readouts come from mList
		// at the same x index.
		int steps = (int) e.getVal();
		int index = h.getXIndex();
		mCircleBar.initStep(steps, Consts.MAX_STEP);
		if(mList != null){
			// The index is checked against mList because the chart data and mList can differ after
			// a failed or pending reload.
			if(index >= 0 && index < mList.size()){
				MStep ms = (MStep) mList.get(index);		
				mTvDistance.setText(String.valueOf(ms.distance));
				mTvCalorie.setText(String.valueOf(ms.calorie));
				String str = DateUtil.dateToStr(DateUtil.strToDate(ms.date, "yyyy-MM-dd"),"MM月dd日");
				mBar.setTitle(str+"运动数据");
			}
		}
		
	}

	/**
	 * Deselecting leaves the last shown readouts unchanged.
	 */
	@Override
	public void onNothingSelected() {
		
	}
}
