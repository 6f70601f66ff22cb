package mafia.activities;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misaza.HeroActivity;
import com.misaza.HeroApplication;
import com.misaza.HeroFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mafia.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 底部 Tab 的主界面：Tab 来自 HeroApplication 的主 Tab 配置（url、title、imageId、imageIdSeleted），tab 名称为
 * title；每个 Tab 的页面由 getTabFragment 按名称给出，放在 content_frame 中。打开时先显示加载遮罩
 * （setUpLoading），finishLoading 后去掉（onLoadingFinished）。
 */
public abstract class BaseTabActivity extends HeroActivity {
    protected List<String> tabNames = new ArrayList<>();
    protected Map<String, String> tabUrls = new HashMap<>();

    private final List<TextView> tabViews = new ArrayList<>();
    private final List<int[]> tabIcons = new ArrayList<>();
    private TextView titleView;
    private int currentTab = -1;
    private boolean loading;

    public abstract Fragment getTabFragment(String tabName);

    /**
     * 界面重建时替换已有的 Tab 页面
     */
    protected abstract void initTabFragments();

    protected void setUpLoading() {
    }

    protected void onLoadingFinished() {
    }

    @Override
    public HeroFragment createFragment() {
        return null;
    }

    @Override
    public HeroFragment getCurrentFragment() {
        if (currentTab < 0) {
            return null;
        }
        Fragment f = getSupportFragmentManager().findFragmentByTag(tabNames.get(currentTab));
        return f instanceof HeroFragment ? (HeroFragment) f : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hero_main_tab);
        titleView = (TextView) findViewById(R.id.title);
        LinearLayout tabBar = (LinearLayout) findViewById(R.id.tabBar);
        JSONArray tabs = HeroApplication.getInstance().getMainTab().getTabs();
        for (int i = 0; i < tabs.length(); i++) {
            JSONObject tab = tabs.optJSONObject(i);
            final int index = i;
            String name = tab.optString("title");
            tabNames.add(name);
            tabUrls.put(name, tab.optString("url"));
            tabIcons.add(new int[] {tab.optInt("imageId"), tab.optInt("imageIdSeleted")});
            TextView tabView = new TextView(this);
            tabView.setText(name);
            tabView.setGravity(Gravity.CENTER);
            tabView.setTextColor(new ColorStateList(new int[][] {{android.R.attr.state_selected}, {}},
                    new int[] {getResources().getColor(R.color.c0), Color.GRAY}));
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeTab(index);
                }
            });
            tabBar.addView(tabView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            tabViews.add(tabView);
        }
        if (savedInstanceState != null) {
            initTabFragments();
        }
        loading = true;
        setUpLoading();
        changeTab(0);
    }

    public void changeTab(int index) {
        if (index < 0 || index >= tabNames.size() || index == currentTab) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (currentTab >= 0) {
            Fragment shown = fm.findFragmentByTag(tabNames.get(currentTab));
            if (shown != null) {
                ft.hide(shown);
            }
        }
        String name = tabNames.get(index);
        Fragment f = getTabFragment(name);
        if (f.isAdded()) {
            ft.show(f);
        } else {
            ft.add(R.id.content_frame, f, name);
        }
        ft.commitNowAllowingStateLoss();
        currentTab = index;
        for (int i = 0; i < tabViews.size(); i++) {
            TextView tabView = tabViews.get(i);
            tabView.setSelected(i == index);
            tabView.setCompoundDrawablesWithIntrinsicBounds(0, tabIcons.get(i)[i == index ? 1 : 0], 0, 0);
        }
        setTitleText(name);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    /**
     * 页面已加载：去掉加载遮罩（只一次）
     */
    public void finishLoading() {
        if (loading) {
            loading = false;
            onLoadingFinished();
        }
    }
}
