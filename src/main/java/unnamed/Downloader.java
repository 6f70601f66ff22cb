package unnamed;

import android.content.Context;
import android.content.Intent;

import com.solmero.android.downloader.core.DownloadService;

/**
 * 下载器: 把全部开始/全部停止交给 downloader.core 的下载服务处理
 */
public class Downloader {
    private final Context context;

    public Downloader(Context context) {
        this.context = context;
    }

    public void startAll() {
        send(DownloadService.ACTION_RESUME_ALL);
    }

    public void stopAll() {
        send(DownloadService.ACTION_PAUSE_ALL);
    }

    private void send(int action) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(DownloadService.KEY_DOWNLOAD_ACTION, action);
        context.startService(intent);
    }
}
