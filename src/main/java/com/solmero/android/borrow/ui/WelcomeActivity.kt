/*
 * Splash screen that waits two seconds, then finishes itself and opens `MainActivity`. The back
 * key is consumed and `isBackDisabled` returns true, so the user cannot leave during the wait. The
 * timer subscription is disposed in `onDestroy`, so the navigation does not fire after the
 * activity is gone.
 */
package com.solmero.android.borrow.ui

import android.os.Bundle
import android.view.KeyEvent
import com.solmero.android.borrow.R
import com.solmero.android.borrow.base.BaseActivity
import com.solmero.android.borrow.ui.main.MainActivity
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class WelcomeActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_welcome

    /**
     * Assigned in `initView` and read in `onDestroy`, so `onDestroy` throws
     * `UninitializedPropertyAccessException` if `initView` never ran.
     */
    lateinit var timeDisposable: Disposable

    override fun initView(savedInstanceState: Bundle?) {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        // The timer emits once after 2000 ms; `observeOn` moves the callback to the main thread,
        // where `finish` and starting an activity must run.
        timeDisposable = Flowable.timer(2000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                finish()
                navigateTo(MainActivity::class.java)
            }
    }

    override fun onDestroy() {
        timeDisposable.dispose()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true marks the back press as handled, so the default back action that would
        // close the activity is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun isBackDisabled(): Boolean {
        return true
    }

    companion object {
    }
}
