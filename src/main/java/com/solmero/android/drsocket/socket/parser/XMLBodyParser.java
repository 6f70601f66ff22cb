/*
 * Adapts the body parser contract to XmlPullParser input; serialize and parse each return null
 * without reading their arguments.
 */
package com.solmero.android.drsocket.socket.parser;

import com.solmero.android.drsocket.socket.packet.Body;

import org.xmlpull.v1.XmlPullParser;

/**
 * XML消息包解析器
 *
 */

public class XMLBodyParser implements BodyParser<XmlPullParser> {
    @Override
    public String serialize(Body body) {
        return null;
    }

    @Override
    public <T extends Body> T parse(XmlPullParser input, Class<T> tClass) {
        return null;
    }
}
