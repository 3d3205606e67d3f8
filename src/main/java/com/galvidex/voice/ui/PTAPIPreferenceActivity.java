package com.galvidex.voice.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import com.galvidex.voice.R;
import com.galvidex.voice.client.Event;

/**
 * Activity for handling preference settings.
 * It uses a shared preference object to dispatch configuration updates to elements of the service.
 *
 */
@SuppressLint("Assert")
public class PTAPIPreferenceActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /** Used to notify that the TraceLevel setting has changed */
    public static final int RESULT_DYNAMIC_SETTING_CHANGED = 2;

    /** Used to notify that a setting other than TraceLevel has changed */
    public static final int RESULT_STATIC_SETTING_CHANGED = 3;

    /* (non-Javadoc)
     * @see android.preference.PreferenceActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        addPreferencesFromResource(R.xml.preferences);
        
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Registered after the preference screen is loaded, so handleEnvironmentChanged can find
        // its preferences.
        mPreferences.registerOnSharedPreferenceChangeListener(this);
        
    }

    /* (non-Javadoc)
     * @see android.preference.PreferenceActivity#onDestroy()
     */
    @Override 
    public void onDestroy()
    {
        super.onDestroy();
        
        // Paired with the registration in onCreate, so changes made after this activity is gone no
        // longer reach it.
        mPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }
    
    /* (non-Javadoc)
     * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android.content.SharedPreferences, java.lang.String)
     */
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
    {
        if(key.equalsIgnoreCase(getString(R.string.preference_key_TraceLevel)))
        {
            // Broadcast the change so that components (even those owned by other processes) can apply the new TraceLevel setting.
            sendBroadcast(new Intent(Event.INTENT_ACTION_CONFIGURATION_SETTINGS_CHANGED));
            
            // A static change takes precedence. Once it is recorded, a later TraceLevel change
            // does not downgrade the result to dynamic.
            if(mResult != RESULT_STATIC_SETTING_CHANGED)
            {                
                mResult = RESULT_DYNAMIC_SETTING_CHANGED;
                setResult(mResult);
            }
        }
        else
        {
            // An environment change also rewrites the dependent fields before the result is set.
            if(key.equalsIgnoreCase(getString(R.string.preference_key_environment)))
                handleEnvironmentChanged(prefs, key);

            // Report that a static setting has changed
            mResult = RESULT_STATIC_SETTING_CHANGED;
            setResult(mResult);
        }
    }
    
    /**
     * Copies a comma-separated environment value into the individual fields. Fields 0 to 4 go, in
     * order, to UDP domain, TCP domain, PVN1, PVN2 and settings server.
     */
    private void handleEnvironmentChanged(SharedPreferences prefs, String key)
    {
        try
        {
            String environment = prefs.getString(key, "");
            // An empty value, which is also the default when the key is absent, leaves the fields
            // as they are.
            if(environment.length() == 0)
                return;
            
            String[] settings = environment.split(",");
            if(settings.length < 5)
            {
                Log.e("PTAPI", "PTAPIPreferenceActivity.handleEnvironmentChanged(): too few fields");
                return;
            }
            
            // Update the domain, PVN and settings server values in the UI since we changed these indirectly
            EditTextPreference ept = (EditTextPreference)findPreference(getString(R.string.preference_key_udp_domain));
            // Each setText persists its value, so this listener runs again for that key and
            // records a static change.
            ept.setText(settings[0]);
            ept= (EditTextPreference)findPreference(getString(R.string.preference_key_tcp_domain));
            ept.setText(settings[1]);
            ept= (EditTextPreference)findPreference(getString(R.string.preference_key_default_pvn1));
            ept.setText(settings[2]);
            ept= (EditTextPreference)findPreference(getString(R.string.preference_key_default_pvn2));
            ept.setText(settings[3]);
            ept= (EditTextPreference)findPreference(getString(R.string.preference_key_settings_server));
            ept.setText(settings[4]);
            onContentChanged();
        }
        catch(Exception e)
        {
            // Any failure here, such as a missing preference, is only logged.
            // Fields set before the failure keep their new values.
            Log.e("PTAPI", "PTAPIPreferenceActivity.handleEnvironmentChanged()", e);
        }
    }
    
    /** Preferences manager */
    private SharedPreferences mPreferences;
    
    /** The result state */
    private int mResult = RESULT_OK;
}
