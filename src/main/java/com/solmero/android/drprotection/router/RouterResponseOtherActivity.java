/*
 * Activity with no layout that answers a router URI. For the go-login route it builds the JSON
 * reply, attaches it to its own launching intent as the RESPONSE extra and posts that intent on
 * the event bus. It then finishes at once, whatever the URI was.
 */
package com.solmero.android.drprotection.router;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.solmero.android.common.OttoBus;

public class RouterResponseOtherActivity extends AppCompatActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getDataString().startsWith("drm-sdk://protection.drm/go-login")) {
            String response = RouterRespHelper.buildGoLoginResponse(RouterResponseOtherActivity.this, getIntent());
            Intent intent = getIntent();
            intent.putExtra("RESPONSE", response);
            OttoBus.post(intent);
        }
        finish();
    }
}
