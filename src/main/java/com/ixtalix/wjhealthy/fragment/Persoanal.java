/*
 * Drives the personal-center tab: the layout is inflated once and cached, click handlers are wired
 * to its rows, and the header and login-only rows are redrawn each time the fragment resumes.
 * Almost every handler reads the static Consts.userId, and most also call UserService.replace(),
 * to choose between opening Login and opening the requested screen. onResume refreshes the
 * unread-message badge on the title bar and the name, avatar and row visibility from the Consts
 * fields. Logout clears stored user data and those same Consts fields, then reuses the resume-time
 * redraw so the view falls back to its logged-out state.
 */
package com.ixtalix.wjhealthy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.ActWebview;
import com.ixtalix.wjhealthy.activity.personal.CompletePersonalInfo;
import com.ixtalix.wjhealthy.activity.personal.Login;
import com.ixtalix.wjhealthy.activity.personal.Message;
import com.ixtalix.wjhealthy.activity.personal.PayMember;
import com.ixtalix.wjhealthy.activity.personal.PersonalInfo;
import com.ixtalix.wjhealthy.activity.personal.ReservationList;
import com.ixtalix.wjhealthy.activity.personal.Setup;
import com.ixtalix.wjhealthy.activity.personal.SuggestList;
import com.ixtalix.wjhealthy.common.Consts;
import com.ixtalix.wjhealthy.common.MyDialog;
import com.ixtalix.wjhealthy.common.PushService;
import com.ixtalix.wjhealthy.commontools.BaseFragment;
import com.ixtalix.wjhealthy.commontools.ui.BadgeView;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.commontools.utils.PreferenceUtils;
import com.ixtalix.wjhealthy.service.UserService;
import com.ixtalix.wjhealthy.sqlite.MessageHelper;

/**
 * 描述:个人中心
 */
public class Persoanal extends BaseFragment {
    /**
     * Kept across onDestroyView, so the same view tree and its listeners are reused when the
     * fragment's view is created again.
     */
    private View mView;
    private TopBar mBar;
    private LinearLayout mLlShare;
    private LinearLayout mLlSuggestion;
    private LinearLayout mLlSetup;
    private LinearLayout mLlAboutus;
    private LinearLayout mLlVip;
    private LinearLayout mLlLogout;
    private Button mBtnLogin;
    private TextView mTvName;
    private View mLine0;
    private View mLine1;
    private View mLine2;
    private LinearLayout mLlPersonal;
    private ImageView mIvThumb;
    private LinearLayout mLlReservation;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Setup runs only for the first inflation, so listeners are never attached twice. The
        // order matters: initView fills the fields that initEvents dereferences, and
        // onCreateTitleBar sets mBar, which setBadge later reads in onResume.
        if (mView == null) {
            // Inflated with a null parent, so the view is not tied to the first container;
            // onDestroyView detaches it so a later onCreateView can hand back the same instance.
            mView = inflater.inflate(R.layout.fragment_personal, null);
            initView();
            onCreateTitleBar();
            initEvents();
        }
        return mView;
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initView() {
        mLlShare = (LinearLayout) mView.findViewById(R.id.ll_share);
        mLlSuggestion = (LinearLayout) mView.findViewById(R.id.ll_suggestion);
        mLlSetup = (LinearLayout) mView.findViewById(R.id.ll_setup);
        mLlAboutus = (LinearLayout) mView.findViewById(R.id.ll_aboutus);
        mLlVip = (LinearLayout) mView.findViewById(R.id.ll_vip);
        mLlLogout = (LinearLayout) mView.findViewById(R.id.ll_logout);
        mBtnLogin = (Button) mView.findViewById(R.id.btn_login);
        mTvName = (TextView) mView.findViewById(R.id.tv_name);
        mLine0 = mView.findViewById(R.id.line0);
        mLine1 = mView.findViewById(R.id.line1);
        mLine2 = mView.findViewById(R.id.line2);
        mLlPersonal = (LinearLayout) mView.findViewById(R.id.ll_personal);
        mIvThumb = (ImageView) mView.findViewById(R.id.thumb);
        mLlReservation = (LinearLayout) mView.findViewById(R.id.ll_reservation);
    }

