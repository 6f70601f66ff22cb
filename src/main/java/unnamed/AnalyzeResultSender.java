package unnamed;

import android.content.Intent;

import com.solmero.android.common.OttoBus;

/**
 * 网页分析结果：以 action "mafia.WebAnalyze" 的 Intent（result、reason）在事件总线上发出；register 的对象收到
 * 总线上的事件
 */
public class AnalyzeResultSender {
    public static final String ACTION = "mafia.WebAnalyze";

    private AnalyzeResultSender() {
    }

    public static void send(Intent intent) {
        OttoBus.post(intent);
    }

    public static void send(String result, String reason) {
        send(new Intent(ACTION).putExtra("result", result).putExtra("reason", reason));
    }

    public static void register(Object subscriber) {
        OttoBus.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        OttoBus.unregister(subscriber);
    }
}
