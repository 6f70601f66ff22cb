package com.solmero.android.borrow.ui.baseinfo

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.solmero.android.borrow.R
import com.solmero.android.borrow.base.BaseActivity
import com.solmero.android.borrow.common.Utils
import com.solmero.android.borrow.service.BaseInfoRequest
import com.solmero.android.borrow.service.entity.BaseInfoContact
import com.solmero.android.borrow.service.entity.BooleanEntity
import com.solmero.android.borrow.service.entity.MaterialsEntity
import com.solmero.android.borrow.ui.auth.AuthActivity
import com.solmero.android.borrow.widget.DRPickerViewHelper
import com.solmero.android.network.ContentWrapper
import com.solmero.android.user.UserStatus
import com.solmero.android.widgets.ToastUtil
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_base_info.*

/**
 * 借款基本信息：借款用途、个人和工作信息、居住地址、两位联系人。保存后去授权。
 */
class BaseInfoActivity : BaseActivity() {

    companion object {
        /** 借款单号（long） */
        val extraLoanAppId = "EXTRA_LOAN_APP_ID"
        /** 基本信息在借款资料中的配置项 */
        val configCode = "ULOAN_BASEINFO"
    }

    private var loanAppId = 0L
    private var materials = MaterialsEntity()
    private val pickerHelper by lazy { DRPickerViewHelper(this) }
    private val models = HashMap<TextView, BaseInfoOptionModel>()

    override fun getLayoutId() = R.layout.activity_base_info

    override fun isBackEnabled() = true

    override fun initView(savedInstanceState: Bundle?) {
        setTitle(R.string.base_info_title)
        // 从“继续申请”进入时没有带单号，用当前借款单
        loanAppId = intent.getLongExtra(extraLoanAppId, Utils.getLoanAppId())
        bindPicker(tvLoanPurpose, R.string.base_info_loan_purpose, LoanPurpose())
        bindPicker(tvMaritalStatus, R.string.base_info_marital_status, MarriageStatus())
        bindPicker(tvEducation, R.string.base_info_education, Education())
        bindPicker(tvAnnualIncome, R.string.base_info_annual_income, AnnualIncomeOption())
        bindPicker(tvJobCategory, R.string.base_info_job_category, JobCategory())
        bindPicker(tvRelativeRelation, R.string.base_info_relative_relation, RelativeContact())
        bindPicker(tvOtherRelation, R.string.base_info_other_relation, OtherContact())
        btnSubmit.setOnClickListener { submit() }

        val cached = BaseInfoFormModel.load(loanAppId)
        if (cached != null) {
            fill(cached)
        } else {
            request("requestMaterials", retrofit.create(BaseInfoRequest::class.java).requestMaterials(loanAppId, configCode),
                    Consumer<ContentWrapper<MaterialsEntity>> { it.content?.let { saved -> fill(saved) } })
        }
    }

    private fun bindPicker(view: TextView, titleRes: Int, model: BaseInfoOptionModel) {
        view.setOnClickListener {
            val data = DRPickerViewHelper.PickerData(getString(titleRes), "")
            data.options = model.getPickerData()
            pickerHelper.setPickerData(data) { item ->
                view.text = item.name
                view.tag = item.value
            }
            pickerHelper.show(view)
        }
        models[view] = model
    }

    private fun setPicked(view: TextView, value: String?) {
        if (!value.isNullOrEmpty()) {
            view.text = models[view]?.getTitleByValue(value)
            view.tag = value
        }
    }

    private fun fill(saved: MaterialsEntity) {
        materials = saved
        val info = saved.ULOAN_baseinfo
        setPicked(tvLoanPurpose, info.loan_purpose)
        setPicked(tvMaritalStatus, info.person_maritalStatus)
        setPicked(tvEducation, info.person_educationLevel)
        setPicked(tvAnnualIncome, if (info.person_annualIncome > 0) info.person_annualIncome.toString() else null)
        setPicked(tvJobCategory, info.job_category)
        etCompanyName.setText(info.job_companyName)
        etAddress.setText(info.person_residenceAddr?.detailedAddress)
        saved.ULOAN_contactinfo.getOrNull(0)?.let {
            etRelativeName.setText(it.contact_name)
            setPicked(tvRelativeRelation, it.contact_relation)
            etRelativePhone.setText(it.contact_phone)
        }
        saved.ULOAN_contactinfo.getOrNull(1)?.let {
            etOtherName.setText(it.contact_name)
            setPicked(tvOtherRelation, it.contact_relation)
            etOtherPhone.setText(it.contact_phone)
        }
    }

    /**
     * 第一个没填的必填项，提示“请选择…”或“请填写…”；都填了返回 null
     */
    private fun missingField(): String? {
        val pickers = listOf(tvLoanPurpose to R.string.base_info_loan_purpose, tvMaritalStatus to R.string.base_info_marital_status,
                tvEducation to R.string.base_info_education, tvAnnualIncome to R.string.base_info_annual_income,
                tvJobCategory to R.string.base_info_job_category)
        val texts = listOf(etCompanyName to R.string.base_info_company_name, etAddress to R.string.base_info_address)
        val relative = listOf(etRelativeName to R.string.base_info_relative_name, tvRelativeRelation to R.string.base_info_relative_relation,
                etRelativePhone to R.string.base_info_relative_phone)
        val other = listOf(etOtherName to R.string.base_info_other_name, tvOtherRelation to R.string.base_info_other_relation,
                etOtherPhone to R.string.base_info_other_phone)
        for ((view, label) in pickers + texts + relative + other) {
            if (view.text.isNullOrBlank()) {
                val format = if (view is EditText) R.string.base_info_input else R.string.base_info_choose
                return getString(format, getString(label))
            }
        }
        return null
    }

    private fun submit() {
        val missing = missingField()
        if (missing != null) {
            ToastUtil.show(this, missing)
            return
        }
        val info = materials.ULOAN_baseinfo
        info.person_mobilePhone = UserStatus.getUser()?.phone
        info.loan_purpose = tvLoanPurpose.tag as String
        info.person_maritalStatus = tvMaritalStatus.tag as String
        info.person_educationLevel = tvEducation.tag as String
        info.person_annualIncome = (tvAnnualIncome.tag as String).toLong()
        info.job_category = tvJobCategory.tag as String
        info.job_companyName = etCompanyName.text.toString().trim()
        info.person_residenceAddr?.detailedAddress = etAddress.text.toString().trim()
        materials.ULOAN_contactinfo = mutableListOf(
                BaseInfoContact(etRelativeName.text.toString().trim(), tvRelativeRelation.tag as String, etRelativePhone.text.toString().trim()),
                BaseInfoContact(etOtherName.text.toString().trim(), tvOtherRelation.tag as String, etOtherPhone.text.toString().trim()))
        BaseInfoFormModel.save(loanAppId, materials)

        showLoading()
        request("saveMaterials", retrofit.create(BaseInfoRequest::class.java).saveMaterials(loanAppId, configCode, materials),
                Consumer<ContentWrapper<BooleanEntity>> {
                    hideLoading()
                    if (it.content.isResult) {
                        startActivity(Intent(this, AuthActivity::class.java))
                        finish()
                    }
                })
    }
}
