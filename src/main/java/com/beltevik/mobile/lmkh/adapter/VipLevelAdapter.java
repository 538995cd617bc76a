/*
 * Builds the list of VIP levels from a JSON array. Every row is inflated once in the constructor
 * with title, money, discount and id, and getView, getItem and getCount all read the trimmed
 * itemViews array.
 */
package com.beltevik.mobile.lmkh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mdx.mobile.activity.MActivity;
import com.beltevik.mobile.lmkh.R;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipLevelAdapter extends BaseAdapter
{

	View[] itemViews;

	/**
	 * Every row is built here once. getView later returns them by position. An entry that is not
	 * a whole level is left out.
	 */
	public VipLevelAdapter(JSONArray result, MActivity activity)
	{
		itemViews = new View[result.length()];
		// n counts filled slots. An entry that is not a JSON object throws at getJSONObject before
		// n moves, so later rows shift down and copyOf trims the spare tail. For example, three
		// entries with the second not an object give two rows.
		int n = 0;
		for(int i=0; i< itemViews.length; i++)
		{
			try
			{
				JSONObject jo = result.getJSONObject(i);
				itemViews[n++] = makeItemView(jo, activity);
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
		itemViews = Arrays.copyOf(itemViews, n);
	}

	public int getCount() {
		return itemViews.length;
	}

	public View getItem(int position) {
		return itemViews[position];
	}

	public long getItemId(int position) {
		return position;
	}

	private View makeItemView(JSONObject jo, MActivity activity) throws JSONException
	{
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// All four keys are read before inflating, so a missing key throws before any view is
		// made.
		String title = jo.getString("title");
		String discount = jo.getString("discount");
		String money = jo.getString("money");
		String id = jo.getString("id");

		View itemView = inflater.inflate(R.layout.vip_level_item, null);

		TextView tvTitle = (TextView)itemView.findViewById(R.id.itemTitle);
		tvTitle.setText(title);
		tvTitle.setTag(id);

		TextView tvMoney = (TextView)itemView.findViewById(R.id.itemMoney);
		tvMoney.setText(money);

		TextView tvDiscount = (TextView)itemView.findViewById(R.id.itemDiscount);
		// An empty discount clears the label's background and leaves its layout text; otherwise
		// the discount is shown as text.
		if(discount.equals("")){
			tvDiscount.setBackgroundResource(0);
		}
		else{
			tvDiscount.setText(discount);
		}
		
		return itemView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each row has its own prebuilt view; a recycled view would show another level's data
		return itemViews[position];
	}
}
