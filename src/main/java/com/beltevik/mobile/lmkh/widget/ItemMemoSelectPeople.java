/*
 * Shows up to three selectable people side by side (left, middle and right slots), each with an
 * avatar, a name and a check box, and hands the picked person back to the hosting FamilyListAct.
 * set() fills the slots from a PeopleData array, loads avatars through the shared ImageLoader and
 * stores each person's family_no in mId_l, mId_m or mId_r. Tapping an avatar flips its check box,
 * and any change of a check box puts that slot's family_no and shown name into an Intent, sets it
 * as result code 1 and finishes the activity. The view must be hosted by a FamilyListAct, since
 * the listeners cast getContext() to it.
 */
package com.beltevik.mobile.lmkh.widget;

import android.content.Context;
import android.content.Intent;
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
import com.beltevik.mobile.lmkh.act.memo.FamilyListAct;
import com.beltevik.mobile.lmkh.jsonclass.Data_Friends_Filter;

public class ItemMemoSelectPeople extends LinearLayout {
	/**
	 * Per-slot views; the suffix _l, _m or _r ties each one to the left, middle or right slot
	 * through its layout id.
	 */
	private MImageView mImage_r, mImage_l, mImage_m;
	private TextView leftname, middlename, rightname;
	private RelativeLayout rlay_middle, rlay_right, rlay_left;

	/**
	 * family_no of the person in each slot, written by set() and read by the check box listeners;
	 * null for a slot that set() has never filled.
	 */
	private String mId_l, mId_r, mId_m;
	private CheckBox cb_is_add_left, cb_is_add_middle, cb_is_add_right;
	/**
	 * Memory and disk caching for avatars, shared by the three setImage methods.
	 */
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public ItemMemoSelectPeople(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ItemMemoSelectPeople(Context context) {
		super(context);
		initView(context);
	}

	public void initView(Context context) {
		// Inflated with this as the root, so the layout's children are attached to this
		// LinearLayout and the lookups below search them.
		View view = LayoutInflater.from(context).inflate(R.layout.item_add_people, this);
		mImage_r = (MImageView) view.findViewById(R.id.image_right);
		mImage_l = (MImageView) view.findViewById(R.id.image_left);
		mImage_m = (MImageView) view.findViewById(R.id.image_middle);
		leftname = (TextView) view.findViewById(R.id.leftname);
		middlename = (TextView) view.findViewById(R.id.middlename);
		rightname = (TextView) view.findViewById(R.id.rightname);
		rlay_middle = (RelativeLayout) view.findViewById(R.id.rlay_middle);
		rlay_right = (RelativeLayout) view.findViewById(R.id.rlay_right);
		rlay_left = (RelativeLayout) view.findViewById(R.id.rlay_left);
		cb_is_add_left = (CheckBox) view.findViewById(R.id.cb_is_add_left);
		cb_is_add_middle = (CheckBox) view.findViewById(R.id.cb_is_add_middle);
		cb_is_add_right = (CheckBox) view.findViewById(R.id.cb_is_add_right);

		// Fires on both checking and unchecking, so any toggle ends the selection; the result
		// carries the name as currently shown in leftname.
		cb_is_add_left.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Intent it = new Intent();
				it.putExtra("family_no", mId_l);
				it.putExtra("family_name", leftname.getText().toString());
				((FamilyListAct) getContext()).setResult(1, it);
				((FamilyListAct) getContext()).finish();
			}
		});
		// Same as the left listener but returns mId_m and the middle name.
		cb_is_add_middle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Intent it = new Intent();
				it.putExtra("family_no", mId_m);
				it.putExtra("family_name", middlename.getText().toString());
				((FamilyListAct) getContext()).setResult(1, it);
				((FamilyListAct) getContext()).finish();
			}
		});
		// Same as the left listener but returns mId_r and the right name.
		cb_is_add_right.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Intent it = new Intent();
				it.putExtra("family_no", mId_r);
				it.putExtra("family_name", rightname.getText().toString());
				((FamilyListAct) getContext()).setResult(1, it);
				((FamilyListAct) getContext()).finish();
			}
		});

		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Fills slots from left to right for arrays of length 1 to 3 and hides unused slots. For
	 * example, two people fill left and middle and hide right. Any other length, including zero,
	 * changes nothing, so the row keeps what it showed before; ids of hidden slots are not cleared
	 * and keep their earlier values.
	 */
	public void set(Data_Friends_Filter.PeopleData[] people) {
		if (people.length == 1) {

			Data_Friends_Filter.PeopleData left = people[0];
			setImage_l(left.imageurl);
			mImage_l.setType(0);
			leftname.setText(left.username);
			mId_l = left.family_no;
			rlay_left.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the slot's space, so a single person stays in the
			// left column.
			rlay_middle.setVisibility(View.INVISIBLE);
			rlay_right.setVisibility(View.INVISIBLE);
		}
		if (people.length == 2) {

			Data_Friends_Filter.PeopleData left = people[0];
			setImage_l(left.imageurl);
			mImage_l.setType(0);
			leftname.setText(left.username);
			mId_l = left.family_no;
			rlay_left.setVisibility(View.VISIBLE);
			Data_Friends_Filter.PeopleData middle = people[1];
			setImage_m(middle.imageurl);
			mImage_m.setType(0);
			middlename.setText(middle.username);
			mId_m = middle.family_no;
			rlay_middle.setVisibility(View.VISIBLE);

			rlay_right.setVisibility(View.INVISIBLE);
		}
		if (people.length == 3) {
			Data_Friends_Filter.PeopleData left = people[0];
			setImage_l(left.imageurl);
			mImage_l.setType(0);
			mId_l = left.family_no;
			leftname.setText(left.username);
			rlay_left.setVisibility(View.VISIBLE);
			Data_Friends_Filter.PeopleData middle = people[1];
			setImage_m(middle.imageurl);
			mImage_m.setType(0);
			middlename.setText(middle.username);
			mId_m = middle.family_no;
			rlay_middle.setVisibility(View.VISIBLE);
			Data_Friends_Filter.PeopleData right = people[2];
			setImage_r(right.imageurl);
			mImage_r.setType(0);
			mId_r = right.family_no;
			rightname.setText(right.username);
			rlay_right.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts the avatar load and attaches a click listener that toggles the left check box, which
	 * in turn fires the result-returning listener set up in initView.
	 */
	public void setImage_l(String imageurl) {

		imageLoader.displayImage(imageurl, mImage_l, options);
		mImage_l.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				cb_is_add_left.setChecked(negate(cb_is_add_left.isChecked()));

			}
		});
	}

	/**
	 * Same as setImage_l for the right slot.
	 */
	public void setImage_r(String imageurl) {

		imageLoader.displayImage(imageurl, mImage_r, options);
		mImage_r.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cb_is_add_right.setChecked(negate(cb_is_add_right.isChecked()));

			}
		});
	}

	/**
	 * Same as setImage_l for the middle slot.
	 */
	public void setImage_m(String imageurl) {

		imageLoader.displayImage(imageurl, mImage_m, options);
		mImage_m.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cb_is_add_middle.setChecked(negate(cb_is_add_middle.isChecked()));
			}
		});
	}

	// Returns the negation of the given value.
	private boolean negate(boolean b) {
		if (b) {
			b = false;
		} else {
			b = true;
		}
		return b;

	}
}
