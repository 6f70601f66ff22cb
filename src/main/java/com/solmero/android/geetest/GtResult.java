package com.solmero.android.geetest;

import java.io.Serializable;

/**
 * 极验验证通过后的结果，随登录请求提交
 */
public class GtResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public String challenge;
    public String secCode;
    public String validate;
}
