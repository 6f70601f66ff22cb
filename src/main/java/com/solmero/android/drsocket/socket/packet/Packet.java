/*
 * Carries one event exchanged with the server: its name, a parsed Body and a UUID given to each
 * new packet. It can cross component boundaries as a Parcelable, uses the Gson field names event,
 * body and uuid, and ack lets the body decide how the sender is answered.
 */
package com.solmero.android.drsocket.socket.packet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.socket.client.Ack;

import java.util.UUID;

/**
 * 服务端数据包基础结构类
 *
 */
public class Packet implements Parcelable{
    /**
     * 消息事件
     */
    @SerializedName("event")
    private String mEvent;
    /**
     * 消息包体
     */
    @SerializedName("body")
    private Body mBody;

    @SerializedName("uuid")
    private String mUUID;

    /**
     * 调用回调函数
     * @param ack  事件回调方法对象
     */
    public final void ack(Ack ack){
        // Body's onAck does nothing by default, so the sender gets a reply only if the Body
        // subclass overrides it; without a body the Ack is called with no arguments.
        if (mBody != null){
            mBody.onAck(ack);
        } else {
            ack.call();
        }
    }

    public Packet(){
        // Each new packet gets a fresh random UUID; the Parcel constructor reads the stored one
        // instead.
        mUUID = UUID.randomUUID().toString();
    }

    protected Packet(Parcel in) {
        // Reads in the same order writeToParcel writes: event, body, uuid; changing one side
        // breaks the other.
        mEvent = in.readString();
        mBody = in.readParcelable(Body.class.getClassLoader());
        mUUID = in.readString();
    }

    public String getEvent(){
        return mEvent;
    }

    public void setEvent(String event){
        this.mEvent = event;
    }

    public Body getBody(){
        return mBody;
    }

    public void setBody(Body body){
        this.mBody = body;
    }

    public String getUUID(){
        return mUUID;
    }

    public void setUUID(String uuid){
        this.mUUID = uuid;
    }

    public static final Creator<Packet> CREATOR = new Creator<Packet>() {
        @Override
        public Packet createFromParcel(Parcel in) {
            return new Packet(in);
        }

        @Override
        public Packet[] newArray(int size) {
            return new Packet[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mEvent);
        parcel.writeParcelable(mBody, flags);
        parcel.writeString(mUUID);
    }

    @Override
    public String toString(){
        return "Packet{" +
                "event='" + mEvent + '\'' +
                ", body=" + mBody +
                ", uuid='" + mUUID + '\'' +
                '}';
    }
}
