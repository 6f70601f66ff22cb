/*
 * Builds the JSON reply for the go-login route. It either shows the protection unlock scene or
 * starts login, and records which one in a RouterResponse that Jackson serialises. The intent
 * argument is not read.
 */
package com.solmero.android.drprotection.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.solmero.android.account.Account;
import com.solmero.android.drprotection.DrProtection;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

class RouterRespHelper {

    static String buildGoLoginResponse(Context context, Intent intent) {

        RouterResponse response = new RouterResponse();
        response.setAction("ProtectionGoLoginAction");
        // Both later branches need an Activity to show a screen, so any other Context ends with an
        // error status before anything is shown.
        if (!(context instanceof Activity)) {
            response.setStatus("error").setMessage("context must be Activity instance");
            return toJson(response);
        }
        // When the protection scene is shown, it takes precedence and login is not started.
        // Otherwise control falls through to the login scene.
        if (DrProtection.showIfNeeded((Activity) context, false)) {
            response.setStatus("success").setMessage("show protection unlock scene success");
            return toJson(response);
        }
        Account.Login.startLogin((Activity) context);
        response.setStatus("success").setMessage("show login scene success");
        return toJson(response);
    }

    private static String toJson(RouterResponse response) {
        try {
            return new ObjectMapper().writeValueAsString(response);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        // A serialisation failure is only printed, and the caller then receives an empty string
        // instead of JSON.
        return "";
    }
}
