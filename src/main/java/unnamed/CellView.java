package unnamed;

/**
 * 列表的单元格视图
 */
public interface CellView {
    boolean isCellView();
}
