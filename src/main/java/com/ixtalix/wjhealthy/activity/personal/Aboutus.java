/*
 * Shows a static About Us screen whose only behaviour is in the title bar, where the left button
 * closes the screen and the right button does nothing; the layout is set before the base onCreate
 * runs, then the three setup hooks are called in turn.
 */
package com.ixtalix.wjhealthy.activity.personal;

import android.os.Bundle;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;

/**
 * 关于我们
 */
public class Aboutus extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_personal_aboutus);
        super.onCreate(savedInstanceState);
        initView();
        onCreateTitleBar();
        initEvents();
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void onCreateTitleBar() {
    }

    @Override
    protected void initEvents() {
        // The title bar listener is attached here because initView and onCreateTitleBar are left
        // empty.
        TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
        titleBar.setClickListener(new TopBar.ButtonClickListener() {

            @Override
            public void rightButtonOnClick() {
               
            }

            @Override
            public void leftButtonOnClick() {
                Aboutus.this.finish();
            }
        });
    }

}
