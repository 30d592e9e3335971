/*
 * Builds the discover screen: a banner of recommended news images loaded through DiscoverService,
 * plus rows that each open an activity or a web page. onCreateView inflates the layout once and
 * runs initView, onCreateTitleBar and initEvents in that order, because the later two use the
 * views and the service that initView sets up. When the news request succeeds, the placeholder
 * banner image is swapped for one image per item through setBannerImage, which also records a
 * title/url pair in list so that a banner index can find its detail page. onResume rechecks the
 * unread-message badge on the title bar's right button.
 */
package com.ixtalix.wjhealthy.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.ActWebview;
import com.ixtalix.wjhealthy.activity.discover.GuideHospitalList;
import com.ixtalix.wjhealthy.activity.discover.Knowledge;
import com.ixtalix.wjhealthy.activity.discover.NewsList;
import com.ixtalix.wjhealthy.activity.discover.ProcessList;
import com.ixtalix.wjhealthy.activity.health.MedicalAppointment;
import com.ixtalix.wjhealthy.activity.personal.Login;
import com.ixtalix.wjhealthy.activity.personal.Message;
import com.ixtalix.wjhealthy.common.Consts;
import com.ixtalix.wjhealthy.commontools.App;
import com.ixtalix.wjhealthy.commontools.BaseFragment;
import com.ixtalix.wjhealthy.commontools.ImageManager;
import com.ixtalix.wjhealthy.commontools.ui.BadgeView;
import com.ixtalix.wjhealthy.commontools.ui.BannerLayout;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.service.DiscoverService;
import com.ixtalix.wjhealthy.service.OnResultListener;
import com.ixtalix.wjhealthy.sqlite.MessageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Discover extends BaseFragment {

	/**
	 * Inflated root kept for the fragment's lifetime; when it is non-null, setup has already run
	 * and onCreateView returns it without binding listeners again.
	 */
	private View mView;
	private TopBar mBar;
	private BadgeView mBadge;
	/**
	 * xml views define
	 * */
	private BannerLayout mBanner;
	// banner
	private LinearLayout mLlExaminationPackage;
	private LinearLayout mLlNews;
	private LinearLayout mLlAnswer;
	private LinearLayout mLlNotice;// 检查注意事项
	private LinearLayout mLlTerm;
	// nav
	private LinearLayout mLlProcess;// 看病流程
	private LinearLayout mLlGuide;// 导诊信息
	private LinearLayout mLlDisease;// 疾病库
	private LinearLayout mLlTarget;// 指标库

	/**
	 * service and tools
	 * */

	private DiscoverService service;
	private Map<String, String> bannerMap;
	private LinearLayout mTab;
	/**
	 * Title/url pairs in the same order as the images added by setBannerImage, so the banner's
	 * item index selects the entry; entries are only ever appended.
	 */
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_third, null);
			initView();
			onCreateTitleBar();
			initEvents();
		}
		return mView;
	}

	@Override
	protected void initView() {
		mBanner = (BannerLayout) mView.findViewById(R.id.banner);
		mTab = (LinearLayout) mView.findViewById(R.id.tap);
		// The banner draws its position dots into the tap container, and initEvents adds one
		// unselected dot to it.
		mBanner.setDotsLayout(mTab);
		mLlExaminationPackage = (LinearLayout) mView
				.findViewById(R.id.ll_plan);
		mLlNews = (LinearLayout) mView.findViewById(R.id.ll_news);
		mLlAnswer = (LinearLayout) mView.findViewById(R.id.ll_answer);
		mLlNotice = (LinearLayout) mView.findViewById(R.id.ll_notice);
		mLlProcess = (LinearLayout) mView.findViewById(R.id.ll_process);
		mLlGuide = (LinearLayout) mView.findViewById(R.id.ll_guide);
		mLlDisease = (LinearLayout) mView.findViewById(R.id.ll_disease);
		mLlTarget = (LinearLayout) mView.findViewById(R.id.ll_target);
		mLlTerm = (LinearLayout) mView.findViewById(R.id.ll_term);
		service = new DiscoverService();
		bannerMap = new HashMap<String, String>();

	}

	@Override
	protected void onCreateTitleBar() {
		mBar = (TopBar) mView.findViewById(R.id.titlebar);
		mBar.setClickListener(new TopBar.ButtonClickListener() {

			@Override
			public void rightButtonOnClick() {
				// A null Consts.userId counts as logged out, so the right button goes to Login
				// instead of the message list.
				if (Consts.userId == null) {
					Intent intent = new Intent(getActivity(), Login.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), Message.class);
					startActivity(intent);
				}
			}

			@Override
			public void leftButtonOnClick() {
				// not use
			}
		});
	}

	/**
	 * Adds one banner page for a news item: it builds the detail URL from newsId, appends the
	 * title/url pair to list, and adds an image that shows the bundled banner drawable until
	 * ImageManager.load fills it from imagePath. For example, the third call stores its entry at
	 * list index 2, which the item listener reads when page 2 is clicked.
	 */
	private void setBannerImage(String newsId, String imagePath) {
		final String url_detail = "http://203.0.113.10:8082/healthy/news/html_getNewsContentByIdHtml.action?newsId="
				+ newsId;
		Map<String, String> map = new HashMap<String, String>();
		map.put("url", url_detail);
		map.put("title", "热门资讯");
		list.add(map);

		ImageView iv = new ImageView(App.getContext());
		iv.setClickable(true);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		Resources resource = getResources();
		Drawable drawable = resource.getDrawable(R.drawable.banner_img);
		iv.setImageDrawable(drawable);
		// A click on the image itself opens the same detail page directly, without going through
		// the index lookup.
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(getActivity(), ActWebview.class);
				i.putExtra("title", "热门资讯");
				i.putExtra("url", url_detail);
				startActivity(i);
			}
		});

		ImageManager.load(imagePath, iv);
		mBanner.addView(iv);

		// This is registered again on every call, but it only reads list, so the latest
		// registration covers every page added so far.
		mBanner.setOnItemClickListener(new BannerLayout.OnItemClickListener() {

			@Override
			public void onClick(int index, View childview) {
				// Skips indexes that have no recorded entry, so a page without a list entry opens
				// nothing.
				if (index <= list.size() - 1) {
					Map<String, String> map = list.get(index);
					Intent i = new Intent(getActivity(), ActWebview.class);
					i.putExtra("title", map.get("title"));
					i.putExtra("url", map.get("url"));
					startActivity(i);
				}
			}
		});

	}

	@Override
	protected void initEvents() {
		// Placeholder page shown until getCommendNews answers; it has no entry in list.
		ImageView iv = new ImageView(App.getContext());
		iv.setClickable(true);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		Resources resource = getResources();
		Drawable drawable = resource.getDrawable(R.drawable.banner_img);
		iv.setImageDrawable(drawable);
		mBanner.addView(iv);
		service.getCommendNews(new OnResultListener() {

			@Override
			public void onSuccess(Object resultList) {
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> lst = (List<Map<String, Object>>) resultList;
				// An empty result keeps the placeholder. Otherwise every page is removed first, so
				// the placeholder does not stay in front of the news images.
				if (lst.size() > 0) {
					mBanner.removeAllViews();
					for (int i = 0; i < lst.size(); i++) {
						Map<String, Object> map = lst.get(i);
						String newsId = (String) map.get("newsId");
						String path = (String) map.get("path");
						setBannerImage(newsId, path);
					}
				}
			}

			// Failures are ignored, so the placeholder stays visible.
			@Override
			public void onError(String error) {
			}
		});

		// A single unselected dot with a minimum width of 15 pixels.
		ImageView tap = new ImageView(getActivity());

		tap.setMinimumWidth(15);

		tap.setImageResource(R.drawable.dot_unselected);
		mTab.addView(tap);

		mLlNews.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), NewsList.class);
				startActivity(intent);
			}
		});

		mLlExaminationPackage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						MedicalAppointment.class);
				startActivity(intent);

			}
		});

		mLlAnswer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = "http://203.0.113.10:8082/healthy/templates/jsp/introduceForWJ.jsp";
				Intent intent = new Intent(getActivity(), ActWebview.class);
				intent.putExtra("title", "医院简介");
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});

		mLlNotice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url_notice_normal = "http://203.0.113.10:8082/healthy/notice/html_getAllNoticeInfoHtml.action?page=1&limit=100";
				Intent intent = new Intent(getActivity(), ActWebview.class);
				intent.putExtra("title", "健康检查注意事项");
				intent.putExtra("url", url_notice_normal);
				startActivity(intent);

			}
		});

		mLlProcess.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ProcessList.class);
				startActivity(intent);
			}
		});

		mLlGuide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						GuideHospitalList.class);
				startActivity(intent);
			}
		});

		mLlDisease.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The three library rows map to Knowledge types 1, 2 and 3, each with its own
				// display name.
				knowledgeClick(1, "疾病库");
			}
		});
		mLlTarget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				knowledgeClick(2, "指标库");
			}
		});
		mLlTerm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				knowledgeClick(3, "术语库");
			}
		});
	}

	/**
	 * Creates the badge on the title bar's right text view only once, then shows a red dot when
	 * MessageHelper reports unread news and hides it otherwise. Called from onResume, so the state
	 * is checked again each time the fragment returns to the foreground.
	 */
	private void setBadge() {
		MessageHelper helper = new MessageHelper(getActivity());
		if (mBadge == null) {
			mBadge = new BadgeView(getActivity(), mBar.getRightTextView());
		}
		mBadge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		mBadge.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.red_dot));
		mBadge.setBadgeMargin(0, 0);
		if (helper.isHasNews()) {
			mBadge.show();
		} else {
			if (mBadge != null) {
				mBadge.hide();
			}
		}
	}

	private void knowledgeClick(int type, String name) {
		Intent intent = new Intent(getActivity(), Knowledge.class);
		// The type goes into the intent as a string extra, not as an int.
		intent.putExtra("type", String.valueOf(type));
		intent.putExtra("name", name);
		startActivity(intent);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches the cached view from its old container so onCreateView can return it again;
		// Android refuses to add a view that still has a parent.
		if (null != mView) {
			((ViewGroup) mView.getParent()).removeView(mView);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		setBadge();
	}

}
