package com.application.ui.activity;

import unnamed.BaseActivity;

/**
 * The app's home screen, opened when a screen reached from a notification or a link is left.
 */
public class MotherActivity extends BaseActivity {
}
