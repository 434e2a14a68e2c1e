package com.google.a.d;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

import javax.annotation.Nullable;

public final class a_2 {

    public static List<Integer> a(int... array) {
        // A non-empty array is wrapped without copying, so set() on the result writes into the
        // caller's array.
        return array.length == 0 ? Collections.<Integer>emptyList() : new a_3(array);
    }

    // hash code of a single int value
    public static int a(int value) {
        return value;
    }

    // index of the first match of key in array[start, end), or -1
    private static int c(int[] array, int key, int start, int end) {
        for (int i = start; i < end; i++) {
            if (array[i] == key) {
                return i;
            }
        }
        return -1;
    }

    // index of the last match of key in array[start, end), or -1
    private static int d(int[] array, int key, int start, int end) {
        for (int i = end - 1; i >= start; i--) {
            if (array[i] == key) {
                return i;
            }
        }
        return -1;
    }

    // list view of the range [b, c) of an int array
    private static class a_3 extends AbstractList implements Serializable, RandomAccess {

        public Integer a(int index, Integer newValue) {
            com.google.common.base.Preconditions.checkElementIndex(index, size());
            int oldValue = a[b + index];
            a[b + index] = com.google.common.base.Preconditions.checkNotNull(newValue).intValue();
            return Integer.valueOf(oldValue);
        }

        public boolean contains(Object target) {
            // Non-Integer targets, including null, are never contained.
            return (target instanceof Integer) && a_2.c(a, ((Integer)target).intValue(), b, c) != -1;
        }

        public boolean equals(@Nullable Object object) {
            if (object == this) {
                return true;
            }
            // Same-class lists are compared on the raw ints. Any other list goes through the
            // element-by-element AbstractList comparison.
            if (object instanceof a_3) {
                a_3 that = (a_3)object;
                int size = size();
                if (that.size() != size) {
                    return false;
                }
                for (int i = 0; i < size; i++) {
                    if (a[b + i] != that.a[that.b + i]) {
                        return false;
                    }
                }
                return true;
            } else {
                return super.equals(object);
            }
        }

        public Integer a(int index) {
            com.google.common.base.Preconditions.checkElementIndex(index, size());
            return Integer.valueOf(a[b + index]);
        }

        public Object get(int index) {
            return a(index);
        }

        /**
         * Uses the List hash formula on the int values, so [1, 2] gives (1*31+1)*31+2 = 994.
         */
        public int hashCode() {
            int result;
            result = 1;
            for (int i = b; i < c; i++) {
                result = result * 31 + a_2.a(a[i]);
            }
            return result;
        }

        public int indexOf(Object target) {
            if (target instanceof Integer) {
            int i;
            i = a_2.c(a, ((Integer)target).intValue(), b, c);
            if (i >= 0) {
                // Converts the array index to a list index. With b=2, a match at array index 5 is
                // returned as 3.
                return i - b;
            }
            }
            return -1;
        }

        public boolean isEmpty() {
            // Always false, given the non-empty invariant on [b, c).
            return false;
        }

        public int lastIndexOf(Object target) {
            if (target instanceof Integer) {
            int i;
            i = a_2.d(a, ((Integer)target).intValue(), b, c);
            if (i >= 0) {
                return i - b;
            }
            }
            return -1;
        }

        public Object set(int index, Object element) {
            // An element that is not an Integer throws ClassCastException.
            return a(index, (Integer)element);
        }

        public int size() {
            return c - b;
        }

        public List<Integer> subList(int fromIndex, int toIndex) {
            com.google.common.base.Preconditions.checkPositionIndexes(fromIndex, toIndex, size());
            // A zero-length range returns emptyList, which keeps the non-empty invariant.
            return fromIndex != toIndex ? new a_3(a, b + fromIndex, b + toIndex) : Collections.<Integer>emptyList();
        }

        public String toString() {
            // The capacity is only an estimate. a[b] can be appended unchecked because the range
            // is never empty.
            StringBuilder builder = (new StringBuilder(size() * 5));
            builder.append('[').append(a[b]);
            for (int i = b + 1; i < c; i++) {
                builder.append(", ").append(a[i]);
            }
            return builder.append(']').toString();
        }

        final int a[];
        final int b;
        final int c;

        a_3(int array[]) {
            this(array, 0, array.length);
        }

        a_3(int array[], int start, int end) {
            this.a = array;
            this.b = start;
            this.c = end;
        }
    }
}
