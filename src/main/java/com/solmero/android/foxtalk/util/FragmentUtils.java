/*
 * Shows one fragment in a container view by detaching every other attached fragment whose id
 * equals that container, then attaching the target if the manager already knows it or adding it
 * under the given tag. Both methods build one transaction and execute it immediately, so the
 * change has taken effect when they return. detachFragments empties a container the same way but
 * commits while allowing state loss.
 */
package com.solmero.android.foxtalk.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.solmero.android.drsocket.utils.Logger;

import java.util.List;

public class FragmentUtils {

    private static final String TAG = "FragmentUtils";

    public static void switchFragment(FragmentManager fm, int container, Fragment f) {
        // The tag defaults to the fragment's class name, so two instances of one class share a
        // tag.
        switchFragment(fm, container, f.getClass().getName(), f);
    }

    public static void switchFragment(FragmentManager fm, int container,
                                      String tag, Fragment f) {
        FragmentTransaction ft = fm.beginTransaction();

        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            Logger.logInfo(TAG, "Try to detach fragments");
            for (Fragment present : fragments) {
                // A fragment added to a container has that container's view id, which is how
                // fragments in other containers are skipped; the target itself is skipped so it is
                // not detached and reattached.
                if (present == null || container != present.getId() || present == f
                        || present.isDetached()) {
                    continue;
                }

                Logger.logInfo(TAG, "Detach fragment "
                        + present.getClass().getSimpleName());
                ft.detach(present);
            }
        }

        // A fragment that is added or detached is already known to the manager, so attach is used;
        // only a new fragment goes through add with the tag.
        if (f.isAdded() || f.isDetached()) {
            Logger.logInfo(TAG, "Attach fragment " + f.getClass().getSimpleName());
            ft.attach(f);
        } else {
            Logger.logInfo(TAG, "Add fragment " + f.getClass().getSimpleName());
            ft.add(container, f, tag);
        }

        // Unlike detachFragments, plain commit throws IllegalStateException if called after the
        // activity has saved its state.
        ft.commit();
        fm.executePendingTransactions();
        Logger.logInfo(TAG, "Switch to fragment: " + f.getClass().getSimpleName());
    }

    public static void detachFragments(FragmentManager fm, int container) {
        FragmentTransaction ft = fm.beginTransaction();
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            Logger.logInfo(TAG, "Try to detach fragments");
            for (Fragment fragment : fragments) {
                if (fragment == null || container != fragment.getId() || fragment.isDetached()) {
                    continue;
                }

                Logger.logInfo(TAG, "Detach fragment " + fragment.getClass().getSimpleName());
                ft.detach(fragment);
            }
        }

        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }
}
