/*
 * Shows up to three people in one row, each slot with a portrait, nickname, distance and online
 * label, and opens WatchAct for the person tapped. The constructors call initView, which inflates
 * item_mselect into this view and caches each slot's widgets in fields. set rebuilds that layout,
 * fills the slots from the array, stores each person's family_no in mId_l, mId_m or mId_r, and
 * sets which slots are visible. The setImage_ methods load a portrait and attach a click listener
 * that reads the matching id field only when tapped.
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
import com.beltevik.mobile.lmkh.act.watch.WatchAct;
import com.beltevik.mobile.lmkh.jsonclass.Data_PeopleList;
import com.beltevik.mobile.lmkh.utils.AsyncImageLoader;

public class ItemMSelectPeople extends LinearLayout {

	private MImageView mImage_l;

	private MImageView mImage_r;

	private MImageView mImage_m;

	private TextView mName_left;

	private TextView mName_right;

	private TextView mName_middle;

	private AsyncImageLoader asyncImageLoader;

	private ImageLoader imageLoader;

	private DisplayImageOptions options;

	/**
	 * family_no of the person in the left slot. The left listener reads it at tap time, not when
	 * the listener is created.
	 */
	private String mId_l;

	private String mId_m;

	private String mId_r;

	private View clickview_left;

	private View clickview_middle;

	private View clickview_right;

	private TextView middle_distance;

	private TextView left_distance;

	private TextView right_distance;

	private TextView left_isonline;

	private TextView middle_isonline;

	private TextView right_isonline;

	/**
	 * Whole-slot containers; set switches them between VISIBLE and INVISIBLE.
	 */
	RelativeLayout rlay_middle;

	RelativeLayout rlay_right;

	RelativeLayout rlay_left;

	public ItemMSelectPeople(Context context) {
		super(context);
		initView(context);
	}

	public ItemMSelectPeople(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Inflates item_mselect with this view as parent, so the layout's views become children of
	 * this LinearLayout. Each call then replaces every cached widget reference and creates a new
	 * AsyncImageLoader.
	 */
	public void initView(Context context) {
		asyncImageLoader = new AsyncImageLoader(context);

		View view = LayoutInflater.from(context).inflate(
				R.layout.item_mselect, this);
		mImage_r = (MImageView) view.findViewById(R.id.image_right);
		mImage_l = (MImageView) view.findViewById(R.id.image_left);
		mImage_m = (MImageView) view.findViewById(R.id.image_middle);

		mName_left = (TextView) view.findViewById(R.id.left_proname);
		mName_right = (TextView) view.findViewById(R.id.right_proname);
		mName_middle = (TextView) view.findViewById(R.id.middle_proname);

		middle_distance = (TextView) view.findViewById(R.id.middle_distance);
		left_distance = (TextView) view.findViewById(R.id.left_distance);
		right_distance = (TextView) view.findViewById(R.id.right_distance);

		left_isonline = (TextView) view.findViewById(R.id.left_isonline);
		middle_isonline = (TextView) view.findViewById(R.id.middle_isonline);
		right_isonline = (TextView) view.findViewById(R.id.right_isonline);

		rlay_middle = (RelativeLayout) view.findViewById(R.id.rlay_middle);
		rlay_right = (RelativeLayout) view.findViewById(R.id.rlay_right);
		rlay_left = (RelativeLayout) view.findViewById(R.id.rlay_left);

		clickview_left = view.findViewById(R.id.left_click);
		clickview_middle = view.findViewById(R.id.middle_click);
		clickview_right = view.findViewById(R.id.right_click);

	}

	/**
	 * Slots fill in array order: left, then middle, then right. Only lengths 1 to 3 are handled.
	 * Any other length matches no branch and leaves the previous content and visibility. A null
	 * array throws on people.length.
	 */
	public void set(Data_PeopleList.PeopleData[] people) {

		// Clearing first matters because initView attaches a new copy of the layout each time;
		// without it copies would pile up and findViewById would keep returning the first copy's
		// widgets. For lengths outside 1 to 3, the fresh layout stays as item_mselect defines it.
		removeAllViews();
		initView(this.getContext());
		if (people.length == 1) {
			Data_PeopleList.PeopleData left = people[0];
			setImage_l(left.portrait);
			mName_left.setText(left.nick_name);
			// The distance text is built by concatenation, e.g. a DISTANCE of 3.5 shows as 3.5km.
			left_distance.setText(left.DISTANCE+"km");

			left_isonline.setText(left.is_online);
			// Calling equals on the literal keeps a null is_online from throwing; null or any
			// other text gets the outline icon.
			drawLeft(left_isonline, ("在线").equals(left.is_online));
			// Assigned after setImage_l has attached the listener; this works because the listener
			// reads mId_l only when tapped.
			mId_l = left.family_no;

			rlay_left.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the empty slots' space in the row, unlike GONE.
			rlay_middle.setVisibility(View.INVISIBLE);
			rlay_right.setVisibility(View.INVISIBLE);
		}

		if (people.length == 2) {
			Data_PeopleList.PeopleData left = people[0];
			setImage_l(left.portrait);
			mName_left.setText(left.nick_name);
			left_distance.setText(left.DISTANCE+"km");

			left_isonline.setText(left.is_online);
			drawLeft(left_isonline, ("在线").equals(left.is_online));
			mId_l = left.family_no;

			rlay_left.setVisibility(View.VISIBLE);

			Data_PeopleList.PeopleData middle = people[1];

			setImage_m(middle.portrait);
			middle_distance.setText(middle.DISTANCE+"km");
			middle_isonline.setText(middle.is_online);
			drawLeft(middle_isonline, ("在线").equals(middle.is_online));
			mName_middle.setText(middle.nick_name);
			mId_m = middle.family_no;
			rlay_middle.setVisibility(View.VISIBLE);

			rlay_right.setVisibility(View.INVISIBLE);

		}

		if (people.length == 3) {
			Data_PeopleList.PeopleData left = people[0];
			setImage_l(left.portrait);
			mName_left.setText(left.nick_name);
			left_distance.setText(left.DISTANCE+"km");

			left_isonline.setText(left.is_online);
			drawLeft(left_isonline, ("在线").equals(left.is_online));

			mId_l = left.family_no;

			rlay_left.setVisibility(View.VISIBLE);

			Data_PeopleList.PeopleData middle = people[1];

			setImage_m(middle.portrait);
			middle_distance.setText(middle.DISTANCE+"km");

			middle_isonline.setText(middle.is_online);
			drawLeft(middle_isonline, ("在线").equals(middle.is_online));

			mName_middle.setText(middle.nick_name);
			mId_m = middle.family_no;
			rlay_middle.setVisibility(View.VISIBLE);

			Data_PeopleList.PeopleData right = people[2];

			setImage_r(right.portrait);
			right_distance.setText(right.DISTANCE+"km");

			right_isonline.setText(right.is_online);
			drawLeft(right_isonline, ("在线").equals(right.is_online));

			mName_right.setText(right.nick_name);
			mId_r = right.family_no;
			rlay_right.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Hands the URL to MImageView.setObj for loading and binds the left tap area to open WatchAct
	 * with mId_l as the carerid extra. Each call replaces any earlier listener.
	 */
	public void setImage_l(final String url) {
		mImage_l.setObj(url);

		clickview_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(getContext(), WatchAct.class);
				it.putExtra("carerid", mId_l);
				getContext().startActivity(it);

			}
		});
	}

	/**
	 * Puts the filled or outline user icon before the text. setBounds is required because
	 * setCompoundDrawables draws with the drawable's own bounds; without them the icon would have
	 * zero size.
	 */
	private void drawLeft(TextView tv, boolean isOnline) {
		Drawable drawable = null;
		if (isOnline) {
			drawable = getResources().getDrawable(R.drawable.icon_user);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
		} else {
			drawable = getResources().getDrawable(R.drawable.icon_user_outline);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
		}

		tv.setCompoundDrawables(drawable, null, null, null);
	}

	/**
	 * Same as setImage_l for the right slot, sending mId_r.
	 */
	public void setImage_r(final String value) {
		mImage_r.setObj(value);

		clickview_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(getContext(), WatchAct.class);
				it.putExtra("carerid", mId_r);
				getContext().startActivity(it);
			}
		});

	}

	/**
	 * Same as setImage_l for the middle slot, sending mId_m.
	 */
	public void setImage_m(final String value) {
		mImage_m.setObj(value);

		clickview_middle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(getContext(), WatchAct.class);
				it.putExtra("carerid", mId_m);
				getContext().startActivity(it);
			}
		});

	}

}
