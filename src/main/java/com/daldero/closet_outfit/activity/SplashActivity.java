/*
 * Prepares preferences and the Realm store at launch, seeds starter data on the first run only,
 * and forwards any incoming "link" extra to MainActivity before closing itself.
 */
package com.daldero.closet_outfit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import app.billing.BillingPrefs;
import app.billing.ClosetStore;

public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String link = "";
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // link stays empty when there are no extras, but it becomes null when extras exist
                // without that key.
                link = extras.getString("link");
            }
        }

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("link", link);

        BillingPrefs.initialize(getApplicationContext());
        ClosetStore.getInstance().initRealm(getApplicationContext());

        // The "at_first" flag is written only after seedData returns, so seeding runs again on a
        // later launch if it never completed.
        if (BillingPrefs.getInt(getApplicationContext(), "at_first") != 1) {
            ClosetStore.getInstance().seedData(getApplicationContext());
            BillingPrefs.putInt(getApplicationContext(), "at_first", 1);
        }

        startActivity(intent);
        finish();
    }
}
