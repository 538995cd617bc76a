/*
 * Holds two child activities, MyKanHuAct and KanHuMyAct, in one content area and switches between
 * them with a radio group. The header "添加" button shows or hides a two-option panel, and each
 * option opens AddKanHuAct with a different type extra. A touch that reaches this activity outside
 * the panel's box hides the panel.
 */
package com.beltevik.mobile.lmkh.act.watch;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mdx.mobile.activity.MActivityGroup;
import com.mdx.mobile.widget.AMLayout;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.widget.HeadLayout;

public class WatchListAg extends MActivityGroup {
    private RadioGroup mToolBar;
    private AMLayout layout;
    HeadLayout headview;
    private TextView tv_apply_for_care, tv_apply_for_be_cared;
    private LinearLayout li_choose;

    @Override
    protected void create(Bundle savedInstanceState) {
        setContentView(R.layout.watchlistag);
        headview=(HeadLayout) findViewById(R.id.headLayout);
        li_choose=(LinearLayout) findViewById(R.id.li_choose);
        tv_apply_for_care=(TextView) findViewById(R.id.tv_apply_for_care);
        tv_apply_for_be_cared=(TextView) findViewById(R.id.tv_apply_for_be_cared);
        tv_apply_for_care.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is hidden before leaving so it is closed when the user comes back.
                li_choose.setVisibility(View.INVISIBLE);
                Intent intent=new Intent(WatchListAg.this,AddKanHuAct.class);
                intent.putExtra("type",AddKanHuAct.APPLY_FOR_CARE);
                startActivity(intent);
            }
        });
        tv_apply_for_be_cared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                li_choose.setVisibility(View.INVISIBLE);
                Intent intent=new Intent(WatchListAg.this,AddKanHuAct.class);
                intent.putExtra("type",AddKanHuAct.APPLY_FOR_BE_CARED);
                startActivity(intent);
            }
        });
        headview.setBackBtnVisable();
        headview.setBackTitle("看护");
        headview.setRightText("添加");
        headview.setRightOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown toggles the panel: a visible panel is hidden and a hidden one is shown.
                li_choose.setVisibility(li_choose.isShown()?View.INVISIBLE:View.VISIBLE);
            }
        });
        layout = (AMLayout) findViewById(R.id.content);
        // Children are registered under the radio button ids, so setCurrent(checkedId) in the
        // listener below can switch to them.
        setContentLayout(layout);
        mToolBar = (RadioGroup) findViewById(R.id.radiogroup_watchag);
        // FLAG_ACTIVITY_SINGLE_TOP lets an already running child be reused instead of stacking a
        // new instance.
        Intent intent = new Intent(this, MyKanHuAct.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        addChild(R.id.radiogroup_my, "radiogroup_my", intent);
        intent = new Intent(this, KanHuMyAct.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        addChild(R.id.radiogroup_other, "radiogroup_other", intent);
        mToolBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                setCurrent(checkedId);
            }
        });
        LoadShow=false;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 点击选择框区域以外时隐藏选择框
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The panel counts as hit from -10 to width+10 across and -10 to height+20 down. For a
            // 200x100 panel, a touch at (150, 115) keeps it and a touch at (150, 130) hides it.
            // Either way the event is consumed.
            if (event.getX() >= -10.0 && event.getY() >= -10.0 && event.getX() < li_choose.getWidth()+ 10 && event.getY() < li_choose.getHeight() + 20) {

            } else {
                li_choose.setVisibility(View.INVISIBLE);
            }
            return true;
        }
        return true;
    }
}
