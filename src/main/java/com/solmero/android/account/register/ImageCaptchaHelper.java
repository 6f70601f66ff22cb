/*
 * Shows a server-built image captcha in a NetImageView and reloads it when the view is tapped or
 * refresh is called. In debug builds, when a captcha field is given, it also fills that field from
 * an autofill request. Each refresh sets the image URL and, in debug, installs a load-success
 * listener that starts requestAutofillCaptcha, which writes the returned result into the field.
 * The single pending autofill subscription lives in disposable, which is disposed before each
 * debug refresh and when the view detaches.
 */
package com.solmero.android.account.register;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.solmero.android.account.R;
import com.solmero.android.account.register.net.CaptchaRequest;
import com.solmero.android.account.register.net.entity.ImageCaptchaEntity;
import com.solmero.android.account.utils.Utils;
import com.solmero.android.common.AppContext;
import com.solmero.android.common.UrlBuilder;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.widgets.NetImageView;

import io.reactivex.disposables.Disposable;

class ImageCaptchaHelper {
    private Activity activity;
    private CaptchaRequest captchaRequest;
    private NetImageView imageView;
    private EditText captchaEditText;
    private Disposable disposable;

    public ImageCaptchaHelper(Activity activity, NetImageView imageView) {
        this(activity, imageView, null);
    }

    public ImageCaptchaHelper(Activity activity, NetImageView imageView, EditText captchaEditText) {
        this.activity = activity;
        this.imageView = imageView;
        this.imageView.setAnimationEnabled(false);
        this.captchaEditText = captchaEditText;
        captchaRequest = NetworkFactory.getRetrofit().create(CaptchaRequest.class);
        // This replaces any click listener already set on the view, so a tap always reloads the
        // image.
        this.imageView.setOnClickListener(this::onImageClick);
        // A pending autofill request is disposed once the image view leaves the window.
        this.imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                Utils.disposeQuietly(disposable);
            }
        });
    }

    private void onImageClick(View view) {
        refresh();
    }

    public void refresh() {
        // With a null or finishing activity nothing is loaded, and getString is never reached.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        imageView.setImageUrl(UrlBuilder.buildUrl(activity.getString(R.string.drregister_captcha)), false, 0);
        // The two-argument constructor passes a null field, so that form never autofills.
        if (AppContext.isDebug() && captchaEditText != null) {
            // The previous autofill is disposed before a new listener is set, so a stale result
            // cannot overwrite the field after the image changes.
            Utils.disposeQuietly(disposable);
            imageView.setOnImageLoadSuccessListener(this::requestAutofillCaptcha);
        }
    }

    private void requestAutofillCaptcha() {
        disposable = ServiceCreator.createFlowable("autofillCaptcha", captchaRequest.autofillImageCaptcha())
            .subscribe(contentWrapper -> onAutofillSuccess(contentWrapper), throwable -> onAutofillError(throwable));
    }

    // Autofill is optional, so its errors are ignored
    private static void onAutofillError(Throwable throwable) throws Exception {
    }

    private void onAutofillSuccess(ContentWrapper contentWrapper) throws Exception {
        // The content is cast to ImageCaptchaEntity, and its result replaces whatever the user
        // typed.
        captchaEditText.setText(((ImageCaptchaEntity) contentWrapper.getContent()).getResult());
    }
}
