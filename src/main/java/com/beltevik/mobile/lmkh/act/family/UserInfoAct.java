/*
 * Shows another user's profile read-only and lets the viewer add them as family or remove the
 * existing link. create reads the target from the intent and, when both the target and the
 * viewer's own number are known, requests the profile; header and add-button clicks open a confirm
 * dialog whose OK button calls dataLoad with action 2 or 1. All replies come back through
 * disposeMessage, which dispatches on the request's method name and always closes an open dialog
 * at the end.
 */
package com.beltevik.mobile.lmkh.act.family;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mdx.mobile.InitConfig;
import com.mdx.mobile.activity.MActivity;
import com.mdx.mobile.manage.Updateone;
import com.mdx.mobile.server.Son;
import com.beltevik.mobile.lmkh.F;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.dialog.ErrorDialogForRegister;
import com.beltevik.mobile.lmkh.jsonclass.Data_GetUserInfoByFamilyNo;
import com.beltevik.mobile.lmkh.jsonclass.Data_Result;
import com.beltevik.mobile.lmkh.service.User;
import com.beltevik.mobile.lmkh.utils.AsyncImageLoader;
import com.beltevik.mobile.lmkh.utils.DateValidate;
import com.beltevik.mobile.lmkh.utils.http.Updateone2jsonc;
import com.beltevik.mobile.lmkh.widget.HeadLayout;

public class UserInfoAct extends MActivity {

