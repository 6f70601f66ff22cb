/*
 * Supplies BaseFundActivity with the social-security endpoints for the city list, the per-city
 * form and the authorization submission, unwrapping each ContentWrapper into a one-item Flowable.
 * initView adds a help panel whose phone number can be tapped to dial, and sends the location row
 * to the city picker. The fetch and submit methods use authRequest, which is only created in
 * initView.
 */
package com.solmero.android.borrow.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.service.AuthRequest;
import com.solmero.android.borrow.service.entity.CitiesEntity;
import com.solmero.android.borrow.service.entity.CityEntity;
import com.solmero.android.borrow.service.entity.FormEntity;
import com.solmero.android.borrow.ui.tools.PickCityActivity;
import com.solmero.android.borrow.util.IntentUtils;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.retrofit.ServiceCreator;

import io.reactivex.Flowable;

import java.util.List;
import java.util.Map;

import org.reactivestreams.Publisher;

public class SocialSecurityActivity extends BaseFundActivity {

    //AuthRequest
    private AuthRequest authRequest;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.social_security_title);
        }

        authRequest = NetworkFactory.getRetrofit().create(AuthRequest.class);

        //help info
        FrameLayout flHelp = (FrameLayout) findView(R.id.flHelp);
        flHelp.addView(LayoutInflater.from(this).inflate(R.layout.layout_social_security_help, flHelp, false));
        TextView tvPhone = (TextView) findView(R.id.tvPhone);
        tvPhone.setText(R.string.social_security_help_two_phone);
        // Dials the text currently in the view, which comes from the string resource set on the
        // line before.
        tvPhone.setOnClickListener(v -> dialPhone(tvPhone, v));
        llLocation.setOnClickListener(v -> pickCity(v));
    }

    private void dialPhone(TextView tvPhone, View v) {
        IntentUtils.callPhone(this, tvPhone.getText().toString());
    }

    private void pickCity(View v) {
        Intent intent = new Intent(SocialSecurityActivity.this, PickCityActivity.class);
        intent.putExtra("extra_activity_title", getString(R.string.social_security_pick_city_title));
        intent.putExtra("extra_city_source", "social_security");
        // Uses the "social_security" source tag so the shared picker can tell callers apart; its
        // result arrives in onActivityResult with request code 111.
        startActivityForResult(intent, 111);
    }

    @Override
    protected Flowable<List<CityEntity>> fetchCities() {
        // The wrapped response is mapped to the city list. A missing content or a null list ends
        // the Flowable with an error, since the mapper throws and Flowable.just rejects null.
        return ServiceCreator.createFlowable("fetchCities", authRequest.socialSecurityCities())
                .flatMap(SocialSecurityActivity::extractCities);
    }

    private static Publisher<List<CityEntity>> extractCities(ContentWrapper src) throws Exception {
        CitiesEntity entity = (CitiesEntity) src.getContent();
        return Flowable.just(entity.getCities());
    }

    @Override
    protected Flowable<FormEntity> fetchForm(String cityValue) {
        // The request is tagged "requestForm" here, while the provident-fund screen uses
        // "fetchForm" for the same step.
        return ServiceCreator.createFlowable("requestForm", authRequest.socialSecurityForm(cityValue))
                .flatMap(SocialSecurityActivity::extractForm);
    }

    private static Publisher<FormEntity> extractForm(ContentWrapper src) throws Exception {
        FormEntity entity = (FormEntity) src.getContent();
        return Flowable.just(entity);
    }

    @Override
    protected Flowable<EmptyEntity> submitForm(Map<String, String> body) {
        return ServiceCreator.createFlowable("authorization", authRequest.socialSecurityAuthorization(body))
                .flatMap(SocialSecurityActivity::extractSubmitResult);
    }

    /**
     * Flowable.just rejects the null from a content-less response, so the caller sees an error
     * instead of a completed submission.
     */
    private static Publisher<EmptyEntity> extractSubmitResult(ContentWrapper src) throws Exception {
        return Flowable.just((EmptyEntity) src.getContent());
    }

    @Override
    protected String getUnsupportTips() {
        return getString(R.string.social_security_unsupport_city_tips);
    }
}
