/*
 * Sends face images and image packages to a face verification service and reads back match results
 * and the user's stored image types. Each request is a JSON object that carries the user id and
 * access id from the UserInfo given to the constructor, and is posted with that UserInfo's access
 * info through HttpUtil.sendRequest. Byte-array overloads only Base64-encode their input and
 * delegate to the String overloads, which build the request and parse the response. JSON errors
 * while building a request or reading a response are logged rather than thrown, so callers get
 * partly filled or default results instead of an exception.
 */
package com.cytalin.face.livenessdetectorsdk.saasclient;

import android.util.Base64;

import com.cytalin.face.livenessdetectorsdk.datatype.UserInfo;
import com.cytalin.face.livenessdetectorsdk.utilities.backend.HttpUtil;
import com.cytalin.face.livenessdetectorsdk.utilities.utils.LogUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>SaasClient api使用的客户端类</p>
 */

public class SaasClient {
    private String baseUrl = "https://staging.face-verification.example/";

    /**
     * Field initializers run in declaration order, so baseUrl must stay above these three; they
     * are computed once per instance, so changing baseUrl afterwards does not update them.
     */
    public String mURLUploadUserImage = baseUrl + "face/v1/application/identity_verification/user/upload_database_image";

    public String mURLFacePairVerification = baseUrl + "face/v1/application/identity_verification/face_verification";

    public String mURLCheckUserDatabaseImageStatus = baseUrl + "face/v1/application/identity_verification/user";

    public static final String TAG = SaasClient.class.getSimpleName();

    private UserInfo userInfo;

    /**
     * Each request method reads both getUserId() and getAccessInfo() from this object, so it must
     * not be null when a request is made.
     */
    public SaasClient(UserInfo userInfo) {

        this.userInfo = userInfo;

    }

    public com.cytalin.face.livenessdetectorsdk.saasclient.PairVerificationResult faceVerification(byte[] faceImage) throws java.util.concurrent.TimeoutException, java.io.IOException{
        // NO_WRAP keeps the Base64 text on one line, with no line breaks inside the JSON string
        // value.
        String imageBase64 = Base64.encodeToString(faceImage, Base64.NO_WRAP);
        return faceVerification(imageBase64);
    }

    /**
     * Posts the encoded image to the pair verification endpoint and maps the response keys
     * pair_verify_result, pair_verify_similarity and message onto a new PairVerificationResult.
     */
    public com.cytalin.face.livenessdetectorsdk.saasclient.PairVerificationResult faceVerification(String encodedFaceImage) throws java.util.concurrent.TimeoutException, java.io.IOException{
        JSONObject requestParams = new JSONObject();
        try{
            requestParams.put("query_image_content", encodedFaceImage);
            requestParams.put("user_id", userInfo.getUserId());
            requestParams.put("access_id", userInfo.getAccessInfo().getAccessId());
        }catch(JSONException e){
            // A failed put is only logged, so the request is still sent with whatever fields were
            // added before the failure.
            LogUtil.e(TAG, "JsonException in requestParams makeup in packageVerification", e);
        }
        JSONObject jsonResponse = null;
        try {
            // Both numbers are passed to HttpUtil unchanged and are the same in every request of
            // this class; a JSONException from the call is rethrown as IOException, so callers
            // only have to handle the two declared exception types.
            jsonResponse = HttpUtil.sendRequest(new URL(mURLFacePairVerification), "POST", userInfo.getAccessInfo(), "", requestParams, 2000, 15000);
        }catch (JSONException e) {
            throw new java.io.IOException(e);
        }
        try{
            // A non-zero rtn is only logged; parsing of the result fields below still runs either
            // way.
            if(jsonResponse.getInt("rtn") != 0){
                LogUtil.w(TAG,"Request error: " + jsonResponse.toString());
            }else{
                LogUtil.i(TAG, "Response content: " + jsonResponse.toString());
            }
        }catch(JSONException e){
            LogUtil.e(TAG, e.getMessage(), e);
        }
        com.cytalin.face.livenessdetectorsdk.saasclient.PairVerificationResult verificationResult = new com.cytalin.face.livenessdetectorsdk.saasclient.PairVerificationResult();
        try{
            // The fields are read in order and the first missing key stops the rest: if
            // pair_verify_similarity is absent, result is set but similarity and explanation keep
            // their defaults.
            verificationResult.result = jsonResponse.getInt("pair_verify_result");
            verificationResult.similarity = jsonResponse.getDouble("pair_verify_similarity");
            verificationResult.explanation = jsonResponse.getString("message");
        }catch(JSONException e){
            LogUtil.w(TAG, "JsonException in response");
        }
        return verificationResult;

    }

    public com.cytalin.face.livenessdetectorsdk.saasclient.PairVerificationResult packageVerification(byte[] packageStream) throws java.util.concurrent.TimeoutException, java.io.IOException{
        String imageBase64 = Base64.encodeToString(packageStream, Base64.NO_WRAP);
        return packageVerification(imageBase64);
    }

