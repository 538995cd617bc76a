/*
 * Checks whether every text field in a supplied list holds non-empty text, so a form can be judged
 * complete after an edit.
 */
package com.beltevik.mobile.lmkh.utils.bean;

import android.widget.EditText;

import com.beltevik.mobile.lmkh.utils.DateValidate;

import java.util.List;

public class LoginChangeBean {
    private List<EditText> editList;

    public LoginChangeBean(List<EditText> editList) {
        this.editList = editList;
    }

    /**
     * Returns true for an empty list and stops at the first field whose text
     * DateValidate.isNotEmpty rejects.
     */
    public Boolean afterChange() {
        Boolean state = true;
        for (EditText e : editList) {
            if (!DateValidate.isNotEmpty(e.getText().toString())) {
                state=false;
                break;
            }
        }
        return state;
    }
}
