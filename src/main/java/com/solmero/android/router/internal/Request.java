package com.solmero.android.router.internal;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solmero.android.router.Callback;
import com.solmero.android.router.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 内部请求数据封装
 *
 */
public class Request implements Parcelable {
    private String uniqueKey;
    /**
     * The uri without its query; rawUri keeps the query.
     */
    private String uri;
    private String rawUri;
    private HashMap<String, String> params;
    /**
     * Never written to a Parcel, so a Request rebuilt from one always has a null callback.
     */
    private Callback callback;

    /**
     * 构造一个意图请求
     * @param uri uri
     * @param callback callback
     */
    public Request(@NonNull String uri, @Nullable Callback callback) {
        // 每一次的请求创建都是使用的只是nanoTime + uri 字符串做唯一标识
        long nanoTime = System.nanoTime();
        // 保存原始的Uri
        rawUri=uri;
        // 原始的uri里面可能包含有参数, 在这里做一次转化
        this.uri = Utils.getRawUri(uri);
        // 获取所有的参数
        this.params = (HashMap<String, String>) Utils.decodeUri(uri);
        // 构造内部唯一标识
        this.uniqueKey = String.format("%s;%s", uri, nanoTime);
        // 设置回调
        this.callback = callback;
    }

    /**
     * 获取一个内部的唯一标识
     * @return 唯一标识
     */
    public String getUniqueKey() {
        return uniqueKey;
    }

    /**
     * Get uri without params
     *
     * @return pure of the uri.
     */
    public String getUri() {
        return uri;
    }

    /**
     * 获取回调
     * @return 回调
     */
    public Callback getCallback() {
        return callback;
    }

    public String getRawUri() {
        return rawUri;
    }

    /**
     * 获取所有的参数
     * @return Map<String,String>
     */
    public Map<String, String> getParams() {
        return params;
    }

    /**
     * 序列化实现
     */
    public static final Creator<Request> CREATOR = new Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel source) {
            return new Request(source);
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };

    /**
     * 序列化实现
     * @return content describe
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 序列化实现
     * @param dest dest
     * @param flags flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 先不序列化Callback(实际上也无法序列化)
        dest.writeString(uniqueKey);
        dest.writeString(rawUri);
        dest.writeString(uri);
        dest.writeSerializable(params);
    }

    /**
     * 反序列化的构造函数
     * @param source data of the request.
     */
    Request(Parcel source) {
        // Reads must stay in the order writeToParcel writes them: uniqueKey, rawUri, uri, params.
        // Any other order puts values in the wrong fields.
        uniqueKey = source.readString();
        rawUri = source.readString();
        uri = source.readString();
        params = (HashMap<String, String>) source.readSerializable();
    }
}
