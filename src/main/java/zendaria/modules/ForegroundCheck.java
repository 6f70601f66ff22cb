/*
 * Checks whether a package has a foreground process using ProcessLister's running-process list. It
 * combines that check with SystemUtils to decide whether the calling app itself is in the
 * background.
 */
package zendaria.modules;

import android.content.Context;

import java.util.List;

import zendaria.lib.processes.ProcessLister;
import zendaria.lib.processes.models.RunningProcess;
import zendaria.utils.SystemUtils;

public class ForegroundCheck {

    public static boolean isAppForeground(Context context, String pkg) {
        List<RunningProcess> list = ProcessLister.getRunningProcesses(context);

       for(RunningProcess rp : list) {
           String rpPkg = rp.getPackageName();
           if (rpPkg.equals(pkg) && rp.foreground)
               return true ;
       }

        return false ;
    }

    public static boolean isAppInBackground(Context context) {
        // If either source reports the app in the foreground, it does not count as in the
        // background.
        if(SystemUtils.isAppInForeground(context)) return false ;

        return !isAppForeground(context, context.getPackageName()) ;
    }

}
