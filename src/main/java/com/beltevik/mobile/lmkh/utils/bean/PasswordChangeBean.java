/*
 * Holds three password text fields (original, new and repeated) and gathers them into one list in
 * that fixed order, so callers can check all three together.
 */
package com.beltevik.mobile.lmkh.utils.bean;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class PasswordChangeBean {
	EditText input_password_org,input_password_new,input_password_ag;
	/**
	 * Filled once by the constructor in original, new, repeated order; the setters replace the
	 * single fields but never update this list.
	 */
	List<EditText> inputList =new ArrayList<EditText>();
	public PasswordChangeBean(EditText input_password_org, EditText input_password_new, EditText input_password_ag) {
		this.setInput_password_org(input_password_org);
		this.setInput_password_new(input_password_new);
		this.setInput_password_ag(input_password_ag);
		setInputList(this.input_password_org);
		setInputList(this.input_password_new);
		setInputList(this.input_password_ag);
	}
	/**
	 * Returns the live list itself, so changes made by a caller also change this bean.
	 */
	public List<EditText> getInputList() {
		return inputList;
	}
	public EditText getInput_password_org() {
		return input_password_org;
	}
	public void setInput_password_org(EditText input_password_org) {
		this.input_password_org = input_password_org;
	}
	public EditText getInput_password_new() {
		return input_password_new;
	}
	public void setInput_password_new(EditText input_password_new) {
		this.input_password_new = input_password_new;
	}
	public EditText getInput_password_ag() {
		return input_password_ag;
	}
	public void setInput_password_ag(EditText input_password_ag) {
		this.input_password_ag = input_password_ag;
	}
	private void setInputList(EditText ed){
		inputList.add(ed);
	}
	
	
}
