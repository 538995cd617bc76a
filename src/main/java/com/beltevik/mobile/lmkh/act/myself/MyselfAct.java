/*
 * Builds the personal-center screen: a header whose right text opens MySelfConfig, three menu rows
 * (buy VIP, settings, help), and a banner area with a level label filled by AnsycTaskBunnerInit.
 * Each row opens its activity from either the row or its inner more button, and turns gray while
 * pressed. create reads family_no once from the logged-in User. onResume refreshes the nickname
 * and runs a new banner task 500 ms later; its callback sets the level label. dataLoad sends
 * getUserInfoByFamilyNo, and disposeMessage shows the server message in a toast when that call
 * fails.
 */
package com.beltevik.mobile.lmkh.act.myself;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mdx.mobile.activity.MActivity;
import com.mdx.mobile.manage.Updateone;
import com.mdx.mobile.server.Son;
import com.mdx.mobile.widget.MImageView;
import com.beltevik.mobile.lmkh.F;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.act.system.AnsycTaskBunnerInit;
import com.beltevik.mobile.lmkh.act.system.HelpAct;
import com.beltevik.mobile.lmkh.act.system.PurchaseVip;
import com.beltevik.mobile.lmkh.jsonclass.Data_GetUserInfoByFamilyNo;
import com.beltevik.mobile.lmkh.service.User;
import com.beltevik.mobile.lmkh.service.UserInfo;
import com.beltevik.mobile.lmkh.utils.http.Updateone2jsonc;
import com.beltevik.mobile.lmkh.widget.HeadLayout;

import java.util.HashMap;


public class MyselfAct extends MActivity {

	HeadLayout headview;
	Intent intentHelp;

	 Button settinglocation;

