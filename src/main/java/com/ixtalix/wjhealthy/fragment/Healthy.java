package com.ixtalix.wjhealthy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.discover.HealthyAnswer;
import com.ixtalix.wjhealthy.activity.health.AskList;
import com.ixtalix.wjhealthy.activity.health.ConsultChooseDoctorList;
import com.ixtalix.wjhealthy.activity.health.FollowList;
import com.ixtalix.wjhealthy.activity.health.HealthyQuestions;
import com.ixtalix.wjhealthy.activity.health.MedicalAppointment;
import com.ixtalix.wjhealthy.activity.health.MedicationList;
import com.ixtalix.wjhealthy.activity.health.StepTrend;
import com.ixtalix.wjhealthy.activity.personal.Login;
import com.ixtalix.wjhealthy.activity.personal.Message;
import com.ixtalix.wjhealthy.common.Consts;
import com.ixtalix.wjhealthy.common.stepdetector.StepDetector;
import com.ixtalix.wjhealthy.common.stepdetector.StepService;
import com.ixtalix.wjhealthy.commontools.App;
import com.ixtalix.wjhealthy.commontools.BaseFragment;
import com.ixtalix.wjhealthy.commontools.ui.BadgeView;
import com.ixtalix.wjhealthy.commontools.ui.CircleBar;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.commontools.utils.DateUtil;
import com.ixtalix.wjhealthy.commontools.utils.DensityUtil;
import com.ixtalix.wjhealthy.commontools.utils.HealthyUtil;
import com.ixtalix.wjhealthy.commontools.utils.PreferenceUtils;
import com.ixtalix.wjhealthy.model.MStep;
import com.ixtalix.wjhealthy.service.HealthyService;
import com.ixtalix.wjhealthy.service.OnResultListener;
import com.ixtalix.wjhealthy.service.UserService;
import com.ixtalix.wjhealthy.sqlite.MessageHelper;
import com.ixtalix.wjhealthy.sqlite.StepCountHelper;

/**
 * 健康中心的Fragment
 */
public class Healthy extends BaseFragment {

