package com.application.ui.activity;

import unnamed.BaseActivity;

/**
 * The app's first screen, opened anew after an invalid token resets the app.
 */
public class SplashActivity extends BaseActivity {
}
