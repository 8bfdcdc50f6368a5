/*
 * Stand-in for the platform's database: an in-memory, thread-safe table store with rows per entity,
 * keyed by id. It is filled from a JSON file ({"entity": [{"id": 1, "field": value}, ...]}; a
 * reference is the referenced id, a date is yyyy-MM-dd). A row keeps references as ids and entries
 * as lists of rows. Writes made inside a transaction are undone when it is rolled back.
 */
package kd.bos.stub;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.orm.query.QFilter;

public final class Store {
    private static final Map<String, Map<Long, Map<String, Object>>> TABLES = new HashMap<>();
    /** the last running number handed out per entity by the code rule */
    private static final Map<String, Long> NUMBERS = new HashMap<>();
    private static final ThreadLocal<Tx> TX = new ThreadLocal<>();
    private static long lastId;

    private Store() {
    }

    /** Replaces the whole content with the rows of a JSON file. */
    public static void loadFile(String path) {
        try {
            load(Files.readString(Path.of(path)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized void load(String json) {
        Map<String, List<Map<String, Object>>> data;
        try {
            data = new ObjectMapper().readValue(json, new TypeReference<Map<String, List<Map<String, Object>>>>() { });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        TABLES.clear();
        NUMBERS.clear();
        lastId = 0;
        data.forEach((entity, rows) -> {
            EntityType type = Metadata.get(entity);
            rows.stream().map(row -> toRow(type, row)).forEach(row -> table(entity).put((Long) row.get("id"), row));
        });
        lastId = TABLES.values().stream().flatMap(t -> t.keySet().stream()).mapToLong(Long::longValue).max().orElse(0L);
    }

    private static Map<String, Object> toRow(EntityType type, Map<String, Object> json) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", ((Number) json.getOrDefault("id", 0L)).longValue());
        json.forEach((field, value) -> {
            if ("id".equals(field)) {
                return;
            }
            if (!type.has(field)) {
                throw new IllegalArgumentException(type.getName() + " has no field " + field);
            }
            EntityType entryType = type.entryType(field);
            if (entryType != null) {
                row.put(field, ((List<Map<String, Object>>) value).stream().map(e -> toRow(entryType, e))
                        .collect(Collectors.toList()));
            } else if (value != null && type.isDate(field)) {
                row.put(field, Date.from(LocalDate.parse(value.toString()).atStartOfDay(ZoneId.systemDefault()).toInstant()));
            } else if (value instanceof Integer || value instanceof Long) {
                row.put(field, ((Number) value).longValue());
            } else {
                row.put(field, value);
            }
        });
        return row;
    }

    private static Map<Long, Map<String, Object>> table(String entity) {
        return TABLES.computeIfAbsent(entity, e -> new LinkedHashMap<>());
    }

    public static synchronized long newId() {
        return ++lastId;
    }

    /** A copy of the stored row, or null. */
    public static synchronized Map<String, Object> row(String entity, long id) {
        Map<String, Object> row = table(entity).get(id);
        return row == null ? null : new LinkedHashMap<>(row);
    }

    /** Copies of the rows that pass every filter, sorted by "field asc|desc,...". */
    public static synchronized List<Map<String, Object>> select(String entity, QFilter[] filters, String orderBy) {
        EntityType type = Metadata.get(entity);
        List<Map<String, Object>> rows = table(entity).values().stream()
                .filter(row -> Arrays.stream(filters).allMatch(f -> f.test(type, row)))
                .map(LinkedHashMap::new).collect(Collectors.toList());
        if (orderBy != null && !orderBy.isBlank()) {
            Comparator<Map<String, Object>> order = null;
            for (String part : orderBy.split(",")) {
                String[] fieldDir = part.trim().split("\\s+");
                Comparator<Map<String, Object>> one = Comparator.comparing(row -> (Comparable<Object>) resolve(type, row, fieldDir[0]),
                        Comparator.nullsLast(Comparator.naturalOrder()));
                if (fieldDir.length > 1 && "desc".equalsIgnoreCase(fieldDir[1])) {
                    one = one.reversed();
                }
                order = order == null ? one : order.thenComparing(one);
            }
            rows.sort(order);
        }
        return rows;
    }

    /** Inserts or replaces a row; inside a transaction the previous state is kept for rollback. */
    public static synchronized void put(String entity, Map<String, Object> row) {
        long id = (Long) row.get("id");
        remember(entity, id);
        table(entity).put(id, row);
    }

    public static synchronized void remove(String entity, long id) {
        remember(entity, id);
        table(entity).remove(id);
    }

    private static void remember(String entity, long id) {
        Tx tx = TX.get();
        if (tx != null) {
            tx.undo.push(new Object[]{entity, id, table(entity).get(id)});
        }
    }

    /** The value at a dotted path of a stored row; a reference is given as its id. */
    public static synchronized Object resolve(EntityType type, Map<String, Object> row, String path) {
        String[] parts = path.split("\\.", 2);
        if (!type.has(parts[0])) {
            throw new IllegalArgumentException(type.getName() + " has no field " + parts[0]);
        }
        Object value = row.get(parts[0]);
        if (parts.length == 1 || value == null) {
            return value;
        }
        String ref = type.refEntity(parts[0]);
        if (ref == null) {
            throw new IllegalArgumentException(type.getName() + "." + parts[0] + " is not a reference");
        }
        Map<String, Object> refRow = table(ref).get((Long) value);
        if (refRow == null) {
            return "id".equals(parts[1]) ? value : null;
        }
        return resolve(Metadata.get(ref), refRow, parts[1]);
    }

    /** The code rule's next number: its prefix and a running number after the highest one stored. */
    public static synchronized String nextNumber(String entity) {
        String prefix = Metadata.get(entity).getCodeRule();
        long highest = table(entity).values().stream().map(row -> (String) row.get("number"))
                .filter(n -> n != null && n.startsWith(prefix) && n.substring(prefix.length()).matches("\\d+"))
                .mapToLong(n -> Long.parseLong(n.substring(prefix.length()))).max().orElse(0L);
        long next = Math.max(highest, NUMBERS.getOrDefault(entity, 0L)) + 1;
        NUMBERS.put(entity, next);
        return prefix + String.format("%06d", next);
    }

    /** Starts a transaction on this thread, or joins the one that is open. */
    public static void begin() {
        Tx tx = TX.get();
        if (tx == null) {
            tx = new Tx();
            TX.set(tx);
        }
        tx.depth++;
    }

    public static void markRollback() {
        Tx tx = TX.get();
        if (tx != null) {
            tx.rollback = true;
        }
    }

    /** Leaves the transaction; the outermost end undoes this thread's writes when it was marked. */
    public static synchronized void end() {
        Tx tx = TX.get();
        if (tx == null || --tx.depth > 0) {
            return;
        }
        TX.remove();
        if (tx.rollback) {
            while (!tx.undo.isEmpty()) {
                Object[] step = tx.undo.pop();
                if (step[2] == null) {
                    table((String) step[0]).remove((Long) step[1]);
                } else {
                    table((String) step[0]).put((Long) step[1], (Map<String, Object>) step[2]);
                }
            }
        }
    }

    /** How a stored flag reads: true, "1" or "true" (any case); anything else, null included, is false. */
    public static boolean isTrue(Object value) {
        return value instanceof Boolean ? (Boolean) value
                : value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    /** The rows of one entity, in id order, for printing. */
    public static synchronized List<Map<String, Object>> rows(String entity) {
        List<Map<String, Object>> rows = new ArrayList<>(table(entity).values());
        rows.sort(Comparator.comparing(row -> (Long) row.get("id")));
        return rows;
    }

    private static final class Tx {
        private int depth;
        private boolean rollback;
        private final Deque<Object[]> undo = new ArrayDeque<>();
    }
}
