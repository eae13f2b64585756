package com.ixtatia.odxjobs.common.utils;

/**
 * Helper class to convert bytes.
 */
public class Converter {

    /**
     * Convert byteArray to string.
     *
     * @param bytes
     *            the byte array to convert
     * @return the converted string
     */
    public static final String getByteArrayAsString(byte[] bytes) {
        // Capacity allows three characters per byte plus the brackets; only a first guess, as the
        // helper ensures its own capacity.
        StringBuilder buf;
        if (bytes != null) {
            buf = new StringBuilder(bytes.length * 3 + 5);
        } else {
            buf = new StringBuilder(10);
        }
        getByteArrayAsStringBuilder(bytes, buf);
        return buf.toString();
    }

    /**
     * Helper method to convert a byte array to string builder.
     *
     * @param bytes
     *            the byte array
     * @param buf
     *            the buffer
     */
    public static final void getByteArrayAsStringBuilder(final byte[] bytes, StringBuilder buf) {
        if (bytes == null) {
            buf.append("[] is null");
            return;
        } else if (bytes.length == 0) {
            buf.append("[] is empty");
            return;
        }

        buf.append('[');
        int pos = buf.length();

        int ml = bytes.length;
        boolean tooLong = false;
        // At most 5000 bytes are shown; longer arrays get "..." before the closing bracket.
        if (ml > 5000) {
            ml = 5000;
            tooLong = true;
        }
        int len = pos + ml * 3 + 3;
        if (tooLong) {
            len += 3;
        }

        buf.ensureCapacity(len);
        // setLength pads the reserved area with '\0', so the loop writes by index instead of
        // appending.
        buf.setLength(len);
        for (int i = 0; i < ml; i++) {
            // The shift sign-extends negative bytes, so the mask is needed: (byte) 0xA0 >> 4 is
            // -6, and -6 & 0x0F is 10, giving 'A'.
            buf.setCharAt(pos++, digits[(bytes[i] >> 4) & 0x0F]);
            buf.setCharAt(pos++, digits[bytes[i] & 0x0F]);
            buf.setCharAt(pos++, ' ');
        }
        // Drops the space after the last byte and the unused padding. Empty arrays returned
        // earlier, so '[' is never cut. {0x1F, 0xA0} gives "[1F A0]".
        pos--;
        buf.setLength(pos);
        if (tooLong) {
            buf.append("...");
        }
        buf.append(']');
    }

    /** Needed for byte array to string conversion. */
    static final char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    /**
     * Convert multiple bytes to int.
     *
     * @param bytes
     *            bytes to be converted, most significant byte first
     * @return the converted integer.
     */
    public static int signedBytesToInt(byte[] bytes) {
        // The array must not be empty. Beyond four bytes the earliest ones are shifted out. {0x01,
        // 0x02} gives 258.
        int result = signedByteToInt(bytes[0]);
        for (int i = 1; i < bytes.length; i++) {
            result <<= (8);
            result += signedByteToInt(bytes[i]);
        }
        return result;
    }

    /**
     * Convert singe byte to int.
     *
     * @param singleByte
     *            to be converted.
     * @return the converted integer.
     */
    public static int signedByteToInt(byte singleByte) {
        // The result is unsigned, 0..255; (byte) 0xFF gives 255.
        return (singleByte & 0xff);
    }

    /**
     * Convert byte to string.
     *
     * @param singleByte
     *            to be converted.
     * @return the converted string.
     */
    public static String signedByteToString(byte singleByte) {
        // Adding 256 forces three hex digits, so substring(1) keeps two lowercase digits with a
        // leading zero: 0x0A gives 266, "10a", then "0a".
        return Integer.toString(signedByteToInt(singleByte) + 256, 16).substring(1);
    }

    /**
     * Convert long to byte array.
     *
     * @param value
     *            to be converted.
     * @param noOfBytes
     *            length
     * @return the converted byte array.
     */
    public static byte[] longToBytes(long value, int noOfBytes) {
        byte[] result = new byte[noOfBytes];
        for (int i = 0; i < noOfBytes; i++) {
            // reverse byte index
            int reverseByteIndex = noOfBytes - 1 - i;
            // Big-endian: the lowest byte goes last and only the low noOfBytes bytes are kept.
            // longToBytes(0x1234, 2) gives {0x12, 0x34}.
            result[reverseByteIndex] = (byte) (value >>> 8 * i);
        }
        return result;
    }

    /**
     * Convert integer value to byte array.
     *
     * @param value
     *            the integer to convert.
     * @param noOfBytes
     *            the length of the array.
     * @return the converted byte array.
     */
    public static byte[] intToBytes(int value, int noOfBytes) {
        // The int is sign-extended to long, so negative values fill extra leading bytes with 0xFF.
        return longToBytes(value, noOfBytes);
    }

    /**
     * Convert integer value to a two-byte array.
     *
     * @param value
     *            the integer to convert.
     * @return the converted byte array.
     */
    public static byte[] intToBytes(int value) {
        // Bits above the low 16 are dropped: 0x12345 gives {0x23, 0x45}.
        return intToBytes(value, 2);
    }

    /**
     * Convert byte to BCD coded byte value.
     *
     * @param singleByte
     *            the byte to convert.
     * @return the converted BCD byte or -1 if conversion was unsuccessful.
     */
    public static byte getAsBcdCodedValue(byte singleByte) {
        byte codedValue = (byte) -1;
        try {
            // Hex digits are read as decimal, so 0x25 gives 25. A nibble A-F, or a result above
            // 127 such as 0x80-0x99, makes parseByte throw and leaves -1.
            codedValue = Byte.parseByte(Integer.toHexString(signedByteToInt(singleByte)));
        } catch (NumberFormatException e) {
            // error return -1
        }
        return codedValue;
    }

    /**
     * Converts byte array to string.
     *
     * @param byteArray
     *            the byte array.
     * @return the converted string.
     */
    public static String signedBytesToString(byte[] byteArray) {
        StringBuffer result = new StringBuffer();
        for (byte singleByte : byteArray) {
            String byteAsString = signedByteToString(singleByte);
            // Two uppercase digits per byte with no separator: {0x0A, 0xFF} gives "0AFF". An empty
            // array gives "".
            result.append(byteAsString.toUpperCase());
        }
        return result.toString();
    }
}
