/*
 * A form that builds one reminder and sends it to the server as "addRemind". Tapping a row opens a
 * child screen for the content, the family member or the time. Each result comes back through
 * onActivityResult, which tells them apart by resultCode and stores it in a field. The header's
 * right button runs checkData and sends only when every check passes. On a "true" reply the
 * MemoAct list is refreshed and this screen closes. The server message is shown as a toast whether
 * the reply succeeded or not.
 */
package com.beltevik.mobile.lmkh.act.memo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selmeria.studys.EditTime;
import com.mdx.mobile.activity.MActivity;
import com.mdx.mobile.manage.Updateone;
import com.mdx.mobile.server.Son;
import com.beltevik.mobile.lmkh.F;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.jsonclass.Data_Result;
import com.beltevik.mobile.lmkh.utils.http.Updateone2jsonc;
import com.beltevik.mobile.lmkh.widget.HeadLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AddRemindAct extends MActivity implements View.OnClickListener{

	private LinearLayout li_choose_family,li_choose_time,li_content;
    HeadLayout headview;
	private TextView
			             tv_choose_time,
		                 tv_content, tv_choose_family;
	/**
	 * Content and time start empty, and the family number stays null until one is chosen.
	 * checkData treats an empty time and a null or empty number as not set.
	 */
	private String choosen_family_no, choosen_family_name,remind_content = "",remind_time = "";
	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.memo_act);
		headview=(HeadLayout)findViewById(R.id.headLayout);
		headview.setBackBtnVisable();
		headview.setBackTitle("添加备忘");
		headview.setRightText("添加");
		headview.setRightOnClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//添加备忘
				if(checkData())
				dataLoad();
			}
		});
		tv_choose_family = (TextView)findViewById(R.id.tv_choose_family);
		li_choose_family = (LinearLayout)findViewById(R.id.li_choose_family);
		li_choose_time = (LinearLayout)findViewById(R.id.li_choose_time);
		li_content = (LinearLayout)findViewById(R.id.li_content);
		tv_choose_time = (TextView)findViewById(R.id.tv_choose_time);
		tv_content = (TextView)findViewById(R.id.tv_content);
		
		li_choose_family.setOnClickListener(this);
		li_choose_time.setOnClickListener(this);
		li_content.setOnClickListener(this);
		
	}
	@Override
	public void disposeMessage(Son son) throws Exception {
		Data_Result sondata=(Data_Result)son.build;
		if(sondata.done.equals("true")){
			// The list is refreshed before finish, so the reminder list already holds the new
			// entry when this screen closes.
			MemoAct.refresh();
			finish();
		}
		// Shown after finish too, so the message appears on success and on failure.
		Toast.makeText(this, sondata.msg, Toast.LENGTH_SHORT).show();
	}
	@Override
	public void dataLoad(int[] types) {
		loadData(new Updateone[]{new Updateone2jsonc("addRemind",
				new String[][] { { "methodId", "addRemind" },
						{ "userid", F.getUserInfo(this).getFamily_no() },
						{"password",F.getUserInfo(this).getPassword()},
						{ "friend_fno", choosen_family_no },
						{ "content",remind_content},
						{ "time", remind_time},
		})});
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.li_content:
			Intent modifyIntent = new Intent(AddRemindAct.this,
					ModifyAct.class);
			// All three child screens use request code 0. Their results are told apart only by
			// resultCode.
			startActivityForResult(modifyIntent, 0);
			break;
		case R.id.li_choose_family:
			Intent intent=new Intent(AddRemindAct.this,FamilyListAct.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.li_choose_time:
			Intent editTimeIntent = new Intent(AddRemindAct.this, EditTime.class);
			startActivityForResult(editTimeIntent, 0);
			break;
		default:
			break;
		}
	}
	/**
	 * Every check runs even after one fails, so the user sees a toast for each missing or invalid
	 * field.
	 */
	private boolean checkData(){
		boolean flag = true;
		if(choosen_family_no == null || "".equals(choosen_family_no)){
			Toast.makeText(this, "请选择提醒家人", Toast.LENGTH_SHORT).show();
			flag = false;
		}
		if(remind_time != null && !"".equals(remind_time)){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				// Parses the shown text, which case 3 sets to remind_time. A time one minute in
				// the past, or text that is not in "yyyy-MM-dd HH:mm" form, fails the check.
				Date setTime = sdf.parse(tv_choose_time.getText().toString());
				if(setTime.before(new Date())){
					Toast.makeText(this, "时间选择有误", Toast.LENGTH_SHORT).show();
					flag = false;
				}
			} catch (ParseException e) {
				e.printStackTrace();
				flag = false;
				Toast.makeText(this, "时间选择有误", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "请设置提醒时间", Toast.LENGTH_SHORT).show();
			flag = false;
		}
		return flag;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// resultCode 1 carries the family member, 2 the content and 3 the time. A cancelled child
		// returns RESULT_CANCELED (0), which falls to default and changes nothing.
		switch (resultCode) {
		case 1:
			choosen_family_no = data.getExtras().getString("family_no");
			choosen_family_name = data.getExtras().getString("family_name");
			tv_choose_family.setText(choosen_family_name);
			break;
		case 2:
			remind_content = data.getExtras().getString("remind_content");
			tv_content.setText(remind_content);
			
			break;
		case 3:
			remind_time = data.getStringExtra("remind_time");
			tv_choose_time.setText(remind_time);
			break;
		default:
			break;
		}
	}

}
