package com.obnovia.lib.view.dsgv;

import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * Gives each item an id that belongs to the item, not its position, so ids survive moves. Items
 * are keyed by equals/hashCode, so equal items share one map entry.
 */
public abstract class IdMappedAdapter extends BaseAdapter implements
        GridMovable {

    /**
     * Returned by getItemId when no item can be resolved, e.g. while the map is empty.
     */
    public static final int INVALID_ID = -1;

    private HashMap<Object, Integer> idMap = new HashMap<>();
    /**
     * Never reset, not even by clearIds, so an id is not handed out twice.
     */
    private int nextId = 0;

    /**
     * assign the object a unique ID and store in a map for easy retrieval
     *
     * @param object the object to assign ID to
     */
    protected void assignId(Object object) {
        // Assigning an item that is already mapped (or an equal one) replaces its old id with a
        // new one.
        idMap.put(object, nextId++);
    }
    /**
     * remove storage for object ID
     *
     * @param object the object to remove id for
     */
    protected void removeId(Object object) {
        idMap.remove(object);
    }

    /**
     * final return of the object's id, id is retrieved from index position, then searched for in
     * a map
     *
     * @param i position in adapter
     * @return id of object, must be unique and consistent
     */
    @Override
    public final long getItemId(int i) {
        // Clamps to the last adapter position, the same way ColumnGridAdapter.getItem clamps. An
        // empty adapter gives -1 and falls through to INVALID_ID.
        if (i >= getCount()) {
            i = getCount() - 1;
        }
        if (i < 0) {
            return INVALID_ID;
        }
        Object item = getItem(i);
        Integer id = idMap.get(item);
        if (id == null) {
            return INVALID_ID;
        }
        return id;
    }

    /**
     * assign ids to a list of items
     *
     * @param list list of items to assign ids to
     */
    protected void assignIds(List<?> list) {
        for (Object object : list) {
            assignId(object);
        }
    }
    /**
     * Clear all ids
     */
    protected void clearIds() {
        idMap.clear();
    }

    /**
     * always returns true since this adapter implements stable ids
     *
     * @return true
     */
    @Override
    public final boolean hasStableIds() {
        return true;
    }

}
