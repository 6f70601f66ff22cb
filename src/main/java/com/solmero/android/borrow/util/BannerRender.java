/*
 * Fills a BannerView with CMS banners for one position and opens a banner's link when it is
 * tapped. loadBanners drops any request still running and fetches banners for the configured type
 * plus position. It unwraps the response and hands the list to showBanners, which makes the view
 * visible, binds the image URLs and the click handler, and starts auto-play. The last shown list
 * is kept in banners so that tap indexes map back to entries. startAutoPlay and stopAutoPlay act
 * only while the view is visible, and disposeRequest cancels an outstanding load.
 */
package com.solmero.android.borrow.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.common.ULoanAnalytics;
import com.solmero.android.borrow.service.CMSRequest;
import com.solmero.android.borrow.service.entity.BannerEntity;
import com.solmero.android.borrow.service.entity.BannersEntity;
import com.solmero.android.borrow.ui.webview.WebControllerActivity;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.widgets.bannerview.BannerView;
import com.solmero.android.widgets.bannerview.OnBannerClickListener;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Publisher;

public class BannerRender {
    private Context         context;
    private BannerView      bannerView;
    private String          bannerPosition;
    private String          analyticsEvent;
    private String          analyticsPage;
    private CMSRequest      cmsRequest;
    private List<BannerEntity> banners;

    private Disposable disposable;

    public BannerRender(@NonNull BannerView bannerView, String bannerPosition, String analyticsEvent, String analyticsPage) {
        this.bannerView = bannerView;
        // Only the application context is stored; it is used for resources and to start the web
        // page from a tap.
        this.context = bannerView.getContext().getApplicationContext();
        this.cmsRequest = NetworkFactory.getRetrofit().create(CMSRequest.class);
        this.bannerPosition = bannerPosition;
        this.analyticsEvent = analyticsEvent;
        this.analyticsPage = analyticsPage;
    }

    public void loadBanners() {
        // Cancelling first means only the newest request can reach showBanners.
        disposeRequest();
        String bannerType = context.getString(R.string.borrower_config_banner_type);
        // A missing type or position requests nothing and leaves the view's visibility unchanged.
        if (TextUtils.isEmpty(bannerType)) {
            return;
        }
        if (TextUtils.isEmpty(bannerPosition)) {
            return;
        }
        final String CmsHost = context.getString(R.string.CMS_HOST);
        String url = CmsHost + "feapi/banners";
        // The CMS key is the type and the position concatenated, e.g. type "X" and position "top"
        // send "Xtop"; load errors are swallowed, so the view keeps its previous state.
        disposable = ServiceCreator.createFlowable("banners", cmsRequest.banners(url, bannerType + bannerPosition))
                .flatMap(BannerRender::toFlowable)
                .subscribe(BannerRender.this::handleBanners, ignoreError());

    }

    private static Consumer<? super Throwable> ignoreError() {
        return throwable -> {

        };
    }

    private static Publisher<BannersEntity> toFlowable(ContentWrapper<BannersEntity> contentWrapper) throws Exception {

        // Unwraps the payload so that downstream steps see only the BannersEntity.
        return Flowable.just(contentWrapper.getContent());
    }

    private void handleBanners(BannersEntity bannersEntity) throws Exception {
        // A null or empty list leaves the view as it was, including any banners shown before.
        if (bannersEntity.getBanners() != null && bannersEntity.getBanners().size() > 0) {
            showBanners(bannersEntity.getBanners());
        }
    }

    private void showBanners(List<BannerEntity> bs) {
        this.banners = bs;
        List<String> binnerUrls = new ArrayList<>(banners.size());
        for (BannerEntity bean : banners) {
            binnerUrls.add(bean.getImage());
        }
        bannerView.setVisibility(View.VISIBLE);
        bannerView.setAutoPlayEnabled(true);
        bannerView.setImageUrls(binnerUrls);
        bannerView.setOnBannerClickListener(new OnBannerClickListener() {
            @Override
            public void onBannerClick(int index) {
                // The index refers to the list stored by the latest showBanners call.
                final BannerEntity bean = banners.get(index);
                // Banners without a link do nothing on tap; for linked ones the URL is logged as
                // event content before the page opens.
                if(!TextUtils.isEmpty(bean.getLink())) {
                    JSONObject content = new JSONObject();
                    try {
                        content.put("url", bean.getLink());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ULoanAnalytics.trackWithContent(analyticsPage, analyticsEvent, content);
                    WebControllerActivity.startAuthenticatedPageSimple(context, bean.getLink(), bean.getName());
                }
            }
        });
        bannerView.setBannerScaleType(ImageView.ScaleType.CENTER_CROP);

        startAutoPlay();
    }

    public void startAutoPlay() {
        // Calls made while the view is not visible are ignored.
        if (bannerView.getVisibility() == View.VISIBLE) {
            bannerView.startAutoPlay();
        }
    }

    public void stopAutoPlay() {
        if (bannerView.getVisibility() == View.VISIBLE) {
            bannerView.stopAutoPlay();
        }
    }

    public void disposeRequest() {
        // Repeated calls, or calls before any load, do nothing.
        if(disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
