/*
 * Feeds a ListView with consultation messages, binding each MConsult row as a question bubble or
 * an answer bubble depending on its type; answer rows of type 4 add a score bar and those of type
 * 5 add an option bar. getView reuses rows through ViewHolder and passes binding to dealQuestion
 * or dealAnswer. Those decode the URL-encoded text, then show either a voice bubble whose width
 * follows the clip length or a picture grid backed by AskDetailPicGrideViewAdapter. Taps go to the
 * three optional listeners the caller sets. Tapping an unread voice clip while a VoiceClick
 * listener is set also flips its isRead flag, hides its badge and reports it through
 * HealthyService.
 */
package com.ixtalix.wjhealthy.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.commontools.App;
import com.ixtalix.wjhealthy.commontools.ui.BadgeView;
import com.ixtalix.wjhealthy.commontools.ui.NoScrollGridView;
import com.ixtalix.wjhealthy.commontools.utils.DensityUtil;
import com.ixtalix.wjhealthy.model.MConsult;
import com.ixtalix.wjhealthy.model.MPicture;
import com.ixtalix.wjhealthy.service.HealthyService;
import com.ixtalix.wjhealthy.service.OnResultListener;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class AskDetailAdapter extends BaseAdapter {

	/**
	 * Backing list, read by index on every getView; the adapter keeps the caller's reference
	 * rather than a copy.
	 */
	private List<MConsult> mList;
	private LayoutInflater mInflater;
	/**
	 * Voice-bubble width bounds in pixels, computed once from the screen width in the constructor.
	 */
	private int mMinItemWith;
	private int mMaxItemWith;
	/**
	 * Created lazily by setVoiceReaded on the first clip marked read, then reused.
	 */
	private HealthyService mService;
	private ScoreListener scoreListener;
	private GrideViewOnItemClick clickListener;
	private VoiceClick voiceClickListener;
	/**
	 * Values of MPicture.type; only TYPE_VOICE is compared here, against the first attachment of a
	 * message.
	 */
	public static int TYPE_PICTURE=1 ;//图片
	public static int TYPE_VOICE=2 ;//语音
	/**
	 * Receives the whole attachment list of the tapped message and the tapped cell's position in
	 * it.
	 */
	public interface GrideViewOnItemClick {
		void onItemClick(List<Object> picList, int position);
	}
	/**
	 * onScore gets the tapped score child as the string of 3 minus its index; onChoice gets the
	 * tapped option's child index unchanged.
	 */
	public interface ScoreListener {
		void onScore(String score);
		void onChoice(int option);
	}
	public void setScoreListener(ScoreListener scoreListener) {
		this.scoreListener = scoreListener;
	}

	public void setClickListener(GrideViewOnItemClick clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * onLeftVoiceClick is raised from question rows and onRightVoiceClick from answer rows, each
	 * with the full clip URL and the bubble view that was tapped.
	 */
	public interface VoiceClick {
		void onLeftVoiceClick(String voiceUrl, TextView tv);
		void onRightVoiceClick(String voiceUrl, TextView tv);
	}
	public void setVoiceClickListener(VoiceClick voiceClickLisenter) {
		this.voiceClickListener = voiceClickLisenter;
	}
	/**
	 * Needs App.getContext() to be ready. Example: a 1080 px wide screen gives mMaxItemWith 756
	 * and mMinItemWith 162.
	 */
	public AskDetailAdapter(List<MConsult> list) {
		mList = list;
		mInflater = LayoutInflater.from(App.getContext());
		WindowManager wManager = (WindowManager) App.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wManager.getDefaultDisplay().getMetrics(outMetrics);
		mMaxItemWith = (int) (outMetrics.widthPixels * 0.7f);
		mMinItemWith = (int) (outMetrics.widthPixels * 0.15f);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once per new row and kept in its tag; recycled rows reuse that
		// holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_ask_detail,
					null);
			holder.llQuestion = (RelativeLayout) convertView
					.findViewById(R.id.ll_question);
			holder.llAnswer = (RelativeLayout) convertView
					.findViewById(R.id.ll_answer);
			holder.tvQuestion = (TextView) convertView
					.findViewById(R.id.tv_question);
			holder.tvAnswer = (TextView) convertView
					.findViewById(R.id.tv_answer);
			holder.questionGrideView = (NoScrollGridView) convertView
					.findViewById(R.id.question_gride_view);
			holder.answerGrideView = (NoScrollGridView) convertView
					.findViewById(R.id.answer_gride_view);
			holder.llScore = (LinearLayout) convertView.findViewById(R.id.ll_score);
			holder.llChoice = (LinearLayout) convertView.findViewById(R.id.ll_choice);
			holder.tvQuestionDate = (TextView) convertView
					.findViewById(R.id.question_date);
			holder.tvAnswerDate = (TextView) convertView
					.findViewById(R.id.answer_date);
			holder.tvSeconds = (TextView) convertView.findViewById(R.id.tv_second);//time
			holder.tvAnswerSeconds = (TextView) convertView.findViewById(R.id.tv_second_right);//time
			holder.mBadeViewRight=(BadgeView) convertView.findViewById(R.id.badge_view_right);
			holder.mBadeViewLeft=(BadgeView) convertView.findViewById(R.id.badge_view_left);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both bars are hidden before binding because a recycled row may still show a bar from an
		// earlier message; only types 4 and 5 turn one back on.
		holder.llScore.setVisibility(View.GONE);
		holder.llChoice.setVisibility(View.GONE);
		final MConsult consult = (MConsult) getItem(position);
		// Type 1 binds a question; types 2, 4 and 5 bind an answer; any other value gets only the
		// bars hidden.
		if (consult.type == 1) {
			dealQuestion(holder, consult);
		} else if(consult.type ==2) {
			dealAnswer(holder, consult);
		}else if(consult.type ==5){
			dealAnswer(holder, consult);
			holder.llChoice.setVisibility(View.VISIBLE);
			// Each option child gets a listener that captures its own index, so the first child
			// reports 0, the second 1, and so on.
			for(int i=0;i<holder.llChoice.getChildCount();i++){
				View view = holder.llChoice.getChildAt(i);
				final int index = i;
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(scoreListener != null) {
							scoreListener.onChoice(index);
						}
					}
				});
			}
		}else if(consult.type ==4){
			dealAnswer(holder, consult);
			holder.llScore.setVisibility(View.VISIBLE);
			for(int i=0;i<holder.llScore.getChildCount();i++){
				View view = holder.llScore.getChildAt(i);
				final int index = i;
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(scoreListener != null) {
							// Children are scored downward from 3: index 0 sends "3", index 1
							// sends "2" and index 2 sends "1".
							scoreListener.onScore(String.valueOf(3-index));
						}
					}
				});
			}
		}

		return convertView;
	}

	/**
	 * Shows the answer half and hides the question half. It then resets text, width, clickability
	 * and badge before applying voice or picture attachments, so state from a recycled row is
	 * overwritten.
	 */
	private void dealAnswer(final ViewHolder holder, final MConsult consult) {
		holder.llAnswer.setVisibility(View.VISIBLE);
		holder.llQuestion.setVisibility(View.GONE);
		try {
			// Content is stored URL-encoded; null or empty content clears the text. If decoding
			// throws, the view keeps its previous text.
			if (consult.content != null && !"".equals(consult.content)) {
				String decodeStr = java.net.URLDecoder.decode(consult.content,
						"UTF-8");
				holder.tvAnswer.setText(decodeStr);
			}else{
				holder.tvAnswer.setText("");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		holder.tvAnswer.setVisibility(View.VISIBLE);
		holder.tvAnswerDate.setText(consult.createTime);
		holder.tvAnswerSeconds.setVisibility(View.GONE);
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.tvAnswer.getLayoutParams();
		// Width goes back to wrap content because the voice branch below sets a fixed width on
		// this same view.
		param.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		holder.tvAnswer.setLayoutParams(param);
		// Cleared for non-voice rows; setOnClickListener in the voice branch makes the view
		// clickable again.
		holder.tvAnswer.setClickable(false);
		holder.tvAnswer.setVisibility(View.VISIBLE);
		holder.mBadeViewRight.setVisibility(View.GONE);
		
		if (consult.attsList != null && !consult.attsList.isEmpty()) {
			// Only the first attachment's type decides. If it is a voice clip, the row becomes a
			// voice bubble and any further attachments are not shown.
			if(!consult.attsList.isEmpty()&&((MPicture) consult.attsList.get(0)).type==TYPE_VOICE){//判断语音
				holder.tvAnswer.setBackgroundResource(R.drawable.adj_left);//左边显示的布局
				 final MPicture m=(MPicture) consult.attsList.get(0);//获取要处理的语音
				holder.tvAnswer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(voiceClickListener != null) {
							// isRead is set on the shared MPicture object, so the badge stays
							// hidden when the row is bound again, and the server is told only on
							// the first tap.
							if(!m.isRead){
								m.isRead=true;
								holder.mBadeViewRight.setVisibility(View.GONE);
								setVoiceReaded(String.valueOf(m.id));
								
							}
							
							// The clip's path is appended to the fixed server prefix to build the
							// URL handed to the listener.
							voiceClickListener.onRightVoiceClick("http://203.0.113.10:8082" + m.path, holder.tvAnswer);
						
						}
					}
				});
				// The badge reflects the flag at bind time, so unread clips show it.
				setRightBadeView(m.isRead,holder);
				holder.answerGrideView.setVisibility(View.GONE);
				holder.tvAnswerSeconds.setVisibility(View.VISIBLE);
				// Clip length is shown followed by a double-quote sign as a seconds mark.
				holder.tvAnswerSeconds.setText(m.length+"\"");
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tvAnswer.getLayoutParams();
				// Width grows linearly from mMinItemWith by mMaxItemWith/60 per length unit. On a
				// 1080 px screen, length 20 gives 162 + 756/60*20 = 414 px.
				params.width = (int) (this.mMinItemWith + (float) this.mMaxItemWith / 60 * m.length);
				// Long clips are capped at mMaxItemWith less 30 dp, converted to pixels by
				// DensityUtil.
				params.width = params.width > mMaxItemWith - DensityUtil.dip2px(30) ? mMaxItemWith - DensityUtil.dip2px(30) : param.width;
				holder.tvAnswer.setLayoutParams(params);
			}else{
				// Picture attachments replace the text bubble with a grid, and a fresh
				// AskDetailPicGrideViewAdapter is built on every bind.
				holder.tvAnswer.setVisibility(View.GONE);
				holder.tvAnswer.setBackgroundDrawable(null);
				holder.answerGrideView.setVisibility(View.VISIBLE);
				AskDetailPicGrideViewAdapter adapter = new AskDetailPicGrideViewAdapter(
						consult.attsList);
				holder.answerGrideView.setAdapter(adapter);
				holder.answerGrideView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						if (clickListener != null) {
							// Passes the message's full attachment list, not just the tapped
							// picture.
							clickListener.onItemClick(consult.attsList, position);
						}
					}
				});
			}
			
		}else{
			// Without attachments, only the grid is hidden and the bubble background removed; the
			// text stays visible.
			holder.answerGrideView.setVisibility(View.GONE);
			holder.tvAnswer.setBackgroundDrawable(null);
		}
	}

	/**
	 * Mirrors dealAnswer for the question half. It uses the adj_right voice background, the left
	 * badge, a 42 dp cap instead of 30 dp, and blank text on voice bubbles.
	 */
	private void dealQuestion(final ViewHolder holder, final MConsult consult) {
		holder.llAnswer.setVisibility(View.GONE);
		holder.llQuestion.setVisibility(View.VISIBLE);
		// The background is cleared first so a recycled voice bubble's drawable does not stay on a
		// text question.
		holder.tvQuestion.setBackgroundResource(0);
		try {
			if (consult.content != null && !"".equals(consult.content)) {
				String decodeStr = java.net.URLDecoder.decode(consult.content,
						"UTF-8");
				holder.tvQuestion.setText(decodeStr);
			}else{
				holder.tvQuestion.setText("");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		holder.tvQuestionDate.setText(consult.createTime);
		holder.tvSeconds.setVisibility(View.GONE);
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.tvQuestion.getLayoutParams();
		param.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		holder.tvQuestion.setLayoutParams(param);
		holder.tvQuestion.setClickable(false);
		holder.tvQuestion.setVisibility(View.VISIBLE);
		holder.mBadeViewLeft.setVisibility(View.GONE);
		if (consult.attsList != null && !consult.attsList.isEmpty()) {
			if(!consult.attsList.isEmpty()&&((MPicture) consult.attsList.get(0)).type==TYPE_VOICE){//判断语音
				holder.tvQuestion.setBackgroundResource(R.drawable.adj_right);//右边显示的背景
				// Voice questions show no text, only the bubble and the seconds label.
				holder.tvQuestion.setText("");
				final MPicture m=(MPicture) consult.attsList.get(0);//获取要处理的语音
				holder.tvQuestion.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(voiceClickListener != null) {
							if(!m.isRead){
								m.isRead=true;
								holder.mBadeViewLeft.setVisibility(View.GONE);
								setVoiceReaded(String.valueOf(m.id));
								
							}
							voiceClickListener.onLeftVoiceClick("http://203.0.113.10:8082" + m.path, holder.tvQuestion);
						
						}
					}
				});
				
				setLeftBadeView(m.isRead,holder);
				holder.questionGrideView.setVisibility(View.GONE);
				holder.tvSeconds.setVisibility(View.VISIBLE);
				holder.tvSeconds.setText(m.length+"\"");
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tvQuestion.getLayoutParams();
				params.width = (int) (this.mMinItemWith + (float) this.mMaxItemWith / 60 * m.length);
				// The cap here is mMaxItemWith less 42 dp.
				params.width = params.width > mMaxItemWith - DensityUtil.dip2px(42) ? mMaxItemWith - DensityUtil.dip2px(42) : param.width;
				holder.tvQuestion.setLayoutParams(params);
			}else{
				holder.tvQuestion.setBackgroundDrawable(null);
				holder.tvQuestion.setVisibility(View.GONE);
				holder.questionGrideView.setVisibility(View.VISIBLE);
				AskDetailPicGrideViewAdapter adapter = new AskDetailPicGrideViewAdapter(
						consult.attsList);
				holder.questionGrideView.setAdapter(adapter);
				holder.questionGrideView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						if (clickListener != null) {
							clickListener.onItemClick(consult.attsList, position);
						}
					}
				});
			}
			
		}else{
			holder.questionGrideView.setVisibility(View.GONE);	
		}
	}
	/**
	 * Shows the badge for an unread clip and hides it for a read one; setLeftBadeView does the
	 * same on the question side.
	 */
	private void   setRightBadeView(boolean isRead,ViewHolder holder){
		if(!isRead) {//没有读
			holder.mBadeViewRight.setVisibility(View.VISIBLE);
		}else{
			holder.mBadeViewRight.setVisibility(View.GONE);
		}
	}
	private void   setLeftBadeView(boolean isRead,ViewHolder holder){
		if(!isRead) {//没有读
			holder.mBadeViewLeft.setVisibility(View.VISIBLE);
		}else{
			holder.mBadeViewLeft.setVisibility(View.GONE);
		}
	}
	/**
	 * Sends the read mark for the attachment id, ignoring both success and error; the caller has
	 * already set the local isRead flag.
	 */
	private void   setVoiceReaded(String id){
		if(mService == null) {
			mService = new HealthyService();
		}
		mService.updateConsultRecordAttr(id, new OnResultListener() {

			@Override
			public void onSuccess(Object resultList) {
			}

			@Override
			public void onError(String error) {
			}
		});
	}
	/**
	 * Holds the views of one inflated row and is stored in that row's tag.
	 */
	static class ViewHolder {
		public TextView tvQuestionDate;
		public TextView tvAnswerDate;
		public RelativeLayout llQuestion;
		public RelativeLayout llAnswer;
		public TextView tvQuestion;
		public TextView tvAnswer;
		public NoScrollGridView questionGrideView;
		public NoScrollGridView answerGrideView;
		public LinearLayout llScore;
		public LinearLayout llChoice;
		public TextView tvSeconds;
		public TextView tvAnswerSeconds;
		public BadgeView mBadeViewRight;
		public BadgeView mBadeViewLeft;
		
	}
}
