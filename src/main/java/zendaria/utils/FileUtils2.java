package zendaria.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 文本文件的读写
 */
public class FileUtils2 {
    private FileUtils2() {
    }

    /**
     * 文件内容，文件不存在或读不了时为空字符串
     */
    public static String readFile(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * 写入文件，content 为 null 时写入空内容
     */
    public static void writeToFile(String content, String path) {
        try {
            Files.write(new File(path).toPath(), (content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger2.log("[-]\t" + e.toString());
        }
    }
}
