/*
 * Base class for screens that show a custom action bar with a title and a back arrow. Subclasses
 * supply the layout through getLayoutResId(), and onCreate sets up the bar and fills the title
 * from the activity's title. Menu selections are passed to the analytics agent before and after
 * normal handling, and the home button triggers back navigation.
 */
package mafia.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.misaza.HeroFragment;
import com.misaza.HeroFragmentActivity;

import mafia.R;

public abstract class BaseActionbarActivity extends HeroFragmentActivity {

    private TextView titleView;

    /**
     * titleView is assigned only in onCreate, so this must not be called earlier.
     */
    public void setTitleText(String titleText) {
        titleView.setText(titleText);
    }

    public abstract int getLayoutResId();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before the action bar is configured, and the custom view must be
        // set before getCustomView() can return the title view.
        setContentView(getLayoutResId());

        // action bar：显示自定义视图和返回按钮（DISPLAY_SHOW_CUSTOM | DISPLAY_HOME_AS_UP）
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
        getSupportActionBar().setCustomView(R.layout.custom_actionbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        View customActionBarView = getSupportActionBar().getCustomView();
        titleView = (TextView) customActionBarView.findViewById(R.id.title);
        titleView.setText(getTitle());
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        // The agent is told about the selection first and about the handled result last, so the
        // normal handling in between stays unchanged.
        VdsAgent.onOptionsItemSelected(this, item);
        if (item.getItemId() == android.R.id.home) {
            // After going back, the item is still passed to the superclass, and its answer is what
            // this method returns.
            onBackPressed();
        }
        boolean handled = super.onOptionsItemSelected(item);
        VdsAgent.handleClickResult(new Boolean(handled));
        return handled;
    }

    /**
     * Dropping DISPLAY_HOME_AS_UP removes the back arrow and keeps only the custom view; the blank
     * view is hidden only if the custom layout has one.
     */
    protected void hideBlankView() {
        // 只显示自定义视图（DISPLAY_SHOW_CUSTOM）
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View customActionBarView = getSupportActionBar().getCustomView();
        if (customActionBarView != null) {
            View blankView = customActionBarView.findViewById(R.id.blankView);
            if (blankView != null) {
                blankView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public HeroFragment getHeroFragment() {
        return null;
    }
}
