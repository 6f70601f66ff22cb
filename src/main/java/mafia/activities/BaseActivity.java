/*
 * Tab activity whose tabs are HeroFragments, each loading the URL mapped to its tab name in
 * tabUrls. getTabFragment reuses a fragment already registered under the tab's tag and otherwise
 * builds a new one. initTabFragments, in a single transaction, replaces each tab fragment that
 * already exists and has a URL with a new HeroFragment, then shows the first tab name as the
 * title.
 */
package mafia.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.misaza.HeroFragment;

import mafia.R;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * 按 tab 名称提供 HeroFragment 的 Activity 基类
 */


public abstract class BaseActivity extends BaseTabActivity {

    @Override
    public Fragment getTabFragment(String tabName) {
        // The tab name is used as the fragment tag, so a fragment already in the manager is
        // returned as is and keeps its own arguments.
        Fragment f = getSupportFragmentManager().findFragmentByTag(tabName);
        if (f == null) {
            if (tabUrls != null && tabUrls.size() > 0) {
                String url = tabUrls.get(tabName); // 按tab name负责打开fragment地址
                if (url != null) {
                    f = new HeroFragment();
                    Bundle args = new Bundle();
                    args.putString("url", url);
                    f.setArguments(args);
                }
            }
            // New fragments are not retained across configuration changes.
            f.setRetainInstance(false);
        }
        return f;
    }

    @Override
    protected void initTabFragments() {
        //加载默认Tab Fragment
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        FragmentManager fm = getSupportFragmentManager();
        // Tabs with no fragment in the manager are skipped, and so are tabs without a URL, which
        // keep their current fragment.
        for (String tabName : tabNames) {
            Fragment f = fm.findFragmentByTag(tabName);
            if (f == null) { // 只替换已存在的 tab fragment
                continue;
            }
            if (tabUrls != null && tabUrls.size() > 0) {
                String url = tabUrls.get(tabName); // 按tab name负责打开fragment地址
                if (url != null) {
                    f = new HeroFragment();
                    Bundle args = new Bundle();
                    args.putString("url", url);
                    f.setArguments(args);
                    f.setRetainInstance(false);
                    // Reusing the tab name as the tag lets getTabFragment find the replacement
                    // later.
                    ft.replace(R.id.content_frame, f, tabName);
                }
            }
        }
        // All replacements are committed together once the loop ends; tabNames must not be empty
        // because the first entry becomes the title.
        ft.commit();
        setTitleText(tabNames.get(0));
    }

}
