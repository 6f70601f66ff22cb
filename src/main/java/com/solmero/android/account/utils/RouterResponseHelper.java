/*
 * Builds the Intent that announces a finished login or registration, carrying a JSON
 * RouterResponse in the RESPONSE extra. Both public factories share buildResponseIntent and differ
 * only in the action name written into the JSON; status and message are always "success".
 */
package com.solmero.android.account.utils;

import android.content.Intent;

import com.solmero.android.account.entity.RouterResponse;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class RouterResponseHelper {
    private static final String RESPONSE_KEY = "RESPONSE";

    public static Intent loginIntent() {
        return buildResponseIntent("LoginAction");
    }

    public static Intent registerIntent() {
        return buildResponseIntent("RegisterAction");
    }

    private static Intent buildResponseIntent(String type) {
        String status = "success";
        String message = "success";
        String value = "";
        // If serialization fails, the stack trace is printed and the extra is set to the empty
        // string instead of JSON.
        try {
            ObjectMapper jsonMapper = new ObjectMapper();
            value = jsonMapper.writeValueAsString(new RouterResponse()
                    .setAction(type).setStatus(status).setMessage(message));
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        // Login and registration use the same Intent action, so receivers tell them apart only by
        // the action field inside the JSON.
        Intent intent = new Intent("com.solmero.android.common.ACTION_LOGGED_IN");
        intent.putExtra(RESPONSE_KEY, value);
        return intent;
    }
}
