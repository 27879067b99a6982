package mobi.dorvaza.spl.util;

import java.lang.reflect.Array;

public class ArrayUtils {
    /**
     * Return first index of {@code array} which is equal to {@code value},
     * starting from index 0, returning -1 if there is no such index.
     */
    public static int indexOf(int[] array, int value) {
        return indexOfFrom(array, value, 0);
    }

    /**
     * Return first index of {@code array} which is equal to {@code value},
     * starting from {@code startIndex}, returning -1 if there is no such
     * index.
     */
    public static int indexOfFrom(int[] array, int value, int startIndex) {
        if (array == null) {
            return -1;
        }
        if (startIndex < 0) {
            startIndex = 0;
        }
        for (int i = startIndex; i < array.length; i++) {
            if (value == array[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns true if the {@code array} contains {@code value}.
     */
    public static boolean contains(int[] array, int value) {
        return (indexOf(array, value) != -1);
    }
    /**
     * Returns a copy of the range from start up to but not including end, keeping the runtime
     * component type. A negative start becomes 0 and an end past the length becomes the length; an
     * empty or inverted range gives a zero-length array, and null input gives null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] subArray(T[] a, int start, int end) {

        if (a == null) {
            return null;
        }

        // A negative start is clamped to the beginning of the array
        if (start < 0) {
            start = 0;
        }

        // An end past the array is clamped to its length
        if (end > a.length) {
            end = a.length;
        }

        int len = end - start;
        // The component type is taken from the actual array, so a String[] passed as T[] comes
        // back as String[], not Object[].
        Class<?> type = a.getClass().getComponentType();

        if (len <= 0) {
            return (T[])Array.newInstance(type, 0);
        }

        // Example: a of length 5, start 1, end 3 gives len 2 holding a[1] and a[2].
        T[] result = (T[])Array.newInstance(type, len);
        System.arraycopy(a, start, result, 0, len);
        return result;
    }
    /**
     * Returns a new array one longer than cur with val last; cur is never modified. A null cur is
     * treated as empty, giving the one-element array {val}.
     */
    public static int[] appendInt(int[] cur, int val) {
        if (cur == null) {
            int[] ret = new int[1];
            ret[0] = val;
            return ret;
        }
        final int n = cur.length;
        int[] ret = new int[n + 1];
        System.arraycopy(cur, 0, ret, 0, n);
        ret[n] = val;
        return ret;
    }
    /**
     * Appends an element to a copy of the array and returns the
     * modified copy (the array type is preserved).
     * @param cur The current array.  May be null.
     * @param element The element to add.
     * @return A new array that is a copy of <var>cur</var> with
     * <var>element</var> appended to the end.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] append(T[] cur, T element) {
        Class<?> clazz = null;
        if (cur != null) {
            // The array's own class is kept here; grow takes its component type from the array
            // itself, so this value is only used when cur is null.
            clazz = cur.getClass();
        }
        else if (element != null) {
            // With no array to copy from, the element's runtime class becomes the component type,
            // so later appends of a different subclass can fail to store.
            clazz = element.getClass();
        }
        else {
            throw new IllegalArgumentException("Arguments cannot both be null");
        }
        T[] ret = (T[])grow(cur, clazz);
        ret[ret.length - 1] = element;
        return ret;
    }

    /**
     * Returns a copy of original one slot longer, with the last slot left at its default. When
     * original is null, clazz is the component type of a new one-element array.
     */
    private static Object grow(Object original, Class<?> clazz) {
        if (original != null) {
            final int newSize = Array.getLength(original) + 1;
            final Object result = Array.newInstance(original.getClass().getComponentType(),
                    newSize);
            System.arraycopy(original, 0, result, 0, newSize - 1);
            return result;
        } else {
            // In this case we need to use the supplied class.
            return Array.newInstance(clazz, 1);
        }
    }

}
