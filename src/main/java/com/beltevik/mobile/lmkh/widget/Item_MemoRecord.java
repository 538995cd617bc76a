/*
 * Shows one memo record with the logged-in user's portrait, the recipient's image, the memo text
 * and its time, and offers deletion on long press. setData() stores the record, which the
 * long-press dialog later passes to MemoAct.delete(), so setData must run before a long press. The
 * view must live in a MemoAct, because the confirm button casts getContext() to it.
 */
package com.beltevik.mobile.lmkh.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mdx.mobile.InitConfig;
import com.mdx.mobile.widget.MImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.beltevik.mobile.lmkh.F;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.act.memo.MemoAct;
import com.beltevik.mobile.lmkh.dialog.ErrorDialogForRegister;
import com.beltevik.mobile.lmkh.jsonclass.Data_Remaind_memomsglist;
import com.beltevik.mobile.lmkh.utils.AsyncImageLoader;

@SuppressLint("NewApi")
public class Item_MemoRecord extends LinearLayout implements View.OnLongClickListener {

	private MImageView miv_from_head;
	private MImageView miv_to_head;
	private TextView tv_content;
	private TextView tv_add_time;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Record currently shown; set by setData and read when deletion is confirmed.
	 */
	private Data_Remaind_memomsglist.momeMsgData msgData;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * Held in a field so the button listeners can dismiss the dialog built in onLongClick.
	 */
	private ErrorDialogForRegister errorDialogForRegister;

	public Item_MemoRecord(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public Item_MemoRecord(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public Item_MemoRecord(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.item_memo_record, this);
		miv_from_head = (MImageView) findViewById(R.id.miv_from_head);
		miv_to_head = (MImageView) findViewById(R.id.miv_to_head);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_add_time = (TextView) findViewById(R.id.tv_add_time);
		setOnLongClickListener(this);
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		imageLoader = ImageLoader.getInstance();

	}

	public void setData(Data_Remaind_memomsglist.momeMsgData msgData) {
		this.msgData = msgData;
		// The left head always shows the current user's portrait from F.getUserInfo, not a value
		// taken from the record.
		imageLoader.displayImage(F.getUserInfo(getContext()).getPortrait(), miv_from_head, options);
		tv_content.setText(msgData.tcontent);
		// When add_time is null, the time is left empty.
		if (msgData.add_time != null)
			tv_add_time.setText(msgData.add_time);
		else
			tv_add_time.setText("");
		imageLoader.displayImage(msgData.timageurl, miv_to_head, options);
	}

	@Override
	public boolean onLongClick(View v) {
		// A new confirmation dialog is built on each long press; its type and text come from an
		// ErrMsg passed to setMsg.
		errorDialogForRegister = new ErrorDialogForRegister(getContext());
		InitConfig.ErrMsg em = new InitConfig.ErrMsg();
		errorDialogForRegister.create();
		em.type = 1;
		em.msg = "是否删除备忘?";
		errorDialogForRegister.setMsg(em);
		errorDialogForRegister.setCancBt("取消", new OnClickListener() {
			@Override
			public void onClick(View v) {
				errorDialogForRegister.dismiss();
			}
		});
		errorDialogForRegister.setSureBt("确定", new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses first, then hands the stored record to the activity's delete.
				errorDialogForRegister.dismiss();
				((MemoAct) getContext()).delete(msgData);
			}
		});
		errorDialogForRegister.show();
		// Returning false reports the long click as not consumed.
		return false;
	}

}
