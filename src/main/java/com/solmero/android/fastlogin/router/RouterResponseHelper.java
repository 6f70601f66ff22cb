package com.solmero.android.fastlogin.router;

import android.content.Intent;

import com.solmero.android.fastlogin.entity.RouterResponse;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Provide some methods to help build response intents for router target.
 */
public class RouterResponseHelper {

    /**
     * Create a logged-in intent carrying a successful FastLogin response,
     * can be sent with
     * {@link com.solmero.android.common.OttoBus#post(Intent)}.
     */
    public static Intent createFastLoginIntent() {
        return buildResponseIntent("FastLogin");
    }

    /**
     * Status and message are always "success", so only successful responses are built here.
     */
    private static Intent buildResponseIntent(String action) {
        RouterResponse response;
        String responseJson;
        try {
            response = new RouterResponse()
                    .setAction(action)
                    .setStatus("success")
                    .setMessage("success");
            ObjectMapper mapper = new ObjectMapper();
            responseJson = mapper.writeValueAsString(response);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            // On serialization failure the RESPONSE extra is an empty string rather than null, so
            // receivers must handle empty JSON.
            responseJson = "";
        }

        return new Intent("com.solmero.android.common.ACTION_LOGGED_IN").putExtra("RESPONSE", responseJson);
    }
}