    private TopBar mBar;
    private View mView;
    private LinearLayout mLlBodyQuality;
    private LinearLayout mLlHealthyAsk;
    private LinearLayout mLlMedication;
    private LinearLayout mLlFollow;
    private LinearLayout mLlfindDoctor;
    private ImageView mIvMedication, mIvHealthyAsk;
    private PreferenceUtils mModuleShared;
    private CircleBar mCircleBar;
    private LinearLayout mLlQestions;
    private HealthyUtil hutil=new HealthyUtil();
    private StepCountHelper schelper;
    private MStep mstep;
    private BadgeView mBadge;
    private BadgeView mConsultBadge;
    private HealthyService mService;
    private LinearLayout mLlReservation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across view recreations, so initView, onCreateTitleBar and
        // initEvents run only once per fragment instance, not once for each onCreateView call.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_second, null);
            initView();
            onCreateTitleBar();
            initEvents();
        }
        return mView;
    }

    @Override
    protected void initView() {
        mService=new HealthyService();
        mCircleBar = (CircleBar) mView.findViewById(R.id.circle_bar);
        mLlHealthyAsk = (LinearLayout) mView.findViewById(R.id.ll_healthy_ask);
        mLlQestions = (LinearLayout) mView.findViewById(R.id.ll_question);
        mLlBodyQuality = (LinearLayout) mView.findViewById(R.id.ll_body_quality);
        mLlMedication = (LinearLayout) mView.findViewById(R.id.ll_medication_record);
        mLlFollow = (LinearLayout) mView.findViewById(R.id.ll_follow);
        mLlReservation = (LinearLayout) mView.findViewById(R.id.ll_reservation);
        mLlfindDoctor = (LinearLayout) mView.findViewById(R.id.ll_find_doctor);
        mIvMedication = (ImageView) mView.findViewById(R.id.iv_medication_record);
        mIvHealthyAsk = (ImageView) mView.findViewById(R.id.iv_healthy_ask);
        schelper = new StepCountHelper(getActivity());
        // The listener is set on the static detector held by StepService, so each count update
        // reaches this fragment's circle bar and step record. Until onResume has set mstep, only
        // the circle bar is updated and nothing is stored.
        StepService.stepDetector.setOnCountListener(new StepDetector.OnStepCountListener() {
            @Override
            public void counter(int count) {
                mCircleBar.setWalkStep(count);
                if (mstep != null) {
                    // The date is taken again on each count, so a record written after midnight
                    // carries the new day's key. Example: a count of 5000 is stored with today's
                    // yyyyMMdd key, and calorie and distance are worked out from that same 5000.
                    mstep.date = DateUtil.getCurrentDate("yyyyMMdd");
                    mstep.steps = count;
                    mstep.userid = Consts.userId;
                    mstep.calorie = hutil.calculateCalorie(count, null, null);
                    mstep.distance = hutil.calculateDistance(count, null);
                    schelper.insert(mstep);
                }
            }
        });

        mModuleShared = PreferenceUtils.getInstance("dynamic_module");
        setImageGrey();
    }

    @Override
    protected void onCreateTitleBar() {
        mBar = (TopBar) mView.findViewById(R.id.titlebar);
        mBar.setClickListener(new TopBar.ButtonClickListener() {
            // 左边
            @Override
            public void leftButtonOnClick() {
            }

            // 右边
            @Override
            public void rightButtonOnClick() {
                if (Consts.userId == null) {
                    Intent intent = new Intent(getActivity(), Login.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), Message.class);
                    startActivity(intent);
                }

            }
        });

    }

    @Override
    protected void initEvents() {

        mLlHealthyAsk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consulting is allowed when a user id is already present or UserService.replace()
                // returns true; in every other case the user is sent to Login.
                if (Consts.userId != null || UserService.replace()) {
                    showUnClickableProcessDialog(getContext());

                    // The unclickable progress dialog stays up until isVip answers, and both
                    // callbacks close it before doing anything else.
                    mService.isVip(new OnResultListener() {
                        @Override
                        public void onSuccess(Object resultList) {
                            closeProcessDialog();
                            // On success the result is unboxed as a boolean. A null or non-Boolean
                            // result would throw at this cast.
                            boolean isVip = (boolean) resultList;
                            if (isVip) {
                                // This callback can arrive after the hosting activity is gone, so
                                // AskList is started only while the activity exists and is not
                                // finishing.
                                if (getActivity()!=null&&!getActivity().isFinishing()){
                                    Intent intent = new Intent(getActivity(), AskList.class);
                                    startActivity(intent);
                                }
                            } else {
                                showShortToast("您不是vip会员，暂不能咨询。");
                            }
                        }

                        @Override
                        public void onError(String error) {
                            closeProcessDialog();
                            Log.i("dynamic_module  error :", error);
                            showShortToast(error);
                        }
                    });
                } else {
                    Intent intent = new Intent(getActivity(), Login.class);
                    startActivity(intent);
                }
            }
        });
        mLlBodyQuality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceUtils.getInstance("dynamic_module");
                Intent intent = new Intent(getActivity(), HealthyAnswer.class);
                startActivity(intent);
            }
        });

        mLlMedication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceUtils mModuleShared = PreferenceUtils.getInstance("dynamic_module");
                // The medication record list opens only when the "用药记录" module flag in the
                // "dynamic_module" preferences is true; if the flag is missing it counts as false.
                if (mModuleShared.getPrefBoolean("用药记录", false)) {
                    Intent intent = new Intent(getActivity(), MedicationList.class);
                    startActivity(intent);
                } else {
                    showShortToast("该功能暂未开放");
                }
            }
        });

        mLlFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceUtils.getInstance("dynamic_module");
                if (Consts.userId == null) {
                    Intent intent = new Intent(getActivity(), Login.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), HealthyQuestions.class);
                    // The extra type 2 is what HealthyQuestions receives from this entry point.
                    intent.putExtra("type", 2);
                    startActivity(intent);
                }

            }
        });

        if (mCircleBar != null) {
            mCircleBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Consts.userId == null) {
                        Intent intent = new Intent(getActivity(), Login.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), StepTrend.class);
                        startActivity(intent);
                    }

                }
            });
        }

        mLlQestions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Consts.userId == null) {
                    Intent intent = new Intent(getActivity(), Login.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), FollowList.class);
                    startActivity(intent);
                }
            }
        });

        mLlReservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), MedicalAppointment.class);
                    startActivity(intent);
            }
        });
        mLlfindDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ConsultChooseDoctorList.class);
                startActivity(intent);
            }
        });
    }

    private void setImageGrey() {
        if (!mModuleShared.getPrefBoolean("体征数据", false)) {
        }

        if (!mModuleShared.getPrefBoolean("用药记录", false)) {
        }

        if (!mModuleShared.getPrefBoolean("随访提醒", false)) {
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Today's row is read again on each resume, so mstep follows the stored record whenever
        // the fragment comes back into view. When a row is found, its count is pushed into
        // StepDetector.CURRENT_SETP so counting carries on from the stored total and does not
        // restart at zero.
        mstep = schelper.queryToday(DateUtil.getCurrentDate("yyyyMMdd"));
        if (mstep == null) {
            mCircleBar.initStep(0, Consts.MAX_STEP);
            // With no row for today, an empty MStep is used. The step listener writes into mstep
            // only when it is non-null, so after this point every counter callback fills it and
            // inserts it.
            mstep = new MStep();
        } else {
            mCircleBar.initStep(mstep.steps, Consts.MAX_STEP);
            StepDetector.CURRENT_SETP = mstep.steps;
        }
        setBadge();
        myConsultBadge();
    }

    /**
     * 消息提醒
     */
    private void setBadge() {
        MessageHelper helper = new MessageHelper(this.getActivity());
        if (mBadge == null) {
            // The badge is created once and attached to the title bar's right text view. Later
            // resumes only update and show or hide it.
            mBadge = new BadgeView(this.getActivity(), mBar.getRightTextView());
        }
        mBadge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        mBadge.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_dot));
        mBadge.setBadgeMargin(0, 0);
        if (helper.isHasNews()) {
            mBadge.show();
        } else {
            if (mBadge != null) {
                mBadge.hide();
            }
        }
    }

    /**
     * The consult count is fetched again on each resume. Errors are ignored, so the badge keeps
     * whatever state it had before.
     */
    private void myConsultBadge() {
        mService.getCosultNumber(
                new OnResultListener() {
                    @Override
                    public void onSuccess(Object resultList) {
                        // The result is turned into a string and then parsed, so any value whose
                        // text is an integer is accepted; any other text throws
                        // NumberFormatException.
                        showBadge(Integer.valueOf(String.valueOf(resultList)), mIvHealthyAsk);
                    }

                    @Override
                    public void onError(String error) {

                    }
                });
    }

    private void showBadge(int number, View targetView) {
        if (number > 0) {
            // The badge is built on the first positive count; later counts update and show it,
            // and a count of zero hides it.
            if (mConsultBadge == null) {
                mConsultBadge = new BadgeView(App.getContext(), targetView);
            }
            // Counts of two or more digits get an 18dp circle and single digits get a 16dp one.
            // For example, 9 is drawn at 16dp and 12 at 18dp.
            if (number >= 10) {
                mConsultBadge.default_height = DensityUtil.dip2px(18);
                mConsultBadge.default_width = DensityUtil.dip2px(18);
            } else {
                mConsultBadge.default_height = DensityUtil.dip2px(16);
                mConsultBadge.default_width = DensityUtil.dip2px(16);
            }

            mConsultBadge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);

            mConsultBadge.setBadgeMargin(0, 0);

            mConsultBadge.setText(String.valueOf(number));
            mConsultBadge.setTextSize(10);
            mConsultBadge.setGravity(Gravity.CENTER);
            mConsultBadge.show();

        } else {
            if (mConsultBadge != null)
                mConsultBadge.hide();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is cached in mView and handed back by onCreateView on every later call, so it
        // has to be taken out of its old parent here; otherwise the next onCreateView would return
        // a view that still has a parent when it is attached again.
        if (mView != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }

}
