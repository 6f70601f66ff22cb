package com.misaza;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 显示一个 Hero 页面（HeroFragment）的 Activity；createFragment 给出页面，默认没有。
 */
public class HeroFragmentActivity extends AppCompatActivity {
    private HeroFragment heroFragment;

    /**
     * 本界面显示的页面，null 为不显示页面
     */
    public HeroFragment createFragment() {
        return null;
    }

    public HeroFragment getHeroFragment() {
        return heroFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        heroFragment = (HeroFragment) getSupportFragmentManager().findFragmentByTag(HeroFragment.TAG);
        if (heroFragment == null) {
            heroFragment = createFragment();
            if (heroFragment != null) {
                getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, heroFragment, HeroFragment.TAG).commit();
            }
        }
    }
}
