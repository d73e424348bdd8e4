package tagflow;

import java.util.Set;

/**
 * 规格标签选择结果：pos 为规格组（行）的位置，tags 为该组选中的标签位置。
 */
public interface TagSelectListener {
    void onTagSelect(int pos, Set<Integer> tags);
}
