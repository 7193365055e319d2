/*
 * Tints the system bars on Lollipop and later, applies the theme chosen through
 * MainApplication.pickThemeValue and colors the root layout to match. After 400 ms it starts
 * MainActivity and finishes itself, so Back does not return here. The chosen style is kept in the
 * static currentTheme.
 */
package com.melnotro.worldradio;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

/**
 * Splash screen that applies the selected theme before opening the main activity.
 */

public class StartAct extends Activity{


    public RelativeLayout rootLayout;
    public static int currentTheme;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.coolDark));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        }
        int themeCurrent = MainApplication.pickThemeValue(this,R.style.AppThemeLight,R.style.AppThemeDark);
        // The theme is set before setContentView so the inflated layout uses it.
        super.setTheme(themeCurrent);
        currentTheme = themeCurrent;


        setContentView(R.layout.start_activity);
        rootLayout = (RelativeLayout) findViewById(R.id.rel_start);
        // The background is white when either this theme or MainActivity.themeStyle is the light
        // style, and the dark theme color otherwise.
        rootLayout.setBackgroundColor(currentTheme==R.style.AppThemeLight||MainActivity.themeStyle==R.style.AppThemeLight?getResources().getColor(R.color.white):getResources().getColor(R.color.coolDarkTheme));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(StartAct.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        }, 400);
    }
   }
