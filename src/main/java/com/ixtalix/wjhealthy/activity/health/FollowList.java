/*
 * Shows the user's follow-up records as a paged list fetched from HealthyService, with
 * pull-to-refresh, load-more, tap to open a record, long press to delete after confirmation, and a
 * title-bar button that opens the add screen. The page field is shared state: initFollowList sends
 * it to getFollowList, and it decides whether results replace or extend the list. Every reload
 * goes through initFollowList, which first checks UserService.replace() and otherwise sends the
 * user to Login. Views and listeners are set up in onCreate before super.onCreate runs.
 */
package com.ixtalix.wjhealthy.activity.health;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.personal.Login;
import com.ixtalix.wjhealthy.adapter.FollowAdapter;
import com.ixtalix.wjhealthy.common.MyDialog;
import com.ixtalix.wjhealthy.commontools.App;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.AutoListView;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.commontools.volley.RequestManager;
import com.ixtalix.wjhealthy.model.MFollow;
import com.ixtalix.wjhealthy.service.HealthyService;
import com.ixtalix.wjhealthy.service.LoginUnuseHandle;
import com.ixtalix.wjhealthy.service.OnResultListener;
import com.ixtalix.wjhealthy.service.UserService;

import java.util.ArrayList;
import java.util.List;

/**
 * 随访列表
 */
public class FollowList extends BaseActivity {
    /**
     * Backing list shared by reference with the adapter; it is cleared and refilled in place, so
     * notifyDataSetChanged is enough to refresh the rows.
     */
    private List<MFollow> followList = null;
    private FollowAdapter followAdt = null;
    private AutoListView listView = null;
    private HealthyService mService;
    /**
     * One-based page number sent with each request. Refresh, delete and returning from the add
     * screen reset it to 1, and load-more increments it.
     */
    private int page;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_healthy_follow_list);
        // Order matters: initView creates listView and the adapter, and onCreateTitleBar assigns
        // mProgressBar. Both are needed before initEvents loads the first page.
        initView();
        onCreateTitleBar();
        initEvents();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        mService = new HealthyService();
        listView = (AutoListView) findViewById(R.id.list_view);
        followList = new ArrayList<MFollow>();
        followAdt = new FollowAdapter(App.getContext(), followList, listView);
        listView.setAdapter(followAdt);
    }
    @Override
    protected void onCreateTitleBar() {
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        TopBar topbar = (TopBar) findViewById(R.id.titlebar);
        topbar.setClickListener(new TopBar.ButtonClickListener() {
            @Override
            public void rightButtonOnClick() {
                Intent intent = new Intent(FollowList.this, FollowAdd.class);
                // Request code 4 is matched in onActivityResult, which reloads page 1 whatever
                // result code the add screen returns.
                startActivityForResult(intent, 4);
            }
            @Override
            public void leftButtonOnClick() {
                finish();
            }
        });
    }
    @Override
    protected void initEvents() {
        listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                initFollowList();
            }
        });
        listView.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                page++;
                initFollowList();
            }
        });
        // The first page is requested once the refresh and load listeners are registered.
        page = 1;
        initFollowList();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The record id comes from the row's tv_id text, not from position. A row without
                // that view ignores the tap.
                TextView tv = (TextView) view.findViewById(R.id.tv_id);
                if (tv != null) {
                    String idStr = tv.getText().toString().trim();
                    Intent intent = new Intent(FollowList.this, FollowDetail.class);
                    intent.putExtra("id", idStr);
                    startActivity(intent);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final MyDialog dialog = new MyDialog(FollowList.this,"是否确定删除?");
                dialog.show();

                TextView tv = (TextView) view.findViewById(R.id.tv_id);
                if (tv != null){
                    final String idStr = tv.getText().toString().trim();
                    dialog.setClickListener(new MyDialog.ClickListener() {
                        @Override
                        public void onButtonOk() {
                            // On success the list reloads from page 1 so the deleted record
                            // disappears. The dialog is dismissed on both outcomes.
                            mService.deleteFollowUp(idStr, new OnResultListener() {
                                @Override
                                public void onSuccess(Object result) {
                                    showShortToast("删除成功");
                                    page=1;
                                    initFollowList();
                                    dialog.dismiss();
                                }
                                @Override
                                public void onError(String errMsg) {
                                    showShortToast(errMsg);
                                    dialog.dismiss();
                                }
                            });
                        }
                        @Override
                        public void onButtonCancel() {
                            dialog.dismiss();
                        }
                    });
                }
                // Returning true consumes the long press, so the item click listener does not also
                // open the detail screen.
                return true;
            }
        });
    }

    /**
     * 获取列表数据
     */
    private void initFollowList() {
        // Records are requested only when UserService.replace() is true. Otherwise the Login
        // branch below runs.
        if (UserService.replace()){
            // The listener is reset on the shared service before each request, so the most
            // recently set listener handles the reply.
            mService.setResultListener(new OnResultListener (){
                @Override
                public void onSuccess(Object result) {
                listView.onLoadComplete();
                listView.onRefreshComplete();
                // Page 1 replaces the list, and later pages append. For example, page 3 with 10
                // rows added to 20 existing rows gives 30.
                if(page==1)
                    followList.clear();
                endProgress(mProgressBar);
                followList.addAll((List<MFollow>) result);
                followAdt.notifyDataSetChanged();
                if(page==1){
                    listView.setSelected(true);
                    listView.setSelection(0);
                }
                // Tells the list view how many rows this page returned. The error path reports 0.
                listView.setResultSize(((List) result).size());
                }
                @Override
                public void onError(String errMsg) {
                listView.onLoadComplete();
                listView.onRefreshComplete();
                listView.setResultSize(0);
                // A toast with the message is shown only when handleUnLogin returns false.
                if (!LoginUnuseHandle.handleUnLogin(FollowList.this, errMsg))
                    showShortToast(errMsg);
                endProgress(mProgressBar);
                }
            });

            startProgress(mProgressBar);
            // Requests 10 records per page.
            mService.getFollowList(page, 10);
        }else {
            Intent intent = new Intent(this,Login.class);
            startActivity(intent);
            // Finishing keeps this screen from staying under the Login screen.
            finish();
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4) {
            page = 1;
            initFollowList();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests still queued under the tag "FollowList" when the screen is destroyed.
        RequestManager.cancelAll("FollowList");
    }

}
