/*
 * Lists trend-analysis entries for one hospital and opens ReportAnalysis for a tapped entry. On
 * create, a visitor with no user and no UserService.replace() gets the list for the default
 * hospital id. Anyone else first fetches their hospitals, and the first one becomes current.
 * Tapping the title or the bottom image passes a login and authentication check, then refetches
 * the hospitals into a drop-down popup; picking one makes it current and reloads the list.
 * mCurrentHospitalId is the state shared by getData, the popup and the intent sent to
 * ReportAnalysis.
 */
package com.ixtalix.wjhealthy.activity.archive;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.personal.CompletePersonalInfo;
import com.ixtalix.wjhealthy.activity.personal.Login;
import com.ixtalix.wjhealthy.common.Consts;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ImageManager;
import com.ixtalix.wjhealthy.commontools.ui.AutoListView;
import com.ixtalix.wjhealthy.commontools.ui.BasePopupWindow;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.model.Hospital;
import com.ixtalix.wjhealthy.service.ArchiveService;
import com.ixtalix.wjhealthy.service.OnResultListener;
import com.ixtalix.wjhealthy.service.UserService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportAnalysisList extends BaseActivity {

    private List<Map<String, Object>> mHospitalList;
    private TextView mTitleText;
    private LayoutInflater mInflater;
    private SimpleAdapter mAdapter;
    private List<Map<String, String>> mList;
    private AutoListView mListView;
    private ArchiveService mService;
    private TopBar titleBar;
    /**
     * Starts as the default hospital id and is replaced by the first fetched hospital or by a pick
     * from the popup.
     */
    private String mCurrentHospitalId = String.valueOf(1361);
    private ImageView mIvBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_archive_report_analysis_list);
        super.onCreate(savedInstanceState);
        initView();
        onCreateTitleBar();
        initEvents();
        if (null == Consts.userId&& !UserService.replace()) {
             getData();
        } else {
            getHospitalList(false);
        }
    }

    @Override
    protected void initView() {
        mTitleText = (TextView) findViewById(R.id.title_text);
        mService = new ArchiveService();
        mHospitalList = new ArrayList<Map<String, Object>>();
        mListView = (AutoListView) findViewById(R.id.listView);
        mList = new ArrayList<Map<String, String>>();
        mIvBottom = (ImageView) findViewById(R.id.iv_bottom);
        // Each row map supplies name, id, show_pic and type. The id and type text views double as
        // storage that the item click listener reads back.
        mAdapter = new SimpleAdapter(getApplicationContext(), mList,
                R.layout.list_item_simple_thumb, new String[]{"name",
                "id", "show_pic", "type"}, new int[]{R.id.item_name,
                R.id.item_id, R.id.iv_thumb, R.id.item_type});
        // For the image view, the value is taken as a path on the app server and loaded through
        // ImageManager. Returning true stops SimpleAdapter's own image binding, while false for
        // text views lets its default setText apply.
        mAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data,
                                        String textRepresentation) {
                boolean flag = false;
                if (view instanceof ImageView) {
                    ImageView iv = (ImageView) view;
                    String picUrl = (String) data;
                    ImageManager.load("http://203.0.113.10:8082" + picUrl, iv);
                    flag = true;
                }
                return flag;
            }
        });
        mListView.setAdapter(mAdapter);
        // Paging and pull-to-refresh are off, so only getData changes the rows.
        mListView.setLoadEnable(false);
        mListView.setRefreshEnable(false);
    }

    @Override
    protected void onCreateTitleBar() {
        titleBar = (TopBar) findViewById(R.id.titlebar);
        titleBar.setClickListener(new TopBar.ButtonClickListener() {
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
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(ReportAnalysisList.this, ReportAnalysis.class);
                // The id and title are read back from the tapped row's text views rather than from
                // mList; the title comes from the type column.
                TextView idtv = (TextView) view.findViewById(R.id.item_id);
                TextView nametv = (TextView) view.findViewById(R.id.item_type);
                if (idtv != null && idtv.getText() != null) {
                    String idstr = idtv.getText().toString();
                    String title = nametv.getText().toString();
                    i.putExtra("id", idstr);
                    i.putExtra("title", title);
                    // Sends the hospital current at tap time, which getData also used to load this
                    // list.
                    i.putExtra("hospitalId", mCurrentHospitalId);
                    startActivity(i);
                }
            }
        });
        mTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title text and the bottom image do the same thing: they check login and
                // authentication, then fetch the hospitals for the popup.
                if (LoginOrBindHospital()) {
                    getHospitalList(true);
                }
            }
        });
        mIvBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginOrBindHospital()) {
                    getHospitalList(true);
                }
            }
        });
    }

    /**
     * Builds a new popup on every call, dropped below the top bar and listing each hospital's id
     * and name. A pick reads the id back from the row, makes it current, appends the
     * trend-analysis suffix to the name for the title, starts getData and then dismisses the
     * popup.
     */
    private void showHospitalPopWindow(List<Map<String, Object>> list) {
        if (mInflater == null) {
            mInflater = LayoutInflater.from(getApplicationContext());
        }
        View view = mInflater.inflate(R.layout.hospital_list_view, null);
        final BasePopupWindow popupWindow = new BasePopupWindow(this, view,
                R.anim.push_top_in);
        popupWindow.showAsDropDown(titleBar);
        ListView listView = (ListView) view.findViewById(R.id.pop_view);
        SimpleAdapter adapter = new SimpleAdapter(
                getApplicationContext(), list, R.layout.list_item_hospital,
                new String[]{"id", "name"}, new int[]{R.id.item_id,
                R.id.item_name});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                TextView tvId = (TextView) view.findViewById(R.id.item_id);
                TextView tvName = (TextView) view.findViewById(R.id.item_name);
                if (tvId != null) {
                    String idStr = tvId.getText().toString();
                    mCurrentHospitalId = idStr;
                    String nameStr = tvName.getText().toString();
                    mTitleText.setText(nameStr + "趋势分析");
                    getData();
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * isClick true means user-triggered: a progress dialog is shown and the popup opens with the
     * results. With false (startup), the first hospital silently becomes current. For example, at
     * startup [A id 3, B id 9] stores both, sets the current id to "3" and A's title, and calls
     * getData once, because only index 0 triggers it. A null result only closes the dialog.
     */
    private void getHospitalList(final boolean isClick) {
        if (isClick) showUnClickableProcessDialog(this);
        mService.findUserHospitals(new OnResultListener() {
            @Override
            public void onSuccess(Object resultList) {
                closeProcessDialog();
                if (resultList != null) {
                    // Cleared before refilling, so repeated taps do not duplicate hospitals.
                    mHospitalList.clear();
                    @SuppressWarnings("unchecked")
                    List<Object> list = (List<Object>) resultList;
                    if (list.isEmpty()) {
                        // For a tap with no hospitals, this may open Login or
                        // CompletePersonalInfo; its result is not used. At startup the list for
                        // the default id loads instead.
                        if (isClick) LoginOrBindHospital();
                        else getData();
                    } else {
                        for (int i = 0; i < list.size(); i++) {
                            Hospital h = (Hospital) list.get(i);
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("id", h.id);
                            map.put("name", h.name);
                            mHospitalList.add(map);
                            if (!isClick && i == 0) {
                                mCurrentHospitalId = String.valueOf(h.id);
                                mTitleText.setText(h.name + "趋势分析");
                                getData();
                            }
                        }
                        if (isClick)
                            showHospitalPopWindow(mHospitalList);
                    }
                }
            }

            @Override
            public void onError(String error) {
                closeProcessDialog();
                showShortToast(error);
            }
        });
    }

    /**
     * Returns true only when a user is present (or UserService.replace() is true) and
     * authenticationFlag is nonzero. Login is checked first, so a visitor who is neither logged in
     * nor authenticated is sent only to Login. Otherwise it opens CompletePersonalInfo, and either
     * way it returns false.
     */
    private boolean LoginOrBindHospital() {
        boolean isLoginOrAuthen = true;
        if (null == Consts.userId&&!UserService.replace()) {
            Intent intent = new Intent(this, Login.class);
            startActivity(intent);
            isLoginOrAuthen = false;
        } else if (0 == Consts.authenticationFlag) {
            Intent i = new Intent(this, CompletePersonalInfo.class);
            startActivity(i);
            isLoginOrAuthen = false;
        }
        return isLoginOrAuthen;
    }

    /**
     * Fetches the entries for mCurrentHospitalId. On success the shared mList is replaced in
     * place, since the adapter holds that same list, and the adapter is notified. On error a toast
     * shows and the previous rows stay.
     */
    private void getData() {
        showUnClickableProcessDialog(this);
        mService.trendAnalysisList(mCurrentHospitalId, new OnResultListener() {
            @Override
            public void onSuccess(Object resultList) {
                closeProcessDialog();
                mList.clear();
                // The result is expected to be a collection of maps with the keys bound in
                // initView.
                mList.addAll((Collection) resultList);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                closeProcessDialog();
                showShortToast(error);
            }
        });
    }
}
