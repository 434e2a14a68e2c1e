package com.google.a.b;

import java.math.RoundingMode;
import java.util.AbstractList;
import java.util.List;
import java.util.RandomAccess;

public final class a_2 {

    // splits the list into consecutive sublists of the given size (the last one may be smaller)
    public static <T> List<List<T>> a(List<T> list, int size) {
        com.google.common.base.Preconditions.checkNotNull(list);
        com.google.common.base.Preconditions.checkArgument(size > 0);
        // The RandomAccess subclass lets callers see that the backing list supports fast indexing.
        return list instanceof RandomAccess ? new b_2<>(list, size) : new a_3<>(list, size);
    }

    private static class b_2<T> extends a_3<T>
        implements RandomAccess
    {

        b_2(List<T> list, int partitionSize)
        {
            super(list, partitionSize);
        }
    }


    // view of the backing list as partitions of b elements each
    private static class a_3<T> extends AbstractList
    {

        /**
         * Partition 2 of a 7-element list with b=3 spans [6, min(9, 7)) and holds one element.
         * Each partition is a subList view of the backing list.
         */
        public List<T> a(int index)
        {
            com.google.common.base.Preconditions.checkElementIndex(index, size());
            int partitionStartInclusive = b * index;
            int partitionEndExclusive = Math.min(b + partitionStartInclusive, this.a.size());
            return this.a.subList(partitionStartInclusive, partitionEndExclusive);
        }

        public Object get(int index)
        {
            return a(index);
        }

        public boolean isEmpty()
        {
            // Checked on the backing list directly, so size() is not computed.
            return a.isEmpty();
        }

        public int size()
        {
            return com.google.common.math.IntMath.divide(a.size(), b, RoundingMode.CEILING);
        }

        final List<T> a;
        final int b;

        a_3(List<T> list, int partitionSize)
        {
            this.a = list;
            this.b = partitionSize;
        }
    }
}
