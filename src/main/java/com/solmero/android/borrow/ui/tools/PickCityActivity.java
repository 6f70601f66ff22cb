/*
 * Lets the user pick a city and returns the chosen name to the caller through setResult. The
 * screen has a header grid of hot cities read from resources, followed by an indexed list of
 * cities fetched from the network. initView builds the adapters, the header, the sticky-title
 * decoration and the side index bar, then loadCities picks the social-security or provident-fund
 * endpoint from an intent extra. showCities flattens the response into the shared cities list,
 * sorts it with the index bar's helper and appends it to indexBeans after the header. The index
 * bar and the decoration therefore both see the header entry first and the cities after it.
 */
package com.solmero.android.borrow.ui.tools;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseActivity;
import com.solmero.android.borrow.service.AuthRequest;
import com.solmero.android.borrow.service.entity.CitiesEntity;
import com.solmero.android.borrow.service.entity.CityEntity;
import com.solmero.android.borrow.service.entity.CityHeaderEntity;
import com.solmero.android.borrow.widget.recyclerview.CommonAdapter;
import com.solmero.android.borrow.widget.recyclerview.HeaderAndFooterWrapperAdapter;
import com.solmero.android.borrow.widget.recyclerview.WrapperViewHolder;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.widgets.ToastUtil;
import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;
import com.mcxtzhang.indexlib.IndexBar.widget.IndexBar;
import com.mcxtzhang.indexlib.suspension.SuspensionDecoration;

