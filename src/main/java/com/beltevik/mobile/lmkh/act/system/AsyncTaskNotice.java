/*
 * Fetches a notice through the supplied User, then fills the caller's title and content TextViews
 * and shows the caller's dialog. The dialog is shown only after both texts are set. If the fetch
 * throws, the result stays null and nothing is changed or shown.
 */
package com.beltevik.mobile.lmkh.act.system;

import android.app.Dialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.beltevik.mobile.lmkh.service.User;

import java.util.HashMap;

/**
 * @Description:网络访问获取消息通知
 */
public class AsyncTaskNotice extends
        AsyncTask<Integer, Integer, HashMap<String, String>> {

    private TextView title;
    private TextView content;
    private Dialog dialog;
    private User userLogin;

    @Override
    protected HashMap<String, String> doInBackground(Integer... params) {
        // 网络服务，获取提醒信息
        HashMap<String, String> register_notice = null;
        try {


            // An exception leaves register_notice null, which onPostExecute treats as "show
            // nothing".
            register_notice = (HashMap<String, String>) userLogin.getNoticeInfo();
        } catch (Exception e) {
            e.printStackTrace();

        }

        return register_notice;
    }

    public AsyncTaskNotice(TextView title, TextView content, Dialog dialog, User userLogin) {
        this.title = title;
        this.content = content;
        this.dialog = dialog;
        this.userLogin = userLogin;
    }

    @Override
    protected void onPostExecute(HashMap<String, String> result) {
        super.onPostExecute(result);
        if (null != result) {
            // Any exception while filling the views is logged under "wdj", and the dialog then
            // stays hidden if show had not been reached.
            try {

                this.title.setText(result.get("title"));
                this.content.setText(result.get("content"));
                Log.e("content", result.get("content"));
                this.dialog.show();
            } catch (Exception e) {
                Log.e("wdj", "错误率");
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onProgressUpdate(Integer... values) {

        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
