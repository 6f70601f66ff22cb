/*
 * Declares an empty public class with no fields or methods of its own.
 */
package com.solmero.android.foxtalk.webservice.response.auth;

public class AuthJwtResponse {
}
