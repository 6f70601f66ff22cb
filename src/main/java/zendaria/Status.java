package zendaria;

/**
 * license 服务的地址（state）和本地 license 文件名（valid）
 */
public class Status {
    public static final String state = "https://license.lending.example/zendaria";
    public static final String valid = "zendaria";

    private Status() {
    }
}
