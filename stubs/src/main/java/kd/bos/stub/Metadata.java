/*
 * Stand-in for the platform's metadata service. Reads every metadata.properties on the classpath
 * (the module's own at the root, the host's under host/) and merges them:
 * entity=field,field:date,field:otherEntity (id is implicit), entity.entry=field,...,
 * entity.op.KEY=save|delete|confirmchange|plugin class, entity.coderule=PREFIX. A referenced entity
 * that is not declared is plain base data with number and name.
 */
package kd.bos.stub;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public final class Metadata {
    private static final Map<String, EntityType> TYPES = new ConcurrentHashMap<>();

    static {
        Properties all = new Properties();
        try {
            for (String resource : new String[]{"metadata.properties", "host/metadata.properties"}) {
                Enumeration<URL> urls = Metadata.class.getClassLoader().getResources(resource);
                while (urls.hasMoreElements()) {
                    try (InputStream in = urls.nextElement().openStream()) {
                        all.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // entities first, so that entries, operations and code rules find their entity
        all.stringPropertyNames().stream().filter(k -> !k.contains("."))
                .forEach(k -> TYPES.put(k, parse(k, all.getProperty(k))));
        for (String key : all.stringPropertyNames()) {
            String[] parts = key.split("\\.");
            if (parts.length == 1) {
                continue;
            }
            EntityType type = get(parts[0]);
            String value = all.getProperty(key).trim();
            if (parts.length == 3 && "op".equals(parts[1])) {
                type.operations.put(parts[2], value);
            } else if ("coderule".equals(parts[1])) {
                type.codeRule = value;
            } else {
                type.entries.put(parts[1], parse(parts[0] + "." + parts[1], value));
            }
        }
    }

    private Metadata() {
    }

    private static EntityType parse(String name, String spec) {
        EntityType type = new EntityType(name, false);
        for (String field : spec.split(",")) {
            String[] nameKind = field.trim().split(":");
            if (!nameKind[0].isEmpty()) {
                type.fields.put(nameKind[0], nameKind.length > 1 ? nameKind[1] : "");
            }
        }
        return type;
    }

    public static EntityType get(String entity) {
        return TYPES.computeIfAbsent(entity, e -> parse(e, "number,name"));
    }

    /** Throws when a dotted path does not walk the entity's fields and references. */
    public static void checkPath(EntityType type, String path) {
        String[] parts = path.split("\\.", 2);
        if (!type.has(parts[0])) {
            throw new IllegalArgumentException(type.getName() + " has no field " + parts[0]);
        }
        if (parts.length > 1) {
            String ref = type.refEntity(parts[0]);
            if (ref == null) {
                throw new IllegalArgumentException(type.getName() + "." + parts[0] + " is not a reference");
            }
            checkPath(get(ref), parts[1]);
        }
    }
}
