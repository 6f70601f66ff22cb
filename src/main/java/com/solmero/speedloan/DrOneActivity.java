/*
 * The DrActivity variant that is used when the head bar is visible. It turns off the default
 * transition, plays its own exit animation when it finishes, and closes itself when a child
 * returns result code -1009.
 */
package com.solmero.speedloan;

import android.content.Intent;
import android.os.Bundle;

import com.misaza.HeroActivity;

import mafia.R;

public class DrOneActivity extends DrActivity {

    @Override
    public boolean useDefaultTransition() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is applied right after super.finish, so it replaces the transition
        // that would otherwise play.
        HeroActivity.applyTransition(this, R.anim.activity_still,
                R.anim.activity_pop_down);
    }

    private boolean launchFromHome = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code -1009 finishes this page first, and the result is then still passed to
        // DrActivity's handling.
        if (resultCode == -1009) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchFromHome = getIntent().getBooleanExtra("launchFromHome", false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
