package zendaria.lib.processes.models;

/**
 * 一个运行中的进程
 */
public class RunningProcess {
    public final String name;
    public final boolean foreground;

    public RunningProcess(String name, boolean foreground) {
        this.name = name;
        this.foreground = foreground;
    }

    /**
     * 进程名中的包名（去掉 ":子进程" 部分）
     */
    public String getPackageName() {
        int colon = name.indexOf(':');
        return colon < 0 ? name : name.substring(0, colon);
    }
}
