/*
 * Stand-in for the platform's data access: one in-memory store of rows per entity number, keyed by
 * id, and the entity types read from src/main/resources/metadata/<entity>.fields, a line a field:
 * "name[,must[,default]]". Reads hand out whole copies of the rows, whatever properties are asked
 * for, so only a save changes the store.
 */
package kd.bos.servicehelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.FieldProp;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    private static final Map<String, DynamicObjectType> TYPES = new HashMap<>();

    private static final Map<String, Map<Long, DynamicObject>> STORES = new HashMap<>();

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(TYPES.computeIfAbsent(entityName, BusinessDataServiceHelper::readType));
    }

    private static DynamicObjectType readType(String entityName) {
        InputStream in = BusinessDataServiceHelper.class.getResourceAsStream("/metadata/" + entityName + ".fields");
        if (in == null) {
            throw new IllegalArgumentException("no metadata for entity " + entityName);
        }
        DynamicObjectType type = new DynamicObjectType(entityName);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            reader.lines().filter(line -> !line.trim().isEmpty()).forEach(line -> {
                String[] parts = line.trim().split(",");
                type.getProperties().add(new FieldProp(parts[0], parts.length > 1 && "must".equals(parts[1]),
                        parts.length > 2 ? parts[2] : null));
            });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return type;
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return STORES.getOrDefault(entityName, Collections.emptyMap()).values().stream()
                .filter(row -> Stream.of(filters).allMatch(filter -> filter.test(row)))
                .map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy,
                                       int start, int limit) {
        return Stream.of(load(entityName, selectProperties, filters))
                .sorted((one, other) -> ((Comparable) one.get(orderBy)).compareTo(other.get(orderBy)))
                .skip(start).limit(limit).toArray(DynamicObject[]::new);
    }

    /** Stores a copy of each object under its entity number and id, replacing the row held there. */
    public static void save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            STORES.computeIfAbsent(object.getDataEntityType().getName(), name -> new TreeMap<>())
                    .put(object.getLong("id"), object.copy());
        }
    }

    public static void delete(String entityName, Object[] ids) {
        STORES.getOrDefault(entityName, Collections.emptyMap()).keySet().removeAll(Arrays.asList(ids));
    }
}
