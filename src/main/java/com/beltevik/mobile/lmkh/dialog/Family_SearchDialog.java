/*
 * Lets a user look up another user by phone number and family number, then opens that user's
 * profile. The constructor builds the views at once through mCreate(), so create() has nothing to
 * do. The submit button checks both fields, stores them in strtelnumber and strfamilynumber, and
 * sends a getUserInfoByFamilyNo request. When the reply arrives, disposeMessage() reads the same
 * two fields, so they carry the search across the asynchronous call. A successful reply closes the
 * dialog and starts UserInfoAct; a failed one shows the server message.
 */
package com.beltevik.mobile.lmkh.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mdx.mobile.dialogs.MDialog;
import com.mdx.mobile.manage.Updateone;
import com.mdx.mobile.server.Son;
import com.beltevik.mobile.lmkh.F;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.act.family.UserInfoAct;
import com.beltevik.mobile.lmkh.jsonclass.Data_GetUserInfoByFamilyNo;
import com.beltevik.mobile.lmkh.utils.http.Updateone2jsonc;

@SuppressLint("Override")
public class Family_SearchDialog extends MDialog {

	private TextView title;
	private TextView content;
	private Button bt_close;
	private Button bt_submit;
	EditText telnumber;
	EditText familynumber;
	/**
	 * These hold the last submitted values; they are written on submit and read again in
	 * disposeMessage() to fill the profile intent.
	 */
	String strtelnumber;
	String strfamilynumber;

	Context context;

	public Family_SearchDialog(Context context) {
		super(context, R.style.RDialog);
		this.context = context;
		// Views are bound here, before show(), so setTitle() works right after construction.
		mCreate();
	}

	public void mCreate() {
		this.setContentView(R.layout.familysearchdialog);
		title = (TextView) findViewById(R.id.title);
		telnumber = (EditText) findViewById(R.id.telnumber);
		familynumber = (EditText) findViewById(R.id.familynumber);
		bt_close = (Button) findViewById(R.id.bt_close);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
				dismiss();
			}
		});
		bt_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				strtelnumber = telnumber.getText().toString();
				strfamilynumber = familynumber.getText().toString();
				// Example: an empty phone field shows "请填写手机号~" and sends nothing. A filled phone
				// with an empty family number shows "请填写家人号~". Any non-empty text passes,
				// including spaces.
				if (strtelnumber.length() == 0) {

					Toast.makeText(context, "请填写手机号~", Toast.LENGTH_SHORT)
							.show();
				} else if (strfamilynumber.length() == 0) {

					Toast.makeText(context, "请填写家人号~", Toast.LENGTH_SHORT)
							.show();
				} else {

					dataLoad();

				}

			}
		});
		bt_submit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					bt_submit.setBackgroundResource(R.color.btu_down_bule);
					break;
				case MotionEvent.ACTION_UP:
					bt_submit.setBackgroundResource(R.color.white);
					break;
				}
				// Returning false keeps the event unconsumed, so the click listener still receives
				// the tap.
				return false;
			}
		});
		bt_close.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					bt_close.setBackgroundResource(R.color.btu_down_bule);
					break;
				case MotionEvent.ACTION_UP:
					bt_close.setBackgroundResource(R.color.white);
				}
				return false;
			}
		});
	}

	@Override
	public void setTitle(CharSequence title) {
		this.title.setText(title);
	}

	public void setContent(CharSequence content) {
		this.content.setText(content);
	}

	@Override
	public void create() {

	}

	@Override
	public void disposeMessage(Son son) throws Exception {

		// Replies for any other method name are ignored.
		if (son.mgetmethod.equals("getUserInfoByFamilyNo")) {

			Data_GetUserInfoByFamilyNo sondata = (Data_GetUserInfoByFamilyNo) son.build;
			// done is compared as the string "true", not as a boolean.
			if (sondata.done.equals("true")) {

				cancel();
				dismiss();

				Intent intent = new Intent(context, UserInfoAct.class);
				// The profile screen receives the numbers the user typed, not values from the
				// reply; deleteType is fixed at "0".
				intent.putExtra("family_no", strfamilynumber);
				intent.putExtra("fphone", strtelnumber);
				intent.putExtra("deleteType", "0");
				context.startActivity(intent);

			} else {

				Toast.makeText(getContext(), sondata.msg, Toast.LENGTH_SHORT)
						.show();
			}

		}

	}

	@Override
	public void dataLoad(int[] types) {

		// The signed-in user's own family number goes with the request as search_family_no,
		// alongside the searched phone and family number.
		String family_no = F.getUserInfo(getContext()).getFamily_no();

		loadData(new Updateone[] { new Updateone2jsonc(
				"getUserInfoByFamilyNo", new String[][] {
						{ "methodId", "getUserInfoByFamilyNo" },
						{ "phone_mob", strtelnumber },
						{ "family_no", strfamilynumber },
						{ "search_family_no", family_no }

		}) });

	}

}
