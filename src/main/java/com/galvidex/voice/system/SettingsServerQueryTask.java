/*
 * Posts the non-default settings as a JSON body to the settings url, with the device type as a
 * query parameter. It then reads the whole reply and, when the reply marks success, updates the
 * device settings and then the preferences from them. A failure at any step, from connecting to
 * parsing, is only written to the SIP log, and nothing is applied before the reply has been
 * parsed.
 */
package com.galvidex.voice.system;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Asks the settings server for this device's audio setting overrides, sending the device type,
 * the settings that differ from the defaults and the install id, and applies the answer.
 */
public class SettingsServerQueryTask implements Runnable {

    private final SIPLogger mSipLogger;
    private final String mUrl;
    private final String mDeviceType;
    private final String mNonDefaultSettings;
    private final DeviceSettings mDeviceSettings;
    private final Context mContext;
    private final String mXInstallId;

    public SettingsServerQueryTask(SIPLogger sipLogger, String url, String deviceType, String nonDefaultSettings,
            DeviceSettings deviceSettings, Context context, boolean async, String xInstallId) {
        mSipLogger = sipLogger;
        mUrl = url;
        mDeviceType = deviceType;
        mNonDefaultSettings = nonDefaultSettings;
        mDeviceSettings = deviceSettings;
        mContext = context;
        mXInstallId = xInstallId;
    }

    @Override
    public void run() {
        try {
            // URL-encoded so that spaces or reserved characters in the device type stay inside the
            // one parameter.
            HttpURLConnection connection = (HttpURLConnection) new URL(mUrl + "?deviceType="
                    + URLEncoder.encode(mDeviceType, "UTF-8")).openConnection();
            // Enabling output makes HttpURLConnection send the body with POST instead of GET.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // With no install id, the header is left out.
            if (mXInstallId != null) {
                connection.setRequestProperty("X-Install-Id", mXInstallId);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(mNonDefaultSettings.getBytes("UTF-8"));
                }
                // A non-success HTTP status makes getInputStream throw, which ends in the outer
                // catch and is logged.
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        body.write(buffer, 0, n);
                    }
                }
            } finally {
                // Runs even when writing or reading fails, so the connection is released before
                // the exception reaches the catch.
                connection.disconnect();
            }
            JSONObject answer = new JSONObject(body.toString("UTF-8"));
            // optBoolean gives false when the flag is missing, so such a reply is ignored.
            if (answer.optBoolean(DeviceSettings.SETTING_SERVER_SUCCESS)) {
                mDeviceSettings.updateFromSettingsServer(answer);
                // Runs after the device settings have been updated, so the preferences are built
                // from the new values.
                PTAPIPreferenceManager.getInstance(mContext).updatePreferencesFromAudioSettings(mContext, mDeviceSettings);
            }
        } catch (Exception e) {
            mSipLogger.writeLogAsync("Settings server query failed: " + e + "\n");
        }
    }
}
