/*
 * Maps bank names to card artwork and loads the user's bank cards. loadBankCard queries the card
 * list on an IO thread and handles the result on the main thread. There, handleBankCardResult
 * picks the first card that can be used both for withdrawal and for automatic deduction. Each
 * outcome (success, empty list, unreadable body or request error) ends in one onBankCardLoaded
 * call, with a null card when none qualifies.
 */
package com.solmero.android.borrow.util;

import android.content.Context;
import android.util.Pair;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.service.BankcardRequest;
import com.solmero.android.borrow.service.entity.BankcardEntity;
import com.solmero.android.common.utils.Log;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.widgets.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import retrofit2.adapter.rxjava2.Result;

public class BankUtils {
    private static final String logTag = BankUtils.class.getSimpleName();

    /**
     * 获取银行样式
     *
     * @param bankName 银行名称
     * @return (image_resource, background_resource)
     */
    public static Pair<Integer, Integer> getBankStyle(final String bankName) {

        // Names are tested by substring in the order below and the first hit wins; names with no
        // match keep the purple background and the default logo. E.g. "中国工商银行" does not contain
        // "中国银行", so it reaches the 工商 branch and gets a red background and the zggsyh logo.
        int bgResource = R.drawable.purple_bank_card_bg;
        int drawable = R.drawable.ic_default_bank_logo;
        if (bankName.contains("中国银行")) {
            bgResource = R.drawable.red_bank_card_bg;
            drawable = R.drawable.zgyh;
        } else if (bankName.contains("广东发展")) {
            bgResource = R.drawable.red_bank_card_bg;
            drawable = R.drawable.gdfzyh;
        } else if (bankName.contains("北京")) {
            bgResource = R.drawable.red_bank_card_bg;
            drawable = R.drawable.bjyh;
        } else if (bankName.contains("中信")) {
            bgResource = R.drawable.red_bank_card_bg;
            drawable = R.drawable.zxyh;
        } else if (bankName.contains("华夏")) {
            bgResource = R.drawable.red_bank_card_bg;
            drawable = R.drawable.hxyh;
        } else if (bankName.contains("工商")) {
            bgResource = R.drawable.red_bank_card_bg;
            drawable = R.drawable.zggsyh;
        } else if (bankName.contains("平安")) {
            bgResource = R.drawable.red_bank_card_bg;
            drawable = R.drawable.payh;
        } else if (bankName.contains("招商")) {
            bgResource = R.drawable.red_bank_card_bg;
            drawable = R.drawable.zsyh;
        } else if (bankName.contains("兴业")) {
            bgResource = R.drawable.blue_bank_card_bg;
            drawable = R.drawable.xyyh;
        } else if (bankName.contains("浦东发展")) {
            bgResource = R.drawable.blue_bank_card_bg;
            drawable = R.drawable.shpdfzyh;
        } else if (bankName.contains("建设")) {
            bgResource = R.drawable.blue_bank_card_bg;
            drawable = R.drawable.zgjsyh;
        } else if (bankName.contains("上海银行")) {
            bgResource = R.drawable.blue_bank_card_bg;
            drawable = R.drawable.shyh;
        } else if (bankName.contains("交通")) {
            bgResource = R.drawable.blue_bank_card_bg;
            drawable = R.drawable.jtyh;
        } else if (bankName.contains("杭州")) {
            bgResource = R.drawable.blue_bank_card_bg;
            drawable = R.drawable.hzyh;
        } else if (bankName.contains("光大")) {
            bgResource = R.drawable.purple_bank_card_bg;
            drawable = R.drawable.zggdyh;
        } else if (bankName.contains("民生")) {
            bgResource = R.drawable.green_bank_card_bg;
            drawable = R.drawable.zgmsyh;
        } else if (bankName.contains("农业")) {
            bgResource = R.drawable.green_bank_card_bg;
            drawable = R.drawable.zgnyyh;
        } else if (bankName.contains("邮政储蓄")) {
            bgResource = R.drawable.green_bank_card_bg;
            drawable = R.drawable.zgyzcxyh;
        }
        // The logo comes first and the background second, in the same order as @return.
        return new Pair<>(drawable, bgResource);
    }


    public static void loadBankCard(final Context context, final OnCardLoadedListener listener) {
        // 创建一请求
        final BankcardRequest bankcardRequest =
                NetworkFactory.getRetrofit().create(BankcardRequest.class);

        // queryBankCard is subscribed on the IO scheduler and observed on the main thread, so the
        // listener, the toasts and the logging all run on the UI thread.
        bankcardRequest.queryBankCard().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    handleBankCardResult(context, listener, result);
                }, throwable -> {
                    handleBankCardError(listener, context,throwable);
                });
    }


    private static void handleBankCardError(final OnCardLoadedListener listener, Context context,Throwable throwable) throws Exception{

        // The failure reaches the listener as a null card without fast-pay, the same shape as the
        // unsupported-card case, and the raw error message is shown to the user.
        listener.onBankCardLoaded(null,false);
        ToastUtil.show(context,throwable.getMessage());
        Log.error(logTag,throwable.getMessage(), throwable);
    }

    private static void handleBankCardResult(final Context context, final OnCardLoadedListener listener, Result<ContentWrapper<List<BankcardEntity>>> result) throws Exception {


        List<BankcardEntity> bankList = null;
        try {
            // A missing response or body throws inside this try and leaves bankList null, which
            // shows a load-error toast and then reports no card below.
            ContentWrapper<List<BankcardEntity>> contentWrapper = result.response().body();
            bankList = contentWrapper.getContent();
        } catch (Exception e) {
            ToastUtil.show(context, context.getString(R.string.loadDataError));
            Log.error(logTag, e.getMessage(), e);
        }
        if (bankList != null && !bankList.isEmpty()) {
            boolean extLegal = false; // 可提现
            boolean dikouLegal = false; // 可还款
            boolean fastPayLegal = false; // 可还款
           for(BankcardEntity entity : bankList){
               // Flags are reset for each card so one card's capabilities never carry over to the
               // next.
               extLegal = false;
               dikouLegal = false;
               fastPayLegal = false;
               List<BankcardEntity.BankTypeEntity> types = entity.getTypes();
               if (types != null && !types.isEmpty()) {
                   for (BankcardEntity.BankTypeEntity type : types) {
                       // If a type appears more than once, its last entry decides the flag;
                       // unknown types are ignored.
                       switch (type.getType()) {
                           case "FASTPAY":
                               fastPayLegal = type.isValid();
                               break;
                           case "EXT_SAVINGS":
                               extLegal = type.isValid();
                               break;
                           case "AUTO_DEDUCT":
                               dikouLegal = type.isValid();
                               break;
                       }
                   }
               }
               // A card qualifies only when EXT_SAVINGS and AUTO_DEDUCT are both valid; FASTPAY
               // does not decide selection and is only passed along. E.g. cards [A: EXT valid,
               // AUTO invalid; B: both valid, FASTPAY valid] deliver B with true.
               if (extLegal && dikouLegal) {
                   listener.onBankCardLoaded(entity,fastPayLegal);
                   return;
               }
           }
        }
        // 当前银行卡不支持
        listener.onBankCardLoaded(null,false);
    }


    /**
     * Callback for loadBankCard; bankcardEntity is null whenever no usable card was found or
     * loading failed, and isFastPay is then false.
     */
    public interface OnCardLoadedListener {
        /**
         * 加载的银行卡信息
         */
        void onBankCardLoaded(BankcardEntity bankcardEntity,boolean isFastPay);
    }
}