	/**
	 * Kept as fields because each row's touch listener changes the background of its own row.
	 */
	RelativeLayout userbuyLayOut;// 我要开通
	RelativeLayout userconfigLayOut;// 设置
	RelativeLayout userhelpLayOut;// 帮助

	
	private AnsycTaskBunnerInit ansycTaskBunnerInit;
	private LinearLayout bunner;
	private MImageView bunnerImage;
	private User user;
	private UserInfo userinfo;
	/**
	 * Set once in create and used for the title text, the banner task and the request in dataLoad;
	 * Long.valueOf throws NumberFormatException if the stored value is missing or not a decimal
	 * number.
	 */
	private String family_no;

	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.frame_myself);
		
		headview = (HeadLayout) findViewById(R.id.headLayout);
		headview.setRightText("编辑");
		headview.setRightOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyselfAct.this, MySelfConfig.class);
				startActivity(intent);
			}
		});
		
		bunner = (LinearLayout) findViewById(R.id.bunner);

		user = new User(this);
		user.ValidateUserLoginStatus();
		family_no =  user.getUserInfo().get("family_no");
		
		headview.setBackBtnVisable();
		headview.setBackTitle(user.getUserInfo().get("nickname"));
		
		initUserbuy();
		initUserCoinfig();
		initHelp();
		((TextView)findViewById(R.id.user_common_info)).setText("家人号" + family_no);
		// This instance is only constructed, never executed here; onResume replaces the field with
		// a new task before anything runs it.
		ansycTaskBunnerInit = new AnsycTaskBunnerInit("",
				Long.valueOf(family_no), null, this, bunner,
				new AnsycTaskBunnerInit.callBack() {

					@Override
					public void UpdateView(HashMap<String, String> result) {
						// Only the exact string "false" shows R.string.yk; any other value, such
						// as "true" or "1", shows R.string.hy, and a missing key throws
						// NullPointerException.
						boolean is_vip = result.get("is_vip").equals("false") ? false
								: true;
						View buyviewlevel = findViewById(R.id.level);
						if (result.get("is_vip").equals("false")) {
							((TextView) (MyselfAct.this
									.findViewById(R.id.level)))
									.setText(R.string.yk);
						} else {
							((TextView) (MyselfAct.this
									.findViewById(R.id.level)))
									.setText(R.string.hy);
						}
					}
				});
		 
		LoadShow=false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume, so the title follows the currently stored nickname after
		// returning from another screen.
		headview.setBackTitle(user.getUserInfo().get("nickname"));
		// A fresh task object is built on each resume, so every resume runs its own banner load.
		ansycTaskBunnerInit = new AnsycTaskBunnerInit("",
				Long.valueOf(family_no), null, this, bunner,
				new AnsycTaskBunnerInit.callBack() {

					@Override
					public void UpdateView(HashMap<String, String> result) {
						boolean is_vip = result.get("is_vip").equals("false") ? false
								: true;
						View buyviewlevel = findViewById(R.id.level);
						if (result.get("is_vip").equals("false")) {
							((TextView) (MyselfAct.this
									.findViewById(R.id.level)))
									.setText(R.string.yk);
						} else {
							((TextView) (MyselfAct.this
									.findViewById(R.id.level)))
									.setText(R.string.hy);
						}
					}
				});
		// The runnable reads the field only when it fires 500 ms later, so it executes whichever
		// task the field holds at that moment; the argument is a one-element array holding null.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ansycTaskBunnerInit.execute(new Integer[1]);
			}

		}, 500);
	}

	// user_buy
	/**
	 * 购买vip
	 */
	public void initUserbuy() {
		// The row and its more button both open PurchaseVip, so either tap target leads to the
		// same screen.
		userbuyLayOut = (RelativeLayout) findViewById(R.id.user_buy);
		userbuyLayOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyselfAct.this, PurchaseVip.class);
				startActivity(intent);
			}
		});
		// 页面显示变色
		userbuyLayOut.setOnTouchListener(new View.OnTouchListener() {
			// Returning false lets the event continue to the click listener; ACTION_CANCEL also
			// restores white, so a press that is cancelled does not leave the row gray.
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:// 按下
					userbuyLayOut.setBackgroundResource(R.color.common_gray);
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP://按下结束
					userbuyLayOut.setBackgroundResource(R.color.common_white);
					break;
				}
				return false;
			}

		});
		
		// The ImageButton handles its own clicks rather than passing them to the row, so it needs
		// its own listener to open the same screen.
		ImageButton moreimgbtn = (ImageButton) userbuyLayOut
				.findViewById(R.id.more);
		moreimgbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				Intent intent = new Intent();
				intent.setClass(MyselfAct.this, PurchaseVip.class);
				startActivity(intent);
			}

		});
	}// end of function

	// user_config
	/**
	 * 设置
	 */
	public void initUserCoinfig() {
		// Unlike the buy row, this row and the help row set their icon and title in code, while
		// the buy row keeps what its layout defines.
		userconfigLayOut = (RelativeLayout) findViewById(R.id.user_config);
		userconfigLayOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyselfAct.this, MyConfig.class);
				startActivity(intent);
			}
		});
		
		/*点击设置 偏色*/
		userconfigLayOut.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:// 按下
					userconfigLayOut.setBackgroundResource(R.color.common_gray);
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					userconfigLayOut.setBackgroundResource(R.color.common_white);
					break;
				}
				return false;
			}

		});
		
		ImageView iconImgae = (ImageView) userconfigLayOut
				.findViewById(R.id.icon);
		iconImgae.setImageResource(R.drawable.icon_gr_04);
		((TextView) (userconfigLayOut.findViewById(R.id.title)))
				.setText(R.string.user_config);
		ImageButton moreimgbtn = (ImageButton) userconfigLayOut
				.findViewById(R.id.more);
		moreimgbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(android.view.View v) {
				Intent intent = new Intent(MyselfAct.this, MyConfig.class);
				startActivity(intent);
			}

		});

	}// end of function

	// help
	/**
	 * 设置帮助
	 */
	public void initHelp() {
		userhelpLayOut = (RelativeLayout) findViewById(R.id.user_help);
		userhelpLayOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				// The intent is stored in the field and replaced on every tap from either the row
				// or the button.
				intentHelp = new Intent(MyselfAct.this, HelpAct.class);
				startActivity(intentHelp);
			}
		});
		
		//点击帮助 偏色
		userhelpLayOut.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:// 按下
					userhelpLayOut.setBackgroundResource(R.color.common_gray);
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					userhelpLayOut.setBackgroundResource(R.color.common_white);
					break;
				}
				return false;
			}
		});
		ImageView iconImgae = (ImageView) userhelpLayOut.findViewById(R.id.icon);
		iconImgae.setImageResource(R.drawable.icon_gr_01);
		TextView title = (TextView) userhelpLayOut.findViewById(R.id.title);
		title.setText(R.string.help);

		ImageButton helpimgbtn = (ImageButton) userhelpLayOut.findViewById(R.id.more);
		helpimgbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(android.view.View v) {
				intentHelp = new Intent(MyselfAct.this, HelpAct.class);
				startActivity(intentHelp);
			}

		});

	}// end of function

	@Override
	public void disposeMessage(Son son) throws Exception {
		// Only getUserInfoByFamilyNo responses are checked; when done is anything other than
		// "true", the server msg is shown and nothing else happens, and a successful response
		// changes nothing here.
		if (son.mgetmethod.equals("getUserInfoByFamilyNo")) {
			Data_GetUserInfoByFamilyNo sondata = (Data_GetUserInfoByFamilyNo) son.build;
			if (!sondata.done.equals("true")) {
				Toast.makeText(this, sondata.msg, Toast.LENGTH_SHORT).show();
				return;
			}
		}
	}

	@Override
	public void dataLoad(int[] fromId) {
		// family_no comes from the User map read in create, while family_no_from comes from
		// F.getUserInfo; phone_mob is always sent empty.
		loadData(new Updateone[] {
				new Updateone2jsonc("getUserInfoByFamilyNo",
						new String[][] {
								{ "methodId", "getUserInfoByFamilyNo" },
								{ "phone_mob", "" },
								{ "family_no", family_no },
								{ "family_no_from", F.getUserInfo(this).getFamily_no() } }) });
	}
}
