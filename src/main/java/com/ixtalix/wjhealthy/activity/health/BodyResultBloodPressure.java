/*
 * Shows a blood-pressure reading passed in through the launching Intent, grades it into one of six
 * bands with a matching picture and advice text, and lets the user go back or save it. onCreate
 * sets the layout first. initView then finds the views, reads the "systolic", "diastolic" and
 * "typeEquipment" extras and calls initPage, and initEvents wires the two buttons. Saving writes
 * both pressures and the entry method through BodyMeasureHelper, then opens BodyQuality.
 */
package com.ixtalix.wjhealthy.activity.health;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.common.Consts;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.commontools.utils.DateUtil;
import com.ixtalix.wjhealthy.model.MBody;
import com.ixtalix.wjhealthy.sqlite.BodyMeasureHelper;

/**
 *内容摘要：血压测量结果
 **/
public class BodyResultBloodPressure extends BaseActivity {

	private Button btnRemeasure;//重新测量
	private Button btnSavemeasure;//保存测量
	private TextView tvSystolic;//收缩压
	private TextView tvDiastolic;//舒张压
	private ImageView ivBloodResult;//血压结果图片
	private TextView tvBloodTips;//血压结果提示语
	
	private int systolic = 0;//收缩压
	private int diastolic = 0;//舒张压
	/**
	 * Copied unchanged into each saved record as its entry method; stays 0 when the Intent carries
	 * no such extra.
	 */
	private int typeEquipment = 0;//设备方式
	private BodyMeasureHelper bmHelper = null;//健康小屋SQLite操作类
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView, because every findViewById call there searches
		// it; the title bar and button wiring that follow rely on the fields initView fills.
		setContentView(R.layout.activity_healthy_body_blood_result);
        initView();              
        onCreateTitleBar();
        initEvents();
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * 初始化界面
	 **/
	@Override
	protected void initView(){
		btnRemeasure = (Button) this.findViewById(R.id.btn_remeasure);
		btnSavemeasure = (Button) this.findViewById(R.id.btn_savemeasure);
		tvSystolic = (TextView) this.findViewById(R.id.tv_systolic);
		tvDiastolic = (TextView) this.findViewById(R.id.tv_diastolic);
		ivBloodResult = (ImageView) this.findViewById(R.id.iv_blood_result);
		tvBloodTips = (TextView) this.findViewById(R.id.tv_blood_tips);
		// A missing extra gives 0, and a 0/0 reading ends up in the low-pressure band of initPage.
		systolic = this.getIntent().getIntExtra("systolic", 0);
		diastolic = this.getIntent().getIntExtra("diastolic", 0);
		// initPage writes into the views found just above, so it must run after those lookups.
		initPage(systolic, diastolic);
		// Only the save button's listener uses this helper.
		bmHelper = new BodyMeasureHelper(this.getApplicationContext());
		typeEquipment = getIntent().getIntExtra("typeEquipment", 0);
	}
	
