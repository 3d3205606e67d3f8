/*
 * Schedules broadcast alarms through AlarmManager and records each one in the "alarm_preferences"
 * store, keyed by intent action, so it can be set again later. Every schedule overload fills in
 * defaults and funnels into setAlarm. setAlarm saves the alarm as JSON before handing a
 * package-scoped broadcast PendingIntent to AlarmManager. rescheduleAll walks the stored records
 * and re-registers any whose PendingIntent no longer exists, and cancel drops the record of a
 * one-shot alarm. AlarmData carries the settings and converts them to and from JSON.
 */
package app.ads;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmScheduler {
    /**
     * Defaults are type 0 (AlarmManager.RTC_WAKEUP, wall-clock time), no extras, request code 0
     * and flags 0. An interval of 0 makes the alarm one-shot.
     */
    public static void schedule(Context context, String intentAction, long triggerAtMillis, long intervalMillis) {
        schedule(context, intentAction, 0, triggerAtMillis, intervalMillis);
    }

    /**
     * One-shot wall-clock alarm carrying extras, with caller-chosen PendingIntent flags and
     * request code 0.
     */
    public static void schedule(Context context, String intentAction, Bundle extras, long triggerAtMillis, int flags) {
        schedule(context, intentAction, extras, 0, triggerAtMillis, 0, 0, flags);
    }

    public static void schedule(Context context, String intentAction, int type, long triggerAtMillis, long intervalMillis) {
        schedule(context, intentAction, type, triggerAtMillis, intervalMillis, 0);
    }

    public static void schedule(Context context, String intentAction, int type, long triggerAtMillis,
                                long intervalMillis, int requestCode) {
        schedule(context, intentAction, type, triggerAtMillis, intervalMillis, requestCode, 0);
    }

    public static void schedule(Context context, String intentAction, int type, long triggerAtMillis,
                                long intervalMillis, int requestCode, int flags) {
        schedule(context, intentAction, null, type, triggerAtMillis, intervalMillis, requestCode, flags);
    }

    public static void schedule(Context context, String intentAction, Bundle data, int type, long triggerAtMillis,
                                long intervalMillis, int requestCode, int flags) {

        // Each action keeps one stored record, so scheduling the same action again overwrites it.
        setAlarm(context, intentAction, new AlarmData(data, triggerAtMillis, intervalMillis, type, flags, requestCode));
    }

    private static void setAlarm(Context context, String intentAction, final AlarmData alarmData) {

        Context appContext = context.getApplicationContext();

        // The record is written before the alarm is set, so rescheduleAll can find it even if the
        // system later clears the alarm.
        saveAlarm(appContext, intentAction, alarmData);

        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

        final Intent intent = new Intent(intentAction);
        // Restricting the broadcast to this package limits delivery to this app's receivers.
        // rescheduleAll builds the same package-scoped intent to look the alarm up.
        intent.setPackage(appContext.getPackageName());
        if(alarmData.getExtras() != null) {
            intent.putExtras(alarmData.getExtras());
        }

        // Action, package and request code identify the PendingIntent; extras are not part of that
        // match. A second alarm for the same action and code therefore reuses it, as the flags
        // decide.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, alarmData.getRequestCode(), intent,
                alarmData.getFlags());
        // An interval of 0 means a single shot; any other value repeats every intervalMillis
        // starting from triggerAtMillis.
        if(alarmData.getIntervalMillis() == 0) {
            alarmManager.set(alarmData.getType(), alarmData.getTriggerAtMillis(), pendingIntent);
        }
        else {
            alarmManager.setRepeating(alarmData.getType(), alarmData.getTriggerAtMillis(),
                    alarmData.getIntervalMillis(), pendingIntent);
        }
    }

    @SuppressLint("CommitPrefEdits")
    private static void saveAlarm(final Context context, final String intentAction, final AlarmData alarmData) {
        SharedPreferences.Editor editor = context.getSharedPreferences("alarm_preferences", Context.MODE_PRIVATE).edit();
        // The value is AlarmData.toString, the JSON form that fromJson reads back.
        editor.putString(intentAction, alarmData.toString());
        AdUtils.applyEditor(editor);
    }

    @SuppressLint("CommitPrefEdits")
    public static void cancel(Context context, String intentAction) {
        // Works only on the stored record; the registration held by AlarmManager is left as it is.
        SharedPreferences prefs = context.getSharedPreferences("alarm_preferences", Context.MODE_PRIVATE);
        AlarmData alarmData = loadAlarm(prefs, intentAction);
        // Only one-shot alarms are forgotten; repeating ones stay stored
        if(alarmData != null && alarmData.getIntervalMillis() == 0) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(intentAction);
            AdUtils.applyEditor(editor);
        }
    }

    public static void rescheduleAll(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("alarm_preferences", Context.MODE_PRIVATE);

        // Every key in this preferences file is an intent action written by saveAlarm.
        Set<String> alarms = prefs.getAll().keySet();

        for(String intentAction : alarms) {
            AlarmData alarmData = loadAlarm(prefs, intentAction);

            // FLAG_NO_CREATE returns null instead of creating a PendingIntent, so null means no
            // matching broadcast is registered, as happens after a reboot clears alarms.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext.getApplicationContext(), alarmData.getRequestCode(),
                    new Intent(intentAction).setPackage(appContext.getPackageName()), PendingIntent.FLAG_NO_CREATE);

            if(pendingIntent == null) {
                AppLogger.getInstance().logDebug(AppLogger.LogArea.BASIC,
                        "Rescheduling cleared alarm with action: " + intentAction
                        + " triggerAtMillis: " + alarmData.getTriggerAtMillis()
                        + " intervalMillis: " + alarmData.getIntervalMillis());

                // The stored triggerAtMillis is reused unchanged, so a one-shot time already in
                // the past fires right away.
                setAlarm(appContext, intentAction, alarmData);
            }
        }
    }

    private static AlarmData loadAlarm(SharedPreferences prefs, String intentAction) {
        // A missing key gives null, which fromJson fails on.
        final String alarmString = prefs.getString(intentAction, null);

        Assertions.assertTrue(BuildFlags.DEBUG && !TextUtils.isEmpty(alarmString), "The value should not be empty");

        AlarmData alarm = null;
        // Parse failures, including a null string, are printed and yield null.
        try {
            alarm = AlarmData.fromJson(alarmString);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        Assertions.assertTrue(BuildFlags.DEBUG && alarm != null, "Alarm should be not null");

        return alarm;
    }

    /**
     * Settings of one alarm: AlarmManager type, first trigger time, repeat interval (0 for
     * one-shot), broadcast extras, PendingIntent flags and request code.
     */
    static class AlarmData {
        private int type;
        private long triggerAtMillis;
        private long intervalMillis;
        private Bundle extras;
        private int flags;
        private int requestCode;

        public AlarmData() {
        }

        public AlarmData(Bundle data, long triggerAtMillis, long intervalMillis, int type, int flags, int requestCode) {
            this.extras = data;
            this.triggerAtMillis = triggerAtMillis;
            this.intervalMillis = intervalMillis;
            this.type = type;
            this.requestCode = requestCode;
            this.flags = flags;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public long getTriggerAtMillis() {
            return triggerAtMillis;
        }

        public void setTriggerAtMillis(long triggerAtMillis) {
            this.triggerAtMillis = triggerAtMillis;
        }

        public long getIntervalMillis() {
            return intervalMillis;
        }

        public void setIntervalMillis(long intervalMillis) {
            this.intervalMillis = intervalMillis;
        }

        public int getFlags() {
            return flags;
        }

        public void setFlags(int flags) {
            this.flags = flags;
        }

        public int getRequestCode() {
            return requestCode;
        }

        public void setRequestCode(int requestCode) {
            this.requestCode = requestCode;
        }

        public Bundle getExtras() {
            return extras;
        }

        public void setExtras(Bundle extras) {
            this.extras = extras;
        }

        @Override
        public String toString() {
            // Extras are written as two parts: data_keys lists every key and data maps keys to
            // values, so fromJson can rebuild the Bundle in key order.
            JSONObject alarmJson = new JSONObject();
            try {
                alarmJson.put("type", type);
                alarmJson.put("triggerAtMillis", triggerAtMillis);
                alarmJson.put("intervalMillis", intervalMillis);
                alarmJson.put("flags", flags);
                alarmJson.put("requestCode", requestCode);
                if(extras != null) {
                    JSONArray extrasArray = new JSONArray();
                    JSONObject extrasValues = new JSONObject();
                    for(String key : extras.keySet()) {
                        extrasArray.put(key);
                        try {
                            // A value that JSONObject rejects is skipped, yet its key stays in
                            // data_keys; fromJson then finds no value and restores that key as
                            // null.
                            extrasValues.put(key, extras.get(key));
                        }
                        catch (JSONException e) {
                            //ignore;
                        }
                    }
                    alarmJson.put("data_keys", extrasArray);
                    alarmJson.put("data", extrasValues);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return alarmJson.toString();
        }

        public static AlarmData fromJson(String alarmJson) throws JSONException {
            JSONObject jsonObject = new JSONObject(alarmJson);
            AlarmData alarmData = new AlarmData();
            alarmData.setType(jsonObject.getInt("type"));
            alarmData.setTriggerAtMillis(jsonObject.getLong("triggerAtMillis"));
            alarmData.setIntervalMillis(jsonObject.getLong("intervalMillis"));
            alarmData.setFlags(jsonObject.getInt("flags"));
            alarmData.setRequestCode(jsonObject.getInt("requestCode"));

            // Extras are rebuilt only when both parts are present; otherwise getExtras stays null.
            if(jsonObject.has("data_keys") && jsonObject.has("data")) {
                alarmData.setExtras(parseExtras(jsonObject.getJSONArray("data_keys"),
                        jsonObject.getJSONObject("data")));
            }
            return alarmData;
        }

        private static Bundle parseExtras(JSONArray keys, JSONObject values) throws JSONException {
            Bundle extras = new Bundle();
            for(int i = 0; i < keys.length(); i++) {
                String key = keys.getString(i);
                // Every value comes back as a String: an int extra 5 is restored as "5", so
                // receivers must read strings. A JSON null or a missing value gives a null entry.
                extras.putString(key, values.isNull(key) ? null : values.get(key).toString());
            }

            return extras;
        }

    }
}
