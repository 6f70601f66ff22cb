package zendaria;

/**
 * 调试开关：打开时打印异常的堆栈
 */
public class DebugConfig {
    public static boolean debug = false;

    private DebugConfig() {
    }
}
