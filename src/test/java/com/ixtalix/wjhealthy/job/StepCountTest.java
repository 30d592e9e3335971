package com.ixtalix.wjhealthy.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.ixtalix.wjhealthy.AppTest;
import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.ActIndex;
import com.ixtalix.wjhealthy.activity.health.StepTrend;
import com.ixtalix.wjhealthy.common.stepdetector.StepService;
import com.ixtalix.wjhealthy.commontools.utils.DateUtil;
import com.ixtalix.wjhealthy.model.MStep;
import com.ixtalix.wjhealthy.sqlite.StepCountHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;

/** J16: the pedometer counts steps into the Healthy tab and SQLite; the trend shows earlier days. */
public class StepCountTest extends AppTest {

	@Test
	public void walkingCountsStepsAndTheTrendShowsTheEarlierDays() throws Exception {
		signIn("13800000001", "123456");
		String today = DateUtil.getCurrentDate("yyyyMMdd");
		Date yesterday = DateUtil.addDate(new Date(), -1);
		StepCountHelper steps = new StepCountHelper(RuntimeEnvironment.getApplication());
		// Yesterday's walk, as the counter left it then.
		MStep before = new MStep();
		before.date = DateUtil.dateToStr(yesterday, "yyyyMMdd");
		// Yesterday's 4321 steps become the trend's last point and its distance.
		before.steps = 4321;
		steps.insert(before);

		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		// The service is created after the accelerometer is added, so it finds that sensor.
		Robolectric.buildService(StepService.class).create();

		FragmentActivity index = Robolectric.buildActivity(ActIndex.class).setup().get();
		index.findViewById(R.id.second).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View circle = index.findViewById(R.id.circle_bar);

		// Twelve strides: the acceleration swings between 14 and 6 m/s^2, twice a second. The first
		// stride only sets the level, so eleven count.
		long t = SystemClock.elapsedRealtimeNanos();
		// 120 readings 50,000,000 ns (50 ms) apart. Each stride is ten readings, 0.5 s, five at 14
		// then five at 6.
		for (int i = 0; i < 12 * 10; i++) {
			float g = i % 10 < 5 ? 14f : 6f;
			t += 50000000L;
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setTimestamp(t).setValues(new float[] {0f, 0f, g}).build());
		}
		// 12 strides less the first, which only sets the level, gives 11.
		assertEquals(11, (int) steps.queryToday(today).steps);
		// Reads the circle's private mWalkStepAni field by name. Renaming it breaks this check.
		assertEquals(11, (int) ReflectionHelpers.<Integer> getField(circle, "mWalkStepAni"));

		circle.performClick();
		Activity trend = next(index);
		assertTrue(trend instanceof StepTrend);
		final LineChart chart = (LineChart) trend.findViewById(R.id.chart);
		waitFor(() -> ReflectionHelpers.getField(chart, "data") != null);
		// The window is the seven days up to yesterday, whose uploaded walk is its last point.
		LineData data = ReflectionHelpers.getField(chart, "data");
		assertEquals(7, data.getXVals().size());
		// Index 6 is the last of seven points, which is yesterday.
		assertEquals(4321f, data.getDataSetByIndex(0).getYVals().get(6).getVal(), 0f);
		assertTrue(texts(trend).contains(DateUtil.dateToStr(yesterday, "MM月dd日") + "运动数据"));
		// Equals 4321 × 0.7, yesterday's steps.
		assertEquals("3024.7", ((TextView) trend.findViewById(R.id.tv_distance)).getText().toString());
		// The uploaded day is dropped from the phone; today's count stays.
		assertNull(steps.queryToday(before.date));
		assertEquals(11, (int) steps.queryToday(today).steps);

		// Tapping the first point shows that day.
		long now = SystemClock.uptimeMillis();
		// A release at x = 0 and half the height hits the first point, seven days back.
		chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, chart.getHeight() / 2, 0));
		assertTrue(texts(trend).contains(DateUtil.dateToStr(DateUtil.addDate(new Date(), -7), "MM月dd日") + "运动数据"));
	}
}
