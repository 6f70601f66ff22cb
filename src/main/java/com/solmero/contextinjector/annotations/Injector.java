package com.solmero.contextinjector.annotations;

public abstract class Injector<T> {

    /**
     * @param target The bean instance where members to inject should be assigned, may be null.
     */
    public void inject(T target) {
        // A null target skips injectInto, but onInjected runs either way, so implementations never
        // receive null.
        if (target != null) {
            injectInto(target);
        }
        onInjected();
    }

    /**
     * Called after injection, also when no target was given.
     */
    protected abstract void onInjected();

    /**
     * @param target The bean where members to inject should be assigned. Never null.
     */
    protected abstract void injectInto(T target);
}
