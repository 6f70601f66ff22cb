/*
 * Screen where the user enters an SMS code to confirm binding a bank card. From the first tick, a
 * 60-second countdown keeps the resend label unclickable. When the count ends, the label becomes
 * clickable, and tapping it posts a new bind request. That request restarts the countdown if the
 * response contains an AUTO_DEDUCT entry that still needs confirmation. Confirming sends the typed
 * code with the account and transaction ids from the BindCardEntity passed in, and finishes with
 * RESULT_OK once the returned entity no longer needs confirmation. The confirm button is enabled
 * only while the code field has text.
 */
package com.solmero.android.borrow.ui.sign;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseActivity;
import com.solmero.android.borrow.service.BankcardRequest;
import com.solmero.android.borrow.service.entity.BindCardEntity;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.retrofit.ApiInterceptor;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.ToastUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 协议绑卡界面
 */
public class ProtocolBindCardActivity extends BaseActivity {

	private static final String logTag = "ProtocolBindCardActivity";

	/**
	 * Extra keys for the entity from the earlier bind step, plus the card number and phone that a
	 * resend posts again.
	 */
	private static final String PARAMS_BIND_INFO = "PARAMS_BIND_INFO";
	// 银行卡号
	private static final String PARAMS_BANK_NUMBER = "PARAMS_BANK_NUMBER";
	// 银行预留手机号
	private static final String PARAMS_BANK_PHONE = "PARAMS_BANK_PHONE";

	@Res
	private TextView tvTitleTip;
	@Res
	private MyEditText etCaptcha;
	@Res
	private TextView tvReSend;
	@Res
	private Button btnConfirm;
	@Res
	private View ivBackButton;

	/**
	 * Supplies accountId and transId for submitCaptcha; read once from the intent in initView.
	 */
	private BindCardEntity bindCardInfo;
	private String bankCardNumber;
	private String bankPhone;

	/**
	 * Replaced on every startCountdown call and disposed when the count reaches zero, on
	 * replacement or on destroy.
	 */
	private Disposable countdownDisposable;

