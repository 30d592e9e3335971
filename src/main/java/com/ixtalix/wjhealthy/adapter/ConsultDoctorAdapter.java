/*
 * Turns a list of doctor entries into list rows. getView inflates a row layout once per recycled
 * view and caches its child views in a ViewHolder kept as the view's tag. It then fills name,
 * department, fee, expert level, online state, wait count, service type and avatar from the
 * MDoctor at that position. The constructor's type argument is kept in mType; when it is 3, the
 * fee and service label are hidden on every row after the per-doctor rules have run. Avatars load
 * through Universal Image Loader using the shared options field.
 */
package com.ixtalix.wjhealthy.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.commontools.App;
import com.ixtalix.wjhealthy.commontools.ui.roundedImageView.RoundedImageView;
import com.ixtalix.wjhealthy.commontools.utils.DensityUtil;
import com.ixtalix.wjhealthy.model.MDoctor;

import java.util.List;

/**
 *  医生列表
 */
public class ConsultDoctorAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	/**
	 * getView casts each element it binds as a doctor row to MDoctor, so those elements must be
	 * MDoctor instances.
	 */
	private List<Object> list;
	/**
	 * Holder of the row bound most recently; every getView call overwrites it, so it only means
	 * something inside that call.
	 */
	ViewHolder holder;
	private Context context;

	//UIL
	public static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.doctor_default)
			.showImageForEmptyUri(R.drawable.doctor_default)
			.showImageOnFail(R.drawable.doctor_default).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转,翻转）
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED) // 设置图片缩放方式
			.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
			.resetViewBeforeLoading(true)
			.displayer(new FadeInBitmapDisplayer(100)).build(); // 每次显示都给显示一个淡入的动画

	/**
	 * View type value that sends getView down the plain text header branch.
	 */
	private int TYPE_HEADER = 1;
	/**
	 * Screen mode given by the caller; only the value 3 changes how rows are drawn.
	 */
	private int mType;

	public ConsultDoctorAdapter(Context context, List<Object> list,int type){
		this.list = list;
		mType = type;
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		// The backing list is kept by reference, so changes to it show up once
		// notifyDataSetChanged is called.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A header row is built fresh as a bare TextView each time and skips the holder path.
		if(getItemViewType(position) == TYPE_HEADER){
			TextView tv = new TextView(context);
			tv.setText("健康体检报告解读");
			tv.setTextColor(context.getResources().getColor(R.color.lightTextBlack));
			tv.setBackgroundResource(R.color.background);
			int padding = DensityUtil.dip2px(8);
			tv.setPadding(padding, padding, padding, padding);
			convertView = tv;
		}else{
			// A recycled TextView came from the header branch and carries no ViewHolder tag, so it
			// is handled like a missing view and a full row is inflated.
			if(convertView == null || convertView instanceof TextView){
				holder = new ViewHolder();
				// Inflating with a null parent means the layout root's own layout parameters are
				// not applied.
				convertView = mInflater.inflate(R.layout.listview_item_consult_doctor, null);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tvDepart = (TextView) convertView.findViewById(R.id.tv_depart);
				holder.tvExpertLevel = (TextView)convertView.findViewById(R.id.tv_expertLevel);
				holder.tvConsultfee = (TextView)convertView.findViewById(R.id.tv_consultfee);
				holder.ivTumb = (RoundedImageView) convertView.findViewById(R.id.iv_thumb);
				holder.tvId = (TextView)convertView.findViewById(R.id.tv_id);
				holder.tvSkilled = (TextView)convertView.findViewById(R.id.tv_skilled);
				holder.isOnline = convertView.findViewById(R.id.is_online);
				holder.tvWatingNum = (TextView)convertView.findViewById(R.id.tv_waiting_num);
				holder.tvOnline = (TextView)convertView.findViewById(R.id.tv_onlie);
				holder.tvTypestr = (TextView)convertView.findViewById(R.id.tv_typestr);
				holder.tvType = (TextView)convertView.findViewById(R.id.tv_type);
				// The holder rides on the view as its tag, so later calls reuse the found children
				// instead of searching for them again.
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			MDoctor doctor = (MDoctor)this.getItem(position);

			//姓名，科室
			holder.tvName.setText(doctor.realname);
			holder.tvDepart.setText(doctor.depart);
			//咨询费
			try{
				// The fee is parsed only to spot a free consult: "0" or "0.00" shows the
				// free-clinic label, while "25" shows ￥25.
				if(Double.valueOf(doctor.consultFee) == 0){
					holder.tvConsultfee.setText("义诊");
				}else{
					holder.tvConsultfee.setText("￥"+doctor.consultFee);
				}
			}catch (Exception e){
				// A fee that does not parse, including null, ends up here and is shown as-is after
				// the currency sign.
				holder.tvConsultfee.setText("￥"+doctor.consultFee);
			}
			//专家级别
			if(doctor.expertLevel == null ||"".equals(doctor.expertLevel)){
				// Visibility is set in both branches because a recycled row may still hold the
				// other state.
				holder.tvExpertLevel.setVisibility(View.GONE);
			}else{
				holder.tvExpertLevel.setVisibility(View.VISIBLE);
				holder.tvExpertLevel.setText(doctor.expertLevel);
			}
			//科室
			if(doctor.depart==null||"".equals(doctor.depart)){
				holder.tvDepart.setVisibility(View.GONE);
			}else{
				holder.tvDepart.setVisibility(View.VISIBLE);
			}

			//头像
			holder.ivTumb.setTag(doctor.icon);
			//是否在线,显示等待人数
			holder.tvOnline.setText(String.valueOf(doctor.online));
			// A value of 0 means offline and any other value means online. The dot background and
			// the wait text colour are reset on every bind because rows are recycled.
			if(doctor.online == 0){
				holder.isOnline.setBackgroundResource(R.drawable.circle_offine);
				holder.tvWatingNum.setTextColor(App.getContext().getResources().getColor(R.color.lightTextBlack));
				holder.tvWatingNum.setText("离线");
			}else{
				holder.isOnline.setBackgroundResource(R.drawable.circle_online);
				holder.tvWatingNum.setTextColor(App.getContext().getResources().getColor(R.color.priceYellow));
				// A waitNum of 0 shows the idle label; a value such as 4 shows that four people
				// are waiting.
				if(doctor.waitNum == 0) {
					holder.tvWatingNum.setText("空闲");
				}else{
					holder.tvWatingNum.setText("接诊中，" + doctor.waitNum + "人正在等待");
				}
			}

			//服务类型
			holder.tvType.setText(String.valueOf(doctor.type));
			// Each type branch sets the visibility of every view it touches, because recycled rows
			// may carry GONE from a type 3 row; the last else hides only the label.
			if(doctor.type == 2){
				holder.tvTypestr.setVisibility(View.VISIBLE);
				holder.tvTypestr.setText("全科");
				holder.tvConsultfee.setVisibility(View.VISIBLE);
				holder.tvWatingNum.setVisibility(View.VISIBLE);
				holder.isOnline.setVisibility(View.VISIBLE);
			}else if(doctor.type == 1){
				holder.tvTypestr.setVisibility(View.VISIBLE);
				holder.tvTypestr.setText("专科");
				holder.tvWatingNum.setVisibility(View.VISIBLE);
				holder.tvConsultfee.setVisibility(View.VISIBLE);
				holder.isOnline.setVisibility(View.VISIBLE);
			}else if(doctor.type == 3){
				holder.tvConsultfee.setVisibility(View.GONE);
				holder.tvWatingNum.setVisibility(View.GONE);
				holder.tvTypestr.setVisibility(View.GONE);
				holder.isOnline.setVisibility(View.GONE);
			}else{
				holder.tvTypestr.setVisibility(View.GONE);
				holder.tvConsultfee.setVisibility(View.VISIBLE);
				holder.tvWatingNum.setVisibility(View.VISIBLE);
				holder.isOnline.setVisibility(View.VISIBLE);
			}

			//mType为3时隐藏咨询费和服务类型
			if(mType == 3){
				// Runs after the type branch, so it overrides any VISIBLE that branch set.
				holder.tvConsultfee.setVisibility(View.GONE);
				holder.tvTypestr.setVisibility(View.GONE);
			}

			//显示头像
			holder.ivTumb.setTag(doctor.icon);
			// The options clear a recycled row's old bitmap before loading. A null or empty icon
			// shows the default doctor drawable.
			ImageLoader.getInstance().displayImage(doctor.icon, holder.ivTumb, options);
			holder.tvId.setText(doctor.id);
			holder.tvSkilled.setText(doctor.skilled);
		}
		return convertView;
	}

	/**
	 * Child views of one inflated doctor row, looked up once and kept in the row's tag.
	 */
	static class ViewHolder{
		TextView tvName;
		TextView tvDepart;
		TextView tvExpertLevel;
		TextView tvConsultfee;
		RoundedImageView ivTumb;
		TextView tvId;
		TextView tvSkilled;
		View isOnline;
		TextView tvWatingNum;
		TextView tvOnline;
		TextView tvType;
		TextView tvTypestr;
	}
}
