/*
 * Builds a non-cancelable deposit dialog through chained calls. The constructor creates the
 * Dialog, inflates the layout and binds the @Res views from it. Each setter then reveals and fills
 * one part and returns this. build attaches the layout and returns the Dialog, which the caller
 * still has to show. showLoading swaps in a loading view first.
 */
package com.solmero.android.borrow.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.solmero.android.borrow.R
import com.solmero.android.common.viewholder.AutomaticViewHolderUtil
import com.solmero.android.common.viewholder.Res

class DepositDialog(context: Context) {

    /**
     * These lateinit views are assigned only by AutomaticViewHolderUtil.bind in init. Reading one
     * that was not bound throws UninitializedPropertyAccessException.
     */
    @Res
    private lateinit var tvTitle: TextView
    @Res
    private lateinit var ivIcon: ImageView
    @Res
    private lateinit var tvContent: TextView
    @Res
    private lateinit var layoutButton: View
    @Res
    private lateinit var btnNegative: Button
    @Res
    private lateinit var btnFaq: TextView
    @Res
    private lateinit var btnPositive: Button
    @Res
    private lateinit var btnClose: ImageButton
    @Res
    private lateinit var layoutDialog: View
    @Res
    private lateinit var layoutLoading: View
    @Res
    private lateinit var frameContent: FrameLayout
    private val dialog: Dialog
    private val layoutView: View

    init {
        this.dialog = Dialog(context, R.style.Theme_AppCompat_Dialog)

        val inflater = LayoutInflater.from(context)
        layoutView = inflater.inflate(R.layout.layout_deposit_dialog, null)

        // Back presses and outside taps do not close the dialog, so closing it is left to the
        // button listeners.
        dialog.setCancelable(false)

        AutomaticViewHolderUtil.bind(this, layoutView)
    }

    fun setTitle(resId: Int): DepositDialog {
        tvTitle.visibility = View.VISIBLE
        tvTitle.setText(resId)
        return this
    }

    fun setContent(resId: Int): DepositDialog {
        tvContent.visibility = View.VISIBLE
        tvContent.setText(resId)
        return this
    }

    fun setContentText(text: String): DepositDialog {
        tvContent.visibility = View.VISIBLE
        tvContent.text = text
        return this
    }

    fun setCustomContent(contentView: View): DepositDialog {
        frameContent.visibility = View.VISIBLE
        // Each call adds another child, so calling this twice stacks two views in the frame.
        frameContent.addView(contentView)
        return this
    }

    fun setNegativeButton(resId: Int, listener: DialogInterface): DepositDialog {
        // The shared button row is made visible both here and in setPositiveButton.
        layoutButton.visibility = View.VISIBLE
        btnNegative.visibility = View.VISIBLE
        btnNegative.setText(resId)
        btnNegative.setOnClickListener{
            // The click only passes the dialog to the listener; nothing here dismisses it.
            listener.onClick(dialog)
        }
        return this
    }

    fun setPositiveButton(resId: Int, listener: DialogInterface): DepositDialog {
        layoutButton.visibility = View.VISIBLE
        btnPositive.visibility = View.VISIBLE
        btnPositive.setText(resId)
        btnPositive.setOnClickListener {
            listener.onClick(dialog)
        }
        return this
    }

    fun setIcon(resId: Int): DepositDialog {
        ivIcon.visibility = View.VISIBLE
        ivIcon.visibility = View.VISIBLE
        ivIcon.setImageResource(resId)
        return this
    }

    fun setFaqButton(resId: Int, listener: DialogInterface): DepositDialog {
        btnFaq.visibility = View.VISIBLE
        btnFaq.setText(resId)
        btnFaq.setOnClickListener {
            listener.onClick(dialog)
        }
        return this
    }

    fun setCloseButton(listener: DialogInterface): DepositDialog {
        btnClose.visibility = View.VISIBLE
        btnClose.setOnClickListener {
            listener.onClick(dialog)
        }
        return this
    }

    fun showLoading(): Dialog {
        layoutLoading.visibility = View.VISIBLE
        // The main layout is hidden, so the title, content and buttons set earlier do not appear
        // while loading.
        layoutDialog.visibility = View.GONE
        return build()
    }

    fun build(): Dialog {
        // The same layoutView is set on every call, and the returned dialog does not appear until
        // the caller calls show().
        dialog.setContentView(layoutView)
        return dialog
    }

    /**
     * Callback for every button in this dialog; it receives the wrapped Dialog.
     */
    interface DialogInterface {
        fun onClick(dialog: Dialog)
    }
}
