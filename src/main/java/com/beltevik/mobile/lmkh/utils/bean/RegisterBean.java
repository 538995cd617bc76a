/*
 * Groups the widgets of a registration form behind getters and setters: gender choice, nickname,
 * phone number, password, repeated password, agreement box and submit button. setNeedItems
 * collects the four text fields that must not be empty into one list. It therefore has to be
 * called after those four setters, and getNeedItems returns null until it has run.
 */
package com.beltevik.mobile.lmkh.utils.bean;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

public class RegisterBean {
    private RadioButton register_sex; //设置性别
    private EditText nickname ;//设置昵称
    private EditText phone_number;//设置手机号码
    private EditText password;//设置密码
    private EditText password_re;//设置重复密码

    private CheckBox register_agree;//设置是否同意注册协议
    private Button register_submit;//设置提交

    /**
     * Stays null until setNeedItems runs; afterwards it holds nickname, phone number, password and
     * repeated password in that order.
     */
    private List<EditText> needItems; //有非空要求的文本组

    public RadioButton getRegister_sex() {
        return register_sex;
    }

    public void setRegister_sex(RadioButton register_sex) {
        this.register_sex = register_sex;
    }

    public EditText getNickname() {
        return nickname;
    }

    public void setNickname(EditText nickname) {
        this.nickname = nickname;
    }

    public EditText getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(EditText phone_number) {
        this.phone_number = phone_number;
    }

    public EditText getPassword() {
        return password;
    }

    public void setPassword(EditText password) {
        this.password = password;
    }

    public EditText getPassword_re() {
        return password_re;
    }

    public void setPassword_re(EditText password_re) {
        this.password_re = password_re;
    }

    public CheckBox getRegister_agree() {
        return register_agree;
    }

    public void setRegister_agree(CheckBox register_agree) {
        this.register_agree = register_agree;
    }

    public Button getRegister_submit() {
        return register_submit;
    }

    public void setRegister_submit(Button register_submit) {
        this.register_submit = register_submit;
    }

    public List<EditText> getNeedItems() {
        return needItems;
    }

    /**
     * Builds a new list on each call from the fields' current values, so a field set later is not
     * reflected and a field not yet set is added as null.
     */
    public void setNeedItems() {
        this.needItems = new ArrayList<EditText>();
        this.needItems.add(nickname);
        this.needItems.add(phone_number);
        this.needItems.add(password);
        this.needItems.add(password_re);
    }
}
