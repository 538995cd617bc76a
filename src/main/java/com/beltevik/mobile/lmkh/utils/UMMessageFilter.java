/*
 * Turns the custom JSON of an incoming push message into local effects for the current family. The
 * effect is a status-bar notification, a scheduled or cancelled reminder alarm, or a started
 * location service. MsgJump is the entry point: it loads ring, vibrate and silent-period settings
 * through getConfig, parses the payload into instance fields, drops messages for another family,
 * then dispatches on msgtype. noty reads those settings from the fields, so getConfig must run
 * before it, and it bumps unread counters through storePushMsgNum. Reminders live in the
 * user_alarm table of ideal.sql and are tied to AlarmManager broadcasts keyed by the reminder id.
 */
package com.beltevik.mobile.lmkh.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import com.selmeria.studys.AlarmReceiver;
import com.selmeria.studys.DatabaseHelper;
import com.umeng.message.entity.UMessage;
import com.beltevik.mobile.lmkh.F;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.act.remaind.RemaindListAg;
import com.beltevik.mobile.lmkh.service.LocationService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UMMessageFilter {

    private Context _context;

    /**
     * Message codes double as notification ids in noty, so each code shows at most one
     * notification at a time. Codes above 6 (CARE_IN, CARE_OUT, SYS_REMIND) are treated as system
     * messages and the rest as requests.
     */
    int BE_INVITATION = 0;// 被邀请
    int INVITATION = 1;// 发出邀请
    int INVITATION_ACCEPT = 2;// 接受邀请
    int INVITATION_REFUSE = 3;// 拒绝邀请
    int ADDFRIEND = 4;// 发出加好友
    int ADDFRIEND_REFUSE = 5;// 添加好友拒绝
    int ADDFRIEND_ACCEPT = 6;// 添加好友同意
    int CARE_IN = 7;// 进入看护范围内
    int CARE_OUT = 8;// 离开看护范围

    int SYS_REMIND = 9;
    /**
     * Set by MsgJump from the payload and kept on the instance; they feed the notification texts
     * and the reminder calls.
     */
    String uMessagetype;
    String uMessagecontent;

    private String ttime; // 时间

    private String id; // 提醒ID

    private String rtype; // 提醒类型：0--范围提醒、1--定位提醒、2--系统通知

    /**
     * Set by addRemind: the parsed reminder time and the moment it is compared against.
     */
    private Date beginTime, currentTime;

    private AlarmManager mAlarm;

    /**
     * Replaced by a new helper on every addData call.
     */
    private DatabaseHelper dbHelper;

    //系统及备忘录提醒设置, 接受到消息后 默认发送提示
    private boolean sys_is_remind, sys_is_shake, memo_is_remind, memo_is_shake;
    //控制响铃/震动的静音时段
    private int silent_start_hour, silent_start_minute,
            silent_end_hour, silent_end_minute;
    private String silent_time;

    private String familyno = "";

    String fromcareid;
    String fromcarename;
    String fromcareimage;
    String tocareid;
    String tocarename;
    private String tid; // 通知ID（用户间）
    private String tcontent; // 通知内容
    private String tname; // 通知名称

    JSONObject custombody, customcontent;

    /**
     * Handles one push message. A JSONException is only logged, and the fields keep the values
     * they already had. INVITATION_REFUSE, ADDFRIEND_REFUSE and any unknown msgtype produce no
     * effect.
     */
    public void MsgJump(UMessage msg, Context context) {
        this._context = context; //获取Context 
        //获取系统提醒设置参数
        getConfig(context);

        Log.e("uMessage", msg.toString());

        try {
            custombody = new JSONObject(msg.custom
                    .toString());

            familyno = custombody.optString("familyno");

            Log.e("FAMILY_NO", familyno);

            uMessagetype = custombody.optString("msgtype");

            // msg arrives as a nested JSON string and is parsed a second time. When it is empty,
            // the sender and reminder fields keep whatever an earlier call on this instance left
            // in them.
            if (!custombody.optString("msg").equals("")) {
                customcontent = new JSONObject(
                        custombody.optString("msg"));

                fromcareid = customcontent.optString("fromcareid");
                fromcarename = customcontent.optString("fromcarename");
                fromcareimage = customcontent.optString("fromcareimage");
                tocareid = customcontent.optString("tocareid");
                tocarename = customcontent.optString("tocarename");
                tname = customcontent.optString("tname");
                tid = customcontent.optString("tid");
                tcontent = customcontent.optString("tcontent");
                ttime = customcontent.optString("ttime");
                id = customcontent.optString("id");
                rtype = customcontent.optString("rtype");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //只处理当前家庭的消息
        if (!familyno.equals(F.getUserInfo(_context).getFamily_no())) return;

        // Each notification branch passes its message code as state, which selects the
        // notification id, the ring settings and the counter inside noty. No branch passes a
        // bundle, so the opened list screen receives no extras.
        if (uMessagetype.equals("INVITATION")) {

            this.noty(context, R.drawable.default_image, "一个看护申请", "看护申请",
                    fromcarename + "请求看护您", RemaindListAg.class, null, INVITATION);
        } else if (uMessagetype.equals("BE_INVITATION")) {
            this.noty(context, R.drawable.default_image, "一个被看护看护申请", "被看护申请",
                    fromcarename + "请求被您看护", RemaindListAg.class, null, BE_INVITATION);
        } else if (uMessagetype.equals("INVITATION_ACCEPT")) {

            this.noty(context, R.drawable.default_image, "一个看护申请", "看护申请",
                    tocarename + "同意您的看护请求", RemaindListAg.class,
                    null, INVITATION_ACCEPT);

        } else if (uMessagetype.equals("INVITATION_REFUSE")) {
        } else if (uMessagetype.equals("CARE_IN")) {
            this.noty(context, R.drawable.default_image, "一个看护通知", "看护通知", tocarename
                            + "进入看护范围",
                    RemaindListAg.class, null,
                    CARE_IN);
        } else if (uMessagetype.equals("CARE_OUT")) {
            this.noty(context, R.drawable.default_image, "一个看护通知", "看护通知", tocarename
                    + "离开看护范围", RemaindListAg.class, null,
                    CARE_OUT);
        } else if (uMessagetype.equals("ADDFRIEND")) {
            this.noty(context, R.drawable.default_image, "一个家人申请", "家人申请", fromcarename
                    + "请求添加您为家人", RemaindListAg.class, null,
                    ADDFRIEND);
        } else if (uMessagetype.equals("ADDFRIEND_ACCEPT")) {

            this.noty(context, R.drawable.default_image, "一个家人申请", "家人申请", tocarename
                    + "同意添加您为家人", RemaindListAg.class,
                    null, ADDFRIEND_ACCEPT);
        } else if (uMessagetype.equals("ADDFRIEND_REFUSE")) {
        } else if (uMessagetype.equals("SYS_REMIND")) {

            String remindText = "";
            // rtype chooses the body text; any other value leaves the text empty, but the
            // notification is still shown.
            if ("0".equals(rtype)) {
                remindText = "您收到一条范围提醒";
            } else if ("1".equals(rtype)) {
                remindText = "您收到一条定位提醒";
            } else if ("2".equals(rtype)) {
                remindText = "您收到一条系统通知";
            }

            this.noty(context, R.drawable.default_image, "一个系统消息", "系统消息",
                    remindText, RemaindListAg.class, null,
                    SYS_REMIND);
        } else if (uMessagetype.equals("ADD_REMIND")) {
            // The reminder messages show nothing themselves; they only schedule or cancel an alarm
            // keyed by id.
            this.addRemind(context, tcontent, ttime, id);
        } else if (uMessagetype.equals("DELETE_REMIND")) {
            this.deleteRemind(context, id);
        } else if (uMessagetype.equals("START_SERVICE")) {
            this.start_service(context);
        }
    }

    /****
     * 定位功能
     *
     * @param context
     */
    private void start_service(Context context) {
        // Starts LocationService on every START_SERVICE message, whether or not it is already
        // running.
        Intent service = new Intent(context, LocationService.class);
        context.startService(service);
        LogUtil.d("startService" + this.getClass().getName());
    }

    private void deleteRemind(Context context, String id) {
        mAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        //设置数据
        intent.putExtra("alarm_id", id);
        // The request code and target class match those used in addRemind, and AlarmManager
        // ignores extras when matching, so cancel finds the same pending broadcast. A non-numeric
        // id throws NumberFormatException here, before anything is cancelled or deleted.
        PendingIntent sender = PendingIntent.getBroadcast(context, Integer.valueOf(id), intent, 0);
        //取消
        mAlarm.cancel(sender);
        // The reminder's row goes too, and the widget is told to refresh.
        SQLiteDatabase db = new DatabaseHelper(context, "ideal.sql").getWritableDatabase();
        // Removes every user_alarm row whose id equals the message id; no match deletes nothing.
        db.delete("user_alarm", "id=?", new String[]{id});
        db.close();
        context.sendBroadcast(new Intent("com.selmeria.note.widget"));
    }

    /***************************************************************************************************************
     * 提醒方法
     ****************************************************************************************************************/
    public void noty(Context context, int icon, String tickertext,
                     String title, String Text, Class<?> cls, Bundle bundle, int state) {
        // A null context skips everything, including the counter update.
        if (context != null) {
            // Get NotificationManager
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(ns);
            // Clears any earlier notification with the same code before the new one is posted.
            mNotificationManager.cancel(state);
            CharSequence tickerText = tickertext;
            long when = System.currentTimeMillis();
            Notification notification = new Notification(icon, tickerText,
                    when);
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            //判断是否在静音时段

            Calendar currentCalendar, startCalendar, endCalendar;

            currentCalendar = Calendar.getInstance();
            startCalendar = Calendar.getInstance();
            endCalendar = Calendar.getInstance();


            // Only hour and minute are replaced, so start and end keep today's date. With a period
            // of 12:00 to 14:00, a message at 13:00 is silent and one at 15:00 is not. With the
            // defaults of 0:00 to 0:00, start equals end, so no moment is both after and before
            // and nothing is silenced.
            startCalendar.set(Calendar.HOUR_OF_DAY, silent_start_hour);
            startCalendar.set(Calendar.MINUTE, silent_start_minute);
            endCalendar.set(Calendar.HOUR_OF_DAY, silent_end_hour);
            endCalendar.set(Calendar.MINUTE, silent_end_minute);

            // Codes 7 to 9 follow the system switches and the silent period; codes 0 to 6 follow
            // the memo switches and ignore the silent period.
            if (state > 6) {
                //系统设置
                //在静音时段
                if (currentCalendar.getTime().after(startCalendar.getTime()) && currentCalendar.getTime().before(endCalendar.getTime())) {
                    //不设置声音
                    notification.sound = null;
                    //不设置震动
                    notification.vibrate = null;
                } else {
                    if (sys_is_remind) {
                        // An enabled switch adds the platform default sound or vibration; a
                        // disabled one only clears the explicit field and adds no default.
                        notification.defaults |= Notification.DEFAULT_SOUND;
                    } else {
                        notification.sound = null;
                    }
                    if (sys_is_shake) {
                        notification.defaults |= Notification.DEFAULT_VIBRATE;
                    } else {
                        notification.vibrate = null;
                    }
                }

            } else {
                if (memo_is_remind) {
                    notification.defaults |= Notification.DEFAULT_SOUND;
                } else {
                    notification.sound = null;
                }
                if (memo_is_shake) {
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                } else {
                    notification.vibrate = null;
                }
            }

            // Uses the same split as above: codes 7 to 9 raise sys_remind_num, and codes 0 to 6
            // raise add_remind_num.
            if (state > 6) {
                storePushMsgNum(context, 0);
            } else {
                storePushMsgNum(context, 1);
            }

            CharSequence contentTitle = title;
            CharSequence contentText = Text;
            Intent notificationIntent = new Intent(context, cls);
            // 将数据包装在intent中，传入下一个activity
            if (bundle != null) {
                notificationIntent.putExtras(bundle);
            }
            // Request code 0 is shared by every notification that opens the same screen.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                    notificationIntent, 0);

            notification.setLatestEventInfo(context, contentTitle, contentText,
                    contentIntent);
            // The id is the message code, so a later message of the same code replaces the earlier one.
            mNotificationManager.notify(state, notification);
        }
    }

    /**
     * Inserts one reminder row into user_alarm. mtime arrives already reformatted by addRemind.
     */
    public void addData(Context _context, String mtext, String mtime, long isalarm, String id) {
        dbHelper = new DatabaseHelper(_context, "ideal.sql");
        ContentValues values = new ContentValues();
        values.put("mtext", mtext);
        values.put("mtime", mtime);
        values.put("isalarm", 1L);
        values.put("id", id);
        //插入数据库
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert("user_alarm", null, values);
        db.close();
    }

    /**
     * 添加提醒事项
     *
     * @param mtext 提醒的文本
     * @param mtime 提醒的时间
     */
    public void addRemind(Context _context, String mtext, String mtime, String id) {
        //如果提醒时间在现在时间之后才进行添加,不然的话没有意义
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Schedules a reminder only when mtime parses as yyyy-MM-dd HH:mm. On a parse failure the
        // method returns without storing, scheduling or broadcasting anything.
        try {
            beginTime = sdf.parse(mtime);
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }
        currentTime = new Date();
        // A time equal to now is still accepted; earlier times are dropped without any notice.
        if (beginTime.getTime() >= currentTime.getTime()) {
            // The stored row holds the time in the year-month-day-hour-minute display pattern, not
            // in the input pattern.
            this.addData(_context, mtext, new SimpleDateFormat("yyyy年MM月dd日HH时mm分").format(beginTime), 1L, id);
            //注册一个定时事件
            mAlarm = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(_context, AlarmReceiver.class);
            //设置数据
            intent.putExtra("alarm_id", Long.parseLong(id));
            PendingIntent sender = PendingIntent.getBroadcast(_context, Integer.valueOf(id), intent, 0);
            // RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
            mAlarm.set(AlarmManager.RTC_WAKEUP, beginTime.getTime(), sender);
            //发送更新widget的广播

            Intent mWidgetIntent = new Intent();
            mWidgetIntent.setAction("com.selmeria.note.widget");
            // Tells listeners of this action, such as the widget, that the reminder list changed.
            _context.sendBroadcast(mWidgetIntent);

        }
    }

    /*
     * @param state
     *            0 -> 系统消息/看护通知 1 -> 申请消息
     */
    public void storePushMsgNum(Context context, int state) {

        // Both handles point at the same pushmsgnum file, so the value read is the stored count
        // before this increment. For example, a missing key reads as 0 and is stored as 1, and a
        // stored 2 becomes 3.
        SharedPreferences msgmune_preferences = context.getSharedPreferences("pushmsgnum", Context.MODE_PRIVATE);
        SharedPreferences msgmune_preferences_add = context.getSharedPreferences("pushmsgnum", Context.MODE_PRIVATE);

        SharedPreferences.Editor msgmune_preferences_editor = msgmune_preferences.edit();

        switch (state) {
            case 0:
                msgmune_preferences_editor.putInt("sys_remind_num", msgmune_preferences_add.getInt("sys_remind_num", 0) + 1);
                break;

            case 1:
                msgmune_preferences_editor.putInt("add_remind_num", msgmune_preferences_add.getInt("add_remind_num", 0) + 1);
                break;

            default:
                break;
        }

        // commit writes synchronously. A state other than 0 or 1 commits an editor with no
        // changes.
        msgmune_preferences_editor.commit();

    }

    /**
     * 获取系统设置
     */
    public void getConfig(Context _context) {
        // When nothing has been saved, all four switches default to on and every silent bound
        // defaults to 0.
        SharedPreferences ringPreferences = _context.getSharedPreferences("ringconfig", Context.MODE_PRIVATE);
        sys_is_remind = ringPreferences.getBoolean("sys_is_remind", true);
        sys_is_shake = ringPreferences.getBoolean("sys_is_shake", true);
        memo_is_remind = ringPreferences.getBoolean("memo_is_remind", true);
        memo_is_shake = ringPreferences.getBoolean("memo_is_shake", true);

        SharedPreferences silentPreferences = _context.getSharedPreferences("silenttimeconfig", Context.MODE_PRIVATE);

        silent_start_hour = silentPreferences.getInt("silent_start_hour", 0);
        silent_start_minute = silentPreferences.getInt("silent_start_minute", 0);
        silent_end_hour = silentPreferences.getInt("silent_end_hour", 0);
        silent_end_minute = silentPreferences.getInt("silent_end_minute", 0);
        silent_time = silentPreferences.getString("silent_time", "");

    }
}
