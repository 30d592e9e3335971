/*
 * Changes the user's password: three fields are trimmed and checked in order, and only when all
 * pass are they sent to SetupService behind a blocking progress dialog. Success shows a toast and
 * closes the screen, while failure closes the dialog and shows the service's error text.
 */
package com.ixtalix.wjhealthy.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.service.OnResultListener;
import com.ixtalix.wjhealthy.service.SetupService;

/**
 * 修改密码
 */
public class ChangePassword extends BaseActivity {
    private EditText mEtOldPassword;
    private EditText mEtPassword;
    private EditText mEtConfirmPassword;
    private Button mBtnSubmit;
    private SetupService mService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_personal_chanage_password);
        super.onCreate(savedInstanceState);
        initView();
        onCreateTitleBar();
        initEvents();
    }

    @Override
    protected void initView() {
        mEtOldPassword = (EditText) findViewById(R.id.et_old_password);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mEtConfirmPassword = (EditText) findViewById(R.id.et_password_confirm);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mService = new SetupService();
    }

    @Override
    protected void onCreateTitleBar() {
        TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
        // The left button closes without saving, and the right button does nothing.
        titleBar.setClickListener(new TopBar.ButtonClickListener() {

            @Override
            public void rightButtonOnClick() {
                
            }

            @Override
            public void leftButtonOnClick() {
                ChangePassword.this.finish();
            }
        });
    }

    @Override
    protected void initEvents() {
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means a field of only spaces counts as empty in isValide, and the
                // service receives only trimmed values.
                final String oldPassword = mEtOldPassword.getText().toString().trim();
                final String password = mEtPassword.getText().toString().trim();
                final String confirmPassword = mEtConfirmPassword.getText().toString().trim();
                if (isValide(oldPassword, password, confirmPassword)) {
                    showUnClickableProcessDialog(ChangePassword.this);
                    // The confirmation is sent too, alongside the new password it has already
                    // matched.
                    mService.ChangePassword(oldPassword, password, confirmPassword, new OnResultListener() {
                        @Override
                        public void onSuccess(Object resultList) {
                            closeProcessDialog();
                            showShortToast("修改成功");
                            finish();
                        }
                        @Override
                        public void onError(String error) {
                            closeProcessDialog();
                            showShortToast(error);
                        }
                    });
                }
            }
        });
    }
    /**
     * Stops at the first failing rule, toasting its message and moving focus to that field; for
     * example old "a", new "b" and confirm "c" pass the three emptiness checks and fail the match,
     * which focuses the confirmation field.
     */
    private boolean isValide(String oldPassword, String password, String confirmPassword) {
        boolean result = false;
        if ("".equals(oldPassword)) {
            showShortToast("原密码不能为空！");
            mEtOldPassword.requestFocus();
        } else if ("".equals(password)) {
            showShortToast("新密码不能为空！");
            mEtPassword.requestFocus();
        }else if ("".equals(confirmPassword)) {
            showShortToast("确认新密码不能为空！");
            mEtConfirmPassword.requestFocus();
        }  else if (!password.equals(confirmPassword)) {
            showShortToast("两次密码不一致");
            mEtConfirmPassword.requestFocus();
        } else {
            result = true;
        }
        return result;
    }
}
