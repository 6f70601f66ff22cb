package com.solmero.android.drprotection.widget.dialog;

import android.content.DialogInterface;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final /* synthetic */ class CommonDialog$$Lambda$1 implements DialogInterface.OnClickListener {
	/**
	 * The listener holds no state, so one shared instance serves every use.
	 */
	private static final CommonDialog$$Lambda$1 $instance = new CommonDialog$$Lambda$1();

	private CommonDialog$$Lambda$1() {}

	@Instrumented
	public void onClick(DialogInterface arg0, int arg1) {
		// Reports the click to the agent, then dismisses the dialog whichever button was pressed.
		VdsAgent.onClick(this, arg0, arg1);
		CommonDialog.access$1800(arg0, arg1);
	}

}
