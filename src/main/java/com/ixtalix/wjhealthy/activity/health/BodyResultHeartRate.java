/*
 * Shows a heart-rate reading from the launching Intent, grades it as fast, normal or slow with a
 * matching picture and advice text, and lets the user go back or save it. onCreate sets the layout
 * first so that initView can find the views. initView then reads the "heartHate" and
 * "typeEquipment" extras and calls initPage. Saving writes one record with measure type 3 through
 * BodyMeasureHelper and then opens BodyQuality.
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
 *内容摘要：心率结果（含健康建议）
 **/
public class BodyResultHeartRate extends BaseActivity {
	
	private Button btnRemeasure;//重新检测
	private Button btnSavemeasure;//保存测量
	private TextView tvHeartHate;//心率值
	private ImageView ivResult;//检测结果图片
	private TextView tvTips;//检测结果提示语
	
	/**
	 * A missing extra leaves this at 0, which initPage grades as slow.
	 */
	private int heartHate = 0;//心率
	private int typeEquipment = 0;//设备方式
	private BodyMeasureHelper bmHelper = null;//健康小屋SQLite操作类
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView, whose findViewById calls search it.
		setContentView(R.layout.activity_healthy_body_hearthate_result);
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
		tvHeartHate = (TextView) this.findViewById(R.id.tv_heart_hate);
		ivResult = (ImageView) this.findViewById(R.id.iv_result);
		tvTips = (TextView) this.findViewById(R.id.tv_tips);
		bmHelper = new BodyMeasureHelper(this.getApplicationContext());
		heartHate = getIntent().getIntExtra("heartHate", 0);
		typeEquipment = getIntent().getIntExtra("typeEquipment", 0);
		// Runs last so the views and both extras are already in place.
		initPage(heartHate);
	}

	/**
	 * 初始化页面元素
	 */
	@SuppressLint("UseValueOf") public void initPage(int heart){
		tvHeartHate.setText(new Integer(heart).toString());
        // The boundaries are inclusive on the normal side: 101 is fast, 100 and 61 are normal, and
        // 60 is slow.
        if(heart > 100){
        	ivResult.setImageDrawable(this.getResources().getDrawable(R.drawable.img_heartrate_higher));
        	tvTips.setText("\t\t\t\t成年人当心律超过每分钟100次时称为窦性心动过速，但年龄越小，心率越快，儿童超过100也可能为正常心率。\n\t\t\t\t建议您要养成一个好的生活习惯，少抽烟、少喝酒！");
        }else if(heart > 60 && heart <= 100){
        	ivResult.setImageDrawable(this.getResources().getDrawable(R.drawable.img_heartrate_normal));
        	tvTips.setText("\t\t\t\t心率正常。");	
        }else if(heart <= 60){
        	// Also catches 0 and negative values, including the default when no extra was passed.
        	ivResult.setImageDrawable(this.getResources().getDrawable(R.drawable.img_heartrate_lower));
        	tvTips.setText("\t\t\t\t病理性窦性心率过慢的表现为有不适症状的心跳慢,病因多为病态窦房结综合征、急性心肌梗死、甲状腺机能低下、颅内压增高或使用了有减慢心率作用的药物。\n\t\t\t\t若您非长期体育锻炼的人、运动员或重体力劳动者，请及时到医院查检！");
        }
	}
		
	/**
	 * 初始化标题栏
	 **/
	@Override
	protected void onCreateTitleBar(){
		TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
		titleBar.setTitle("测量结果");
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
				// Closes this screen without saving.
				finish();
			}
		});
		btnSavemeasure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only value is filled, and value1 is left unset; each tap inserts another record.
				MBody model = new MBody();
				model.date = DateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss");
				model.value = new Double(heartHate);//心率
				model.userid = Consts.userId;//被测人ID
				model.typeEquipment = typeEquipment;//录入方式
				// Heart rate is stored as 3, while blood pressure uses 1, matching the ids
				// getAllEquipments in BodySetup pairs with 心率 and 血压.
				model.typeMeasure = 3;//测量类型
			    bmHelper.insert(model);
			        
				// This screen is not finished, so it remains on the back stack beneath
				// BodyQuality.
				Intent intent = new Intent(BodyResultHeartRate.this, BodyQuality.class);
				startActivity(intent);
			}
		});
	}
}