    @Override
    protected void onCreateTitleBar() {
        // mBar must be set here, before the first onResume, because setBadge anchors the badge to
        // its right text view.
        mBar = (TopBar) mView.findViewById(R.id.titlebar);
        mBar.setClickListener(new TopBar.ButtonClickListener() {
            @Override
            public void leftButtonOnClick() {
            }

            @Override
            public void rightButtonOnClick() {
                // Only Consts.userId is checked here, so UserService.replace() is not consulted
                // before opening the message list.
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

    /**
     * 控件监听事件
     */
    @Override
    protected void initEvents() {
        // Sharing needs no login, so no user check is made.
        mLlShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare();
            }
        });
        mLlSuggestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Consts.userId == null) {
                    Intent intent = new Intent(getActivity(), Login.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), SuggestList.class);
                    startActivity(intent);
                }
            }
        });
        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickLogin();
            }
        });
        // The settings screen opens whether or not a user is logged in.
        mLlSetup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Setup.class);
                startActivity(intent);
            }
        });
        // The name text, the avatar and the login button all route through clickLogin, so they
        // share the same three-way navigation.
        mTvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickLogin();
            }
        });
        mIvThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickLogin();
            }
        });
        // 注销操作
        mLlLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first and the listener attached right after, before the user
                // can press either button.
                final MyDialog dialog = new MyDialog(getActivity(), getActivity().getResources().getString(R.string.logout_tips));
                dialog.show();
                dialog.setClickListener(new MyDialog.ClickListener() {
                    @Override
                    public void onButtonOk() {
                        // 停止服务
                        Intent it = new Intent(getActivity(), PushService.class);
                        // Steps run in this order: stop the push service, clear the "user_info"
                        // preferences, clear the gesture password, hide the login-only rows, null
                        // the shared id and token, and finally redraw.
                        getActivity().stopService(it);
                        // 清空本地内存
                        PreferenceUtils sharedPreference = PreferenceUtils.getInstance("user_info");
                        sharedPreference.clearPreference();
                        //清楚手势密码
                        UserService.clearGesturePswInfo();
                        // 页面重绘
                        setLoginGone();
                        // Nulling userId before setPersonalState lets that method take its
                        // logged-out branch; if UserService.replace() still returns true, it takes
                        // the logged-in branch instead and shows the rows again.
                        Consts.userId = null;
                        Consts.token = null;//清楚当前用户的token
                        setPersonalState();
                        dialog.dismiss(); // 关闭窗口
                    }

                    @Override
                    public void onButtonCancel() {
                        dialog.dismiss(); // 关闭窗口
                    }
                });

            }
        });
        // 进入个人个人信息期
        mLlPersonal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login opens only when there is no userId and UserService.replace() also returns
                // false; otherwise the personal info screen opens.
                if (Consts.userId == null && !UserService.replace()) {
                    Intent intent = new Intent(getActivity(), Login.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), PersonalInfo.class);
                    startActivity(intent);
                }
            }
        });
        // 关于我们
        mLlAboutus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActWebview.class);
                // ActWebview receives the page through the "url" and "title" extras set below.
                String aboutURL = "http://203.0.113.10:8082/healthy/templates/jsp/aboutForWJ.jsp";
                intent.putExtra("url", aboutURL);
                intent.putExtra("title", "关于我们");
                startActivity(intent);
            }
        });
        // 会员服务
        mLlVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gate as the personal row: membership payment is reachable without a userId
                // whenever UserService.replace() returns true.
                if (Consts.userId == null && !UserService.replace()) {
                    Intent intent = new Intent(getActivity(), Login.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), PayMember.class);
                    startActivity(intent);
                }

            }
        });
        // 预约列表
        mLlReservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reservation list uses the same login gate as the personal and membership
                // rows.
                if (Consts.userId == null && !UserService.replace()) {
                    Intent intent = new Intent(getActivity(), Login.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), ReservationList.class);
                    startActivity(intent);
                }
            }
        });
    }


    // 设置有无消息
    private BadgeView mBadge;
    /**
     * A new MessageHelper is built on each call. The badge is created only once and anchored to
     * the title bar's right text view; its position, red-dot background and zero margins are
     * reapplied on every call. Its visibility follows isHasNews() each time.
     */
    private void setBadge() {

        MessageHelper dbUtils = new MessageHelper(getActivity());
        if (mBadge == null) {
            mBadge = new BadgeView(getActivity(), mBar.getRightTextView());
        }
        mBadge.setBadgePosition(mBadge.POSITION_TOP_RIGHT);
        mBadge.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_dot));
        mBadge.setBadgeMargin(0, 0);
        if (dbUtils.isHasNews()) {
            mBadge.show();
        } else {
            // mBadge was assigned just above, so this check always passes.
            if (mBadge != null) {
                mBadge.hide();
            }
        }
    }

    // 点击登陆
    private void clickLogin() {
        // Leads to one of three screens: Login when logged out, CompletePersonalInfo when
        // Consts.authenticationFlag is 0, and PersonalInfo for any other flag value.
        if (Consts.userId == null && !UserService.replace()) {
            Intent intent = new Intent(getActivity(), Login.class);
            startActivity(intent);
        } else {
            if (Consts.authenticationFlag == 0) {
                Intent intent = new Intent(getActivity(), CompletePersonalInfo.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), PersonalInfo.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onResume() {
        // Login state lives in static Consts fields that other screens can change, so the badge
        // and header are re-read every time this fragment returns to the foreground.
        super.onResume();
        setBadge();
        setPersonalState();
    }

    // 设置登陆状态显示
    private void setPersonalState() {
        // Example with userId null and replace() false: the default icon is shown, the "not logged
        // in" text turns blue, the login button is hidden, and the login-only rows collapse.
        if (Consts.userId == null && !UserService.replace()) {
            mIvThumb.setImageDrawable(getResources().getDrawable(R.drawable.icon_default));
            mTvName.setText(getResources().getString(R.string.not_login));
            mTvName.setTextColor(getResources().getColor(R.color.btn_blue));
            mBtnLogin.setVisibility(View.GONE);
            setLoginGone();
        } else {
            setLoginVisible();
            // A flag of 0 shows a prompt text and reveals the login button, which leads to
            // CompletePersonalInfo through clickLogin; any other flag shows Consts.realName and
            // hides the button.
            if (Consts.authenticationFlag == 0) {
                mTvName.setText(getResources().getString(R.string.four_login_tips));
                mTvName.setTextColor(getResources().getColor(R.color.textBlack));
                mBtnLogin.setVisibility(View.VISIBLE);
            } else {
                mTvName.setTextColor(getResources().getColor(R.color.textBlack));
                mTvName.setText(Consts.realName);
                mBtnLogin.setVisibility(View.GONE);
            }
            // Any sex value other than 2 or 1, such as 0, falls through to the default icon.
            if (Consts.sex == 2) {  // 男
                mIvThumb.setImageDrawable(getResources().getDrawable(R.drawable.icon_mail));
            } else if (Consts.sex == 1) {   // 女
                mIvThumb.setImageDrawable(getResources().getDrawable(R.drawable.icon_femail));
            } else {
                mIvThumb.setImageDrawable(getResources().getDrawable(R.drawable.icon_default));
            }

        }
    }

    // 设置显示登陆状态视图
    private void setLoginVisible() {
        // setLoginVisible and setLoginGone toggle the same five views (the logout row, three
        // divider lines and the personal row), keeping them in step.
        mLlLogout.setVisibility(View.VISIBLE);
        mLine1.setVisibility(View.VISIBLE);
        mLine2.setVisibility(View.VISIBLE);
        mLine0.setVisibility(View.VISIBLE);
        mLlPersonal.setVisibility(View.VISIBLE);
    }

    // 设置显示未登陆状态视图
    private void setLoginGone() {
        mLlLogout.setVisibility(View.GONE);
        mLine1.setVisibility(View.GONE);
        mLine2.setVisibility(View.GONE);
        mLine0.setVisibility(View.GONE);
        mLlPersonal.setVisibility(View.GONE);
    }


    private void showShare() {
        // The SDK is initialised on every share before an OnekeyShare is built. SSO authorisation
        // is disabled and silent mode is on, so the share goes through the SDK's own flow.
        ShareSDK.initSDK(getActivity());
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setSilent(true);
        // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
        oks.setTitle(getString(R.string.share));
        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
        oks.setTitleUrl("http://203.0.113.10:8082/healthy/app-download.action?typeHospital=1");
        // text是分享文本，所有平台都需要这个字段
        oks.setText("示例诊疗中心推出四川健康管理平台，解决看病难、挂号难等问题，提供在线医疗一站式服务.");
        // A remote image URL is used rather than a local file, so the logo is fetched by the share
        // platform or the SDK.
        oks.setImageUrl("http://203.0.113.10:8082/healthy/resources/image/logo.jpg");
        // url在微信、微博，Facebook等平台中使用
        oks.setUrl("http://203.0.113.10:8082/healthy/app-download.action?typeHospital=1");
        // comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment("");
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl("http://203.0.113.10:8082/healthy/app-download.action?typeHospital=1");
        // Every field is set before show; show then opens the platform picker using the hosting
        // activity.
        oks.show(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the cached view from its old container; Android throws IllegalStateException if
        // a view that still has a parent is added again when onCreateView returns mView.
        if (mView != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }

}
