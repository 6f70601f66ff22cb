/*
 * Lets the user rate one chat session, identified by a session id passed in the Intent. On every
 * resume, it fetches the session's stored estimate. If a rating already exists, the screen becomes
 * read-only and shows that rating and remark. Otherwise, it offers the choice and a submit button.
 * Submitting posts an EstimateChatRequest; only a response with code 0 closes the screen with
 * RESULT_OK, while the close button returns RESULT_CANCELED.
 */
package com.solmero.android.foxtalk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solmero.android.drsocket.utils.ConnectionConfigs;
import com.solmero.android.drsocket.utils.Logger;
import com.solmero.android.foxtalk.R;
import com.solmero.android.foxtalk.webservice.ApiFactory;
import com.solmero.android.foxtalk.webservice.ChatApi;
import com.solmero.android.foxtalk.webservice.ResponseWrapper;
import com.solmero.android.foxtalk.webservice.request.EstimateChatRequest;

import io.reactivex.FlowableSubscriber;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscription;

public class RateActivity extends AppCompatActivity {
    /**
     * Comes from the launching Intent; 0 means the extra was absent.
     */
    private long sessionId;

    private View closeButton;
    private TextView titleView;
    private EditText remarkEdit;
    private View submitView;
    private RadioGroup buttonGroup;

    private ChatApi chatApi;

    /**
     * Ensures "good" is preselected only on the first unrated load, so a later resume does not
     * overwrite the user's choice.
     */
    private boolean goodPreselected;

    /**
     * The "sessionId" key must match the one read in onCreate.
     */
    public static Intent createIntent(Context context, long sessionId) {
        return new Intent(context, RateActivity.class)
                .putExtra("sessionId", sessionId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foxtalk_activity_rate);
        // Touching outside the window does not close the screen; only close, submit or a failed
        // load does.
        setFinishOnTouchOutside(false);

        sessionId = getIntent().getLongExtra("sessionId", 0);

        // A missing extra reads as the default 0, and creation stops with an exception.
        if (sessionId == 0) {
            Logger.logWarning("RateActivity", "Failed get sessionId");
            throw new RuntimeException("sessionId is null");
        }

        Logger.logInfo("RateActivity", "sessionId:" + sessionId);

        // Order matters: listeners use the views and chatApi, and the load in onResume, which runs
        // after onCreate, needs chatApi.
        initApi();
        initViews();
        setListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the shown state is refreshed each time the
        // screen returns.
        loadEstimateInfo();
    }

    private void initApi() {
        // The base URL is taken from whatever connection config is current when the screen is
        // created.
        String baseUrl = ConnectionConfigs.getCurrentConfig().getImBaseUrl();
        chatApi = ApiFactory.createService(this, baseUrl, ChatApi.class);
    }

    private void initViews() {
        closeButton = findViewById(R.id.close);
        titleView = findViewById(R.id.title);
        remarkEdit = findViewById(R.id.editRemark);
        submitView = findViewById(R.id.tvSubmit);
        buttonGroup = findViewById(R.id.btn_group);
    }

