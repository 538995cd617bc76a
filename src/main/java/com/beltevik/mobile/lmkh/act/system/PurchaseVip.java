/*
 * Lists VIP levels that AsyncTaskVipLevel loads into vipLevelList. Tapping a row forwards that
 * level's id to PurchaseVipConfirm as the "id" extra. Three public handlers each open WebViewAct
 * with a fixed article URL on F.HOST and a title for the page.
 */
package com.beltevik.mobile.lmkh.act.system;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mdx.mobile.activity.MActivity;
import com.beltevik.mobile.lmkh.F;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.act.family.WebViewAct;
import com.beltevik.mobile.lmkh.widget.HeadLayout;

public class PurchaseVip extends MActivity{
	
	ListView listView;
	HeadLayout headview;
	@Override
	protected void create(Bundle savedInstanceState) {
		
		setContentView(R.layout.purchase_vip);
		
		listView = (ListView)findViewById(R.id.vipLevelList);
		
		// The listener is attached before the loading task starts, so rows respond to taps as soon
		// as they appear.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				  View vipLevelIdView = view.findViewById(R.id.itemTitle);
				  // The level id comes from the tag on the row's itemTitle view; a row without a
				  // tag makes toString throw.
				  String vipLevelIdTag = vipLevelIdView.getTag().toString();
				  
				  Intent intent = new Intent();
				  // PurchaseVipConfirm.create reads this "id" key to find the selected level.
				  intent.putExtra("id",vipLevelIdTag);
				  intent.setClass(PurchaseVip.this, PurchaseVipConfirm.class);
				  startActivity(intent);
			}
		});
		
		//header
		headview = (HeadLayout)findViewById(R.id.headLayout);
		headview.setBackBtnVisable();
		headview.setBackTitle("购买会员");
		headview.setRightText("返回");
		headview.setRightOnClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PurchaseVip.this.finish();
			}
		});
		
		AsyncTaskVipLevel asyncTaskVipLevel = new AsyncTaskVipLevel(this,listView,this);
		asyncTaskVipLevel.execute(Integer.valueOf(1));
		
	}


	/**
	 * v must contain the showVipTipsText view, whose text becomes the WebViewAct title for article
	 * 9.
	 */
	public void showVipTips(View v){
		//The web address
		String url = "http://" + F.HOST + "/index.php?app=article&act=view&article_id=9";
		//get the text from v
		TextView textView = (TextView) v.findViewById(R.id.showVipTipsText);
		String title = textView.getText().toString();
	    Intent intent = new Intent(this,WebViewAct.class);

	    //Fill intent with other objects needed in the next activity 
	    intent.putExtra("url",url);
	    intent.putExtra("title",title);
	    startActivity(intent);
	}
	
	
	/**
	 * Same pattern as showVipTips, but for article 10, with the title taken from
	 * pay_help_content_text.
	 */
	public void pay_help_content(View v){
		//The web address
		String url = "http://" + F.HOST + "/index.php?app=article&act=view&article_id=10";
		//get the text from v
		TextView textView = (TextView) v.findViewById(R.id.pay_help_content_text);
		String title = textView.getText().toString();
		Intent intent = new Intent(this,WebViewAct.class);

		//Fill intent with other objects needed in the next activity 
		intent.putExtra("url",url);
		intent.putExtra("title",title);
		startActivity(intent);
	}
	
	public void family_license_content(View v){
		//The web address
		String url = "http://" + F.HOST + "/index.php?app=article&act=view&article_id=11";
		//get the text from v
		TextView textView = (TextView) v.findViewById(R.id.versionText);
		String title = textView.getText().toString();
		// The title read above is replaced by a fixed string, so the versionText lookup only needs
		// that view to exist inside v.
		title="家人看护会员协议";
		Intent intent = new Intent(this,WebViewAct.class);

		//Fill intent with other objects needed in the next activity 
		intent.putExtra("url",url);
		intent.putExtra("title",title);
		startActivity(intent);
	}
	
}
