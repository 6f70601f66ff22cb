package zendaria.lib.processes;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import zendaria.lib.processes.models.RunningProcess;

/**
 * 运行中的进程
 */
public class ProcessLister {
    private ProcessLister() {
    }

    public static List<RunningProcess> getRunningProcesses(Context context) {
        List<RunningProcess> list = new ArrayList<>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                list.add(new RunningProcess(process.processName,
                        process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND));
            }
        }
        return list;
    }
}
