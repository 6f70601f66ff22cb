package unnamed;

/**
 * 身份证拍摄识别的设置：拍摄的面（0 正面，1 反面）和识别类型（flags）
 */
public class ScanConfig {
    public static final ScanConfig ID_CARD_FRONT = new ScanConfig(0, 0);
    public static final ScanConfig ID_CARD_BACK = new ScanConfig(1, 0);

    final int side;
    final int flags;

    private ScanConfig(int side, int flags) {
        this.side = side;
        this.flags = flags;
    }

    public Builder newBuilder() {
        return new Builder(side, flags);
    }

    public static class Builder {
        private final int side;
        private int flags;

        Builder(int side, int flags) {
            this.side = side;
            this.flags = flags;
        }

        public Builder setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        public ScanConfig build() {
            return new ScanConfig(side, flags);
        }
    }
}
