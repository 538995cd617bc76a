/*
 * Settings screen with one checkbox that starts or stops LocationService, plus a data request hook
 * for the base activity. The box is first set from the service's static ServerRun flag and only
 * then gets its listener, so that first setChecked neither starts nor stops the service.
 */
package com.beltevik.mobile.lmkh.act.myself;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.mdx.mobile.activity.MActivity;
import com.mdx.mobile.manage.Updateone;
import com.mdx.mobile.server.Son;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.jsonclass.Data_Result;
import com.beltevik.mobile.lmkh.service.LocationService;
import com.beltevik.mobile.lmkh.utils.LogUtil;
import com.beltevik.mobile.lmkh.utils.http.Updateone2jsonc;

public class SystemSettingAct extends MActivity {
	CheckBox settinglocation;
	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.myself_systemsetting);
		
		settinglocation = (CheckBox) findViewById(R.id.settinglocation);
		
		if(LocationService.ServerRun){
			settinglocation.setChecked(true);
		}else{
			settinglocation.setChecked(false);
		}
		
		settinglocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// Both branches use the same explicit intent; by Android's rules, stopService
					// for a service that is not running has no effect.
					Intent service=new Intent(SystemSettingAct.this,LocationService.class);
					SystemSettingAct.this.startService(service);
					LogUtil.d("startService"+getClass().getName());
				}else{
					Intent service=new Intent(SystemSettingAct.this,LocationService.class);
					SystemSettingAct.this.stopService(service);
					LogUtil.d("startService"+getClass().getName());
				}
			}
		});
		
	}
	@Override
	public void disposeMessage(Son son) throws Exception {
		// Casts the built response to Data_Result; nothing else is done with it.
		Data_Result build = (Data_Result) son.build;
		
	}

	@Override
	public void dataLoad(int[] types) {
		// Requests one call to "server" with three fixed name-value parameters, wrapped in
		// Updateone2jsonc.
		loadData(new Updateone[] { new Updateone2jsonc("server", new String[][] { 
				{ "methodId", "test" }, { "name1", "tester" }, { "name2", "hhhh" } }) });
	}
}
