/*
 * Reads the payload of a JWT. It takes the second of the three dot-separated segments,
 * base64-decodes it and maps the JSON onto JwtTokenContent with Jackson. It returns null for empty
 * input, a wrong segment count or unreadable JSON.
 */
package com.solmero.android.fastlogin.utils;

import android.text.TextUtils;

import com.solmero.android.common.utils.Base64Utils;
import com.solmero.android.fastlogin.entity.JwtTokenContent;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * JWT令牌解析
 */
public class JwtTokenDecoder {

    /**
     * 解析JWT格式令牌的载荷部分
     * @param jwtToken JWT令牌
     * @return 解析结果，失败时为null
     */
    public static JwtTokenContent decode(String jwtToken) {
        // String.split drops trailing empty segments, so "a.b." counts as two parts and yields
        // null.
        if(TextUtils.isEmpty(jwtToken)
                || jwtToken.split("\\.").length != 3) {
            return null;
        }

        ObjectMapper objectMapper = new ObjectMapper();
        try {
            return objectMapper.readValue(Base64Utils.decode(jwtToken.split("\\.")[1].getBytes()),JwtTokenContent.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
