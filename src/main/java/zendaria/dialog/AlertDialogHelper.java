package zendaria.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import zendaria.DebugConfig;

/**
 * Shows a non-cancelable warning dialog and records the choice in status: "NA" until a button is
 * pressed, then "ignore" or "exit".
 */
public class AlertDialogHelper {
    /**
     * reset() clears count and wakes a thread waiting on lockObject, so a waiter has to wait on
     * that same monitor.
     */
    public class NotifyLock {
        private Object lockObject = new Object();
        private int count = 0;

        public void reset()
        {
            synchronized(lockObject)
            {
                count = 0;
                // notify wakes only one waiter; any other thread waiting on lockObject stays
                // blocked.
                lockObject.notify();
            }
        }
    }

    public NotifyLock lock = new NotifyLock();
    public Context context;
    public String status = "NA";

    public AlertDialogHelper(Context ct)
    {
        context = ct;
    }

    public void showDialog(String clz, String title, String message){
        try {
            // With setCancelable(false) the two buttons are the only way to close the dialog, so a
            // user dismissal always goes through lock.reset().
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(title)
                    .setMessage( message)
                    .setPositiveButton("忽略", new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int which) {
                            VdsAgent.onClick(this, dialog, which);
                            lock.reset();
                            status = "ignore";
                        }
                    })
                    .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int which) {
                            VdsAgent.onClick(this, dialog, which);
                            lock.reset();

                            status = "exit";
                            // System.exit(0) ends the whole process, so status = "exit" is seen
                            // only by code that reads it before the exit completes.
                            System.exit(0);

                        }
                    });

            AlertDialog dialog = builder.show();
            // The VdsAgent call runs only when its class check matches Builder.show; the dialog is
            // already showing either way.
            if (VdsAgent.isRightClass("android/app/AlertDialog$Builder", "show", "()Landroid/app/AlertDialog;",
                    "android/app/AlertDialog$Builder")) {
                VdsAgent.showAlertDialogBuilder(builder, dialog);
            }

        }catch(Throwable e)
        {
            if(DebugConfig.debug)
                e.printStackTrace();
            // A failure while building or showing the dialog still releases waiters, because no
            // button click will ever come.
            lock.reset();
        }
    }
}
