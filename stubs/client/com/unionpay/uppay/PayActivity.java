// Stand-in for the UnionPay pay screen (billing, not available): shows the order number and answers unpaid (result extra "pay_result" = "cancel").
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// whatever way the screen is left, the order stays unpaid
		setResult(RESULT_OK, new Intent().putExtra("pay_result", "cancel"));
		String tn = getIntent().getStringExtra("tn");
		String mode = getIntent().getStringExtra("mode");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(30, 30, 30, 30);
		TextView title = new TextView(this);
		title.setText("银联支付");
		title.setTextSize(20);
		layout.addView(title);
		TextView order = new TextView(this);
		order.setText("订单号：" + tn + ("00".equals(mode) ? "" : "（测试环境）"));
		layout.addView(order);
		TextView state = new TextView(this);
		state.setText("支付服务不可用，订单未支付");
		layout.addView(state);
		Button back = new Button(this);
		back.setText("取消支付");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(back);
		setContentView(layout);
	}
}
