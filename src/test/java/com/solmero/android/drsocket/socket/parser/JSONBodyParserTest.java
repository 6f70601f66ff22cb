package com.solmero.android.drsocket.socket.parser;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.solmero.android.drsocket.socket.packet.Body;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A chat packet's body goes out as the JSON the socket sends and comes back from what the socket receives. */
@RunWith(RobolectricTestRunner.class)
public class JSONBodyParserTest {

    static class TextBody extends Body {
        String content;
        long timestamp;

        @Override public int describeContents() { return 0; }
        @Override public void writeToParcel(Parcel dest, int flags) { }
    }

    @Test
    public void bodyRoundTripsThroughTheSocketJson() throws Exception {
        BodyParser<JSONObject> parser = BodyParserFactory.getInstance().getJsonParser();
        TextBody body = new TextBody();
        body.content = "你好";
        body.timestamp = 42L;

        JSONObject sent = new JSONObject(parser.serialize(body));
        assertEquals("你好", sent.getString("content"));

        TextBody received = parser.parse(sent, TextBody.class);
        assertEquals("你好", received.content);
        assertEquals(42L, received.timestamp);
    }
}
