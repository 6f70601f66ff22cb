/*
 * Maps a failed Retrofit call into one exception that carries a user-facing message, an error
 * type, the HTTP status, the error code and a content wrapper. The constructor runs buildMsg once,
 * and buildMsg sorts the outcome into one of three cases: a transport failure, a successful HTTP
 * response whose wrapper reports failure, or an HTTP error whose body is parsed as JSON. Messages
 * come either from string resources through AppContext or from the server. On the HTTP-error path
 * the wrapper is replaced by a synthesized one, so callers see the code and message in wrapper
 * form. ServiceCreator reads the error type to decide whether to log in again.
 */
package com.solmero.android.network.retrofit;

import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.solmero.android.common.AppContext;
import com.solmero.android.common.utils.StringUtils;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.ErrorMessageConvertor;
import com.solmero.android.network.R;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.adapter.rxjava2.Result;

public class ApiError extends RuntimeException {
    /**
     * The call outcome this error describes. It must not be null, because buildMsg reads it at
     * once.
     */
    private Result<?> result;
    /**
     * The server's wrapper for a successful response, or null. On an HTTP error with a body,
     * buildMsg replaces it with a synthesized wrapper.
     */
    private ContentWrapper<?> contentWrapper;

    /**
     * Server error code, taken from the wrapper or from the error body's errorCode field. It stays
     * null for transport failures.
     */
    private String errorCode;
    private String errorMessage;
    /**
     * HTTP status, left at 0 when the call failed before any response arrived.
     */
    private int statusCode;
    // enum: normal, network error, login error(handle by flow internal)
    private ErrorType errorType = ErrorType.NORMAL;
    /**
     * Opaque value from the caller, handed back to failure listeners together with the message.
     */
    private Object tag;
    // tag
    private String TAG = "ApiError";

    /**
     * All derived fields are set here and never recomputed, so later reads reflect the outcome at
     * construction time.
     */
    public ApiError(Object tag, Result<?> result, ContentWrapper<?> contentWrapper) {
        this.tag = tag;
        this.result = result;
        this.contentWrapper = contentWrapper;
        buildMsg();
    }

    public Result<?> getResult() {
        return result;
    }