	LinearLayout relaLay;
	LinearLayout familyLay;
	LinearLayout signLay;
	HeadLayout headview;
	LinearLayout bunner;
	LinearLayout li_add_button;
	RelativeLayout addfriend;
	/**
	 * Comes from the intent and is both reflected in the header label and sent as the type of the
	 * deletecare request: "0" labels the button 删除, "2" labels it 取消被看护 and changes the confirm
	 * text.
	 */
	private String deleteType;
	String family_no;
	/**
	 * Read from User only to decide whether create requests the profile.
	 */
	String family_no_self;
	User user;
	String fphone;
	protected ErrorDialogForRegister dialog;

	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.userinfoact);
		// create assumes the launching intent carries extras; without them getExtras returns null
		// and this line throws.
		deleteType = getIntent().getExtras().getString("deleteType");
		bunner = (LinearLayout) findViewById(R.id.bunner);
		headview = (HeadLayout) findViewById(R.id.headLayout);
		if ("0".equals(deleteType)) {
			headview.setRightText("删除");
		}
		if ("2".equals(deleteType)) {
			headview.setRightText("取消被看护");
		}
		headview.setBackBtnVisable();
		headview.setRightOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog = new ErrorDialogForRegister(UserInfoAct.this);
				InitConfig.ErrMsg msgd = new InitConfig.ErrMsg();
				dialog.create();
				msgd.type = 1;
				msgd.msg = "删除后无法恢复,是否确定删除？";
				if ("2".equals(deleteType)) {
					msgd.msg = "是否取消被看护？";
				}
				dialog.setMsg(msgd);
				dialog.setSureBt("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dataLoad(new int[] { 2 });
					}
				});
				dialog.show();
			}

		});
		addfriend = (RelativeLayout) findViewById(R.id.addfriend);
		li_add_button = (LinearLayout) findViewById(R.id.li_add_button);

		user = new User(this);
		family_no_self = user.getUserInfo()
				.get("family_no");
		family_no = getIntent().getStringExtra("family_no");
		fphone = getIntent().getStringExtra("fphone");

		addfriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog = new ErrorDialogForRegister(UserInfoAct.this);
				InitConfig.ErrMsg msgd = new InitConfig.ErrMsg();
				dialog.create();
				msgd.type = 1;
				msgd.msg = "确定加为家人?";
				dialog.setMsg(msgd);
				dialog.setSureBt("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dataLoad(new int[] { 1 });
					}
				});
				dialog.show();
			}
		});
		initView();
		if (family_no != null && family_no_self != null) {
			// new int[1] is {0}, which dataLoad treats as the profile request.
			dataLoad(new int[1]);
		}

	}

	public void showError() {
		Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
	}

	private void initView() {
		familyLay = (LinearLayout) findViewById(R.id.family_no);
		((TextView) familyLay.findViewById(R.id.title)).setText("家人号");
		signLay = (LinearLayout) findViewById(R.id.sing);
		((TextView) signLay.findViewById(R.id.title)).setText("个性签名");
		relaLay = (LinearLayout) findViewById(R.id.relation);
		((TextView) relaLay.findViewById(R.id.title)).setText("关系");
	}

	/**
	 * Keeps the text visible but blocks the cursor and focus so the field cannot be edited.
	 */
	private void readOnly(EditText ed) {
		ed.setCursorVisible(false);
		ed.setFocusable(false);
		ed.setFocusableInTouchMode(false);
	}

	@Override
	public void disposeMessage(Son son) throws Exception {
		// On a successful delete the screen closes, and the server's message is shown whether or
		// not it succeeded.
		if (son.metod.equals("deletecare")) {
			Data_Result data = (Data_Result) son.build;
			if (data.done.equals("true")) {
				this.finish();
			}
			Toast.makeText(this, data.msg, Toast.LENGTH_SHORT).show();
		}
		if (son.mgetmethod.equals("getUserInfoByFamilyNo")) {
			Data_GetUserInfoByFamilyNo data = (Data_GetUserInfoByFamilyNo) son.build;
			if (data.done.equals("true")) {
				headview.setBackTitle(data.nick_name);
				Button age_but = (Button) bunner.findViewById(R.id.age);
				// The server may send the literal text "null"; it is replaced by a string resource
				// here and for the signature below.
				age_but.setText(data.age.equals("null") ? getResources()
						.getString(R.string.age_de) : data.age);

				// Gender 1 gets the male background and 2 the other one; any other value keeps the
				// layout's background.
				switch (data.gender) {
				case 1:
					age_but.setBackgroundResource(R.drawable.bg_gr_gender_male);
					break;
				case 2:
					age_but.setBackgroundResource(R.drawable.bg_gr_gender);
					break;
				}

				((TextView) familyLay.findViewById(R.id.user_info))
						.setText(family_no);
				readOnly((EditText) familyLay.findViewById(R.id.user_info));

				((TextView) signLay.findViewById(R.id.user_info))
						.setText(data.person_sign.equals("null") ? getResources()
								.getString(R.string.unknow) : data.person_sign);
				readOnly((EditText) signLay.findViewById(R.id.user_info));

				((TextView) relaLay.findViewById(R.id.user_info))
						.setText(data.relation);
				readOnly((EditText) relaLay.findViewById(R.id.user_info));
				AsyncImageLoader asyncImageLoader = new AsyncImageLoader(
						getApplicationContext());
				// Each image loads only when its URL is non-empty, and its callback sets the
				// bitmap on the matching view in the banner.
				if (DateValidate.isNotEmpty(data.background_image)) {
					asyncImageLoader.downloadImage(data.background_image,
							new AsyncImageLoader.ImageCallback() {

								@Override
								public void onImageLoaded(Bitmap imageDrawable,
										String imageUrl) {

									((ImageView) bunner
											.findViewById(R.id.bg_gr_banner))
											.setImageBitmap(imageDrawable);
								}

							});
				}

				if (DateValidate.isNotEmpty(data.portrait)) {
					asyncImageLoader.downloadImage(data.portrait,
							new AsyncImageLoader.ImageCallback() {

								@Override
								public void onImageLoaded(Bitmap imageDrawable,
										String imageUrl) {
									((ImageView) bunner
											.findViewById(R.id.portrait))
											.setImageBitmap(imageDrawable);
								}

							});
				}
				// Existing family hide the add row and keep the header action; anyone else shows
				// the add row and has the header action hidden.
				if (data.relation.equals("家人")) {
					li_add_button.setVisibility(View.GONE);
				} else {
					li_add_button.setVisibility(View.VISIBLE);
					headview.setRightGone();
				}
			}
		}
		if (son.metod.equals("applyforcare")) {
			Data_Result data = (Data_Result) son.build;
			if (data.done.equals("true")) {
				// Success closes the screen and confirms the request was sent; a failed apply
				// shows nothing.
				this.finish();
				Toast.makeText(this, "申请已发送", Toast.LENGTH_SHORT).show();
			}
		}
		// Dismissed after every reply so the confirm dialog does not outlive the request it
		// started.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void dataLoad(int[] type) {
		// Action codes: 0 fetches the profile, 1 applies to add the user as family, 2 removes the
		// link; other values send nothing.
		if (type[0] == 0) {
			loadData(new Updateone[] { new Updateone2jsonc("getUserInfoByFamilyNo", new String[][] {
					{ "methodId", "getUserInfoByFamilyNo" },
					{ "phone_mob", fphone == null ? "" : fphone },
					{ "family_no", family_no },
					{
							"family_no_from",
							F.getUserInfo(UserInfoAct.this)
									.getFamily_no() } }) });
		}
		if (type[0] == 1) {
			loadData(new Updateone[] { new Updateone2jsonc(
					"applyforcare",
					new String[][] {
							{ "methodId", "applyforcare" },
							{ "userid",
									F.getUserInfo(this).getFamily_no() },
							{ "password", F.getUserInfo(this).getPassword() },
							{ "fphone", "" }, { "fid", family_no },
							{ "type", "2" } }) });
		}
		if (type[0] == 2) {
			// deleteType is passed through unchanged as the server-side type.
			loadData(new Updateone[] { new Updateone2jsonc(
					"deletecare",
					new String[][] {
							{ "methodId", "deletecare" },
							{ "userid",
									F.getUserInfo(this).getFamily_no() },
							{ "password", F.getUserInfo(this).getPassword() },
							{ "fuid", family_no }, {"type",deleteType}}) });
		}
	}
}
