/*
 * Builds the payment method list from the retval array of a server result. The constructor saves
 * that array as text in preferences, then inflates one row per method with name, description and
 * code, and starts a logo download. getView returns the prebuilt row and ticks its checkbox only
 * when the position equals choosen_index.
 */
package com.beltevik.mobile.lmkh.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.utils.AsyncImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentAdapter extends BaseAdapter {

	/**
	 * Static, so one selection is shared by every PaymentAdapter; -1 matches no position and
	 * leaves every checkbox clear.
	 */
	public static int choosen_index = -1;

	private View[] itemViews;
	private Context context;
	private SharedPreferences sharedPreferences;
	private AsyncImageLoader asyncImageLoader ;  

	public PaymentAdapter(JSONObject resultObj, Context context) {

		this.context = context;
		sharedPreferences = context.getSharedPreferences("payment", Context.MODE_PRIVATE);

		asyncImageLoader = new AsyncImageLoader(context);
		asyncImageLoader.setCache2File(true);

		JSONArray result = new JSONArray();  
		try	{
			result = resultObj.getJSONArray("retval");
			// The raw array is stored under paymentConf before any row is built, and commit writes
			// it synchronously.
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("paymentConf", result.toString());
			editor.commit();

			itemViews = new View[result.length()];
			for(int i=0; i< result.length(); i++)
			{
				JSONObject value = result.getJSONObject(i);
				itemViews[i] = makeView(value);
			}
		}
		catch(JSONException e){
			e.printStackTrace();
		}
	}

	public int getCount() {
		return itemViews.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View v = itemViews[position];
		CheckBox cb = (CheckBox)v.findViewById(R.id.paymentSelect);
		// Set on each call, not just at build time, so the tick follows choosen_index whenever the
		// list redraws.
		cb.setChecked(choosen_index == position);
		return v;
	}

	private View makeView(JSONObject jsonObject) {

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.payment_list_view_item, null);
		// These defaults let a row still be built when a key is missing; keys read before the
		// failing one keep their values.
		String paymentLogo = "", paymentName = "", paymentDesc = "", paymentCode = "";
		try{
			paymentLogo = jsonObject.getString("logo");
			paymentName = jsonObject.getString("name");
			paymentDesc = jsonObject.getString("desc");
			paymentCode = jsonObject.getString("code");
		}
		catch(JSONException e){
			e.printStackTrace();
		}
		ImageView paymentLogoView = (ImageView)itemView.findViewById(R.id.paymentLogo);
		TextView paymentNameView = (TextView)itemView.findViewById(R.id.paymentName);
		TextView paymentDescView = (TextView)itemView.findViewById(R.id.paymentDesc);

		paymentNameView.setText(paymentName);
		// The payment code is kept as the name view's tag, so it can be read back from the row.
		paymentNameView.setTag(paymentCode);
		paymentDescView.setText(paymentDesc);
		asyncImageLoader.downloadImage(paymentLogo, new PaymentImageCallback(paymentLogoView));

		return itemView;
	}

	public class PaymentImageCallback implements AsyncImageLoader.ImageCallback {

		private ImageView paymentLogoView;

		public PaymentImageCallback(ImageView paymentLogoView) {
			this.paymentLogoView = paymentLogoView;
		}

		/**
		 * Each callback holds its own row's ImageView, so a logo lands in the row that asked for
		 * it.
		 */
		public void onImageLoaded(Bitmap bitmap, String imageUrl) {
			paymentLogoView.setImageBitmap(bitmap);
		}
	}
};
