/*
 * Hub screen that shows the latest stored blood-pressure, oxygen and heart-rate readings and
 * launches measurements. When the screen is built, it reads one record per type (codes 1, 2 and 3)
 * from BodyMeasureHelper and fills in time and value for each record found. The blood-pressure and
 * heart-rate buttons open BodyEquipmentMumu with typeMeasure 1 or 3, and the title bar's right
 * button opens BodySetup. When destroyed, it cancels queued requests tagged "BodyQuality".
 */
package com.ixtalix.wjhealthy.activity.health;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.creative.bluetooth.BluetoothOpertion;
import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.commontools.volley.RequestManager;
import com.ixtalix.wjhealthy.model.MBody;
import com.ixtalix.wjhealthy.service.HealthyService;
import com.ixtalix.wjhealthy.sqlite.BodyMeasureHelper;

public class BodyQuality extends BaseActivity {

	private LinearLayout llHeartRate, llBloodPressure, llOxygen;
	private ProgressBar mProgressBar;
	private Button btnHeartRateStart, btnBloodPressureStart, btnOxygenStart;
	private TextView tvHeartRateTime, tvHeartRateData;
	private TextView tvBloodPressureTime, tvBloodPressureData;
	private TextView tvOxygenTime, tvOxygenData;
	private BluetoothOpertion bluetoothOper;
	private BodyMeasureHelper bmHelper;
	private HealthyService hservice = new HealthyService();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are looked up and wired before super.onCreate runs, which works because
		// setContentView has already inflated the layout.
		setContentView(R.layout.activity_healthy_body_quality);
		initView();
		onCreateTitleBar();
		initEvents();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		llHeartRate = (LinearLayout) findViewById(R.id.ll_heart_rate);
		llBloodPressure = (LinearLayout) findViewById(R.id.ll_blood_pressure);
		llOxygen = (LinearLayout) findViewById(R.id.ll_oxygen);
		btnHeartRateStart = (Button) findViewById(R.id.btn_heart_rate_start);
		btnBloodPressureStart = (Button) findViewById(R.id.btn_blood_pressure_start);
		btnOxygenStart = (Button) findViewById(R.id.btn_oxygen_start);
		tvHeartRateTime = (TextView) findViewById(R.id.tv_heart_rate_time);
		tvHeartRateData = (TextView) findViewById(R.id.tv_heart_rate_data);
		tvBloodPressureTime = (TextView) findViewById(R.id.tv_blood_pressure_time);
		tvBloodPressureData = (TextView) findViewById(R.id.tv_blood_pressure_data);
		tvOxygenTime = (TextView) findViewById(R.id.tv_oxygen_time);
		tvOxygenData = (TextView) findViewById(R.id.tv_oxygen_data);
		bmHelper = new BodyMeasureHelper(getApplicationContext());
		// These codes match the typeMeasure values used by the measurement screen. When
		// queryLatest returns null, the matching views keep whatever the layout shows.
		MBody blood = bmHelper.queryLatest(1);
		MBody oxygen = bmHelper.queryLatest(2);
		MBody heartrate = bmHelper.queryLatest(3);
		if (blood != null) {
			// Shows value and value1 separated by a slash, with an mmHg suffix.
			tvBloodPressureData.setText(blood.value + " / " + blood.value1 + "mmHg");
			tvBloodPressureTime.setText(blood.date);
		}
		if (oxygen != null) {
			tvOxygenData.setText(oxygen.value + "%");
			tvOxygenTime.setText(oxygen.date);
		}
		if (heartrate != null) {
			tvHeartRateData.setText(heartrate.value + " 次/分");
			tvHeartRateTime.setText(heartrate.date);
		}
	}

	@Override
	protected void onCreateTitleBar() {
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		TopBar topBar = (TopBar) findViewById(R.id.titlebar);
		topBar.setTitle("体征数据");
		topBar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
				Intent intent = new Intent(BodyQuality.this, BodySetup.class);
				startActivity(intent);
			}

			@Override
			public void leftButtonOnClick() {
				finish();
			}

		});
	}

	@Override
	protected void initEvents() {
		btnBloodPressureStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(BodyQuality.this, BodyEquipmentMumu.class);
				// 1 makes BodyEquipmentMumu open BodyResultBloodPressure once a result arrives; 3
				// below opens BodyResultHeartRate.
				intent.putExtra("typeMeasure", 1);
				startActivity(intent);
			}
		});
		btnHeartRateStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(BodyQuality.this, BodyEquipmentMumu.class);
				intent.putExtra("typeMeasure", 3);
				startActivity(intent);
			}
		});
	}

	/**
	 * Readings are loaded only once in initView; nothing here reloads them when the user comes
	 * back from a measurement.
	 */
	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels queued network requests tagged "BodyQuality".
		RequestManager.cancelAll("BodyQuality");
	}
}
