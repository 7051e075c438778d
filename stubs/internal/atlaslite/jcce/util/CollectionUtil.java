/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.util;

import internal.atlaslite.jcce.interfaces.base.HasId;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;

/**
 * Collection helpers. The "final" factories return unmodifiable collections that keep the order
 * in which the values are given.
 */
public final class CollectionUtil {

    private CollectionUtil() {
    }

    // ---------------------------------------------------------------- factories

    /** An unmodifiable collection of the given values, in order. */
    @SafeVarargs
    public static <T> Collection<T> finalCollection(T... values) {
        return Collections.unmodifiableList(new ArrayList<>(Arrays.asList(values)));
    }

    /** An unmodifiable set of the given values, in the order given. */
    @SafeVarargs
    public static <T> Set<T> finalHashSet(T... values) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(values)));
    }

    /** An unmodifiable map of the given entries; a later entry replaces an earlier one with the same key. */
    @SafeVarargs
    public static <K, V> Map<K, V> finalHashMap(Map.Entry<? extends K, ? extends V>... entries) {
        Map<K, V> map = new LinkedHashMap<>(getHashInitialCapacity(entries.length));
        for (Map.Entry<? extends K, ? extends V> entry : entries) {
            map.put(entry.getKey(), entry.getValue());
        }
        return Collections.unmodifiableMap(map);
    }

    /** An unmodifiable map of the given entries, with keys ordered by the comparator. */
    @SafeVarargs
    public static <K, V> Map<K, V> finalTreeMap(Comparator<? super K> comparator,
        Map.Entry<? extends K, ? extends V>... entries) {
        Map<K, V> map = new TreeMap<>(comparator);
        for (Map.Entry<? extends K, ? extends V> entry : entries) {
            map.put(entry.getKey(), entry.getValue());
        }
        return Collections.unmodifiableMap(map);
    }

    /** An unmodifiable key/value pair. */
    public static <K, V> Map.Entry<K, V> newEntry(K key, V value) {
        return new AbstractMap.SimpleImmutableEntry<>(key, value);
    }

    /** An unmodifiable view of the list, once it is filled. */
    public static <T> List<T> finalize(List<? extends T> values) {
        return Collections.unmodifiableList(values);
    }

    /** An unmodifiable view of the collection. */
    public static <T> Collection<T> unmodifiableCollection(Collection<? extends T> values) {
        return Collections.unmodifiableCollection(values);
    }

    /** A new list holding the non-null values of the collection (empty for a null collection). */
    public static <T> ArrayList<T> assignArrayListNoNull(Collection<? extends T> values) {
        ArrayList<T> result = new ArrayList<>(values == null ? 0 : values.size());
        if (values != null) {
            for (T value : values) {
                if (value != null) {
                    result.add(value);
                }
            }
        }
        return result;
    }

    /** An unmodifiable collection of the values of the first iterable followed by those of the second. */
    public static <T> Collection<T> aggregate(Iterable<? extends T> first, Iterable<? extends T> second) {
        List<T> result = new ArrayList<>();
        if (first != null) {
            first.forEach(result::add);
        }
        if (second != null) {
            second.forEach(result::add);
        }
        return Collections.unmodifiableList(result);
    }

    /** The initial capacity of a hash map or set that holds the given number of entries without rehashing. */
    public static int getHashInitialCapacity(int size) {
        return (int) (size / 0.75f) + 1;
    }

    // ---------------------------------------------------------------- changes

    /** Replaces the content of the target with the values of the source (clears it for a null source). */
    public static <T> void copy(Collection<T> target, Collection<? extends T> source) {
        if (target == source) {
            return;
        }
        target.clear();
        if (source != null) {
            target.addAll(source);
        }
    }

    /** Removes the first item with the given id, and returns it; null when there is none. */
    public static <T extends HasId> T removeById(String id, Collection<? extends T> items) {
        if (items == null) {
            return null;
        }
        for (Iterator<? extends T> it = items.iterator(); it.hasNext();) {
            T item = it.next();
            if (item != null && Objects.equals(id, item.getId())) {
                it.remove();
                return item;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- queries

    public static boolean isEmpty(Collection<?> values) {
        return values == null || values.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Iterable<?> values) {
        return values == null || !values.iterator().hasNext();
    }

    /** The first value in iteration order; null for a null or empty collection. */
    public static <T> T getFirst(Collection<? extends T> values) {
        if (values == null || values.isEmpty()) {
            return null;
        }
        return values.iterator().next();
    }

    /** The first item with the given id; null when there is none. */
    public static <T extends HasId> T findById(String id, Iterable<? extends T> items) {
        if (items == null) {
            return null;
        }
        for (T item : items) {
            if (item != null && Objects.equals(id, item.getId())) {
                return item;
            }
        }
        return null;
    }

    /** True when the collection holds an object equal to the given one. */
    public static boolean isObjectIn(Object obj, Collection<?> values) {
        return values != null && values.contains(obj);
    }

    /** True when both collections hold equal values in the same order (two nulls are equal). */
    public static boolean equals(Collection<?> a, Collection<?> b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.size() != b.size()) {
            return false;
        }
        Iterator<?> ia = a.iterator();
        Iterator<?> ib = b.iterator();
        while (ia.hasNext()) {
            if (!Objects.equals(ia.next(), ib.next())) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when both collections hold the same values, each as many times, in any order. Null and
     * an empty collection are equal.
     */
    public static boolean equalsIgnoreOrder(Collection<?> a, Collection<?> b) {
        if (a == b) {
            return true;
        }
        if (isEmpty(a) || isEmpty(b)) {
            return isEmpty(a) && isEmpty(b);
        }
        if (a.size() != b.size()) {
            return false;
        }
        Map<Object, Integer> counts = new HashMap<>(getHashInitialCapacity(a.size()));
        for (Object value : a) {
            counts.merge(value, 1, Integer::sum);
        }
        for (Object value : b) {
            Integer count = counts.get(value);
            if (count == null) {
                return false;
            }
            if (count == 1) {
                counts.remove(value);
            } else {
                counts.put(value, count - 1);
            }
        }
        return counts.isEmpty();
    }

    /**
     * The values that share a key with another value, by key; each list holds all the values with
     * that key, in order. Keys with a single value are left out, and so are values without a key
     * (null): having no identifier is not a duplicate.
     */
    public static <T, K> Map<K, List<T>> getDuplicates(Collection<? extends T> values,
        Function<? super T, ? extends K> keyOf) {
        Map<K, List<T>> byKey = new LinkedHashMap<>();
        if (values != null) {
            for (T value : values) {
                K key = keyOf.apply(value);
                if (key != null) {
                    byKey.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
                }
            }
        }
        byKey.values().removeIf(list -> list.size() < 2);
        return byKey;
    }
}
