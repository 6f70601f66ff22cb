package unnamed;

/**
 * 注入页面的分析脚本的结果
 */
public interface WebAnalyzeCallback {
    void onAnalyzeFailed(String reason);

    void finishWithResult();
}
