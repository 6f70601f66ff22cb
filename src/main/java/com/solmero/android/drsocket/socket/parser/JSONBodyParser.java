/*
 * Converts bodies to and from JSON with Gson: parse turns the JSONObject back into text and lets
 * Gson build an instance of the requested Body subclass, and serialize writes a body's fields out
 * as JSON text.
 */
package com.solmero.android.drsocket.socket.parser;

import com.solmero.android.drsocket.socket.packet.Body;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * JSON消息包解析器
 *
 */

public class JSONBodyParser implements BodyParser<JSONObject> {
    private Gson gson;

    public JSONBodyParser(){
        gson = new GsonBuilder().create();
    }

    @Override
    public String serialize(Body object) {
        return gson.toJson(object);
    }

    @Override
    public <T extends Body> T parse(JSONObject input, Class<T> tClass) {
        return gson.fromJson(input.toString(), tClass);
    }
}
