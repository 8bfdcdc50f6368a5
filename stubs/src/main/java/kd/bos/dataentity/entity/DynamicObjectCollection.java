/*
 * Stand-in for the platform's collection of data objects: the rows of an entry, or a query result.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.stub.EntityType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;

    private final EntityType itemType;

    public DynamicObjectCollection(EntityType itemType) {
        this.itemType = itemType;
    }

    /** Adds a new, empty row of the entry and returns it. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(itemType);
        add(row);
        return row;
    }
}
