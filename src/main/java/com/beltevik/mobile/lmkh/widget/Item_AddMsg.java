/*
 * Renders one incoming request row: sender name, family number, avatar, a label for the request
 * kind and either accept/refuse buttons or a final status. setRtype() records kind and state and
 * chooses whether sysatate_lay (the buttons) or sysmsgtype (the status) is visible. A button press
 * updates the row at once, sends a code with the shown family number to the first handler
 * registered as "AddRemaindAct" in Frame.HANDLES, and reports the new state to the adapter given
 * through setIndex(), which must therefore be called before any press.
 */
package com.beltevik.mobile.lmkh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mdx.mobile.Frame;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.adapter.RemaindAddMsgAdapter;

public class Item_AddMsg extends LinearLayout implements View.OnClickListener {
	TextView rname;
	TextView rfamilyno;
	TextView rtype;
	TextView sysmsgtype;
	Button btn_sysmsg_refuse;
	Button btn_sysmsg_accept;
	RoundImageView addmsgimage;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	LinearLayout sysatate_lay;
	/**
	 * Kind and state strings kept from the last setRtype() call for the click handlers.
	 */
	private String rstate_value;
	private String rtype_value;
	private RemaindAddMsgAdapter adapter;
	/**
	 * Position of this row in the adapter, passed back in refresh().
	 */
	private int index;

	public Item_AddMsg(Context context, AttributeSet attrs) {
		super(context, attrs);
		initview();
	}

	public Item_AddMsg(Context context) {
		super(context);
		initview();
	}

	public void initview() {
		LayoutInflater.from(getContext()).inflate(R.layout.item_addmsg, this);
		rname = (TextView) findViewById(R.id.rname);
		rfamilyno = (TextView) findViewById(R.id.rfamilyno);
		rtype = (TextView) findViewById(R.id.rtype);
		sysmsgtype = (TextView) findViewById(R.id.sysmsgtype);
		btn_sysmsg_refuse = (Button) findViewById(R.id.btn_sysmsg_refuse);
		btn_sysmsg_refuse.setOnClickListener(this);
		btn_sysmsg_accept = (Button) findViewById(R.id.btn_sysmsg_accept);
		btn_sysmsg_accept.setOnClickListener(this);
		addmsgimage = (RoundImageView) findViewById(R.id.addmsgimage);
		sysatate_lay = (LinearLayout) findViewById(R.id.sysatate_lay);
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		imageLoader = ImageLoader.getInstance();
	}

	public void setRname(String string) {
		rname.setText(string);
	}

	public void setRfamilyno(String string) {
		rfamilyno.setText(string);
	}

	/**
	 * Kinds "1", "2" and "3" pick the label text; state "0" shows the buttons, "1" the accepted
	 * status and "-1" the refused status. Any other kind or state leaves the label empty and
	 * visibility as before, e.g. kind "4" clears the label and keeps whatever buttons or status
	 * were showing.
	 */
	public void setRtype(String rstate, String rtype) {
		rtype_value = rtype;
		rstate_value = rstate;
		String str = "";
		if ("1".equals(rtype)) {
			if ("0".equals(rstate)) {
				sysatate_lay.setVisibility(View.VISIBLE);
				sysmsgtype.setVisibility(View.GONE);
				str = "申请添加您为家人";
			} else if ("1".equals(rstate)) {
				sysatate_lay.setVisibility(View.GONE);
				sysmsgtype.setVisibility(View.VISIBLE);
				sysmsgtype.setText("已接受");
				str = "申请添加您为家人";
			} else if ("-1".equals(rstate)) {
				sysatate_lay.setVisibility(View.GONE);
				sysmsgtype.setVisibility(View.VISIBLE);
				sysmsgtype.setText("已拒绝");
				str = "申请添加您为家人";
			}
		}
		if ("2".equals(rtype)) {
			if ("0".equals(rstate)) {
				sysatate_lay.setVisibility(View.VISIBLE);
				sysmsgtype.setVisibility(View.GONE);
				str = "申请看护您";
			} else if ("1".equals(rstate)) {
				sysatate_lay.setVisibility(View.GONE);
				sysmsgtype.setVisibility(View.VISIBLE);
				sysmsgtype.setText("已接受");
				str = "申请看护您";
			} else if ("-1".equals(rstate)) {
				sysatate_lay.setVisibility(View.GONE);
				sysmsgtype.setVisibility(View.VISIBLE);
				sysmsgtype.setText("已拒绝");
				str = "申请看护您";
			}
		}
		if ("3".equals(rtype)) {
			if ("0".equals(rstate)) {
				sysatate_lay.setVisibility(View.VISIBLE);
				sysmsgtype.setVisibility(View.GONE);
				str = "申请被看护";
			} else if ("1".equals(rstate)) {
				sysatate_lay.setVisibility(View.GONE);
				sysmsgtype.setVisibility(View.VISIBLE);
				sysmsgtype.setText("已接受");
				str = "申请被看护";
			} else if ("-1".equals(rstate)) {
				sysatate_lay.setVisibility(View.GONE);
				sysmsgtype.setVisibility(View.VISIBLE);
				sysmsgtype.setText("已拒绝");
				str = "申请被看护";
			}
		}
		// this.rtype names the TextView field, since the parameter shadows it.
		this.rtype.setText(str);
	}

