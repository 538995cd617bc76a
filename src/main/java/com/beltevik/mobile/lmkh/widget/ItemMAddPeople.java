/*
 * A list row that shows up to three people side by side, each with an avatar, a name and a
 * checkbox. Checking or unchecking a box reports that person's family_no to the hosting
 * AddKanHuAct as an addition or a removal. set fills the slots from an array and then syncs each
 * checkbox from the activity's current picks. Tapping an avatar toggles its checkbox, so the
 * change goes through the same listener. The mId_ fields are state shared between set and the
 * listeners, and each listener reads the id at the moment of the change rather than when it was
 * attached.
 */
package com.beltevik.mobile.lmkh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mdx.mobile.widget.MImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.act.watch.AddKanHuAct;
import com.beltevik.mobile.lmkh.jsonclass.Data_Friends_Filter;
import com.beltevik.mobile.lmkh.utils.AsyncImageLoader;

public class ItemMAddPeople extends LinearLayout{
	private MImageView mImage_r,mImage_l,mImage_m;
	private TextView leftname,middlename,rightname;
	private CheckBox cb_is_add_left,cb_is_add_middle,cb_is_add_right;
	RelativeLayout rlay_left,rlay_middle,rlay_right;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * These are the ids of the people in the left, middle and right slots. Both the checkbox
	 * listeners and the checked-state sync in set key on them, and each stays null until set fills
	 * its slot.
	 */
	private String mId_l,mId_m,mId_r;
	public ItemMAddPeople(Context context,AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	public ItemMAddPeople(Context context){
		super(context);
		initView(context);
	}
	/**
	 * Both constructors route here. The check listeners are attached only once, so later calls to
	 * set just swap ids and view contents.
	 */
	public void initView(Context context){

		View view=LayoutInflater.from(context).inflate(R.layout.item_add_people, this);
		mImage_r=(MImageView) view.findViewById(R.id.image_right);
		mImage_l=(MImageView) view.findViewById(R.id.image_left);
		mImage_m=(MImageView) view.findViewById(R.id.image_middle);
		
		
		leftname=(TextView) view.findViewById(R.id.leftname);
		middlename=(TextView) view.findViewById(R.id.middlename);
		rightname=(TextView) view.findViewById(R.id.rightname);
		rlay_middle=(RelativeLayout) view.findViewById(R.id.rlay_middle);
		rlay_right=(RelativeLayout) view.findViewById(R.id.rlay_right);
		rlay_left=(RelativeLayout) view.findViewById(R.id.rlay_left);
		cb_is_add_left=(CheckBox) view.findViewById(R.id.cb_is_add_left);
		cb_is_add_middle=(CheckBox) view.findViewById(R.id.cb_is_add_middle);
		cb_is_add_right=(CheckBox) view.findViewById(R.id.cb_is_add_right);
		
		// Casting getContext() ties this row to AddKanHuAct. If the row is inflated under any
		// other context, the first check change throws ClassCastException.
		cb_is_add_left.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					((AddKanHuAct) getContext()).addPeople(mId_l);
				}else{
					((AddKanHuAct) getContext()).removePeople(mId_l);
				}
				
			}
		});
		cb_is_add_middle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					((AddKanHuAct) getContext()).addPeople(mId_m);
				}else{
					((AddKanHuAct) getContext()).removePeople(mId_m);
				}
				
			}
		});
		cb_is_add_right.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					((AddKanHuAct) getContext()).addPeople(mId_r);
				}else{
					((AddKanHuAct) getContext()).removePeople(mId_r);
				}
				
			}
		});
		// Memory and disk caching let a recycled row show an avatar it has already loaded without
		// fetching it again.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true).build();
		// ImageLoader.getInstance returns the shared library singleton. It must be configured
		// elsewhere before displayImage is called.
		imageLoader = ImageLoader.getInstance();
	}
	/**
	 * Only lengths 1 to 3 are handled, and an empty or longer array leaves the row's people as they
	 * were.
	 * Unused slots become INVISIBLE rather than GONE, so the filled ones keep their column
	 * positions.
	 */
	public void set(Data_Friends_Filter.PeopleData[] ds){
		
		if(ds.length==1){
			Data_Friends_Filter.PeopleData d = ds[0];
			setImage_l(d.imageurl);
			mImage_l.setType(0);
			leftname.setText(d.username);
			mId_l=d.family_no;
			rlay_left.setVisibility(View.VISIBLE);
			rlay_middle.setVisibility(View.INVISIBLE);
			rlay_right.setVisibility(View.INVISIBLE);
		}
		// With two people, ds[0] fills the left slot and ds[1] the middle one. The right slot
		// turns INVISIBLE, so the two filled slots keep their columns.
		if(ds.length==2){
			Data_Friends_Filter.PeopleData d = ds[0];
			setImage_l(d.imageurl);
			mImage_l.setType(0);
			leftname.setText(d.username);
			mId_l=d.family_no;
			rlay_left.setVisibility(View.VISIBLE);
			d = ds[1];
			setImage_m(d.imageurl);
			mImage_m.setType(0);
			middlename.setText(d.username);
			mId_m=d.family_no;
			rlay_middle.setVisibility(View.VISIBLE);
			rlay_right.setVisibility(View.INVISIBLE);
		}
		if(ds.length==3){
			Data_Friends_Filter.PeopleData d = ds[0];
			setImage_l(d.imageurl);
			mImage_l.setType(0);
			mId_l=d.family_no;
			leftname.setText(d.username);
			rlay_left.setVisibility(View.VISIBLE);
			
			d = ds[1];
			setImage_m(d.imageurl);
			mImage_m.setType(0);
			middlename.setText(d.username);
			mId_m=d.family_no;
			
			rlay_middle.setVisibility(View.VISIBLE);
			d = ds[2];
			setImage_r(d.imageurl);
			mImage_r.setType(0);
			mId_r=d.family_no;
			rightname.setText(d.username);
			rlay_right.setVisibility(View.VISIBLE);
		}
		// A recycled row shows whether its new people are picked.
		AddKanHuAct act = (AddKanHuAct) getContext();
		// setChecked calls the listener only when the state actually flips. Syncing a recycled row
		// can therefore call removePeople for an id that was never picked, or addPeople for one
		// that already is.
		cb_is_add_left.setChecked(act.hasPeople(mId_l));
		cb_is_add_middle.setChecked(act.hasPeople(mId_m));
		cb_is_add_right.setChecked(act.hasPeople(mId_r));
	}
	/**
	 * Loads the avatar and attaches a fresh click listener each time set fills the slot, replacing
	 * the previous one. The tap toggles the checkbox, which fires its change listener, so tapping
	 * the avatar adds or removes the person just as tapping the box would.
	 */
	public void setImage_l(String url){
		imageLoader.displayImage(url, mImage_l, options);
		mImage_l.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cb_is_add_left.setChecked(!cb_is_add_left.isChecked());
			}
		});
	}
	public void setImage_r(String url){
		imageLoader.displayImage(url, mImage_r, options);
		mImage_r.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cb_is_add_right.setChecked(!cb_is_add_right.isChecked());
			}
		});
	}
	public void setImage_m(String url){
		imageLoader.displayImage(url, mImage_m, options);
		mImage_m.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cb_is_add_middle.setChecked(!cb_is_add_middle.isChecked());
			}
		});
	}
}
