/*
 * Pair i sits at array[2i] and array[2i+1]. The initial 8 slots hold 4 pairs, and a fifth new key
 * doubles the array to 16.
 */
package unnamed;

/** An array-backed map: key and value pairs side by side, in insertion order. */
public final class MapHolder {
    public int size;
    public Object[] array = new Object[8];

    public final void put(Object key, Object value) {
        // A linear scan. An equal key, null included, has its value replaced and keeps its place.
        for (int i = 0; i < size; i++) {
            if (java.util.Objects.equals(array[i * 2], key)) {
                array[i * 2 + 1] = value;
                return;
            }
        }
        if (size * 2 == array.length) {
            array = java.util.Arrays.copyOf(array, array.length * 2);
        }
        array[size * 2] = key;
        array[size * 2 + 1] = value;
        size++;
    }

    public final void removeAt(int index) {
        // Example: with size 3, removeAt(1) moves slots 4 and 5 to slots 2 and 3, then nulls slots
        // 4 and 5. index must be below size.
        System.arraycopy(array, index * 2 + 2, array, index * 2, (size - index - 1) * 2);
        size--;
        array[size * 2] = null;
        array[size * 2 + 1] = null;
    }
}
