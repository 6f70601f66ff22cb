/*
 * Fetches a tip for a given type from the CMS "feapi/items" endpoint and shows the first item's
 * content in a view. `loadTips` builds the request with Retrofit and subscribes to the flowable
 * from `ServiceCreator`. A non-empty result goes to `bindTipContent`; an error goes to
 * `hideOnError`, which hides the view.
 */
package com.solmero.android.borrow.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.service.CMSRequest;
import com.solmero.android.borrow.service.entity.CMSItemsEntity;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.retrofit.ServiceCreator;

import java.util.List;

public class TextTipsHelper {

    /**
     *
     * @param tipView 显示tips的view
     * @param tipType 查询cms tips的type值
     */
    public static void loadTips(final Context context, final View tipView, final String tipType) {
        // A null view or context, or an empty type, skips the request and leaves the view's
        // visibility unchanged.
        if (tipView == null || TextUtils.isEmpty(tipType) || context == null) {
            return;
        }
        // The endpoint is the CMS_HOST string resource with "feapi/items" appended, so CMS_HOST
        // must end with a slash.
        final String cmsServer = context.getString(R.string.CMS_HOST) + "feapi/items";
        final CMSRequest cmsService = NetworkFactory.getRetrofit().create(CMSRequest.class);
        // The subscription is not kept, so the request cannot be cancelled from here.
        ServiceCreator.createFlowable("requestCMSItems", cmsService.requestItems(cmsServer, tipType))
                .subscribe(res -> bindTipContent(tipView, res), error -> hideOnError(tipView, error));

    }

    /**
     * Shows the view only when the list has at least one item; any further items are ignored.
     */
    private static void bindTipContent(View tipView, ContentWrapper<CMSItemsEntity> res) throws Exception {
        CMSItemsEntity content = res.getContent();
        List<CMSItemsEntity.CMSItemEntity> list = content.getList();
        if (list != null && list.size() > 0) {
            tipView.setVisibility(View.VISIBLE);
            // Non-TextView views are made visible but get no text. Selecting the TextView is what
            // lets a marquee ellipsize scroll.
            if (tipView instanceof TextView) {
                //跑马灯
                tipView.setSelected(true);
                ((TextView) tipView).setText(list.get(0).getContent());
            }
        } else {
            // An empty or null list hides the view instead of leaving stale text.
            tipView.setVisibility(View.GONE);

        }
    }

    private static void hideOnError(View tipView, Throwable error) throws Exception {
        tipView.setVisibility(View.GONE);
    }

}
