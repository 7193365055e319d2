/*
 * Loads default preference values from the general settings XML at startup and applies the light
 * or dark theme chosen in the "theme" preference. Static helpers format durations and byte sizes
 * for display and pick theme resources.
 */
package com.melnotro.worldradio;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import app.res.widgets.ThemeUtils;

public class MainApplication extends Application{


    public static String twoDigits(int n)
    {
        return String.format("%02d", n);
    }


    public static String formatDuration(Context context, long duration)
    {

        long ms = (duration % 1000);
        int seconds = (int) (duration / 1000 % 60);
        int minutes = (int) ((duration / (1000*60)) % 60);
        int hours   = (int) ((duration / (1000*60*60)) % 24);
        // For example, 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second, shown as 1 plus the
        // day symbol and 01:01:01. 65000 ms shows as 01:05, because zero hours are left out.
        int days = (int) (duration/(1000*60*60*24));
        String s="";
        if(days>0 ) s = days+ context.getString(R.string.days_symbol) +" "+twoDigits(hours)+":"+twoDigits(minutes)+":"+twoDigits(seconds);
        else {
            if(hours>0) s = twoDigits(hours)+":";
            s= s+twoDigits(minutes)+":"+twoDigits(seconds);
        }
        return s;
    }

    public static String formatSize(Context context,long size) {
        // The thresholds are a tenth of a unit. So 200000 bytes, which is above 104857.6, already
        // shows as about 0.19 MB.
        if (size > 1024 * 1024 * 1024 / 10.0)
            return context.getString(R.string.size_gb, size / 1024.0f / 1024.0f / 1024.0f);
        if (size > 1024 * 1024 / 10.0)
            return context.getString(R.string.size_mb, size / 1024.0f / 1024.0f);
        return context.getString(R.string.size_kb, size / 1024.0f);
    }

    public static int getPrimaryColor(Context context) {
        return ThemeUtils.getThemeColor(context, pickThemeValue(context, R.attr.colorPrimary, R.attr.secondBackground));
    }

    public static int pickThemeValue(Context context, int defaultIdThemeVal,int darkIdThemeVal){
        // Only the exact value Theme_Dark selects the dark id. A missing preference reads as empty
        // and picks the default.
        if(PreferenceManager.getDefaultSharedPreferences(context).getString("theme", "").equals("Theme_Dark")){
            return darkIdThemeVal;
        }
        else{
            return defaultIdThemeVal;
        }
    }
    public int getThemeRes() {
       return pickThemeValue(this,R.style.AppThemeLight,R.style.AppThemeDark);
    }



    @Override
    public void onCreate() {
        super.onCreate();
        // With readAgain false, the XML defaults are applied once and later launches leave stored
        // values alone.
        PreferenceManager.setDefaultValues(this, R.xml.rec_pref_general, false);
        setTheme(getThemeRes());
    }




}