    public ContentWrapper<?> getContentWrapper() {
        return contentWrapper;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Returns the built text rather than the superclass message, which no constructor here sets.
     */
    @Override
    public String getMessage() {
        return errorMessage;
    }

    public Object getTag() {
        return tag;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    private void buildMsg() {
        // A transport failure: the exception class picks the reason text, and statusCode and
        // errorCode stay unset.
        if (result.isError()) {
            errorType = ErrorType.NETWORK;
            errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError);
            Throwable error  = result.error();
            if (error instanceof MalformedURLException) {
                errorMessage = buildNetError(R.string.drNetwork_error_networkError_fmt_malformedURL);
            } else if (error instanceof URISyntaxException) {
                errorMessage = buildNetError(R.string.drNetwork_error_networkError_fmt_uriSyntaxException);
            } else if (error instanceof BindException
                    || error instanceof ConnectException
                    || error instanceof NoRouteToHostException
                    || error instanceof PortUnreachableException
                    || error instanceof UnknownHostException
                    || error instanceof UnknownServiceException
                    || error instanceof ProtocolException) {
                // BindException, ConnectException, NoRouteToHostException and
                // PortUnreachableException extend SocketException. This test must therefore come
                // before the SocketException test, or they would get the generic socket text.
                errorMessage = buildNetError(R.string.drNetwork_error_networkError_fmt_unableToConnect);
            } else if (error instanceof SocketTimeoutException) {
                // SocketTimeoutException is an InterruptedIOException, not a SocketException, so
                // it needs its own test.
                errorMessage = buildNetError(R.string.drNetwork_error_networkError_fmt_timeout);
            } else if (error instanceof SocketException) {
                errorMessage = buildNetError(R.string.drNetwork_error_networkError_fmt_socketException);
            } else if (error instanceof NullPointerException
                    || error instanceof JsonGenerationException
                    || error instanceof JsonParseException
                    || error instanceof JsonProcessingException) {
                // A NullPointerException from the pipeline is reported as a data parse error, the
                // same way as the Jackson failures.
                errorMessage = buildNetError(R.string.drNetwork_error_networkError_fmt_dataParseError);
            } else {
                // Any other exception keeps the plain network-error text set above, with no reason
                // added.
                errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError);
            }
            // Returning here keeps the response-based branches below from overwriting the network
            // result.
            return;
        }

        Response<?> response = result.response();
        // Default text used when there is no response, or when an HTTP error has no error body; in
        // those cases the type stays NORMAL.
        errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_unknow);
        if (response != null) {
            statusCode = response.code();
            // HTTP succeeded, so the failure came either from the wrapper reporting it or from a
            // body that did not arrive as a wrapper.
            if (response.isSuccessful()) {
                // A successful response with no wrapper is reported with the parse-error text.
                if (contentWrapper == null) {
                    errorType = ErrorType.NORMAL;
                    errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_fmt_dataParseError);
                } else {
                    errorCode = contentWrapper.getCode();
                    // A wrapper result of "login", compared ignoring case, marks an expired
                    // session. ServiceCreator uses that type to log in and retry.
                    if ("login".equalsIgnoreCase(contentWrapper.getResult())) {
                        // session expired
                        errorType = ErrorType.SessionExpired;
                    } else {
                        errorType = ErrorType.NORMAL;
                    }
                    // A non-empty message registered for the code takes priority; otherwise the
                    // wrapper's errors are joined.
                    String message = ErrorMessageConvertor.getErrorMessage(contentWrapper.getCode());
                    if (StringUtils.isEmpty(message)) {  // no replaced message for the error code.
                        errorMessage = buildErrorMessage(contentWrapper.getErrors());
                    } else {
                        errorMessage = message;
                    }
                }
            } else if (response.errorBody() != null) {
                errorType = ErrorType.NORMAL;
                // This synthesized wrapper replaces contentWrapper at the end, so callers get the
                // code and message in wrapper form.
                ContentWrapperV3<String> errorResult = new ContentWrapperV3<String>();
                errorResult.result = "error";
                // Stays true unless the body yields an errorCode, so only messages without a
                // server code get the status appended.
                boolean appendStatusCode = true;
                // The body's text or the status table below replaces the default "unknown" text.
                errorMessage = null;
                if (response.isSuccessful()) {
                    errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_fmt_dataParseError);
                } else {
                    try {
                        if (response.errorBody() != null) {
                            // Reading the body consumes it, so it is parsed only once, here.
                            String body = response.errorBody().string();
                            JSONObject jsonObject = new JSONObject(body);
                            // optString returns an empty string for a missing key, so a body
                            // without errorCode leaves appendStatusCode true.
                            errorCode = jsonObject.optString("errorCode");
                            if (!TextUtils.isEmpty(errorCode)) {
                                errorMessage = ErrorMessageConvertor.getErrorMessage(errorCode);
                            }
                            if (TextUtils.isEmpty(errorMessage)) {
                                errorMessage = jsonObject.optString("errorMessage");
                            }
                            appendStatusCode = TextUtils.isEmpty(errorCode);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Falls back to a per-status text when nothing usable was parsed or the server
                    // text is longer than 100 characters. For example, a 503 with a non-JSON body
                    // makes new JSONObject throw, leaves errorMessage null, and ends up as the 503
                    // text plus " (503)".
                    if (TextUtils.isEmpty(errorMessage) || errorMessage.length() > 100) {
                        // Several status codes share one resource text, and codes not listed get
                        // the unknown-error text.
                        switch (response.code()) {
                            // 客户端错误状态码
                            case 400: errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_400); break;
                            case 401: errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_401); break;
                            case 403: errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_406); break;
                            case 404: errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_404); break;
                            case 405: errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_405); break;
                            case 406: errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_406); break;
                            case 407: errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_401); break;
                            case 408: errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_406); break;
                            case 409: errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_406); break;
                            case 410: errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_404); break;
                            case 411: errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_406); break;
                            case 412: errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_406); break;
                            case 413: errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_406); break;
                            case 414: errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_406); break;
                            case 415: errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_406); break;
                            case 416: errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_406); break;
                            case 417: errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_406); break;
                            case 418: errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_406); break;
                            case 421: errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_406); break;
                            case 422: errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_406); break;
                            case 423: errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_406); break;
                            case 424: errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_406); break;
                            case 426: errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_406); break;
                            case 428: errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_406); break;
                            case 429: errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_406); break;
                            case 431: errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_406); break;
                            case 451: errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_406); break;
                            // 服务器错误状态码
                            case 500: errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_500); break;
                            case 501: errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_500); break;
                            case 502: errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_500); break;
                            case 503: errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_503); break;
                            case 504: errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_500); break;
                            case 505: errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_500); break;
                            case 506: errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_500); break;
                            case 507: errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_500); break;
                            case 508: errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_500); break;
                            case 510: errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_500); break;
                            case 511: errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_500); break;
                            default: errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_unknow); break;
                        }
                    }
                }
                // Any 401 marks the session expired regardless of the body, which lets
                // ServiceCreator log in and retry.
                if (response.code() == 401) {
                    errorResult.result = "login";
                    errorType = ErrorType.SessionExpired;
                }
                if (appendStatusCode) {
                    // Example: a body with no errorCode and errorMessage "Bad input", at status
                    // 400, gives "Bad input (400)". When an errorCode is present, the text is used
                    // as is.
                    errorMessage += " (" + response.code() + ")";
                }
                errorResult.code = errorCode;
                errorResult.message = errorMessage;
                contentWrapper = errorResult;
            }
        }
    }

    /**
     * Joins the non-empty entries with single spaces. For example, {"a", null, "", "b"} gives "a
     * b", while a null, empty or all-empty array gives the default API error text.
     */
    private String buildErrorMessage(String[] errors) {
        String msg = AppContext.getContext().getString(R.string.drNetwork_error_defaultApiError);
        if (errors != null && errors.length > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < errors.length; i++) {
                if (errors[i] != null && errors[i].length() > 0) {
                    if (builder.length() > 0) {
                        builder.append(" ");
                    }
                    builder.append(errors[i]);
                }
            }
            if (builder.length() > 0) {
                msg = builder.toString();
            }
        }
        return msg;
    }

    /**
     * Fills the generic network-error format with the reason text for the given resource id.
     */
    private String buildNetError(@StringRes int code) {
        return AppContext.getContext().getString(R.string.drNetwork_error_networkError_fmt,
                AppContext.getContext().getString(code));
    }

    /**
     * NETWORK is a transport failure with no response, SessionExpired asks for a new login, and
     * NORMAL covers the other server or HTTP errors.
     */
    public enum ErrorType {
        NORMAL,
        SessionExpired,
        NETWORK,
    }
}
