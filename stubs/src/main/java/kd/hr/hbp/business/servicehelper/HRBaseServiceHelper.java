/*
 * Stand-in for the HR platform's data helper of one entity, over the in-memory store.
 * queryOriginal* give flat rows whose properties are the selected names ("path alias" renames), a
 * reference given as its id; query, load and loadDynamicObject* give typed copies.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.EntityType;
import kd.bos.stub.Metadata;
import kd.bos.stub.Store;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    private EntityType type() {
        return Metadata.get(entityName);
    }

    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters) {
        return queryOriginalArray(fields, filters, null);
    }

    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters, String orderBy) {
        return queryOriginalCollection(fields, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOriginalOne(String fields, QFilter filter) {
        DynamicObject[] rows = queryOriginalArray(fields, new QFilter[]{filter});
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObjectCollection queryOriginalCollection(String fields, QFilter[] filters) {
        return queryOriginalCollection(fields, filters, null);
    }

    private DynamicObjectCollection queryOriginalCollection(String fields, QFilter[] filters, String orderBy) {
        List<String[]> selected = selected(fields);
        EntityType rowType = EntityType.flat(selected.stream().map(s -> s[1]).collect(Collectors.toList()));
        DynamicObjectCollection result = new DynamicObjectCollection(rowType);
        for (Map<String, Object> row : Store.select(entityName, filters, orderBy)) {
            DynamicObject flat = result.addNew();
            selected.forEach(s -> flat.set(s[1], Store.resolve(type(), row, s[0])));
        }
        return result;
    }

    /** The selected "path alias" pairs, each path checked against the metadata. */
    private List<String[]> selected(String fields) {
        List<String[]> selected = new ArrayList<>();
        for (String field : fields.split(",")) {
            String[] pathAlias = field.trim().split("\\s+");
            Metadata.checkPath(type(), pathAlias[0]);
            selected.add(new String[]{pathAlias[0], pathAlias[pathAlias.length - 1]});
        }
        return selected;
    }

    private DynamicObject[] typed(String fields, QFilter[] filters, String orderBy) {
        if (fields != null && !fields.isBlank()) {
            selected(fields);
        }
        return Store.select(entityName, filters, orderBy).stream().map(row -> DynamicObject.fromRow(type(), row))
                .toArray(DynamicObject[]::new);
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return typed(fields, filters, null);
    }

    public DynamicObject[] load(String fields, QFilter[] filters) {
        return typed(fields, filters, null);
    }

    public DynamicObject loadOne(String fields, QFilter[] filters, String orderBy) {
        DynamicObject[] rows = typed(fields, filters, orderBy);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return loadOne(null, filters, null);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return typed(null, filters, null);
    }

    /** The stored objects of these ids, in the order given; an absent id is left out. */
    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return Arrays.stream(pks).map(pk -> Store.row(entityName, ((Number) pk).longValue())).filter(Objects::nonNull)
                .map(row -> DynamicObject.fromRow(type(), row)).toArray(DynamicObject[]::new);
    }

    public boolean isExists(QFilter[] filters) {
        return !Store.select(entityName, filters, null).isEmpty();
    }

    public boolean isExists(QFilter filter) {
        return isExists(new QFilter[]{filter});
    }

    public int count(String entityName, QFilter[] filters) {
        return Store.select(entityName, filters, null).size();
    }

    /** Writes the objects as they are, giving a new id to each that has none. */
    public Object[] save(DynamicObjectCollection objects) {
        for (DynamicObject object : objects) {
            if (object.getLong("id") == 0L) {
                object.set("id", Store.newId());
            }
            Store.put(entityName, object.toRow());
        }
        return objects.toArray();
    }

    public void deleteByFilter(QFilter[] filters) {
        Store.select(entityName, filters, null).forEach(row -> Store.remove(entityName, (Long) row.get("id")));
    }

    /** A new object of the entity: every field null, id 0, entries empty. */
    public DynamicObject generateEmptyDynamicObject() {
        DynamicObject object = new DynamicObject(type());
        object.set("id", 0L);
        return object;
    }
}
