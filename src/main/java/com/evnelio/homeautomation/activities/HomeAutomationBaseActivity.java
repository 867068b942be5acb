/*
 * Shared parent for the home automation screens; onCreate only passes through to
 * AppCompatActivity.
 */
package com.evnelio.homeautomation.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class HomeAutomationBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



}
