/*
 * Keeps a cache of CMS breaker switches that act as feature flags. fetchBreakers requests the list
 * for this app's banner type and the android platform. On success, saveBreakers serializes the
 * whole entity to JSON in the default preferences under "borrow_breakers"; failures are dropped,
 * so any earlier cache stays. getBreakers reads and parses that JSON on every call, getBreakerItem
 * finds an entry by name, and the two flag checks build on it. Until a fetch has succeeded,
 * lookups return null and both checks return false.
 */
package com.solmero.android.borrow.util;

import android.content.Context;
import android.text.TextUtils;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.service.CMSRequest;
import com.solmero.android.borrow.service.entity.CMSBreakersEntity;
import com.solmero.android.borrow.service.entity.CMSBreakersItem;
import com.solmero.android.common.utils.UserStorageUtils;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class ABTestHelper {

    private final static ObjectMapper objectMapper = new ObjectMapper();

    public static void fetchBreakers(Context context) {
        String CmsHost = context.getString(R.string.CMS_HOST);
        String bannerType = context.getString(R.string.borrower_config_banner_type);
        // The path is appended with no separator, so CMS_HOST must end in a slash.
        String url = CmsHost + "feapi/breakers";

        ServiceCreator.createFlowable("requestCMSBreakers",
                NetworkFactory.getRetrofit()
                        .create(CMSRequest.class)
                        .requestBreakers(url, bannerType, "android"))
                .subscribe(ABTestHelper::saveBreakers, ABTestHelper::ignoreError);
    }

    private static void ignoreError(Throwable throwable) throws Exception {

    }

    private static void saveBreakers(ContentWrapper contentWrapper) throws Exception {
        CMSBreakersEntity cMSBreakersEntity =
                (CMSBreakersEntity) contentWrapper.getContent();
        try {
            String data = objectMapper.writeValueAsString(cMSBreakersEntity);

            // apply() writes in the background and replaces the whole cached list each time.
            UserStorageUtils.getDefaultPreferences().edit().putString("borrow_breakers", data).apply();

        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static CMSBreakersEntity getBreakers(Context context) {
        CMSBreakersEntity cMSBreakersEntity;
        // With no cache yet this returns the empty default, which leads to a null result below;
        // stored JSON that fails to parse throws IllegalStateException instead.
        String data =
                UserStorageUtils.getDefaultPreferences().getString("borrow_breakers", "");
        if (!TextUtils.isEmpty(data)) {
            ObjectReader objectReader =
                    objectMapper.readerFor(CMSBreakersEntity.class);
            try {
                cMSBreakersEntity =
                        objectReader.readValue(data);
            } catch (JsonProcessingException e) {
                throw new IllegalStateException(e);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        } else {
            cMSBreakersEntity = null;
        }

        return cMSBreakersEntity;
    }


    public static CMSBreakersItem getBreakerItem(Context context, String name) {
        CMSBreakersEntity cms = getBreakers(context);

        if (cms != null && cms.getList() != null && cms.getList().size() > 0) {
            // The first entry whose name matches wins; a missing cache or an empty list gives
            // null.
            for (CMSBreakersItem item : cms.getList()) {
                if (name.equals(item.getName())) {
                    return item;
                }
            }
        }
        return null;
    }

    public static boolean isUsingNewIncreaseCredit(Context context, String id) {

        CMSBreakersItem itme = getBreakerItem(context, "usingNewIncreaseCreditEntry");

        // The switch is on only for ids whose last character appears in the comma-separated
        // "lastDigitOfId" custom field, e.g. "1,3,5" with an id ending in "5" gives true, and with
        // one ending in "4" gives false.
        if (itme == null || !itme.isValue() || TextUtils.isEmpty(id)) {
            return false;
        }else {

            if( itme.getCustomFieldJson() != null) {
                try {
                    String result = (String) ((LinkedHashMap) itme.getCustomFieldJson()).get("lastDigitOfId");

                    String array[] = result.split(",");
                    if (array.length > 0 && new ArrayList<>(Arrays.asList(array)).contains(id.substring(id.length() - 1, id.length()))) {
                        return true;
                    }
                } catch (Exception ex) {
                    // A custom field that is not a map, or that has no "lastDigitOfId", throws
                    // inside the try and ends in false.
                    ex.printStackTrace();
                }
            }
            return false;
        }

    }

    public static boolean isTianxiaCreditDisabled(Context context) {
        CMSBreakersItem item = getBreakerItem(context, "disableTianxiaCredit");
        // An absent switch means credit stays enabled.
        if (item == null) {
            return false;
        } else {
            return item.isValue();
        }
    }
}
