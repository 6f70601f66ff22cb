package unnamed;

/**
 * 异步操作的结果
 */
public abstract class ResultCallback<T> {
    public abstract void onResult(T result);
}
