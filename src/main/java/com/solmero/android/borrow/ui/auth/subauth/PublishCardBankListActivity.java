/*
 * Shows a searchable list of banks and returns the chosen one to the caller. createIntent carries
 * the caller's current bank name and a flag that picks the source: the credit card bank list or
 * the supported-bank list. Both sources are turned into PublicCardBankEntity items, shown in the
 * adapter and indexed by name and by the pinyin of the name. Keyword edits then filter through
 * those indexes. Clicking an item returns name, logo and id extras with RESULT_OK.
 */
package com.solmero.android.borrow.ui.auth.subauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseActivity;
import com.solmero.android.borrow.service.BankcardRequest;
import com.solmero.android.borrow.service.entity.CreditBankEntity;
import com.solmero.android.borrow.service.entity.PublicCardBankEntity;
import com.solmero.android.borrow.ui.auth.subauth.adapter.PublishCardBankAdapter;
import com.solmero.android.borrow.util.TextPinyinUtil;
import com.solmero.android.common.utils.Log;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.retrofit.ApiInterceptor;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择银行页面：提供对公账户选择、信用卡账户选择
 */
public class PublishCardBankListActivity extends BaseActivity {

    private static final String TAG="PublishCardBankListActivity";

    /**
     * Intent extra keys, read back only in initView.
     */
    private static final String PARAMS_IS_CREDIT_LIST="PARAMS_IS_CREDIT_LIST";
    private static final String PARAMS_BANK_NAME="PARAMS_BANK_NAME";

    public static Intent createIntent(Context context,String bankName,boolean isCreditCard){
        Intent intent=new Intent(context,PublishCardBankListActivity.class);
        intent.putExtra(PARAMS_BANK_NAME,bankName);
        intent.putExtra(PARAMS_IS_CREDIT_LIST,isCreditCard);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_public_card_bank_list;
    }

    @Override
    public boolean isLoginRequired() {
        return true;
    }

    @Res
    private RecyclerView rvBank;
    @Res
    private MyEditText etKeyWord;
    @Res
    private TextView tvNoDataTip;
    private PublishCardBankAdapter adapter;
    private boolean creditList;
    /**
     * The full list from the latest successful load; it stays null until a load succeeds.
     */
    private List<PublicCardBankEntity> entities;

