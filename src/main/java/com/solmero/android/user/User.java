package com.solmero.android.user;

import java.io.Serializable;

/**
 * 当前登录用户，由UserStatus保存。
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    private String aid;
    private String phone;
    private String username;
    private String realName;

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }
}
