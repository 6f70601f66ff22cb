package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 在后台把图片数据写入文件，结果（文件路径或错误）在主线程交给回调
 */
public class ImageSaver {
    private ImageSaver() {
    }

    public static void save(final byte[] data, final String path, final ResultCallback<String> onSaved,
                            final ResultCallback<Throwable> onError) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (FileOutputStream out = new FileOutputStream(new File(path))) {
                    out.write(data);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            onSaved.onResult(path);
                        }
                    });
                } catch (final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            onError.onResult(e);
                        }
                    });
                }
            }
        }).start();
    }
}
