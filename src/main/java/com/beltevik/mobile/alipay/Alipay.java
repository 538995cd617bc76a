/*
 * Builds an order string from order values and runs the payment SDK call on a new thread, then
 * reports the outcome as a toast. pay hands the raw SDK result string to the main-looper handler
 * in a message tagged SDK_PAY_FLAG. handleMessage pulls the status code out of that string with
 * resultStatus to pick the toast. getOrderInfo and pay are independent, so the caller passes the
 * built string to pay.
 */
package com.beltevik.mobile.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付: 用服务器 charge 返回的订单参数拼订单串, 在工作线程调起支付, 结果回到 UI 线程提示.
 * 合作者身份/卖家账号/签名私钥不在本项目中, 订单串不带它们.
 */
public class Alipay {
	private static final int SDK_PAY_FLAG = 1;
	private final Activity activity;

	/**
	 * Bound to the main looper, so handleMessage and its toasts run on the UI thread even though
	 * pay posts from a worker thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != SDK_PAY_FLAG) {
				return;
			}
			// A result without a readable status gives an empty string, which falls through to the
			// failure toast.
			String status = resultStatus((String) msg.obj);
			if ("9000".equals(status)) {
				Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
			} else if ("6001".equals(status)) {
				Toast.makeText(activity, "支付已取消", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	public Alipay(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Each value is put inside double quotes as given, in the order out_trade_no, subject, body,
	 * total_fee, notify_url, followed by four fixed fields.
	 */
	public String getOrderInfo(String subject, String body, String price, String outTradeNo, String notifyUrl) {
		StringBuilder sb = new StringBuilder();
		sb.append("out_trade_no=\"").append(outTradeNo).append('"');
		sb.append("&subject=\"").append(subject).append('"');
		sb.append("&body=\"").append(body).append('"');
		sb.append("&total_fee=\"").append(price).append('"');
		sb.append("&notify_url=\"").append(notifyUrl).append('"');
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		sb.append("&it_b_pay=\"30m\"");
		return sb.toString();
	}

	/** 支付调用会阻塞, 必须在工作线程. */
	public void pay(final String orderInfo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(orderInfo, true);
				handler.obtainMessage(SDK_PAY_FLAG, result).sendToTarget();
			}
		}).start();
	}

	/**
	 * Returns the text between "resultStatus={" and the next '}', e.g.
	 * "resultStatus={6001};memo={}" gives "6001"; returns empty when either marker is missing.
	 */
	private static String resultStatus(String result) {
		String key = "resultStatus={";
		int i = result.indexOf(key);
		if (i < 0) {
			return "";
		}
		int end = result.indexOf('}', i);
		return end < 0 ? "" : result.substring(i + key.length(), end);
	}
}