    /**
     * 按照中文存储
     */
    private Map<String /*name*/,PublicCardBankEntity> entityByName=new HashMap<>();
    /**
     * 按照拼音存储
     */
    private Map<String /*pinyin*/,PublicCardBankEntity> entityByPinyin=new HashMap<>();
    /**
     * names and pinyins are kept in load order and are looked up in the two maps when filtering.
     */
    private List<String> names=new ArrayList<>();
    private List<String> pinyins=new ArrayList<>();
    /**
     * Reused buffer for filter results, cleared at the start of each filter pass.
     */
    private List<PublicCardBankEntity> filtered=new ArrayList<>();
    @Override
    public void initView(Bundle savedInstanceState) {
        setTitle(R.string.choiceBank);
        //1.获取列表数据
        creditList=getIntent().getBooleanExtra(PARAMS_IS_CREDIT_LIST,false);
        etKeyWord.setLeftIcon(R.drawable.ic_search);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvBank.setLayoutManager(layoutManager);
        adapter=new PublishCardBankAdapter(this,null);
        // Gives the adapter the bank name the caller was showing, before any list is loaded.
        adapter.setKeyword(getIntent().getStringExtra(PARAMS_BANK_NAME));
        rvBank.setAdapter(adapter);
        if(creditList){
            loadCreditBanks();
        }else {
            loadSupportBanks();
        }
        etKeyWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty keyword restores the full list, and the no-data tip shows only while no
                // list has loaded.
                if(TextUtils.isEmpty(s.toString())){
                    adapter.setEntities(entities);
                    setEmptyState(entities==null);
                }else{
                    filterEntities(s.toString());
                }
            }
        });

        adapter.setOnItemClickListener(this::finishWithResult);
    }

    /**
     * The extras set here are the ones CreditAuthActivity and SalaryAuthActivity read in
     * onActivityResult.
     */
    private void finishWithResult(String name,int logo,String id) {
        Intent intent=new Intent();
        intent.putExtra("name",name);
        intent.putExtra("logo",logo);
        intent.putExtra("id",id);
        setResult(Activity.RESULT_OK,intent);
        finish();
    }

    private void setEmptyState(boolean isEmpty){
        if(isEmpty){
            tvNoDataTip.setVisibility(View.VISIBLE);
            rvBank.setVisibility(View.GONE);
        }else{
            rvBank.setVisibility(View.VISIBLE);
            tvNoDataTip.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike loadCreditBanks, this uses its own Rx chain: work on the io scheduler, results on the
     * main thread, and a pass through ApiInterceptor.create before the handlers run.
     */
    private void loadSupportBanks(){
        showLoading(false);
        NetworkFactory.getRetrofit()
                .create(BankcardRequest.class)
                .getSupportBanks()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(ApiInterceptor.create("getSalaryBankList"))
                .subscribe(this::handleSupportBanks,this::handleSupportBanksError);
    }

    /**
     * The full list is shown and the empty state turned off, whatever size the returned list has.
     */
    private void handleSupportBanks(ContentWrapper<List<PublicCardBankEntity>> contentWrapper) throws Exception {
        hideLoading(true);
        entities=contentWrapper.getContent();
        //按照拼音建立索引
        indexEntities(entities);
        adapter.setEntities(entities);
        setEmptyState(false);
    }

    private void handleSupportBanksError(Throwable throwable) throws Exception {
        hideLoading(true);
        setEmptyState(true);
        ToastUtil.show(this, throwable.getMessage());
        Log.error(TAG,throwable.getMessage(),throwable);
    }

    private void loadCreditBanks(){
        showLoading(false);
        request("getCreditBankList",
                NetworkFactory.getRetrofit().create(BankcardRequest.class)
                .getCreditSupportBanks(),
                this::handleCreditBanks,
                this::handleCreditBanksError
        );
    }

    /**
     * Each entry of getBanksAcronym becomes one bank, with the map key as its id and the map value
     * as its name, in the map's iteration order. A null content only hides the loading and leaves
     * the list as it was.
     */
    private void handleCreditBanks(ContentWrapper<CreditBankEntity> creditBankEntity) throws Exception {
        hideLoading(true);
        CreditBankEntity creditBankEntityObj=creditBankEntity.getContent();
        if(creditBankEntityObj!=null){
            Map<String,String> item=creditBankEntityObj.getBanksAcronym();
            entities=new ArrayList<>();
            for(Map.Entry<String,String> itemInfo:item.entrySet()){
                PublicCardBankEntity publicCardBankEntity=new PublicCardBankEntity();
                publicCardBankEntity.setName(itemInfo.getValue());
                publicCardBankEntity.setId(itemInfo.getKey());
                entities.add(publicCardBankEntity);
            }
            //支持中英文混合搜索
            indexEntities(entities);
            adapter.setEntities(entities);
            setEmptyState(false);
        }
    }

    private void handleCreditBanksError(Throwable throwable) throws Exception {
        setEmptyState(true);
        hideLoading(true);
        ToastUtil.show(this, throwable.getMessage());
        Log.error(TAG,throwable.getMessage(),throwable);
    }

    /**
     * Null or empty input returns before anything is cleared, so the previous indexes stay in
     * place. The name map and name list are cleared and rebuilt, and each name is also converted
     * with TextPinyinUtil and added to the pinyin list and map.
     */
    private void indexEntities(List<PublicCardBankEntity> entity){
        if(entity == null || entity.isEmpty()){
            return ;
        }
        entityByName.clear();
        names.clear();
        for(PublicCardBankEntity itemEntity:entity){
            entityByName.put(itemEntity.getName(),itemEntity);
            names.add(itemEntity.getName());
            String pinyin= TextPinyinUtil.getInstance().toPinyin(itemEntity.getName());
            pinyins.add(pinyin);
            entityByPinyin.put(pinyin,itemEntity);
        }
    }

    private void filterEntities(String constraint){
        filtered.clear();
        // Input that TextPinyinUtil.isPinyinInput accepts is matched as a case-sensitive substring
        // of the bank names.
        if(TextPinyinUtil.isPinyinInput(constraint)){
            for(String itemName:names){
                if(itemName.contains(constraint)){
                    filtered.add(entityByName.get(itemName));
                }
            }

            adapter.setEntities(filtered);

        }else if(!TextPinyinUtil.containsChinese(constraint)){
            //英文
            String constraintLower=constraint.toLowerCase();
            for(String pinyin:pinyins){
                if(pinyin.contains(constraintLower)){
                    filtered.add(entityByPinyin.get(pinyin));
                }
            }
            adapter.setEntities(filtered);

        }
        // Input that fits neither branch leaves filtered empty and the adapter unchanged, so the
        // list is hidden and the no-data tip is shown.
        setEmptyState(filtered.isEmpty());
    }
}
