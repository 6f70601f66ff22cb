/*
 * Asks a returning user to accept the registration contracts before going on. A clickable span in
 * the body opens ContractListActivity with the contract list from Constants. The agree button
 * sends a sign request listing every contract type collected in onCreateView. The dialog closes
 * only when the server returns a true result, and a false result or an error shows a toast. The
 * pending request is held in a CompositeDisposable that is cleared when the view is destroyed.
 */
package com.solmero.android.borrow.ui.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.common.Constants;
import com.solmero.android.borrow.common.Utils;
import com.solmero.android.borrow.service.VerifyRequest;
import com.solmero.android.borrow.service.entity.BooleanEntity;
import com.solmero.android.borrow.service.entity.SignAppContractRequestEntity;
import com.solmero.android.borrow.ui.contract.ContractEntity;
import com.solmero.android.borrow.ui.contract.ContractListActivity;
import com.solmero.android.common.viewholder.AutomaticViewHolderUtil;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.widgets.ToastUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class AppContractDialog extends BaseDialogFragment {

  @Res
  private Button btnConfirm;
  @Res
  private TextView tvTitle;
  @Res
  private TextView tvContent;
  @Res
  private ImageView ivClose;
  /**
   * Filled in onCreateView from the registration contracts and sent as-is in signContracts.
   */
  private List<String> protocolTypes;
  /**
   * Holds the sign request subscription so onDestroyView can cancel it.
   */
  private final CompositeDisposable disposables = new CompositeDisposable();

  public AppContractDialog() {
    protocolTypes = new ArrayList<>();
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.dialog_alert, container, false);
    AutomaticViewHolderUtil.bind(this, v);
    setCancelable(false);
    // With the close icon hidden and setCancelable(false), the agree button is the only way out.
    ivClose.setVisibility(View.GONE);
    tvTitle.setText(R.string.welcome_back);

    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
        getString(R.string.contract_dialog_content));

    // The span covers the final eight characters of the content string, so only that tail is
    // clickable, and editing the string resource changes which text acts as the link.
    spannableStringBuilder
        .setSpan(new ClickableSpan() {
          @Override
          @Instrumented
          public void onClick(View textView) {
            // Reports the click to the analytics agent before navigating.
            VdsAgent.onClick(this, textView);
            Intent intent = new Intent(getContext(), ContractListActivity.class);
            // The contracts are copied into a new ArrayList because this extra must be an
            // ArrayList of Parcelable items.
            intent.putParcelableArrayListExtra("ContractListActivity.contractList",
                new ArrayList<ContractEntity>(
                    Constants.INSTANCE.getRegistrationContracts()));
            intent.putExtra("ContractListActivity.isIDPhrase", true);
            startActivity(intent);
          }

          @Override
          public void updateDrawState(TextPaint ds) {
            // Drops the default link underline and paints the link in a fixed color.
            ds.setUnderlineText(false);
            ds.setColor(Color.parseColor("#8D7CF7"));
          }
        }, spannableStringBuilder.toString().length() - 8,
        spannableStringBuilder.toString().length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    tvContent.setText(spannableStringBuilder);
    // Without LinkMovementMethod the ClickableSpan gets no taps. The transparent highlight hides
    // the pressed background.
    tvContent.setMovementMethod(LinkMovementMethod.getInstance());
    tvContent.setHighlightColor(Color.TRANSPARENT);

    btnConfirm.setText(R.string.read_and_agree);
    btnConfirm.setOnClickListener(view -> signContracts(view));

    // The types are collected here so that signContracts only has to read the list.
    for (ContractEntity contractEntity : Constants.INSTANCE.getRegistrationContracts()) {
      protocolTypes.add(contractEntity.getType());
    }

    return v;
  }

  @Override
  public void onDestroyView() {
    // Clearing disposes the pending request so its callbacks cannot show toasts or call dismiss
    // after the view is gone. The container stays usable if the view is created again.
    disposables.clear();
    super.onDestroyView();
  }

  private void signContracts(View v) {
    SignAppContractRequestEntity entity = new SignAppContractRequestEntity();
    // Owner is the NBA product code when isLoanTypeNba is true, and a fixed code otherwise.
    entity.setOwner(
        Utils.instance.isLoanTypeNba() ? Utils.instance.getNbaProductCode() :
            "PL-OCL-ULOAN01-19646-01");
    entity.setProtocolTypes(protocolTypes);

    // The request runs through ServiceCreator.createFlowable under the name "signAppContract".
    // Success goes to handleSignResult and any error goes to handleSignError.
    disposables.add(ServiceCreator.createFlowable("signAppContract",
        NetworkFactory.getRetrofit().create(VerifyRequest.class).signAppContracts(entity))
        .subscribe((Consumer<ContentWrapper>) contentWrapper -> handleSignResult(contentWrapper),
            throwable -> handleSignError(throwable)
        ));
  }

  private void handleSignResult(ContentWrapper contentWrapper) throws Exception {
    // The response content is cast to BooleanEntity, so any other content type throws and reaches
    // the error path.
    BooleanEntity booleanEntity = (BooleanEntity) contentWrapper.getContent();
    // A false result leaves the dialog open so the user can tap agree again.
    if (booleanEntity.isResult()) {
      dismiss();
    } else {
      ToastUtil.show(getContext(), getString(R.string.cannot_connect_to_servcer));
    }
  }

  private void handleSignError(Throwable throwable) throws Exception {
    // The exception message itself becomes the toast text.
    ToastUtil.show(getContext(), throwable.getMessage());
  }
}