	/**
	 * 初始化页面元素
	 */
	@SuppressLint("UseValueOf") public void initPage(int sys, int dia){
		tvSystolic.setText(new Integer(sys).toString());
		tvDiastolic.setText(new Integer(dia).toString());
         
		// A reading at or above 180 systolic or 110 diastolic skips all inner bands and goes to
		// the severe branch, e.g. 185/90 or 150/112.
		if(sys < 180 && dia < 110){//未达重度高血压
			if((sys >= 160 && sys < 180)||(dia >= 100 && dia < 110)){//中度高血压
				// Bands are tested from most to least severe, and either pressure alone can place
				// a reading, so the worse value decides: 125/105 is moderate because 105 lies in
				// 100–109, even though 125 alone would be normal-high.
				ivBloodResult.setImageDrawable(this.getResources().getDrawable(R.drawable.img_blood_zdgxy));
				tvBloodTips.setText("\t\t\t\t低盐饮食，低脂肪饮食。禁烟，酒，避免情绪激动。在医生指导下选择服用降压药。并每天定时监测血压情况。\n\t\t\t\t整体趋势偏高，注意控制饮食！");
			}else if((sys >= 140 && sys < 160)||(dia >= 90 && dia < 100)){//轻度高血压
				// Reached only when neither value is moderate; 150/85 lands here through its
				// systolic value alone.
				ivBloodResult.setImageDrawable(this.getResources().getDrawable(R.drawable.img_blood_qdgxy));
				tvBloodTips.setText("\t\t\t\t如果没有什么不适症状，可以不用药物，注意改善生活习惯即可。饮食清淡少盐，避免辛辣刺激性的食物，多吃新鲜的蔬菜水果，避免情绪激动，戒烟酒，适当锻炼，多休息。每天定时监测血压，注意观察血压的变化，随时就诊。\n\t\t\t\t整体趋势偏高，注意控制饮食！");
			}else if((sys >= 120 && sys < 140)||(dia >= 80 && dia < 90)){//正常高值
				// By this point both values are below the mild ranges, so 130/75 or 115/85 land
				// here.
				ivBloodResult.setImageDrawable(this.getResources().getDrawable(R.drawable.img_blood_normal));
				tvBloodTips.setText("\t\t\t\t保持有规律的体力活动，改变久座不动的生活方式；注意低盐低脂清淡饮食,合理的作息时间；保持良好的情绪，减少烦恼心绪，乐观。\n\t\t\t\t注意清淡饮食，加强体育锻炼。");
			}else if(sys >= 90 && dia >= 60){//理想血压
				// At this test systolic is already below 120 and diastolic below 80, so ideal
				// means systolic 90–119 and diastolic 60–79, e.g. 110/70.
				ivBloodResult.setImageDrawable(this.getResources().getDrawable(R.drawable.img_blood_perfect));
				tvBloodTips.setText("\t\t\t\t目前您的血压处于非常理想的状态，继续保持健康的生活习惯。\n\t\t\t\t血压控制良好，继续保持！");
			}else if(sys < 90 || dia < 60){//低血压
				// Every reading that reaches this test has systolic below 90 or diastolic below
				// 60, e.g. 110/55 or 85/70.
				ivBloodResult.setImageDrawable(this.getResources().getDrawable(R.drawable.img_blood_lower));
				tvBloodTips.setText("\t\t\t\t适当增加食盐用量，同时多饮水，较多的水分进入血液后可增加血容量，从而可提高血压。增加营养，吃些有利于调节血压的滋补品，如人参、黄芪、生脉饮等。适当喝些低度酒也可提高血压。加强体育锻炼，提高机体调节功能。\n\t\t\t\t注意增加营养，加强体育锻炼。");
			}
		}else{//高血压重度
			// Same advice text as the moderate band, but a different image.
			ivBloodResult.setImageDrawable(this.getResources().getDrawable(R.drawable.img_blood_gdgxy));
			tvBloodTips.setText("\t\t\t\t低盐饮食，低脂肪饮食。禁烟，酒，避免情绪激动。在医生指导下选择服用降压药。并每天定时监测血压情况。\n\t\t\t\t整体趋势偏高，注意控制饮食！");
		}
	}
	
	/**
	 * 初始化标题栏
	 **/
	@Override
	protected void onCreateTitleBar(){
		TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
		titleBar.setTitle("测量结果");
		// The left button closes this screen; the right button does nothing.
		titleBar.setClickListener(new TopBar.ButtonClickListener(){
			public void leftButtonOnClick(){
				finish();
			}
			@Override
			public void rightButtonOnClick() {
				
			}
		});
	}

	/**
	 * 初始化控件事件
	 */
	@Override
	protected void initEvents() {
		btnRemeasure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes this screen without saving, returning to the screen that launched it.
				finish();
			}
		});
		btnSavemeasure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap builds and inserts another record, so tapping twice stores the reading
				// twice.
				MBody model = new MBody();
				model.date = DateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss");
				model.value = new Double(systolic);//收缩压
				model.value1 = new Double(diastolic);//舒张压
				model.userid = Consts.userId;
				model.typeEquipment = typeEquipment;//录入方式
				// Measure type 1 marks this record as blood pressure.
				model.typeMeasure = 1;//测量类型（血压）
			    bmHelper.insert(model);
			        
				// This screen is not finished here, so it stays below BodyQuality on the back
				// stack.
				Intent intent = new Intent(BodyResultBloodPressure.this, BodyQuality.class);
				startActivity(intent);
			}
		});
	}
}
