/*
 * A list row that shows up to three family members side by side, each with an avatar, a nickname,
 * a distance in km and an online-status label. Tapping a member's area opens UserInfoAct for that
 * member. set copies each array entry into one slot and records its family_no in an mId_ field.
 * The click listeners attached by the setImage_ methods read those fields at tap time, so a tap
 * opens whichever member the slot holds at that moment. drawLeft picks the status icon by
 * comparing is_online with a fixed online text.
 */
package com.beltevik.mobile.lmkh.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mdx.mobile.widget.MImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.act.family.UserInfoAct;
import com.beltevik.mobile.lmkh.jsonclass.Data_Family;
import com.beltevik.mobile.lmkh.utils.AsyncImageLoader;

public class ItemMSelect extends LinearLayout {
	private MImageView mImage_r,mImage_l,mImage_m;
	private TextView mName_left,mName_right,mName_middle;
	private TextView middle_distance,left_distance,right_distance;
	private TextView middle_isonline,left_isonline,right_isonline;
	RelativeLayout rlay_left,rlay_middle,rlay_right;
	/**
	 * These are the tap targets for each slot. They carry the listeners that open UserInfoAct, not
	 * the avatar images.
	 */
	private View clickview_left,clickview_right,clickview_middle;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * These are the family_no values of the members currently in each slot. They are written by
	 * set and read by the click listeners when a tap happens.
	 */
	private String mId_l,mId_m,mId_r;
	public ItemMSelect(Context context,AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	public ItemMSelect(Context context){
		super(context);
		initView(context);
	}
	/**
	 * Both constructors call this, so the views, image options and the shared ImageLoader instance
	 * are ready before set is called.
	 */
	public void initView(Context context){
		asyncImageLoader =new AsyncImageLoader(context);
		View view=LayoutInflater.from(context).inflate(R.layout.item_mselect, this);
		mImage_r=(MImageView) view.findViewById(R.id.image_right);
		mImage_l=(MImageView) view.findViewById(R.id.image_left);
		mImage_m=(MImageView) view.findViewById(R.id.image_middle);
		
		
		mName_left=(TextView) view.findViewById(R.id.left_proname);
		mName_right=(TextView) view.findViewById(R.id.right_proname);
		mName_middle=(TextView) view.findViewById(R.id.middle_proname);
		
		middle_distance=(TextView) view.findViewById(R.id.middle_distance);
		left_distance=(TextView) view.findViewById(R.id.left_distance);
		right_distance=(TextView) view.findViewById(R.id.right_distance);
		
		left_isonline=(TextView) view.findViewById(R.id.left_isonline);
		middle_isonline=(TextView) view.findViewById(R.id.middle_isonline);
		right_isonline=(TextView) view.findViewById(R.id.right_isonline);
		
		rlay_middle=(RelativeLayout) view.findViewById(R.id.rlay_middle);
		rlay_right=(RelativeLayout) view.findViewById(R.id.rlay_right);
		rlay_left=(RelativeLayout) view.findViewById(R.id.rlay_left);
		clickview_left=view.findViewById(R.id.left_click);
		clickview_middle=view.findViewById(R.id.middle_click);
		clickview_right=view.findViewById(R.id.right_click);
		
		// With memory and disk caching on, a row rebound to the same member shows the avatar again
		// without downloading it.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true).build();
		imageLoader = ImageLoader.getInstance();
	}
	/**
	 * Only arrays of length 1 to 3 are handled, and any other length leaves the row unchanged.
	 * Filled slots become VISIBLE and trailing unused ones INVISIBLE, so each member keeps its
	 * column. For example, an array of two puts ds[0] on the left, ds[1] in the middle, and hides
	 * the right slot.
	 */
	public void set(Data_Family.PeopleData[] ds){
		
		if(ds.length==1){
			Data_Family.PeopleData d = ds[0];
			mImage_l.setType(0);
			setImage_l(d.portrait);
			mName_left.setText(d.nick_name);
			// The distance is shown as-is followed by "km", so a distance of 3.5 appears as 3.5km.
			left_distance.setText(d.distance +"km");
			// The raw status text is displayed, and the same value decides which icon drawLeft
			// puts beside it.
			left_isonline.setText(d.is_online);
			drawLeft(left_isonline,"在线".equals(d.is_online));
			mId_l=d.family_no;
			rlay_left.setVisibility(View.VISIBLE);
			rlay_middle.setVisibility(View.INVISIBLE);
			rlay_right.setVisibility(View.INVISIBLE);
		}
		if(ds.length==2){
			Data_Family.PeopleData d = ds[0];
			mImage_l.setType(0);
			setImage_l(d.portrait);
			mName_left.setText(d.nick_name);
			left_distance.setText(d.distance +"km");
			left_isonline.setText(d.is_online);
			drawLeft(left_isonline,"在线".equals(d.is_online));
			mId_l=d.family_no;
			rlay_left.setVisibility(View.VISIBLE);
			d = ds[1];
			mImage_m.setType(0);
			setImage_m(d.portrait);
			middle_distance.setText(d.distance +"km");
			middle_isonline.setText(d.is_online);
			drawLeft(middle_isonline,"在线".equals(d.is_online));
			mName_middle.setText(d.nick_name);
			mId_m=d.family_no;
			rlay_middle.setVisibility(View.VISIBLE);
			rlay_right.setVisibility(View.INVISIBLE);
		}
		if(ds.length==3){
			Data_Family.PeopleData d = ds[0];
			mImage_l.setType(0);
			setImage_l(d.portrait);
			mName_left.setText(d.nick_name);
			left_distance.setText(d.distance +"km");
			left_isonline.setText(d.is_online);
			drawLeft(left_isonline,"在线".equals(d.is_online));
			mId_l=d.family_no;
			rlay_left.setVisibility(View.VISIBLE);
			d = ds[1];
			mImage_m.setType(0);
			setImage_m(d.portrait);
			middle_distance.setText(d.distance +"km");
			middle_isonline.setText(d.is_online);
			drawLeft(middle_isonline,"在线".equals(d.is_online));
			mName_middle.setText(d.nick_name);
			mId_m=d.family_no;
			rlay_middle.setVisibility(View.VISIBLE);
			d = ds[2];
			mImage_r.setType(0);
			setImage_r(d.portrait);
			right_distance.setText(d.distance +"km");
			right_isonline.setText(d.is_online);
			drawLeft(right_isonline,"在线".equals(d.is_online));
			mName_right.setText(d.nick_name);
			mId_r=d.family_no;
			rlay_right.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Chooses the filled user icon when isOnline is true and the outline icon otherwise. The
	 * drawable gets explicit bounds at its minimum size because setCompoundDrawables draws with
	 * the bounds it is given rather than the intrinsic size.
	 */
	private void drawLeft(TextView tv,boolean isOnline){
		Drawable drawable ;
		if(isOnline){
			
			drawable =getResources().getDrawable(R.drawable.icon_user);
			/// 这一步必须要做,否则不会显示.  
	        drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());  
		}else{
			
			drawable =getResources().getDrawable(R.drawable.icon_user_outline);
			/// 这一步必须要做,否则不会显示.  
	        drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());  
		}
        tv.setCompoundDrawables(drawable, null, null, null);//只放左边
	}
	/**
	 * Loads the left avatar and replaces the left tap listener each time set fills this slot. The
	 * listener reads mId_l at tap time, not when it was attached.
	 */
	public void setImage_l(String url){
		imageLoader.displayImage(url, mImage_l, options);
		clickview_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The intent carries the slot's current family_no and a deleteType fixed at "0".
				Intent intent=new Intent(getContext(), UserInfoAct.class);
				intent.putExtra("family_no", mId_l);
				intent.putExtra("deleteType", "0");
				getContext().startActivity(intent);
			}
		});
	}
	/**
	 * Works the same as setImage_l, but uses the right slot's image, tap target and mId_r.
	 */
	public void setImage_r(String url){
		imageLoader.displayImage(url, mImage_r, options);
		clickview_right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getContext(), UserInfoAct.class);
				intent.putExtra("family_no", mId_r);
				intent.putExtra("deleteType", "0");
				getContext().startActivity(intent);
			}
		});
	}
	/**
	 * Works the same as setImage_l, but uses the middle slot's image, tap target and mId_m.
	 */
	public void setImage_m(String url){
		imageLoader.displayImage(url, mImage_m, options);
		clickview_middle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getContext(), UserInfoAct.class);
				intent.putExtra("family_no", mId_m);
				intent.putExtra("deleteType", "0");
				getContext().startActivity(intent);
			}
		});
	}
}
