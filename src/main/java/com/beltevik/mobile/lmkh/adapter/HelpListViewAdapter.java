/*
 * Turns a JSON array of help entries into list rows, inflating one row per entry up front in the
 * constructor and keeping them in views. getView, getItem and getCount all read that same list, so
 * rows are never rebuilt or recycled.
 */
package com.beltevik.mobile.lmkh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mdx.mobile.activity.MActivity;
import com.beltevik.mobile.lmkh.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpListViewAdapter extends BaseAdapter{
	View[] itemViews;
	private ArrayList<View>views=new ArrayList<View>();
	public HelpListViewAdapter(JSONArray result,MActivity activity){
		for(int i=0;i<result.length();i++){
			try{
				JSONObject jo=(JSONObject) result.get(i);
				// Both getString and getInt run before makeItemView, so an entry missing title or
				// article_id throws, is caught below and adds no row. Rows keep array order, minus
				// the skipped entries.
				if(jo!=null)
					views.add(makeItemView(jo.getString("title"), R.drawable.arrow_bw_right, jo.getInt("article_id"), activity));
			}catch(JSONException e){
				e.printStackTrace();
			}			
		}
			
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public View getItem(int position) {
		return views.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private View makeItemView(String strTitle, int resId, int articleId, MActivity activity) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		View itemView = inflater.inflate(R.layout.main_help_list_item, null);
 
		TextView title = (TextView)itemView.findViewById(R.id.itemTitle);
		title.setText(strTitle);
		// The article id is kept as the title view's tag, so it can be read back from the row.
		title.setTag(articleId);
		ImageView image = (ImageView)itemView.findViewById(R.id.itemImage);
		image.setImageResource(resId);

		return itemView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 return views.get(position);		 
	}
}
