/*
 * Holds one primary and one secondary coupon in static fields, so any code in the process can
 * store a selection and read it back until it is replaced; null is accepted and returned as is.
 */
package com.solmero.android.borrow.ui.coupon;

import com.solmero.android.borrow.service.entity.CouponListEntity;

public class CouponsHelper {
    private static CouponListEntity primaryCoupon;
    private static CouponListEntity secondaryCoupon;

    public static void setPrimaryCoupon(CouponListEntity couponListEntity){

        primaryCoupon = couponListEntity;
    }

    public static void setSecondaryCoupon(CouponListEntity couponListEntity){
        secondaryCoupon = couponListEntity;
    }

    public static CouponListEntity getPrimaryCoupon(){
        return primaryCoupon;
    }

    public static CouponListEntity getSecondaryCoupon(){
        return secondaryCoupon;
    }
}