    /**
     * Posts an encoded image package to the same verification endpoint as faceVerification, asks
     * the service to return the package's image list, and copies the match result, customer
     * content and images into the result.
     */
    public com.cytalin.face.livenessdetectorsdk.saasclient.PairVerificationResult packageVerification(String encodedPackage)throws java.util.concurrent.TimeoutException, java.io.IOException{
        JSONObject requestParams = new JSONObject();
        try{
            requestParams.put("query_image_package", encodedPackage);
            requestParams.put("query_image_package_return_image_list", true);
            requestParams.put("user_id", userInfo.getUserId());
            requestParams.put("access_id", userInfo.getAccessInfo().getAccessId());
        }catch(JSONException e){
            LogUtil.e(TAG, "JsonException in requestParams makeup in packageVerification", e);
        }
        JSONObject jsonResponse = null;
        try {
            jsonResponse = HttpUtil.sendRequest(new URL(mURLFacePairVerification), "POST", userInfo.getAccessInfo(), "", requestParams, 2000, 15000);
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            throw new java.io.IOException(e);
        }
        try{
            if(jsonResponse.getInt("rtn") != 0){
                LogUtil.w(TAG,"Request error: " + jsonResponse.toString());
            }else{
                LogUtil.i(TAG, "Response content: " + jsonResponse.toString());
            }
        }catch(JSONException e){
            LogUtil.e(TAG, "JsonException in response", e);
        }
        com.cytalin.face.livenessdetectorsdk.saasclient.PairVerificationResult verificationResult = new com.cytalin.face.livenessdetectorsdk.saasclient.PairVerificationResult();
        try{
            // message is read first here, so it is kept even when the verification fields after it
            // are missing.
            verificationResult.explanation = jsonResponse.getString("message");
            verificationResult.result = jsonResponse.getInt("pair_verify_result");
            verificationResult.similarity = jsonResponse.getDouble("pair_verify_similarity");
            // org.json throws when query_image_package_result is missing or not an object, which
            // skips the image list but leaves the three fields above already set.
            JSONObject queryImageJson = jsonResponse.getJSONObject("query_image_package_result");
            if(queryImageJson != null){
                verificationResult.customerDefinedContent = queryImageJson.getString("customer_defined_content");
                JSONArray imageList = queryImageJson.getJSONArray("query_image_contents");
                // Images are appended in array order; a non-string entry throws and stops the
                // loop, leaving the ones already added.
                for(int i = 0; i < imageList.length(); i++){
                    verificationResult.imageContents.add(imageList.getString(i));
                }
            }
        }catch(JSONException e){
            LogUtil.w(TAG, "JsonException in response");
        }
        return verificationResult;

    }

    public int uploadUserImage(int imageType, byte[] faceImage) throws java.util.concurrent.TimeoutException, java.io.IOException{
        String imageBase64 = Base64.encodeToString(faceImage, Base64.NO_WRAP);
        return uploadUserImage(imageType, imageBase64);
    }

    /**
     * Uploads an encoded database image of the given type for the current user and returns the
     * service's rtn code, where 0 means success.
     */
    public int uploadUserImage(int imageType, String encodedFaceImage) throws java.util.concurrent.TimeoutException, java.io.IOException{
        JSONObject requestParams = new JSONObject();
        try{
            requestParams.put("database_image_content", encodedFaceImage);
            requestParams.put("database_image_type", imageType);
            requestParams.put("user_id", userInfo.getUserId());
            requestParams.put("access_id", userInfo.getAccessInfo().getAccessId());
        }catch(JSONException e){
            LogUtil.e(TAG, "JsonException in requestParams makeup in uploadUserImage", e);
        }

        JSONObject jsonResponse = null;
        try {
            jsonResponse = HttpUtil.sendRequest(new URL(mURLUploadUserImage), "POST", userInfo.getAccessInfo(), "", requestParams, 2000, 15000);
        }catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            throw new java.io.IOException(e);
        }
        // responseCode starts at 0 and is returned unchanged when rtn cannot be read from the
        // response.
        int responseCode = 0;
        try{
            responseCode = jsonResponse.getInt("rtn");
            if(responseCode != 0){
                LogUtil.w(TAG,"Request error: " + jsonResponse.toString());
                return responseCode;
            }else{
                LogUtil.i(TAG, "Response content: " + jsonResponse.toString());
            }
        }catch(JSONException e){
            LogUtil.w(TAG, "JsonException in response");
        }
        return responseCode;
    }

    /**
     * Asks the service which database image types are stored for the current user and returns them
     * in response order.
     */
    public java.util.List<Integer> getUserDatabaseImageTypes() throws java.util.concurrent.TimeoutException, java.io.IOException{
        // Despite its name, encodedFaceImage holds the user id here; no image is sent by this
        // request.
        String encodedFaceImage = userInfo.getUserId();
        JSONObject requestParams = new JSONObject();
        List<Integer> imageList = new ArrayList<Integer>();
        try{
            requestParams.put("user_id", encodedFaceImage);
            requestParams.put("access_id", userInfo.getAccessInfo().getAccessId());
        }catch(JSONException e){
            LogUtil.e(TAG, "JSON Exception", e);
            // Returning before the request means no network call is made when the parameters
            // cannot be built.
            return imageList;//Empty list
        }

        try{
            JSONObject jsonResponse = HttpUtil.sendRequest(new URL(mURLCheckUserDatabaseImageStatus), "POST", userInfo.getAccessInfo(), "", requestParams, 2000, 15000);
            int requestCode = jsonResponse.getInt("rtn");
            // A non-zero rtn leaves the list empty.
            if(requestCode != 0){
                LogUtil.w(TAG,"getUserDatabaseImageTypes request error " + jsonResponse.toString());
            }else{
                JSONArray imageListJson = jsonResponse.getJSONArray("database_image_list");
                // A JSONException in the middle of the loop keeps the types read so far: with
                // three entries where the third lacks database_image_type, the first two are
                // returned.
                for(int i = 0; i < imageListJson.length(); i++){
                    imageList.add(imageListJson.getJSONObject(i).getInt("database_image_type"));
                }
            }
        }catch(JSONException e){
            LogUtil.e(TAG, "JSONException: ", e);
        }
        return imageList;
    }
}
