/*
 * Logs a user in through User.login on a worker thread, then reports the outcome in an
 * ErrorDialogForRegister on the main thread. Failures and successes share one map shape, with msg
 * for the text and flag for the outcome. The phone field is not set by the constructor, so login
 * receives its default null value.
 */
package com.beltevik.mobile.lmkh.act.system;

import android.content.Context;
import android.os.AsyncTask;

import com.mdx.mobile.InitConfig;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.dialog.ErrorDialogForRegister;
import com.beltevik.mobile.lmkh.service.User;

import java.util.HashMap;

public class AsyncTaskLogin extends AsyncTask<Integer, Integer, HashMap<String, String>> {

    private String username;
    private String password;
    private Context context;
    private User userlogin;
    private String phone;


    @Override
    protected HashMap<String, String> doInBackground(Integer... params) {
        HashMap<String, String> map = null;
        HashMap<String, String> res = new HashMap<String, String>();

        try {
            map = (HashMap<String, String>) userlogin.login(username, password, phone);
        } catch (Exception e) {
            // An exception is turned into the same shape as a server-side failure, with flag "0"
            // and the login_false message, so onPostExecute needs only one path.
            res.put("msg", context.getResources().getString(R.string.login_false));
            res.put("flag", "0");
            map = res;
        }
        return map;
    }

    public AsyncTaskLogin(String username, String password, Context context) {
        this.username = username;
        this.password = password;
        this.context = context;
        userlogin = new User(context);
    }

    @Override
    public void onPostExecute(HashMap<String, String> result) {
        super.onPostExecute(result);
        try {
            // A null map is possible only if login itself returns null, because exceptions are
            // already mapped above.
            if (null != result) {
                ErrorDialogForRegister errorDialog = new ErrorDialogForRegister(context);
                errorDialog.create();
                InitConfig.ErrMsg msg = new InitConfig.ErrMsg();
                msg.msg = result.get("msg");
                // Dialog type 0 marks a failure and type 1 everything else, so a dialog appears on
                // success as well.
                if ("0".equals(result.get("flag"))) {
                    msg.type = 0;
                } else {
                    msg.type = 1;
                }
                errorDialog.setMsg(msg);
                errorDialog.show();
            }
        } catch (Exception e) {
            // Failures while building or showing the dialog are only printed, so the user may see
            // nothing.
            e.printStackTrace();
        }
    }
}
