package com.solmero.android.drevent.model;

import android.os.Parcelable;

/**
 * 聊天中的用户(客户, 客服, 系统)
 */
public interface User extends Parcelable {

    long getId();

    /**
     * @return 用户类型, 如 CUSTOMER, EMPLOYEE, MANAGER, SYSTEM
     */
    String getType();

    void setType(String type);

    String getNickname();

    void setNickname(String nickname);

    boolean isOnline();
}
