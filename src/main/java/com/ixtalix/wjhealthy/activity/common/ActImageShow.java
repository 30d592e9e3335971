/*
 * Shows a full-screen, swipeable gallery of pictures passed in through the launching Intent.
 * onCreate records the screen size in DensityUtil's static fields and reads the picture list and
 * starting index. It then attaches an adapter that builds each page with getView. The page-change
 * listener keeps the "n/total" title and the description in step with the selected page. Tapping
 * an image or pressing back closes the activity.
 */
package com.ixtalix.wjhealthy.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.common.DragImageView;
import com.ixtalix.wjhealthy.common.comment.BasePagerAdapter;
import com.ixtalix.wjhealthy.common.comment.BaseViewPager;
import com.ixtalix.wjhealthy.commontools.utils.DensityUtil;
import com.ixtalix.wjhealthy.model.MPicture;

import java.util.ArrayList;
import java.util.List;

public class ActImageShow extends Activity {
    private BaseViewPager viewPager;
    /**
     * Each getView call overwrites this, so it holds the most recently built page's image, which
     * need not be the visible one.
     */
    private DragImageView imageView = null;
    private List<MPicture> listPicture;
    private TextView titleBar, description;

    public int getcurrentPosition() {
        return currentPosition;
    }

    public void setcurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * Set only from the Intent in onCreate; swiping pages does not update it.
     */
    private int currentPosition = 0; // 当前索引位置

    /**
     * 功能描述 : 初始化变量
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before setContentView, or Android throws when the title feature is requested.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.muti_image_flipper);
        // 初始化屏幕长宽
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        DensityUtil.WITH = dm.widthPixels;
        DensityUtil.HEIGHT = dm.heightPixels;
        Intent intent = getIntent();
        // A missing extra becomes an empty list, so the later size() calls do not fail.
        listPicture=(List<MPicture>)intent.getSerializableExtra("pictureList");
        if (listPicture==null)
        {
            listPicture=new ArrayList<MPicture>();
        }
        currentPosition = intent.getIntExtra("currentPosition", 0);
        viewPager = (BaseViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new GuidePageAdapter());
        // Runs after setAdapter so the index refers to pages the adapter can supply.
        viewPager.setCurrentItem(currentPosition);
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
        // Keeps up to three pages on each side of the current one alive instead of rebuilding
        // them.
        viewPager.setOffscreenPageLimit(3);

        titleBar=(TextView)findViewById(R.id.titlebar);
        // Converts the zero-based index for display, e.g. index 2 of 5 pictures shows "3/5"; an
        // empty list shows "1/0".
        titleBar.setText(String.valueOf(currentPosition+1) + "/" + String.valueOf(listPicture.size()));

        description=(TextView)findViewById(R.id.description);
        // An out-of-range index from the Intent leaves the description text as the layout set it.
        if (currentPosition >= 0 && currentPosition < listPicture.size())
        {
            description.setText(listPicture.get(currentPosition).description);
        }
    }

    public View getView(MPicture picture)
    {
        LinearLayout llayout = new LinearLayout(this);
        llayout.setBackgroundDrawable(this.getResources().getDrawable(R.color.black));

        imageView = new DragImageView(this);
        // The picture's path is appended to a fixed server prefix. The second argument is the
        // URL's hash code as a decimal string, so equal URLs give equal strings.
        String url= "http://203.0.113.1:8082" + picture.path;
        imageView.setImage(url,String.valueOf(url.hashCode()));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imageView.setLayoutParams(params);
        // Every page gets its own listener, and any tap on an image finishes the activity.
        imageView.setOnClickListener(new ClickListener());
        llayout.addView(imageView);
        return llayout;
    }

    /**
     * ViewPager 页面切换事件处理
     */
    class GuidePageChangeListener implements OnPageChangeListener
    {
        /**
         * 当滑动状态改变时调用 arg0 = 1的时候表示正在滑动，arg0=2的时候表示滑动完毕了，arg0=0的时候表示什么都没做
         */
        public void onPageScrollStateChanged(int arg0)
        {
        }

        /**
         * 当 当前页面被滑动时调用
         */
        public void onPageScrolled(int arg0, float arg1, int arg2)
        {
        }

        /**
         * 当新的页面被选中时调用，更新标题和描述
         */
        public void onPageSelected(int arg0)
        {
            // arg0 is zero-based, so selecting the first page shows "1/N".
            titleBar.setText(String.valueOf(arg0+1) + "/" + String.valueOf(listPicture.size()));
            description.setText(listPicture.get(arg0).description);
        }
    }

    /**
     * 功能描述 : 为图片浏览界面设置适配器
     */
    class GuidePageAdapter extends BasePagerAdapter
    {
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object)
        {
            super.setPrimaryItem(container, position, object);
        }

        /**
         * 将要显示的图片添加到view中
         */
        @Override
        public Object instantiateItem(ViewGroup collection, int position)
        {
            // The page view is added to the pager and also returned as the key object for that
            // position.
            View view = getView(listPicture.get(position));
            ((ViewPager) collection).addView(view);
            return view;
        }

        /**
         * 初始化构造函数
         */
        public GuidePageAdapter()
        {
            // The page count is captured once here; the list is already non-null because the
            // adapter is created after the null check.
            super(listPicture.size());

        }
    }

    /**
     * 点击图片关闭页面
     */
    class ClickListener implements OnClickListener
    {

        public void onClick(View v)
        {
            ActImageShow.this.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // A repeat count of 0 limits this to the first event of a held back key; returning false
        // leaves the event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            finish();
        }
        return false;
    }
}
