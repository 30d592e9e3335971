/*
 * Displays a read-only appointment detail list, passed in the intent under list, as an expandable
 * list with every group opened. Load-more, refresh, the submit button, the bottom bar and the
 * choice item are all turned off or hidden, so the title bar's back button is the only action.
 */
package com.ixtalix.wjhealthy.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.adapter.ExtAppointDetailAdapter;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.AutoExpandedListView;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.commontools.ui.TwiceChoiceItem;
import com.ixtalix.wjhealthy.model.MAppointmentDetail;

import java.util.List;

/**
 * 用户预约好就诊信息的页面
 */
public class ReservationAppointDetail extends BaseActivity {

    private AutoExpandedListView mListView;
    private List<MAppointmentDetail> mList;
    private ExtAppointDetailAdapter mAdapter;
    private Button mBtnSubmit;
    private String mPrice;
    private LinearLayout mLlBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_healthy_medical_appoint_detail);
        super.onCreate(savedInstanceState);
        initView();
        onCreateTitleBar();
        initEvents();
    }

    @Override
    protected void initView() {
        mListView = (AutoExpandedListView) findViewById(R.id.expandable_listView);
        // The serializable extra is cast without a check, so it must hold MAppointmentDetail
        // items.
        mList = (List<MAppointmentDetail>) getIntent().getSerializableExtra("list");
        mAdapter = new ExtAppointDetailAdapter(mList);
        mListView.setAdapter(mAdapter);
        mPrice = getIntent().getStringExtra("price");
        // The whole list arrives in the intent, so load-more and refresh are turned off.
        mListView.setLoadEnable(false);
        mListView.setRefreshEnable(false);
        mListView.setGroupIndicator(null);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mBtnSubmit.setVisibility(View.GONE);
        // Expands each group after the adapter is set so every child shows without tapping; the
        // group count comes from the adapter's data.
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            mListView.expandGroup(i);
        }
        // 底部布局
        mLlBottom = (LinearLayout) findViewById(R.id.ll_bottom);
        mLlBottom.setVisibility(View.GONE);
        // 隐藏选择项
        TwiceChoiceItem twiceChoiceItem = (TwiceChoiceItem) findViewById(R.id.twice_choice);
        twiceChoiceItem.setVisibility(View.GONE);
    }

    @Override
    protected void onCreateTitleBar() {
        TopBar bar = (TopBar) findViewById(R.id.titlebar);
        bar.setClickListener(new TopBar.ButtonClickListener() {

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
    }
}
