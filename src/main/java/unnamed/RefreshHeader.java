package unnamed;

/**
 * 下拉刷新的头部
 */
public interface RefreshHeader {
    /**
     * 头部的刷新动画结束
     */
    interface OnStopListener {
        void onStop(RefreshHeader header);
    }
}
