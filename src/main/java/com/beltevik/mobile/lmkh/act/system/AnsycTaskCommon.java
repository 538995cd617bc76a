/*
 * Runs a caller-supplied Action in two halves. Action.doInBackground builds a JSONObject on a
 * worker thread, and Action.done receives it on the main thread. Any exception from the background
 * half is logged under "devlog" and turned into a null result, so done must handle null.
 */
package com.beltevik.mobile.lmkh.act.system;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:通用网络服务异步处理控件
 * @require: action接口
 * @return: 返回网络访问结果
 */
public class AnsycTaskCommon extends AsyncTask<Integer, String, JSONObject> {

    private Action action;

    public AnsycTaskCommon(Action action) {
        this.action = action;
    }

    /*
     * 额外的线程进行耗时操作，不可以操作ui
     */
    @Override
    protected JSONObject doInBackground(Integer... params) {
        JSONObject object = null;

        try {
            // Every exception, network failures included, becomes a null result here instead of
            // cancelling the task.
            object = action.doInBackground();
        } catch (Exception e) {
            Log.i("devlog", String.valueOf(e.getMessage()));
            object = null;
        }
        return object;

    }

    /*
     * 执行前运行于ui主线程
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /*
     * 执行结束后运行于ui主线程
     */
    @Override
    protected void onPostExecute(JSONObject result) {
        try {
            // Only a JSONException thrown by done is caught and printed. Other runtime exceptions
            // still propagate on the main thread.
            action.done(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.onPostExecute(result);
    }

    /*
     * 运行与ui主线程，更新进度
     */
    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    /*
     * 执行结束后运行取消操作于ui主线程
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * 动作接口
     * 本动作接口运行在 doInBackground 和done方法里面
     */
    public static interface Action {

        /**
         * Runs on the worker thread, so it must not touch views.
         */
        JSONObject doInBackground() throws Exception;

        void done(JSONObject result) throws JSONException;
    }
}