	public static Intent createIntent(Context context, BindCardEntity bindCardEntity,
	                                  String bankCardNumber, String bankPhone) {
		Intent i = new Intent(context, ProtocolBindCardActivity.class);
		i.putExtra(PARAMS_BIND_INFO, bindCardEntity);
		i.putExtra(PARAMS_BANK_NUMBER, bankCardNumber);
		i.putExtra(PARAMS_BANK_PHONE, bankPhone);
		return i;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_protocol_bind_card;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		Intent intent = getIntent();
		bindCardInfo = (BindCardEntity) intent.getSerializableExtra(PARAMS_BIND_INFO);
		bankCardNumber = intent.getStringExtra(PARAMS_BANK_NUMBER);
		bankPhone = intent.getStringExtra(PARAMS_BANK_PHONE);
		// The reserved phone from the intent fills the argument of the string resource.
		tvTitleTip.setText(getString(R.string.smsSendTo, bankPhone));
		setOnClickListeners(ivBackButton, tvReSend, btnConfirm);

		// 启动倒计时
		startCountdown();

		// Sets the initial button state, because the watcher below fires only on later edits.
		btnConfirm.setEnabled(!TextUtils.isEmpty(etCaptcha.getText()));
		etCaptcha.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				btnConfirm.setEnabled(!TextUtils.isEmpty(s));
			}
		});
	}

	/**
	 * 打开倒计时重发按钮
	 */
	private void startCountdown() {
		// Disposing first keeps at most one interval running, so a restart after a resend does not
		// leave two timers updating the label.
		if (countdownDisposable != null) {
			countdownDisposable.dispose();
		}
		// Ticks are produced on the computation scheduler but handled on the main thread, because
		// onCountdownTick changes views.
		countdownDisposable = Observable.interval(1, TimeUnit.SECONDS, Schedulers.computation())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::onCountdownTick);
	}

	private void onCountdownTick(Long tick) throws Exception {
		// tick is 0 one second after subscribing, so the label first reads 59. At tick 59 the
		// count reaches 0 and the label switches to the retry text.
		int countdown = 60 - ((int) (tick + 1));
		if (countdown > 0) {
			tvReSend.setClickable(false);
			tvReSend.setTextColor(ContextCompat.getColor(this, R.color.C8));
			tvReSend.setText(getString(R.string.countdown, countdown));
		} else {
			tvReSend.setTextColor(ContextCompat.getColor(this, R.color.C11));
			tvReSend.setText(getString(R.string.takeAgain));
			tvReSend.setClickable(true);
			// Stops the interval once the retry label is shown; a later resend creates a new one
			// through startCountdown.
			countdownDisposable.dispose();
		}
	}

	/**
	 * 重发短信验证码
	 */
	private void requestBindCard() {
		showLoading(false);
		// The JSON body requests both AUTO_DEDUCT and EXT_SAVINGS types for the card number and
		// phone taken from the intent.
		JSONObject data = new JSONObject();
		JSONArray types = new JSONArray();
		types.put("AUTO_DEDUCT");
		types.put("EXT_SAVINGS");
		try {
			data.put("bankAccountNumber", bankCardNumber);
			data.put("reservedPhone", bankPhone);
			data.put("types", types);
		} catch (JSONException ignore) {

		}

		// The call runs on the io scheduler and results come back on the main thread.
		// ApiInterceptor is then applied under the name bindCard through flatMap, before the
		// success or error handler.
		NetworkFactory.getRetrofit()
				.create(BankcardRequest.class)
				.bindCard(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), data.toString()))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.flatMap(ApiInterceptor.create("bindCard"))
				.subscribe((Consumer<ContentWrapper>) this::onBindCardSuccess, this::onBindCardError);
	}

	private void onBindCardSuccess(ContentWrapper contentWrapper) throws Exception {
		hideLoading(true);
		// The content is cast to a list of bind results. Only an AUTO_DEDUCT entry that still
		// needs confirmation restarts the countdown, and the first match ends the loop.
		List<BindCardEntity> bindCardEntities = (List<BindCardEntity>) contentWrapper.getContent();
		if (bindCardEntities != null && !bindCardEntities.isEmpty()) {
			for (BindCardEntity bindCardEntity : bindCardEntities) {
				if (bindCardEntity.isNeedConfirm() && "AUTO_DEDUCT".equals(bindCardEntity.getType())) {
					startCountdown();
					break;
				}
			}
		}
	}

	private void onBindCardError(Throwable e) throws Exception {
		hideLoading(true);
		Log.e(logTag, e.getMessage(), e);
		ToastUtil.show(this, e.getMessage());
	}

	/**
	 * 提交验证码
	 */
	private void submitCaptcha() {
		// accountId is sent as a string, together with transId and the typed code.
		showLoading(false);
		request("confirmProtocol", NetworkFactory.getRetrofit().create(BankcardRequest.class)
				.protocolCardConfirm(String.valueOf(bindCardInfo.getAccountId()), bindCardInfo.getTransId(),
						etCaptcha.getText().toString()), this::onConfirmSuccess, this::onConfirmError);
	}

	private void onConfirmSuccess(ContentWrapper contentWrapper) throws Exception {
		hideLoading(true);
		BindCardEntity bindCardEntity = (BindCardEntity) contentWrapper.getContent();
		// A null entity, or one that still needs confirmation, leaves the screen open once loading
		// hides.
		if (bindCardEntity != null && !bindCardEntity.isNeedConfirm()) {
			setResult(RESULT_OK);
			finish();
		}
	}

	private void onConfirmError(Throwable e) throws Exception {
		hideLoading(true);
		ToastUtil.show(this, e.getMessage());
		Log.e(logTag, e.getMessage(), e);
	}

	@Override
	protected void onDestroy() {
		// Stops a still-running countdown so no tick updates views after the screen is destroyed.
		if (countdownDisposable != null) {
			countdownDisposable.dispose();
		}
		super.onDestroy();
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		super.onClick(v);
		// Back finishes without a result, confirm submits the code, and the resend label posts the
		// bind request again.
		switch (v.getId()) {
			case R.id.ivBackButton:
				finish();
				break;
			case R.id.btnConfirm:
				submitCaptcha();
				break;
			case R.id.tvReSend:
				requestBindCard();
				break;
		}
	}
}
