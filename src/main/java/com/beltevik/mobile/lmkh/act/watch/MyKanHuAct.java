/*
 * Shows, in a grid, the people returned by the watch_mywatchlist request, and opens WatchAct for
 * the tapped person, passing their family number as carerid. Each resume schedules dataLoad one
 * second later through the inherited handler. disposeMessage maps the reply's people into mData,
 * and the inner PictureAdapter reads that field directly. The adapter is attached on the first
 * successful reply and only notified afterwards, tracked by isOnResum. Cells load portraits
 * through the shared ImageLoader, skipping reloads when a view already holds its URI, and drawLeft
 * picks a filled or outline online icon.
 */
package com.beltevik.mobile.lmkh.act.watch;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mdx.mobile.activity.MActivity;
import com.mdx.mobile.manage.Updateone;
import com.mdx.mobile.server.Son;
import com.mdx.mobile.widget.MImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.beltevik.mobile.lmkh.F;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.jsonclass.Data_PeopleList;
import com.beltevik.mobile.lmkh.utils.http.Updateone2jsonc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyKanHuAct extends MActivity {

	ListView mykanhu_listview;
	int mPage;
	boolean loaddelay = true;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private PictureAdapter adapter;
	/**
	 * Swapped for a new list on every successful reply; because getCount and getView read this
	 * field, notifyDataSetChanged alone refreshes the grid. Null before the first success.
	 */
	private ArrayList<Map<String, Object>> mData;
	GridView grid_view;
	private ImageView iv_nondata;

	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.mykanhu);
		imageLoader = ImageLoader.getInstance();
		// Memory and disk caching let repeated displays of the same portrait skip the network.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).build();

		grid_view = (GridView) findViewById(R.id.grid_view);
		iv_nondata = (ImageView) findViewById(R.id.iv_nondata);
		LoadShow = false;

		grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The tapped cell's position indexes mData; itemid is the person's family_no.
				String itemid = (String) mData.get(position).get("itemid");
				Intent i = new Intent(MyKanHuAct.this, WatchAct.class);
				i.putExtra("carerid", itemid);
				MyKanHuAct.this.startActivity(i);
			}
		});
	}

	/**
	 * Becomes true once the adapter is attached and is never reset, so only the first successful
	 * reply creates an adapter.
	 */
	private boolean isOnResum = false;

	@Override
	protected void resume() {
		// Reloads 1000 ms after every resume, so returning from WatchAct refreshes the grid.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dataLoad();
			}
		}, 1000);
	}

	@Override
	public void disposeMessage(Son son) throws Exception {
		// The reply is cast to Data_PeopleList without checking son.metod, as only one request
		// type is sent.
		Data_PeopleList sondata = (Data_PeopleList) son.build;
		if (sondata.done.equals("true")) {
			mData = new ArrayList<Map<String, Object>>();
			Map<String, Object> map;
			// Each person becomes a map under the keys getView reads; distance gains a "km"
			// suffix, so 2 becomes "2km".
			for (int i = 0; i < sondata.peoplelist.size(); i++) {
				map = new HashMap<String, Object>();
				map.put("image_left", sondata.peoplelist.get(i).portrait);
				map.put("left_proname", sondata.peoplelist.get(i).nick_name);
				map.put("left_isonline", sondata.peoplelist.get(i).is_online);
				map.put("left_distance", sondata.peoplelist.get(i).DISTANCE
						+ "km");
				map.put("itemid", sondata.peoplelist.get(i).family_no);
				mData.add(map);
			}
			if (isOnResum) {
				adapter.notifyDataSetChanged();
			} else {
				adapter = new PictureAdapter(this);
				grid_view.setAdapter(adapter);
				isOnResum = true;
			}
			// An empty successful list shows the empty image; a failed reply shows it and toasts
			// the server message.
			iv_nondata
					.setVisibility(mData.size() == 0 ? View.VISIBLE : View.INVISIBLE);
		} else {
			iv_nondata.setVisibility(View.VISIBLE);
			Toast.makeText(this, sondata.msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Count and cell content come straight from mData; getItem and getItemId return constants, so
	 * clicks are resolved through mData by position.
	 */
	class PictureAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public PictureAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder viewHolder;
			// Inflates item_gradview once per new cell and stores its child views in a ViewHolder
			// tag for recycled cells.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_gradview, null);
				viewHolder = new ViewHolder();
				viewHolder.image_left = (MImageView) convertView
						.findViewById(R.id.image_left);
				viewHolder.left_proname = (TextView) convertView
						.findViewById(R.id.left_proname);
				viewHolder.left_distance = (TextView) convertView
						.findViewById(R.id.left_distance);
				viewHolder.left_isonline = (TextView) convertView
						.findViewById(R.id.left_isonline);
				viewHolder.left_click = convertView.findViewById(R.id.left_click);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// 下载图片
			if (viewHolder.image_left.getTag() == null
					|| !viewHolder.image_left.getTag().toString()
							.equals(mData.get(position).get("image_left"))) {
				imageLoader.displayImage(
						(String) mData.get(position).get("image_left"),
						viewHolder.image_left, options,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// The tag changes only after a completed load, so it names an
								// image that was actually shown.
								viewHolder.image_left.setTag(imageUri);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
			}

			viewHolder.left_proname
					.setText((String) mData.get(position).get("left_proname"));
			viewHolder.left_distance
					.setText((String) mData.get(position).get("left_distance"));
			viewHolder.left_isonline
					.setText((String) mData.get(position).get("left_isonline"));
			viewHolder.itemid = (String) mData.get(position).get("itemid");
			// An exact match on the online label selects the filled icon; anything else, including
			// null, selects the outline icon.
			drawLeft(viewHolder.left_isonline, "在线".equals(mData.get(
					position).get("left_isonline")));
			return convertView;
		}

	}

	/**
	 * Replaces the text view's compound drawables with a single left icon at its intrinsic size.
	 */
	private void drawLeft(TextView tv, boolean isopen) {
		Drawable d;
		if (isopen) {
			d = getResources().getDrawable(R.drawable.icon_user);
			// setCompoundDrawables 需要先设置边界
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		} else {
			d = getResources().getDrawable(R.drawable.icon_user_outline);
			// setCompoundDrawables 需要先设置边界
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		}
		tv.setCompoundDrawables(d, null, null, null);
	}

	/**
	 * Child views of one grid cell, stored as the cell's tag.
	 */
	class ViewHolder {
		MImageView image_left;
		TextView left_proname;
		TextView left_distance;
		TextView left_isonline;
		View left_click;
		String itemid;
	}

	// "watch_mywatchlist"
	@Override
	public void dataLoad() {
		// Sends the stored family number as user_name and the stored password; the reply is
		// handled by disposeMessage.
		loadData(new Updateone[] { new Updateone2jsonc(
				"watch_mywatchlist", new String[][] {
						{ "methodId", "watch_mywatchlist" },
						{ "user_name", F.getUserInfo(this).getFamily_no() },
						{ "password", F.getUserInfo(this).getPassword() } }) });
	}

}
