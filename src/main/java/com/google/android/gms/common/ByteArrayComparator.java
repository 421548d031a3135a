package com.google.android.gms.common;

import java.util.Comparator;

final class ByteArrayComparator implements Comparator
{
    @Override
    public int compare(Object first, Object second)
    {
        return compareBytes((byte[])first, (byte[])second);
    }

    // Compares bytes as unsigned values; if one array is a prefix of the other, the shorter sorts first
    public int compareBytes(byte first[], byte second[])
    {
        int commonLength = Math.min(first.length, second.length);
        for(int index = 0; index < commonLength; index++)
        {
            // Masking turns 0x80 into 128 rather than -128, so it sorts after 0x7f; differences
            // stay within -255..255 and cannot overflow.
            int firstByte = first[index] & 0xff;
            int secondByte = second[index] & 0xff;
            if(firstByte != secondByte)
                return firstByte - secondByte;
        }

        return first.length - second.length;
    }

    ByteArrayComparator()
    {
    }
}
