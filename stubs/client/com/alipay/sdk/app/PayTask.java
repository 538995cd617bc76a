// Stand-in for the Alipay SDK pay call (billing, not available): checks the order string and answers unpaid ("resultStatus={6001}", cancelled; 4000 for an order without out_trade_no or total_fee).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	// the SDK opens its cashier over this activity; the stand-in has none to open
	public PayTask(Activity activity) {
	}

	/** Blocks like the SDK's call, so it belongs on a worker thread. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (value(orderInfo, "out_trade_no") == null || value(orderInfo, "total_fee") == null) {
			return "resultStatus={4000};memo={订单信息错误};result={}";
		}
		// Unlike the SDK, which answers resultStatus 9000 after a completed payment, this path
		// never reports success.
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}

	private static String value(String orderInfo, String key) {
		for (String pair : orderInfo.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(key)) {
				String v = pair.substring(eq + 1).replace("\"", "");
				return v.length() == 0 ? null : v;
			}
		}
		return null;
	}
}
