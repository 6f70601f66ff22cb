/*
 * Gson model of an authentication reply: a result string and a nested content object holding the
 * JWT.
 */
package com.solmero.android.drevent.webservice.response;

import com.google.gson.annotations.SerializedName;

public class AuthJwtResponse {
    @SerializedName(value = "result")
    private String result;
    @SerializedName(value = "content")
    private TokenResponse content;

    public String getResult() {
        return result;
    }

    public TokenResponse getContent() {
        return content;
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing AuthJwtResponse.
     */
    public class TokenResponse {
        @SerializedName(value = "authenticationJwt")
        private String authenticationJwt;

        public String getAuthenticationJwt() {
            return authenticationJwt;
        }
    }
}
