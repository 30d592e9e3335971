/*
 * Fragment for the health-archive tab. It inflates its layout once, keeps it in mView, and
 * detaches it in onDestroyView so later onCreateView calls can return the same view. On every
 * onResume it shows or hides the login, register, choose-hospital and my-archive panels according
 * to Consts.userId, UserService.replace() and Consts.authenticationFlag. It then reloads the list
 * and the message badge. initArchiveList fetches real archives through ArchiveService only for a
 * replaced session with authenticationFlag 1; otherwise it fills the shared list with two fixed
 * sample reports. Tapping a row opens Conclution with the row's id, after a sample-report warning
 * dialog for users without a verified archive.
 */
package com.ixtalix.wjhealthy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.archive.Conclution;
import com.ixtalix.wjhealthy.activity.archive.ReportAnalysisList;
import com.ixtalix.wjhealthy.activity.archive.ReportCompare;
import com.ixtalix.wjhealthy.activity.personal.CompletePersonalInfo;
import com.ixtalix.wjhealthy.activity.personal.Login;
import com.ixtalix.wjhealthy.activity.personal.Message;
import com.ixtalix.wjhealthy.activity.personal.RegisterPhone;
import com.ixtalix.wjhealthy.adapter.ArchiveAdapter;
import com.ixtalix.wjhealthy.common.Consts;
import com.ixtalix.wjhealthy.common.MyDialog;
import com.ixtalix.wjhealthy.commontools.App;
import com.ixtalix.wjhealthy.commontools.BaseFragment;
import com.ixtalix.wjhealthy.commontools.ui.AutoListView;
import com.ixtalix.wjhealthy.commontools.ui.BadgeView;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.model.MArchive;
import com.ixtalix.wjhealthy.service.ArchiveService;
import com.ixtalix.wjhealthy.service.OnResultListener;
import com.ixtalix.wjhealthy.service.UserService;
import com.ixtalix.wjhealthy.sqlite.MessageHelper;

import java.util.ArrayList;
import java.util.List;

public class Archive extends BaseFragment {
    /**
     * Cached root view. It outlives onDestroyView, so the widgets found in initView stay valid
     * across view recreation.
     */
    private View mView;
    private ArchiveAdapter archiveAdt = null;
    private ArchiveService archiveService = new ArchiveService();
    private List<MArchive> archiveDataList = null;
    private AutoListView listView = null;
    private TopBar mBar;
    private Button mBtnLogin, mBtnRegister, mBtnChooseHospital;
    private BadgeView mBadge;
    private LinearLayout mLlLogin, mLlRegister;
    private LinearLayout mLlChooseHospital;
    private LinearLayout llCompare = null;
    private LinearLayout llAnalysis = null;

