/*
 * Confirm screen for a chosen VIP level. create takes the "id" extra, looks it up in the JSON
 * array cached under "chargeInfo" in the "chargeConf" preferences to show its title and price, and
 * fetches payment methods with "getPaymentInfo" into a PaymentAdapter. Tapping a method records
 * its code and highlights the row. confirmBuy signs the user, level and method into a "charge"
 * request, and on "done" hands the returned params to Alipay or the UnionPay plugin.
 */
package com.beltevik.mobile.lmkh.act.system;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mdx.mobile.activity.MActivity;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.beltevik.mobile.alipay.Alipay;
import com.beltevik.mobile.api.Secret;
import com.beltevik.mobile.api.WebService;
import com.beltevik.mobile.lmkh.F;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.adapter.PaymentAdapter;
import com.beltevik.mobile.lmkh.widget.HeadLayout;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseVipConfirm extends MActivity{
	
	private ListView listView;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private WebService webService;
	private HeadLayout headview;
	private JSONObject result;
	private BaseAdapter adapter;
	 /**
	  * These are static, so they are shared by every instance and outlive the activity; confirmBuy
	  * reads both from its background thread.
	  */
	 private static String paymentCodeChoosen;
	 private static String chargeConfId;
	@Override
	protected void create(Bundle savedInstanceState) {

		setContentView(R.layout.purchase_confirm);
		sharedPreferences = getSharedPreferences("payment",0);
		editor = sharedPreferences.edit();
		// Throws if the starting intent carries no extras or no "id".
		String chargeIncId = this.getIntent().getExtras().get("id").toString();
		//initialize the header
		initHeader();
		//get order info and display them
		chargeConfId = chargeIncId;
		initOrderData(chargeIncId);
		//load the available payment methods
		initPaymentData();
	}
	private void initHeader(){
		headview = (HeadLayout)findViewById(R.id.headLayout);
		headview.setBackBtnVisable();
		headview.setBackTitle("确认购买");
		headview.setRightText("返回");
		headview.setRightOnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PurchaseVipConfirm.this.finish();
			}
		});
	}
	
	private void initOrderData(String chargeIncId){
		//sharedPreferences init
		SharedPreferences sharedPreferences = getSharedPreferences("chargeConf",0);
		sharedPreferences.edit();
		String chargeInfo = sharedPreferences.getString("chargeInfo","");
		//pojo to array
		JSONArray chargeInfoObject = null;
		JSONObject selectedCharge = null ;
		// With nothing cached, both labels keep their layout text.
		if(!"".equals(chargeInfo)){
			try {
				chargeInfoObject = new JSONArray(chargeInfo);
				for(int i =0 ; i<chargeInfoObject.length();i++){
					JSONObject jo = (JSONObject)chargeInfoObject.getJSONObject(i);
					String id = jo.getString("id");
					// Ids are compared as strings, so a numeric id of 3 read with getString
					// matches the extra "3".
					if(chargeIncId.equals(id)){
						selectedCharge = jo;
						break;
					}
				}
				if(selectedCharge != null){
					TextView currentSelectView = (TextView)findViewById(R.id.currentSelect);
					TextView currentSelectMoneyView = (TextView)findViewById(R.id.currentSelectMoney);
					currentSelectView.setText(selectedCharge.getString("title"));
					currentSelectMoneyView.setText(selectedCharge.getString("money"));
				}
			} catch (JSONException e) {
				// Malformed cached JSON is only logged, so the labels stay unchanged.
				e.printStackTrace();
			}
		}
	}
	
	private void initPaymentData(){
		AnsycTaskCommon asyncCommon = new AnsycTaskCommon(new AnsycTaskCommon.Action() {

			@Override
			public void done(JSONObject result) {
				//init data
				
				initPaymentListView(result);
			}

			@Override
			public JSONObject doInBackground() {
				webService = new WebService();
				// If the request throws, an empty object still reaches initPaymentListView and the
				// adapter.
				JSONObject result = new JSONObject();;
				
				try {
					
					result = webService.requestService("getPaymentInfo", null);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return result;
			}
		});
		asyncCommon.execute();
	}
	
	private void initPaymentListView(JSONObject result){
		this.result = result;
		listView = (ListView)findViewById(R.id.paymentListView);
		adapter = new PaymentAdapter(this.result,this);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 TextView paymentNameView = (TextView) view.findViewById(R.id.paymentName);
				 String selectedPaymentCode = paymentNameView.getTag().toString();
				 // The code comes from the tag on the row's paymentName view, set when
				 // PaymentAdapter fills the row.
				 paymentCodeChoosen = selectedPaymentCode;
				 // The adapter reads this static index to mark the chosen row, and
				 // notifyDataSetChanged redraws the list with the new mark.
				 PaymentAdapter.choosen_index = position;
				 adapter.notifyDataSetChanged();
			}
			
		});
	}
	
	public void confirmBuy(View v)
	{
		AnsycTaskCommon asyncCommon = new AnsycTaskCommon(new AnsycTaskCommon.Action() {

			@Override
			public void done(JSONObject response) {

				try {
					
					// An empty response, such as one from a failed request, has no "done", so
					// getBoolean throws and the catch below only logs it.
					if(response.getBoolean("done")){
						
						// Only these two payment codes start a payment; any other code does
						// nothing after a successful charge.
						if("alipaymobile".equals(paymentCodeChoosen)){
							Alipay alipay = new Alipay(PurchaseVipConfirm.this);
							String subject ="会员充值";
							String body = "会员充值";
							// Price, trade number and notify URL all come from retval.params in
							// the server reply and go unchanged into the Alipay order string.
							String price = response.getJSONObject("retval").getJSONObject("params").getString("price");
							String out_trade_no = response.getJSONObject("retval").getJSONObject("params").getString("out_trade_no");
							String notify_url = response.getJSONObject("retval").getJSONObject("params").getString("notify_url");
							
							String orderInfo = alipay.getOrderInfo(subject, body, price, out_trade_no, notify_url);
							alipay.pay(orderInfo);
						}else if("yinlianmobile".equals(paymentCodeChoosen)){
							// The UnionPay plugin needs only the transaction number tn from
							// retval.params.
							String tn = response.getJSONObject("retval").getJSONObject("params").getString("tn");
							/*************************************************
							 * 步骤2：通过银联工具类启动支付插件
							 ************************************************/
							UPPayAssistEx.startPayByJAR(PurchaseVipConfirm.this, PayActivity.class, null, null, tn, "00");
							
						}						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public JSONObject doInBackground() {
				webService = new WebService();
				JSONObject result = new JSONObject();;
				
				try {
					new Secret();
					// A LinkedHashMap keeps the parameters in the order they are put.
					LinkedHashMap<String,String> params  = new LinkedHashMap<String,String>();
					String family_no = F.getUserInfo(PurchaseVipConfirm.this).getFamily_no();
					String password = F.getUserInfo(PurchaseVipConfirm.this).getPassword();
					// The signature covers the family number, password, level id and payment code
					// joined in this order, and the same four values are sent as plain parameters
					// next to it.
					String sn = Secret.encode("SIGN_KEY", (family_no+password+chargeConfId+paymentCodeChoosen).getBytes());
					params.put("user_name", family_no);
					params.put("password", password);
					params.put("type",chargeConfId);
					params.put("payment_code", paymentCodeChoosen);
					params.put("sign", sn);
					//the above is the param of the request
					result = webService.requestService("charge",params);
					
				} catch (Exception e) {
					e.printStackTrace();
				}

				return result;
			}
		});
		asyncCommon.execute();
	}
}
