/*
 * The launcher step loads the account from default shared preferences into the static myAccount
 * and makes sure a device id exists. It then starts MainActivity and finishes, so Back doesn't
 * return here.
 */
package com.pelderio.topauto.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.pelderio.topauto.common.Account;

import java.util.UUID;

public class SplashActivity extends AppCompatActivity {

    public static Account myAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        myAccount = new Account(preferences);
        // the device's own id, kept for approvals and cache names whether signed in or not
        myAccount.uid = preferences.getString("uid", null);
        if (myAccount.uid == null) {
            myAccount.uid = UUID.randomUUID().toString();
            // commit writes at once, so the id is stored before MainActivity starts, and an id
            // made here is reused on every later launch.
            preferences.edit().putString("uid", myAccount.uid).commit();
        }
        System.out.println("splash account type: " + myAccount.accountType + " uid: " + myAccount.uid);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
