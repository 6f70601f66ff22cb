package com.solmero.android.drevent;

import com.solmero.android.contextinjector.ContextHooker;
import com.solmero.contextinjector.annotations.Injector;

/**
 * The Class DrEvent_Injector.
 */
public class DrEvent_Injector extends Injector<DrEvent> {

	/**
	 * Inject into the target.
	 *
	 * @param target the target
	 */
	@Override
    protected void injectInto(DrEvent target) {
    }

	/**
	 * On injected.
	 */
	@Override
	public void onInjected() {
		// Runs once the application context is available. Initialising DrEvent also starts and
		// binds the event service.
		DrEvent.init(ContextHooker.getAppContext());
	}
}
