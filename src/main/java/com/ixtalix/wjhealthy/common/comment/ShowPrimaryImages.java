/*
 * Shows the image paths passed in the launching Intent in a full-screen pager, starting at the
 * given index, with a title of the form position/total. The right title button asks for
 * confirmation. It then removes the current path from this list and from the shared
 * NativeImageLoader.mSelectList, rebuilds the adapter and sets the remaining paths as the activity
 * result. Deleting the only remaining path finishes the activity. The left button just finishes
 * it.
 */
package com.ixtalix.wjhealthy.common.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.common.MyDialog;
import com.ixtalix.wjhealthy.common.comment.adapter.MyPageAdapter;
import com.ixtalix.wjhealthy.common.comment.other.NativeImageLoader;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;

import java.util.ArrayList;
import java.util.List;

public class ShowPrimaryImages extends BaseActivity {

	private int currentPosition;
	private ViewPager imageViewPager;
	private List<String> selectedImgsPath;
	private MyPageAdapter adapter;
	TopBar titleBar;

	/**
	 * Returns the same list object that deletions shrink, so a caller sees later removals.
	 */
	public List<String> getConfirmImgs() {
		return selectedImgsPath;
	}

	@Override
	protected void onCreateTitleBar() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.common_activity_photo);
		// A missing extra becomes an empty list so the size() calls below still work; the title
		// then reads "1/0".
		selectedImgsPath = getIntent().getStringArrayListExtra(
				"selectedImgsPath");
		if(selectedImgsPath==null){
			selectedImgsPath = new ArrayList<String>();
		}
		// Index of the page on screen, kept current by the page listener and used as the index to
		// delete; it defaults to 0.
		currentPosition = getIntent().getIntExtra("currentPosition", 0);
		findViews();
		titleBar = (TopBar) findViewById(R.id.titlebar);
		titleBar.setTitle(String.valueOf(currentPosition + 1) + "/"
				+ String.valueOf(selectedImgsPath.size()));

		titleBar.setClickListener(new TopBar.ButtonClickListener() {

			@Override
			public void rightButtonOnClick() {
				final MyDialog d = new MyDialog(ShowPrimaryImages.this, "确定删除");
				d.show();
				d.setClickListener(new MyDialog.ClickListener() {

					@Override
					public void onButtonOk() {
						// With one path left the shared selection is emptied entirely with
						// clear(), not by removing that single path.
						if (selectedImgsPath.size() == 1) {
							NativeImageLoader.mSelectList.clear();
							selectedImgsPath.clear();
							
						} else {
							// The path is read before the index-based removal below, because
							// afterwards that index refers to a different image.
							String imgPath = selectedImgsPath
									.get(currentPosition);
							NativeImageLoader.mSelectList.remove(imgPath);
							selectedImgsPath.remove(currentPosition);
							if (currentPosition == 0) {
								titleBar.setTitle(String.valueOf(currentPosition + 1) + "/" + String.valueOf(selectedImgsPath.size()));
							} else {
								titleBar.setTitle(String.valueOf(currentPosition) + "/" + String.valueOf(selectedImgsPath.size()));
							}

						}
						// A fresh adapter over the shrunken list makes the pager drop the removed
						// page.
						adapter = new MyPageAdapter(ShowPrimaryImages.this,
								selectedImgsPath);
						imageViewPager.setAdapter(adapter);
						// The result is set on every confirmed deletion under "selectedpath", so
						// the caller gets the latest list however the activity later closes.
						Intent data = new Intent();
						data.putStringArrayListExtra("selectedpath",
								(ArrayList<String>) selectedImgsPath);
						setResult(Activity.RESULT_OK, data);
						if (selectedImgsPath.size() != 0) {
							imageViewPager.setCurrentItem(currentPosition);
						}else{
							finish();
						}
						d.dismiss();
					}

					@Override
					public void onButtonCancel() {
						d.dismiss();
					}
				});
			}

			@Override
			public void leftButtonOnClick() {
				finish();
			}
		});

		adapter = new MyPageAdapter(this, selectedImgsPath);
		imageViewPager.setAdapter(adapter);
		imageViewPager.setCurrentItem(currentPosition);

		ViewPager.OnPageChangeListener onPageChangeListener = new ViewPagerChangeListener();
		imageViewPager.setOnPageChangeListener(onPageChangeListener);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {

	}

	private void findViews() {
		imageViewPager = (ViewPager) findViewById(R.id.viewpager);

	}

	@Override
	protected void initEvents() {

	}

	/**
	 * Keeps currentPosition and the title in step with the pager; selecting position 2 of 5 paths
	 * shows "3/5".
	 */
	class ViewPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
		}

		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
			titleBar.setTitle(String.valueOf(position + 1) + "/"
					+ String.valueOf(selectedImgsPath.size()));
		}

	}

}
