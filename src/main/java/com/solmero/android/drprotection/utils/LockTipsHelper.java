/*
 * Shows a time-limited tip text in a given TextView. Tips are fetched from a server and cached as
 * JSON in default preferences under the key "extra_last_lock_tips". fetchTips requests the list
 * and clears the cache when the server reports no records; otherwise it writes the new list to the
 * cache, and it never touches the view. loadCachedTips reads that cache into the tips field and
 * posts a display pass to the main thread, so a fetched list is only shown by a later
 * loadCachedTips call. A boolean resource read once in the constructor turns both public methods
 * into no-ops.
 */
package com.solmero.android.drprotection.utils;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solmero.android.common.UrlBuilder;
import com.solmero.android.common.utils.UserStorageUtils;
import com.solmero.android.drprotection.R;
import com.solmero.android.drprotection.entity.LockTipsContentEntity;
import com.solmero.android.drprotection.entity.LockTipsEntity;
import com.solmero.android.drprotection.net.LockTipsRequest;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.reactivex.Flowable;
import retrofit2.adapter.rxjava2.Result;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.util.ArrayList;

import org.reactivestreams.Publisher;

/**
 * helper for working with app lock related notification, this helper manage notification cache / retrieve /
 * display.
 */
public class LockTipsHelper {
    ObjectMapper mapper;
    private Handler handler;
    /**
     * Holds the last list parsed from the cache. It stays null until loadCachedTips parses a
     * non-empty value, and scheduleTipDisplay relies on it being set.
     */
    ArrayList<LockTipsEntity> tips;
    private LockTipsRequest request;
    TextView tipView;
    private boolean enabled;

    public LockTipsHelper(@NonNull TextView tipView) {
        this.tipView = tipView;
        request = NetworkFactory.getRetrofit().create(LockTipsRequest.class);
        mapper = new ObjectMapper();
        // Bound to the main looper so the posted display pass changes the TextView on the UI
        // thread, whatever thread calls loadCachedTips.
        handler = new Handler(Looper.getMainLooper());
        enabled = this.tipView.getResources().getBoolean(R.bool.drprotection_config_lock_tips_enable);
    }

    /**
     * load cached tips from local storage
     */
    public void loadCachedTips() {
        if (!enabled) return;
        String lastTips = UserStorageUtils.getDefaultPreferences().getString("extra_last_lock_tips", "");
        // An empty or missing cache entry leaves tips and the view unchanged. A parse failure is
        // printed and likewise skips the display.
        if (!TextUtils.isEmpty(lastTips)) {
            try {
                tips = mapper.readValue(lastTips, new TypeReference<ArrayList<LockTipsEntity>>() {
                });
                scheduleTipDisplay();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * fetch tips from server
     */
    public void fetchTips() {
        if (!enabled) return;
        String appName = tipView.getResources().getString(R.string.drprotection_config_app_name);
        String defaultUrl = tipView.getResources().getString(R.string.drprotection_config_lock_tips_url);
        final String url = UrlBuilder.buildUrl(defaultUrl);
        Flowable<Result<ContentWrapper<LockTipsContentEntity>>> tipsEntityFlowable = request.lockTips(url, appName);
        Flowable<ArrayList<LockTipsEntity>> listFlowable = ServiceCreator.createFlowable("lockTips", tipsEntityFlowable)
                .flatMap(new Function<ContentWrapper<LockTipsContentEntity>, Publisher<ArrayList<LockTipsEntity>>>() {
                    @Override
                    public Publisher<ArrayList<LockTipsEntity>> apply(ContentWrapper<LockTipsContentEntity> contentWrapper) throws Exception {
                        // Turns the server reply into the tip list. With zero records it removes
                        // the cached list, so a later loadCachedTips shows nothing stale, and it
                        // emits an error so the caching step below is skipped.
                        if (contentWrapper.getContent().getTotalRecords() > 0) {
                            return Flowable.just(contentWrapper.getContent().getList());
                        } else {
                            UserStorageUtils.getDefaultPreferences().edit().remove("extra_last_lock_tips").apply();
                            return Flowable.error(new Throwable("no tips receive from server"));
                        }
                    }
                });
        listFlowable.flatMap(new Function<ArrayList<LockTipsEntity>, Publisher<Boolean>>() {
            @Override
            public Publisher<Boolean> apply(ArrayList<LockTipsEntity> lockTipsEntities) throws Exception {
                try {
                    // Overwrites the whole cache with the new list. A serialization failure
                    // becomes an error that is routed to onFetchError.
                    String jsonString = mapper.writeValueAsString(lockTipsEntities);
                    UserStorageUtils.getDefaultPreferences().edit().putString("extra_last_lock_tips", jsonString).apply();
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                    return Flowable.error(e);
                }
                return Flowable.just(true);
            }
        }).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        //do nothing
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors from the request, the empty-result case or serialization all end
                        // here. onFetchError has an empty body, so nothing is shown or retried.
                        onFetchError(throwable);
                    }
                }
        );
    }

    /**
     * error handler for fetching tips, currently ignores the error
     */
    static void onFetchError(Throwable throwable) throws Exception {
    }


    private void scheduleTipDisplay() {
        if (tips.size() > 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    for (LockTipsEntity tip : tips) {
                        // Both bounds are strict and are compared with the current time in
                        // milliseconds. A tip with start 1000 and end 5000 is shown at 3000, but
                        // not at 1000 or 5000. Only the first matching tip in list order is shown;
                        // if none matches, the view keeps its current visibility and text.
                        if (tip.getTipValidEndTime() > System.currentTimeMillis() && tip.getTipValidStartTime() < System.currentTimeMillis()) {
                            tipView.setVisibility(View.VISIBLE);
                            tipView.setText(tip.getContent());
                            break;
                        }
                    }
                }
            });
        }
    }
}