    private void setListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        remarkEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The keyboard's Done action goes through the same submit path as tapping the
                    // button.
                    submitView.callOnClick();
                    return true;
                }
                return false;
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rating and remark are read at click time, so the request reflects the
                // current selection and text.
                EstimateChatRequest request = new EstimateChatRequest(sessionId, getSelectedRating(), remarkEdit.getText().toString());
                // The request runs on the io scheduler and callbacks arrive on the main thread, so
                // toasts and finish run on the UI thread.
                chatApi.estimateChat(request)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new FlowableSubscriber<ResponseWrapper<Void>>() {
                            private boolean succeeded;

                            @Override
                            public void onSubscribe(Subscription subscription) {
                                // Under Reactive Streams, no onNext arrives without a request;
                                // this allows up to 20 items.
                                subscription.request(20);
                            }

                            @Override
                            public void onNext(ResponseWrapper<Void> voidResponseWrapper) {
                                // Recorded here and read in onComplete, which decides whether to
                                // close.
                                succeeded = voidResponseWrapper.code == 0;
                                showResultToast(voidResponseWrapper);
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                // Any failure shows a generic network toast and leaves the screen
                                // open, so the user can submit again.
                                String text = getString(R.string.foxtalk_network_occurs_error);
                                Toast.makeText(RateActivity.this, text, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onComplete() {
                                // Completion sets RESULT_OK and closes only when the server
                                // returned code 0.
                                if (!succeeded) {
                                    return;
                                }
                                setResult(RESULT_OK);
                                finish();
                            }

                            private void showResultToast(ResponseWrapper<Void> voidResponseWrapper) {
                                // Only a non-zero code shows the server's message; success is
                                // handled by closing in onComplete.
                                if (voidResponseWrapper.code != 0) {
                                    String text = voidResponseWrapper.message;
                                    Toast.makeText(RateActivity.this, text, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });
    }

    private int getSelectedRating() {
        // Mapping: good gives 5, normal gives 3, and bad or no selection gives 1, since an
        // unchecked group reports -1.
        if (buttonGroup.getCheckedRadioButtonId() == R.id.btn_good) {
            return 5;
        } else if (buttonGroup.getCheckedRadioButtonId() == R.id.btn_normal) {
            return 3;
        } else {
            return 1;
        }
    }


    private void loadEstimateInfo() {
        // Results arrive on the main thread; onBackpressureBuffer holds items that exceed the
        // requested count instead of failing.
        chatApi.getEstimateInfo(sessionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onBackpressureBuffer()
                .subscribe(new FlowableSubscriber<ResponseWrapper<EstimateChatRequest>>() {
                    @Override
                    public void onSubscribe(Subscription subscription) {
                        subscription.request(20);
                    }

                    @Override
                    public void onNext(ResponseWrapper<EstimateChatRequest> estimateChatRequestResponseWrapper) {
                        bindEstimate(estimateChatRequestResponseWrapper);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // If the estimate cannot be loaded, the screen closes.
                        finish();
                    }

                    @Override
                    public void onComplete() {

                    }

                    private void bindEstimate(ResponseWrapper<EstimateChatRequest> responseWrapper) {
                        // A non-zero code or missing data also closes the screen.
                        if (responseWrapper.code != 0
                                || responseWrapper.data == null) {
                            finish();
                            return;
                        }

                        EstimateChatRequest estimate = responseWrapper.data;
                        int rating = estimate.getRating();
                        // A positive rating means the session was already rated, so the screen
                        // becomes read-only: the remark is disabled and submit is hidden.
                        if (rating > 0) {
                            String remark = estimate.getRemark();
                            if (TextUtils.isEmpty(remark)) {
                                // An empty stored remark hides the field, since nothing can be
                                // typed into it.
                                remarkEdit.setVisibility(View.GONE);
                            } else {
                                remarkEdit.setVisibility(View.VISIBLE);
                                remarkEdit.setText(remark);
                            }
                            titleView.setText(R.string.foxtalk_estimate_estimated_title);
                            remarkEdit.setEnabled(false);
                            submitView.setVisibility(View.GONE);

                            // Ratings 3 and 4 show "normal", 1 and 2 show "bad", and anything
                            // else, e.g. 5, shows "good"; the other two buttons are disabled so
                            // the stored choice cannot change.
                            if (rating == 4 || rating == 3) {
                                buttonGroup.check(R.id.btn_normal);
                                findViewById(R.id.btn_good).setEnabled(false);
                                findViewById(R.id.btn_bad).setEnabled(false);

                            } else if (rating == 1 || rating == 2) {
                                buttonGroup.check(R.id.btn_bad);
                                findViewById(R.id.btn_good).setEnabled(false);
                                findViewById(R.id.btn_normal).setEnabled(false);
                            } else {
                                buttonGroup.check(R.id.btn_good);
                                findViewById(R.id.btn_normal).setEnabled(false);
                                findViewById(R.id.btn_bad).setEnabled(false);
                            }
                        } else {
                            // Unrated: the editable form is shown, and "good" is checked only
                            // once, guarded by goodPreselected.
                            titleView.setText(R.string.foxtalk_rate_service);
                            remarkEdit.setVisibility(View.VISIBLE);
                            submitView.setVisibility(View.VISIBLE);
                            if (!goodPreselected) {
                                buttonGroup.check(R.id.btn_good);
                                goodPreselected = true;
                            }
                        }
                    }
                });
    }
}
