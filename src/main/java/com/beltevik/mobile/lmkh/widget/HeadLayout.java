/*
 * A title-bar view that inflates the header layout into itself, keeps references to its buttons
 * and text views, and exposes setters that set a control's text, background or click listener.
 * Each text or background setter also makes its control VISIBLE, so a control shows only once a
 * caller sets it up. The ...Gone methods hide a control again. Every setter uses fields filled in
 * init, so init must run before any of them.
 */
package com.beltevik.mobile.lmkh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltevik.mobile.lmkh.R;

public class HeadLayout extends RelativeLayout{

	/**
	 * btn_back, btn_right and title are the only controls that init forces to GONE. The other
	 * controls start with whatever visibility the header layout gives them.
	 */
	Button btn_back,btn_right;
	
	TextView title,backtitle;
	
	Button btn2_right;
	
	Button btn3_middle;
	Button btn4_right;
	
	/**
	 * This is the only constructor, so the view comes from XML inflation. init runs here so every
	 * field is set before any setter can be called.
	 */
	public HeadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		// Passing this as the root attaches the header's views as children of this layout, which
		// is why findViewById on this view can find them.
		LayoutInflater.from(getContext()).inflate(R.layout.header, this);
		btn_back = (Button) findViewById(R.id.back);
		btn_right = (Button) findViewById(R.id.button);
		title = (TextView) findViewById(R.id.title);
		btn2_right = (Button) findViewById(R.id.button2);
		btn3_middle = (Button) findViewById(R.id.button3);
		btn4_right = (Button) findViewById(R.id.button4);
		backtitle = (TextView) findViewById(R.id.backtitle);
		// An unconfigured header therefore shows none of these three until a text, background or
		// visibility setter shows them.
		btn_back.setVisibility(GONE);
		btn_right.setVisibility(GONE);
		title.setVisibility(GONE);
	}
	/**
	 * This only changes visibility. The back button's text, background and listener stay as they
	 * were set elsewhere.
	 */
	public void setBackBtnVisable(){

		btn_back.setVisibility(VISIBLE);
	}
	/**
	 * This only attaches the listener to btn4_right and does not show the button. Pair it with
	 * setRroDelBackground or setRroDelText.
	 */
	public void setpRroDelOnClick(OnClickListener c){
		
		btn4_right.setOnClickListener(c);
	
	}
	public void setRroDelBackground(int resid){
		
		btn4_right.setVisibility(View.VISIBLE);
		btn4_right.setBackgroundResource(resid);
		
	}
	public void setRroDelText(String str){
		 
		btn4_right.setVisibility(View.VISIBLE);
		btn4_right.setText(str);
		
	}
public void setRightMiddleBackground(int resid){
		
	btn3_middle.setVisibility(View.VISIBLE);
	btn3_middle.setBackgroundResource(resid);
		
	}
	public void setLeftBackground(int resid){
		
	btn_back.setVisibility(View.VISIBLE);
	btn_back.setBackgroundResource(resid);
	}
	public void setLeftText(String str){
		
	btn_back.setVisibility(View.VISIBLE);
	btn_back.setText(str);
	}
	
	public void setTitleText(String str){
		title.setVisibility(VISIBLE);
		title.setText(str);
	}
	public void setRightText(String str){ 

		btn_right.setVisibility(View.VISIBLE);
		btn_right.setText(str);
	}
	public void setBackTitle(String str){
		backtitle.setVisibility(VISIBLE);
		backtitle.setText(str);
	}
	public void setRightBackground(int resid){
		
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setBackgroundResource(resid);
	}
	public void setRight2Background(int resid){
		
		btn2_right.setVisibility(View.VISIBLE);
		btn2_right.setBackgroundResource(resid);
	}

public void setRight2Text(String str){
		
		btn2_right.setVisibility(View.VISIBLE);
		btn2_right.setText(str);
	}
	
	/**
	 * Hides btn2_right again after setRight2Background or setRight2Text has shown it. A later call
	 * to either setter shows it once more.
	 */
	public void setRight2Gone(){
		btn2_right.setVisibility(View.GONE);

	}
	public void setBackTitleGone(){
		backtitle.setVisibility(View.GONE);

	}
	public void setRightGone(){
		btn_right.setVisibility(View.GONE);

	}
	/**
	 * Attaching a listener does not change visibility, so btn_back stays GONE until setLeftText,
	 * setLeftBackground or setBackBtnVisable shows it.
	 */
	public void setLeftOnClick(OnClickListener c){
		
		btn_back.setOnClickListener(c);
	}
public void setRightMiddleOnClick(OnClickListener c){
		
		btn3_middle.setOnClickListener(c);
	}
	public void setRightOnClick(OnClickListener c){
		
		btn_right.setOnClickListener(c);
	}
	public void settTitleOnClick(OnClickListener c){
		
		title.setOnClickListener(c);
	}
	public void setRight2OnClick(OnClickListener c){
		
		btn2_right.setOnClickListener(c);
	}
	
}