    private LinearLayout mLlmyarchive;
    private ProgressBar mProgressBar;
    private ImageView mIconVerify;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Building happens only on the first call. initView must run before initEvents, because
        // initEvents attaches listeners to the widgets initView looks up.
        if (mView == null) {
            // With a null parent, the layout_* attributes on the layout's root element are not
            // applied.
            mView = inflater.inflate(R.layout.fragment_archive, null);
            onCreateTitleBar();
            initView();
            initEvents();
        }
        return mView;
    }

    @Override
    protected void initView() {
        listView = (AutoListView) mView.findViewById(R.id.lv_archive);
        listView.setHeaderDividersEnabled(false);
        llCompare = (LinearLayout) mView.findViewById(R.id.ll_compare);
        llAnalysis = (LinearLayout) mView.findViewById(R.id.ll_analysis);
        mLlmyarchive = (LinearLayout) mView.findViewById(R.id.ll_myarchive);
        // The adapter is given this same list object, so later clear/addAll calls followed by
        // notifyDataSetChanged are what refresh the rows.
        archiveDataList = new ArrayList<MArchive>();
        archiveAdt = new ArchiveAdapter(App.getContext(), archiveDataList, listView);
        mIconVerify = (ImageView) mView.findViewById(R.id.icon_verify);
        listView.setAdapter(archiveAdt);
        mBtnLogin = (Button) mView.findViewById(R.id.btn_login);
        mBtnRegister = (Button) mView.findViewById(R.id.btn_register);
        mLlLogin = (LinearLayout) mView.findViewById(R.id.ll_login);
        mLlRegister = (LinearLayout) mView.findViewById(R.id.ll_register);
        mLlChooseHospital = (LinearLayout) mView.findViewById(R.id.ll_choose_hospital);
        mBtnChooseHospital = (Button) mView.findViewById(R.id.btn_choose_hospital);
    }

    @Override
    protected void onCreateTitleBar() {
        mProgressBar = (ProgressBar) mView.findViewById(R.id.progress);
        mBar = (TopBar) mView.findViewById(R.id.titlebar);
        // Both title buttons send a user with no Consts.userId to Login. Otherwise the right
        // button opens Message and the left opens CompletePersonalInfo. These buttons, unlike the
        // my-archive row, ignore UserService.replace().
        mBar.setClickListener(new TopBar.ButtonClickListener() {
            public void rightButtonOnClick() {
                if (Consts.userId == null) {
                    Intent intent = new Intent(getActivity(), Login.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), Message.class);
                    startActivity(intent);
                }
            }

            public void leftButtonOnClick() {
                if (Consts.userId == null) {
                    Intent intent = new Intent(getActivity(), Login.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(),
                            CompletePersonalInfo.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void initEvents() {

        llCompare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ReportCompare.class);
                startActivity(intent);
            }
        });

        llAnalysis.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),
                        ReportAnalysisList.class);
                startActivity(intent);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The intent is created before the branch so that the dialog's OK callback can
                // reuse it.
                final Intent i = new Intent(getActivity(), Conclution.class);
                // The archive id comes from a TextView inside the tapped row, not from
                // archiveDataList. A row without that view does nothing on click.
                TextView idtv = (TextView) view.findViewById(R.id.archive_item_id);
                if (idtv != null) {
                    final String idstr = idtv.getText().toString();
                    // The warning dialog appears when there is no user id, the archive is
                    // unverified (authenticationFlag 0), or the id is listed in Consts.demoIds.
                    // Only OK goes on to open the report.
                    if (Consts.userId == null
                            || Consts.authenticationFlag == 0 || Consts.demoIds.contains(idstr)) {
                        final MyDialog dialog = new MyDialog(getActivity(),
                                "提示\n您当前浏览的是示例报告，非本人体检报告。如果您想查看自己的报告，请点" +
                                "击左上角的选择绑定医院!");

                        dialog.show();
                        dialog.setClickListener(new MyDialog.ClickListener() {

                            @Override
                            public void onButtonOk() {
                                dialog.dismiss();
                                if (idstr != null) {
                                    // Integer.parseInt throws NumberFormatException if the row
                                    // text is not a plain integer; for example, text "2" gives
                                    // idRow 2.
                                    i.putExtra("idRow",
                                            Integer.parseInt(idstr));
                                    startActivity(i);
                                }
                            }

                            @Override
                            public void onButtonCancel() {
                                dialog.dismiss();
                            }
                        });

                    } else {
                        if (idstr != null) {
                            i.putExtra("idRow",
                                    Integer.parseInt(idstr));
                            startActivity(i);
                        }
                    }
                }
            }
        });
        mLlmyarchive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This row uses the same logged-out test as onResume: no user id and replace()
                // false. Such users go to Login; everyone else goes to the profile screen.
                if (Consts.userId == null && !UserService.replace()) {
                    Intent intent = new Intent(getActivity(), Login.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(),
                            CompletePersonalInfo.class);
                    startActivity(intent);
                }
            }
        });
        // Pull-to-refresh runs the same reload path as onResume, so it also shows sample data when
        // no verified archive is available.
        listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            public void onRefresh() {
                initArchiveList();
            }
        });
        mBtnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Login.class);
                startActivity(intent);
            }
        });
        mBtnRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RegisterPhone.class);
                // RegisterPhone.REGISTER_FLAG is added to the intent's flags, so the register
                // screen can tell it was opened from here.
                intent.addFlags(RegisterPhone.REGISTER_FLAG);
                startActivity(intent);
            }
        });
        mBtnChooseHospital.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        CompletePersonalInfo.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The left title text is made visible again on every resume because the verified branch
        // below hides it.
        mBar.getLeftTextView().setVisibility(View.VISIBLE);
        // There are three states. Logged out shows login, register and my-archive with
        // icon_verify_complete. Logged in with authenticationFlag 0 shows my-archive with
        // icon_verify plus choose-hospital. Any other flag hides both of those and the left title
        // text.
        if (Consts.userId == null && !UserService.replace()) {
            mLlLogin.setVisibility(View.VISIBLE);
            mLlRegister.setVisibility(View.VISIBLE);
            mLlChooseHospital.setVisibility(View.GONE);
            mLlmyarchive.setVisibility(View.VISIBLE);
            mIconVerify.setImageDrawable(getResources().getDrawable(R.drawable.icon_verify_complete));
        } else {
            mLlLogin.setVisibility(View.GONE);
            mLlRegister.setVisibility(View.GONE);
            if (Consts.authenticationFlag == 0) {
                mLlmyarchive.setVisibility(View.VISIBLE);
                mIconVerify.setImageDrawable(getResources().getDrawable(R.drawable.icon_verify));
                mLlChooseHospital.setVisibility(View.VISIBLE);
            } else {
                mLlmyarchive.setVisibility(View.GONE);
                mLlChooseHospital.setVisibility(View.GONE);
                TextView tvLeft = mBar.getLeftTextView();
                tvLeft.setVisibility(View.GONE);
            }
        }
        // Reloading on every resume means changes made in other screens, such as logging in or
        // binding a hospital, show up on return.
        initArchiveList();
        setBadge();
    }

    private void setBadge() {
        // A new MessageHelper is made on each call. The badge itself is created only once,
        // anchored on the title bar's right text.
        MessageHelper helper = new MessageHelper(getActivity());
        if (mBadge == null) {
            mBadge = new BadgeView(getActivity(), mBar.getRightTextView());
        }
        mBadge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        mBadge.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_dot));
        mBadge.setBadgeMargin(0, 0);
        // The red dot is shown only while helper.isHasNews() is true, and hidden otherwise.
        if (helper.isHasNews()) {
            mBadge.show();
        } else if (mBadge != null) {
            mBadge.hide();
        }
    }

    private void initArchiveList() {
        // Real data needs both replace() true and authenticationFlag 1. Consts.userId is not
        // checked here, so a user id alone still gets sample data.
        if (UserService.replace() && Consts.authenticationFlag == 1) {
            // The listener is set again on every reload, replacing the previous one, before
            // getArchiveList is called.
            archiveService.setResultListener(new OnResultListener() {

                @SuppressWarnings("unchecked")
                @Override
                public void onSuccess(Object resultList) {
                    listView.onRefreshComplete();
                    listView.onLoadComplete();
                    // Success sets the result size to 1 and errors set it to 0. The progress bar
                    // is ended only on this success path.
                    listView.setResultSize(1);
                    endProgress(mProgressBar);
                    archiveDataList.clear();
                    archiveDataList.addAll((List<MArchive>) resultList);
                    if (!archiveDataList.isEmpty()) {
                        // The footer is removed only when results arrived; an empty reply leaves
                        // it in place.
                        listView.removeFooter();
                    }
                    archiveAdt.notifyDataSetChanged();
                }

                @Override
                public void onError(String error) {
                    listView.onRefreshComplete();
                    listView.onLoadComplete();
                    listView.setResultSize(0);
                    // The exact error string "unLogin" sends the user to Login; any other message
                    // is shown as a short toast.
                    if ("unLogin".equals(error)) {
                        Intent intent = new Intent(getActivity(), Login.class);
                        startActivity(intent);
                    } else {
                        showShortToast(error);
                    }
                }
            });
            archiveService.getArchiveList();
        } else if(archiveDataList != null){
            archiveDataList.clear();
            // Sample mode swaps in the two fixed entries, sets result size 1, and always removes
            // the footer.
            archiveDataList.addAll(initDemoData());
            listView.onRefreshComplete();
            listView.onLoadComplete();
            listView.setResultSize(1);
            listView.removeFooter();
            archiveAdt.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the cached view from its old parent lets the next onCreateView return it
        // without the view still being attached elsewhere.
        if (mView != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }
    
    /**
     * Returns a fresh list on each call, holding sample archives with ids 1 and 2, a hospital
     * name, a dated report title and a null fourth argument.
     */
    public List<MArchive> initDemoData(){
        List<MArchive> archives = new ArrayList<MArchive>();
        MArchive archive1 = new MArchive(1, "四川大学望江医院", "2014-04-18 体检报告", null);
        MArchive archive2 = new MArchive(2, "四川大学望江医院", "2012-12-21 体检报告", null);
        archives.add(archive1);
        archives.add(archive2);
        return archives;
    }
}
