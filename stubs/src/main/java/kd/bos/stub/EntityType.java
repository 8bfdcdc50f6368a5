/*
 * Stand-in for the platform's entity metadata: the name of an entity, its fields (plain, date or a
 * reference to another entity), its entries, its operations and its code rule prefix. A query
 * result row has a flat type whose fields are the selected names.
 */
package kd.bos.stub;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EntityType implements Serializable {
    private static final long serialVersionUID = 1L;
    static final String DATE = "date";

    private final String name;
    private final boolean flat;
    /** field name to "" (plain), "date", or the referenced entity */
    final Map<String, String> fields = new LinkedHashMap<>();
    final Map<String, EntityType> entries = new LinkedHashMap<>();
    final Map<String, String> operations = new LinkedHashMap<>();
    String codeRule;

    EntityType(String name, boolean flat) {
        this.name = name;
        this.flat = flat;
    }

    public static EntityType flat(List<String> names) {
        EntityType type = new EntityType("", true);
        names.forEach(n -> type.fields.put(n, ""));
        return type;
    }

    public String getName() {
        return name;
    }

    public boolean has(String field) {
        return ("id".equals(field) && !flat) || fields.containsKey(field) || entries.containsKey(field);
    }

    public String refEntity(String field) {
        String kind = fields.get(field);
        return kind == null || kind.isEmpty() || DATE.equals(kind) ? null : kind;
    }

    public boolean isDate(String field) {
        return DATE.equals(fields.get(field));
    }

    public EntityType entryType(String entry) {
        return entries.get(entry);
    }

    public String operation(String key) {
        return operations.get(key);
    }

    public String getCodeRule() {
        return codeRule;
    }

    public List<String> fieldNames() {
        return new ArrayList<>(fields.keySet());
    }

    public List<Property> getProperties() {
        List<Property> props = new ArrayList<>();
        if (!flat) {
            props.add(new Property("id"));
        }
        fields.keySet().forEach(f -> props.add(new Property(f)));
        entries.keySet().forEach(e -> props.add(new Property(e)));
        return props;
    }

    /** One property of an entity type. */
    public static class Property implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String name;

        Property(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
