/*
 * Hands out JSON body parsers: getJsonParser returns one shared static instance, while
 * createJsonParser builds a new one per call; the reader uses the shared one, the writer its own.
 */
package com.solmero.android.drsocket.socket.parser;

import org.json.JSONObject;

/**
 * 消息包解析器生成工厂
 *
 */

public class BodyParserFactory {
    private static BodyParserFactory INSTANCE = new BodyParserFactory();
    private static JSONBodyParser jsonParser = new JSONBodyParser();

    public static BodyParserFactory getInstance(){
        return INSTANCE;
    }

    public BodyParser<JSONObject> createJsonParser(){
        return new JSONBodyParser();
    }

    public BodyParser<JSONObject> getJsonParser(){
        return jsonParser;
    }
}