import io.reactivex.Flowable;
import retrofit2.adapter.rxjava2.Result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PickCityActivity extends BaseActivity {

    @Res
    private IndexBar indexBar;
    @Res
    private RecyclerView rvCity;
    @Res
    private TextView tvSideBarHint;

    private HeaderAndFooterWrapperAdapter wrapperAdapter;
    private SuspensionDecoration suspensionDecoration;
    private CommonAdapter<CityEntity> cityAdapter;

    private List<CityEntity> cities;
    private List<BaseIndexPinyinBean> indexBeans;
    private List<CityHeaderEntity> cityHeaders;

    private AuthRequest authRequest;

    /**
     * The result is truncated to an int before being returned as a float, so callers get whole
     * pixels; at a density of 1.5, 19dp gives 28.5 and becomes 28.
     */
    private static float dpToPx(final Context context, final int dp) {
        return (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                        context.getResources().getDisplayMetrics());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pick_city;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        if (getSupportActionBar() != null) {
            ActionBar actionBar = getSupportActionBar();
            // The title comes from the "extra_activity_title" extra; if the caller omits it,
            // setTitle receives null.
            actionBar.setTitle(getIntent().getStringExtra("extra_activity_title"));
        }

        String[] hotCities = getResources().getStringArray(R.array.hot_cities);

        indexBeans = new ArrayList<>();

        cityHeaders = new ArrayList<>();
        // The single header entity holds the hot-city names, its label and its index tag. It is
        // added to indexBeans before any city, so it always indexes first.
        cityHeaders.add(new CityHeaderEntity(Arrays.asList(hotCities),
                getString(R.string.pick_city_hot_cities),
                getString(R.string.pick_city_hot_cities_tag)));
        indexBeans.addAll(cityHeaders);

        cities = new ArrayList<>();
        // The adapter is backed by the cities field itself, so showCities refills that same list
        // in place instead of building a new adapter.
        cityAdapter = new CommonAdapter<CityEntity>(this, R.layout.layout_item_city, cities) {
            @Override
            public void convert(WrapperViewHolder holder, final CityEntity entity) {
                holder.setText(R.id.tvCity, entity.getName());
                holder.getItemView().setOnClickListener(view -> selectCity(entity, view));

            }

            private void selectCity(CityEntity entity, View view) {
                // A city picked from the main list returns both its name and its full code. A
                // hot-city pick returns only the name. Both write the extras onto the activity's
                // own launching intent and hand that intent back as the result.
                setResult(RESULT_OK, getIntent().putExtra("extra_select_city", entity.getName())
                        .putExtra("extra_select_city_fullcode", entity.getFullcode()));
                finish();
            }
        };
        wrapperAdapter = new HeaderAndFooterWrapperAdapter(cityAdapter) {
            @Override
            public void bindHeaderHolder(WrapperViewHolder holder, int position,
                    int layoutId, Object object) {
                // Only the hot-city header layout is bound. It holds a nested RecyclerView showing
                // the header's names in a three-column grid.
                if (layoutId == R.layout.layout_item_city_header) {
                    final CityHeaderEntity entity = (CityHeaderEntity) object;
                    RecyclerView rvData = holder.findView(R.id.rvData);
                    rvData.setAdapter(new CommonAdapter<String>(PickCityActivity.this, R.layout.layout_item_city_header_item, entity.getHeaderItems()) {
                        @Override
                        public void convert(WrapperViewHolder holder, final String city) {
                            holder.setText(R.id.tvName, city);
                            holder.getItemView().setOnClickListener(view -> selectCity(city, view));
                        }

                        private void selectCity(String city, View view) {
                            setResult(RESULT_OK, getIntent().putExtra("extra_select_city", city));
                            finish();
                        }
                    });
                    rvData.setLayoutManager(new GridLayoutManager(PickCityActivity.this, 3));
                }

            }
        };
        // The header sits at wrapper index 0, so the cities start at adapter position 1.
        wrapperAdapter.setHeader(0, R.layout.layout_item_city_header, cityHeaders.get(0));

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvCity.setLayoutManager(layoutManager);
        rvCity.setAdapter(wrapperAdapter);

        // Sizes are converted from dp to whole pixels. If getHeaderCount() counts the single
        // header set above, the value passed to setHeaderViewCount is 1 - 1 = 0.
        suspensionDecoration = new SuspensionDecoration(this, indexBeans)
                .setmTitleHeight((int) dpToPx(this, 19))
                .setColorTitleBg(ContextCompat.getColor(this, R.color.divideLineBg))
                .setTitleFontSize((int) dpToPx(this, 14))
                .setColorTitleFont(getResources().getColor(R.color.textBlack))
                .setHeaderViewCount(wrapperAdapter.getHeaderCount() - cityHeaders.size());
        rvCity.addItemDecoration(suspensionDecoration);

        // The index bar shares rvCity's layout manager so it can scroll the list, and
        // tvSideBarHint is handed to it as the view for the pressed index text.
        indexBar.setmPressedShowTextView(tvSideBarHint).setNeedRealIndex(true).setmLayoutManager(layoutManager)
                .setHeaderViewCount(wrapperAdapter.getHeaderCount() - cityHeaders.size());

        loadCities();
    }

    private void loadCities() {
        if (authRequest == null) {
            authRequest = NetworkFactory.getRetrofit().create(AuthRequest.class);
        }

        String source = getIntent().getStringExtra("extra_city_source");
        if (TextUtils.isEmpty(source)) {
            // Any source other than "social_security", including a missing extra, falls back to
            // the provident-fund endpoint.
            source = "provident_fund";
        }

        Flowable<Result<ContentWrapper<CitiesEntity>>> flowable = source.equals("social_security") ? authRequest.socialSecurityCities() : authRequest.providentFundCities();
        // The subscription is registered through addDisposable. flatMap unwraps the content
        // wrapper, so showCities receives the CitiesEntity directly, and any failure reaches
        // showError as a toast.
        addDisposable(
                ServiceCreator.createFlowable("fetchCities", flowable)
                        .flatMap(contentWrapper -> Flowable.just(contentWrapper.getContent()))
                        .subscribe(this::showCities,
                                this::showError)
        );

    }

    private void showCities(CitiesEntity citiesEntity) throws Exception {
        List<CityEntity> cities = citiesEntity.getCities();
        List<CityEntity> subCities = new ArrayList<>();
        // Top-level entries are not listed themselves; only their getSub() children become
        // selectable cities.
        for (CityEntity city : cities) {
            subCities.addAll(city.getSub());
        }
        this.cities.clear();
        this.cities.addAll(subCities);

        // The list is sorted in place before notifyDataSetChanged, so adapter positions match the
        // order the index bar and decoration compute.
        indexBar.getDataHelper().sortSourceDatas(this.cities);
        wrapperAdapter.notifyDataSetChanged();

        // indexBeans is appended to rather than rebuilt, which keeps the hot-city header entry at
        // its front.
        this.indexBeans.addAll(this.cities);
        indexBar.setmSourceDatas(indexBeans).invalidate();
        suspensionDecoration.setmDatas(indexBeans);

    }

    private void showError(Throwable throwable) throws Exception {
        ToastUtil.show(this, throwable.getMessage());
    }
}
