/*
 * Shows the contract entries passed in through the intent as a vertical list with dividers and
 * opens the chosen contract in WebViewActivity. A row click calls requestContract with the
 * resolved title, the entry's type and an intent flag that picks one of two backends. One path
 * asks nbaRetrofit for a list of previews and opens each one whose name equals the type. The other
 * asks the default retrofit for a single contract by type and loan application id and opens
 * content.result with the title.
 */
package com.solmero.android.borrow.ui.contract

import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.solmero.android.borrow.R
import com.solmero.android.borrow.BorrowApplication
import com.solmero.android.borrow.base.BaseActivity
import com.solmero.android.borrow.common.Utils
import com.solmero.android.borrow.service.SignRequest
import com.solmero.android.borrow.service.entity.ContractResultEntity
import com.solmero.android.borrow.service.entity.ContractsPreviewEntity
import com.solmero.android.borrow.ui.webview.WebViewActivity
import com.solmero.android.borrow.widget.recyclerview.CommonAdapter
import com.solmero.android.borrow.widget.recyclerview.WrapperViewHolder
import com.solmero.android.network.ContentWrapper
import com.solmero.android.network.retrofit.ServiceCreator
import com.solmero.android.widgets.ToastUtil

import io.reactivex.functions.Consumer

class ContractListActivity : BaseActivity() {

    companion object {}

    lateinit var contractAdapter: CommonAdapter<ContractEntity>

    override fun getLayoutId(): Int = R.layout.activity_contract_list

    override fun initView(savedInstanceState: Bundle?) {
        setTitle(R.string.contract_list)

        val contractList = intent.getParcelableArrayListExtra<ContractEntity>("ContractListActivity.contractList");
        // Defaults to false when the extra is absent, which selects the loan-application path in
        // requestContract.
        val isIdPhrase = intent.getBooleanExtra("ContractListActivity.isIDPhrase", false);
        contractAdapter = object : CommonAdapter<ContractEntity>(this@ContractListActivity, R.layout.item_contract, contractList) {
            override fun convert(holder: WrapperViewHolder?, entity: ContractEntity?) {
                val displayText = entity?.displayText ?: 0
                holder?.setText(R.id.tvContractText, getString(displayText))
                holder?.itemView?.setOnClickListener {
                    // The title is resolved from the resource id again at click time, and this
                    // flag reaches requestContract as isNba.
                    requestContract(getString(displayText), entity?.type, isIdPhrase)
                }
            }
        }
        val linearLayoutManager = LinearLayoutManager(this@ContractListActivity)
        val recyclerView = findViewById<RecyclerView>(R.id.rvContracts)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.addItemDecoration(
                DividerItemDecoration(recyclerView.context, linearLayoutManager.orientation))
        recyclerView.adapter = contractAdapter
    }

    private fun requestContract(title: String?, contractType: String?, isNba: Boolean) {
        // Every success and error callback below calls hideLoading, so the indicator is cleared
        // however the request ends.
        showLoading(true)
        if (isNba) {
            // Uses the product code from Utils only when the current loan type is flagged as NBA;
            // otherwise a fixed code is sent.
            val productCode = if (Utils.instance.isLoanTypeNba()) Utils.instance.getNbaProductCode() else "PL-OCL-ULOAN01-19646-01"
            addDisposable(ServiceCreator.createFlowableV3("requestContractUrl",
                    BorrowApplication.nbaRetrofit.create(SignRequest::class.java).reviewContractDetail("REALNAME", productCode)).subscribe(
                    Consumer<ContentWrapper<List<ContractsPreviewEntity>>> {
                        hideLoading(false)
                        // Open the preview whose name matches the selected contract type
                        it.content?.forEach { entity ->
                            if (contractType.equals(entity.name)) {
                                if (!entity.url.isNullOrEmpty()) {
                                    WebViewActivity.launch(this, entity.url, "", "")
                                }
                            }
                        }
                    }, Consumer {
                hideLoading(false)
                // Shows the error's message as a toast once the loading indicator has been hidden.
                ToastUtil.show(this, it.message)
            }))
        } else {
            // Here the request helper builds the call from the default retrofit, using the
            // contract type and the current loan application id.
            request("requestContractUrl",
                    retrofit.create<SignRequest>(SignRequest::class.java).reviewContractDetail(contractType, Utils.instance.getLoanAppId()),
                    Consumer<ContentWrapper<ContractResultEntity>> {
                        hideLoading(false)
                        WebViewActivity.launch(this, it.content.result, title, "")
                    }, Consumer {
                hideLoading(false)
                ToastUtil.show(this, it.message)
            })
        }
    }
}