	public void setAddmsgimage(String imageurl) {

		imageLoader.displayImage(imageurl, addmsgimage, options);
	}

	@Override
	public void onClick(View v) {
		// Both branches swap the buttons for the status text right away, then forward the
		// decision.
		switch (v.getId()) {
		case R.id.btn_sysmsg_accept:
			sysatate_lay.setVisibility(View.GONE);
			sysmsgtype.setVisibility(View.VISIBLE);
			sysmsgtype.setText("已接受");
			accept(rtype_value, rstate_value);
			break;
		case R.id.btn_sysmsg_refuse:
			sysatate_lay.setVisibility(View.GONE);
			sysmsgtype.setVisibility(View.VISIBLE);
			sysmsgtype.setText("已拒绝");
			refuse(rtype_value, rstate_value);
			break;

		}
	}

	/**
	 * Sends the kind as a positive code 1 to 3 with the family number read from the rfamilyno
	 * TextView; an unknown kind sends nothing but still marks the row "1" in the adapter. A
	 * handler list under "AddRemaindAct" must be registered and non-empty.
	 */
	private void accept(String rtype, String rstate) {
		if ("1".equals(rtype)) {
			Frame.HANDLES.get("AddRemaindAct").get(0).sent(1, rfamilyno.getText().toString());
		} else if ("2".equals(rtype)) {
			Frame.HANDLES.get("AddRemaindAct").get(0).sent(2, rfamilyno.getText().toString());
		} else if ("3".equals(rtype)) {
			Frame.HANDLES.get("AddRemaindAct").get(0).sent(3, rfamilyno.getText().toString());
		}
		adapter.refresh(index, "1");
	}

	/**
	 * Refusal sends the negated kind, e.g. kind "2" sends -2, so the receiver tells refusal from
	 * acceptance by sign; the adapter row is set to "-1".
	 */
	private void refuse(String rtype, String rstate) {
		if ("1".equals(rtype)) {
			Frame.HANDLES.get("AddRemaindAct").get(0).sent(-1, rfamilyno.getText().toString());
		} else if ("2".equals(rtype)) {
			Frame.HANDLES.get("AddRemaindAct").get(0).sent(-2, rfamilyno.getText().toString());
		} else if ("3".equals(rtype)) {
			Frame.HANDLES.get("AddRemaindAct").get(0).sent(-3, rfamilyno.getText().toString());
		}
		adapter.refresh(index, "-1");

	}

	/**
	 * Call when binding the row; accept() and refuse() use both values.
	 */
	public void setIndex(int i, RemaindAddMsgAdapter adapter) {
		index = i;
		this.adapter = adapter;

	}
}
