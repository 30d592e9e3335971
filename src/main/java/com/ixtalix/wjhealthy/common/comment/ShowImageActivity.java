/*
 * Shows the images of one folder in a grid and returns the chosen paths to the caller. The path
 * list and folder name arrive as the "data" and "dirName" extras. ChildAdapter gets the grid, the
 * handler and the title bar's right text view, and a tap on that text view reads the selection
 * back from NativeImageLoader.mSelectList. Scrolling locks NativeImageLoader, and stopping unlocks
 * it with the visible range as the load limit.
 */
package com.ixtalix.wjhealthy.common.comment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.common.comment.adapter.ChildAdapter;
import com.ixtalix.wjhealthy.common.comment.other.NativeImageLoader;
import com.ixtalix.wjhealthy.commontools.BaseActivityDestroyNoCloseDialog;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;

import java.util.List;

/**
 * 展示图片界面
 */
public class ShowImageActivity extends BaseActivityDestroyNoCloseDialog implements AbsListView.OnScrollListener {

    private TextView complete;
    private GridView mGridView;
    private ChildAdapter adapter;
    private List<String> list;
    private String dirName;

    /**
     * Created during activity construction on the main thread, so messages from the adapter are
     * handled there. A message with what == -1 shows the NativeImageLoader.allPicNum limit.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            if (msg.what == -1){
                Toast.makeText(ShowImageActivity.this, "最多只能选择"+NativeImageLoader.allPicNum+"张图片", Toast.LENGTH_LONG).show();
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_show_image_activity);
        NativeImageLoader.getInstance().setFirst(); //默认第一次
        // dirName must be read before findViews, which uses it as the title. findViews must run
        // before the adapter is built from mGridView and complete.
        list = getIntent().getStringArrayListExtra("data");
        dirName = getIntent().getStringExtra("dirName");
        findViews();

        adapter = new ChildAdapter(this, list, mGridView,handler,complete);
        mGridView.setAdapter(adapter);
        mGridView.setOnScrollListener(this);
        complete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                // Returns the shared static selection list under "selectedpath" with RESULT_OK.
                intent.putStringArrayListExtra("selectedpath", NativeImageLoader.mSelectList);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
    /**
     * Left empty; the title bar comes from the layout's TopBar and is set up in findViews.
     */
    @Override
    protected void onCreateTitleBar() {

    }
    private void findViews(){
        mGridView = (GridView) findViewById(R.id.child_grid);
        TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
        titleBar.setClickListener(new TopBar.ButtonClickListener() {
            @Override
            public void rightButtonOnClick() {
            }

            @Override
            public void leftButtonOnClick() {
                // Finishing without setResult leaves the result as RESULT_CANCELED.
                finish();
            }
        });
        complete = titleBar.getRightTextView();

        titleBar.setTitle(dirName);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initEvents() {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                // Image loading is held back while the grid flings or is being dragged.
                NativeImageLoader.getInstance().lock();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // 停止滚动后只加载当前可见范围内的图片
                int firstVisiblePosition = mGridView.getFirstVisiblePosition();
                int lastVisiblePosition = mGridView.getLastVisiblePosition();

                // 最后可见位置不超过条目总数
                if (lastVisiblePosition >= mGridView.getCount())
                    lastVisiblePosition = mGridView.getCount() - 1;

                NativeImageLoader.getInstance().unlock();//释放图片加载锁
                // Limits loading to the visible range; with 20 items, a reported last position of
                // 20 has been clamped to 19 above.
                NativeImageLoader.getInstance().setLoadLimit(firstVisiblePosition, lastVisiblePosition);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                NativeImageLoader.getInstance().lock();
                break;
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }

}
