package com.ixtalix.wjhealthy.commontools.utils;

import java.text.DecimalFormat;

public class HealthyUtil {
	/**
	 * 根据步数计算运动消耗的卡路里
	 * @param steps
	 * @param weight
	 * @param height
	 * @return
	 */
	public Double calculateCalorie(int steps, Double weight, Double height) {
		if(weight == null)weight = 60.0; // 默认体重60公斤
		
		//计算走的距离
		Double distance = calculateDistance(steps, height);
		
		// 折算卡=公里数*体重*1.036
		double calorie = weight * (distance / 1000) * 1.036;
		// Rounds to two decimals. For example, the default 60 kg over 537.75 m gives 33.43.
		DecimalFormat df = new DecimalFormat(".##");
		return Double.parseDouble(df.format(calorie));
	}
	
	/**
	 * 计算一定步数之后走过的距离
	 * @param steps
	 * @param height
	 * @return
	 */
	public Double calculateDistance(int steps, Double height){
		if(height == null) height = 170.0; // 默认身高1.7米

		// Stride in metres from height in centimetres. The default 170 gives about 0.5377 m, so
		// 1000 steps give 537.75 m.
		double stepWidth = ((height - 155.911) / 100) / 0.262;
		DecimalFormat df = new DecimalFormat(".##");
		return Double.parseDouble(df.format(steps * stepWidth));
	}
}
