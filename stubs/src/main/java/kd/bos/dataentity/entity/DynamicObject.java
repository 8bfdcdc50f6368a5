/*
 * Stand-in for the platform's data object: a row of an entity, typed by its entity's metadata.
 * get reads a field, and a dotted path walks references; a reference may be set as an object or as
 * an id and reads back as the object, loaded from the store (a bare object with only its id where
 * the row is absent). An unknown field throws.
 */
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.stub.EntityType;
import kd.bos.stub.Metadata;
import kd.bos.stub.Store;

public class DynamicObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private final EntityType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(EntityType type) {
        this.type = type;
    }

    /** A typed object made from a stored row; entries become collections. */
    public static DynamicObject fromRow(EntityType type, Map<String, Object> row) {
        DynamicObject object = new DynamicObject(type);
        row.forEach((field, value) -> {
            EntityType entryType = type.entryType(field);
            if (entryType != null) {
                DynamicObjectCollection entries = object.getDynamicObjectCollection(field);
                ((List<Map<String, Object>>) value).forEach(e -> entries.add(fromRow(entryType, e)));
            } else {
                object.values.put(field, value);
            }
        });
        return object;
    }

    /** The row to store: references as ids, entries as lists of rows. */
    public Map<String, Object> toRow() {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", values.getOrDefault("id", 0L));
        values.forEach((field, value) -> {
            if (value instanceof DynamicObjectCollection) {
                row.put(field, ((DynamicObjectCollection) value).stream().map(DynamicObject::toRow)
                        .collect(Collectors.toList()));
            } else if (value instanceof DynamicObject) {
                row.put(field, ((DynamicObject) value).getLong("id"));
            } else if (!"id".equals(field)) {
                row.put(field, value);
            }
        });
        return row;
    }

    public EntityType getDataEntityType() {
        return type;
    }

    public boolean containsProperty(String name) {
        return type.has(name);
    }

    public Object getPkValue() {
        return getLong("id");
    }

    public Object get(String name) {
        if (type.has(name)) {
            Object value = values.get(name);
            String ref = type.refEntity(name);
            if (ref != null && value instanceof Long) {
                Map<String, Object> row = Store.row(ref, (Long) value);
                if (row == null) {
                    row = Map.of("id", value);
                }
                return fromRow(Metadata.get(ref), row);
            }
            if (value == null && type.entryType(name) != null) {
                return getDynamicObjectCollection(name);
            }
            return value;
        }
        String[] parts = name.split("\\.", 2);
        if (parts.length == 1 || !type.has(parts[0])) {
            throw new IllegalArgumentException(type.getName() + " has no field " + name);
        }
        Object head = values.get(parts[0]);
        if (head instanceof Long && "id".equals(parts[1]) && type.refEntity(parts[0]) != null) {
            return head;
        }
        head = get(parts[0]);
        if (head == null) {
            return null;
        }
        if (!(head instanceof DynamicObject)) {
            throw new IllegalArgumentException(type.getName() + "." + parts[0] + " is not a reference");
        }
        return ((DynamicObject) head).get(parts[1]);
    }

    public void set(String name, Object value) {
        if (!type.has(name)) {
            throw new IllegalArgumentException(type.getName() + " has no field " + name);
        }
        if (value instanceof Number && (type.refEntity(name) != null || "id".equals(name))) {
            long id = ((Number) value).longValue();
            value = id == 0L && !"id".equals(name) ? null : id;
        }
        values.put(name, value);
    }

    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public int getInt(String name) {
        Object value = get(name);
        return value == null ? 0 : ((Number) value).intValue();
    }

    public boolean getBoolean(String name) {
        return Store.isTrue(get(name));
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) values.computeIfAbsent(name,
                n -> new DynamicObjectCollection(type.entryType(n)));
    }

    @Override
    public String toString() {
        return type.getName() + toRow();
    }
}
