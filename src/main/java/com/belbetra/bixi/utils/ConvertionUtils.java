package com.belbetra.bixi.utils;

import android.util.Log;

import java.util.Locale;

/**
 * Static helpers converting between bytes, ints and hex strings. Output is upper case except where
 * Integer.toHexString or Integer.toString is used.
 */
public class ConvertionUtils {
    private static final String LOG_TAG = ConvertionUtils.class.getSimpleName();
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    private static final String zero = "0";

    /**
     * Bytes to hex string.
     *
     * @param bytes the bytes
     * @return description String
     */
    public static String bytesToHex(byte bytes[]) {
        // A null array yields an empty string, unlike byteArrayToHexString, which yields "null".
        if (bytes == null) {
            return "";
        } else {
            char[] hexChars = new char[bytes.length * 2];
            for (int j = 0; j < bytes.length; j++) {
                // Masking with 0xFF undoes sign extension, so byte -1 gives v = 255 and "FF"
                // instead of a negative index.
                int v = bytes[j] & 0xFF;
                hexChars[j * 2] = hexArray[v >>> 4];
                hexChars[j * 2 + 1] = hexArray[v & 0x0F];
            }
            return new String(hexChars);
        }

    }

    /**
     * Get string in hexa
     *
     * @param bytes bytes
     * @return description String
     */
    public static String getHexString(byte[] bytes) {
        // Output is lower case. Adding 0x100 forces three digits so that substring(1) keeps the
        // leading zero: byte 0x0A gives "10a", then "0a". A null array throws.
        String result = "";
        for (int i = 0; i < bytes.length; i++) {
            result +=
                    Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1);
        }
        return result;
    }

    /**
     * Hex string to byte array.
     *
     * @param s the s
     * @return description byte []
     */
    public static byte[] hexStringToByteArray(String s) {
        // Expects an even-length string of hex digits. With an odd length, charAt(i + 1) throws on
        // the last pair.
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Converts a Hex byte array to string
     *
     * @param inArray      Hex byte array
     * @param separateFlag if <code>true</code> then returns string separated by spaces otherwise no spaces
     * @return Returns string representation of byte array.
     */
    public static String byteArrayToHexString(byte[] inArray, boolean separateFlag) {
        if (inArray == null) {
            return "null";
        } else {
            char[] hexChars = new char[inArray.length * 2];
            for (int j = 0; j < inArray.length; j++) {
                int v = inArray[j] & 0xFF;
                hexChars[j * 2] = hexArray[v >>> 4];
                hexChars[j * 2 + 1] = hexArray[v & 0x0F];
            }
            StringBuilder returnStr = new StringBuilder(new String(hexChars));
            if (separateFlag) {
                // Inserting from the right end backwards keeps the earlier indexes valid, so
                // "0A1B2C" becomes "0A 1B 2C". Stopping at idx > 0 avoids a leading space.
                for (int idx = returnStr.length() - 2; idx > 0; idx -= 2) {
                    returnStr.insert(idx, " ");
                }
            }

            return returnStr.toString();
        }

    }

    /*
     * Used to convert Integer value to hexa, padding a length of 1 or 3
     * with a leading zero
     */
    public static String intToHex(int val) {
        // The result is lower case, and negative ints are shown unsigned, so -1 gives "ffffffff".
        // Only lengths 1 and 3 get a leading zero: 5 gives "05" and 0x123 gives "0123". Lengths 2
        // and 4 or more are returned unchanged.
        String strReturn = Integer.toHexString(val);

        if (strReturn.length() < 4 && strReturn.length() > 2) {
            strReturn = zero + strReturn;
        } else if (strReturn.length() < 2) {
            strReturn = zero + strReturn;
        }

        return strReturn;
    }

    /**
     * Converts a Hex string to a string of characters.
     *
     * @param hexString Hex string
     * @return Returns the string whose characters are the Hex string's byte values.
     */
    public static String convertHexToString(String hexString) {

        StringBuilder sb = new StringBuilder();
        StringBuilder temp = new StringBuilder();

        // A null input is logged and yields an empty string. A trailing unpaired digit is ignored
        // because the loop stops at length - 1. Each pair becomes the char with that code, so
        // "4869" gives "Hi".
        if (hexString != null) {
            //49204c6f7665204a617661 split into two characters 49, 20, 4c...
            for (int i = 0; i < hexString.length() - 1; i += 2) {
                //grab the hex in pairs
                String output = hexString.substring(i, (i + 2));
                //convert hex to decimal
                int decimal = Integer.parseInt(output, 16);
                //convert the decimal to character
                sb.append((char) decimal);

                temp.append(decimal);
            }
        } else {
            Log.e(LOG_TAG, "convertHexToString is null");
        }

        return sb.toString();
    }

    /**
     * Int to byte.
     *
     * @param value the value
     * @return description byte []
     */
    public static byte[] intToByte(int value) {

        // intToHex pads only lengths 1 and 3, so odd lengths such as 5 are padded here before
        // splitting into pairs. 0x12345 gives "012345", which becomes three bytes, most
        // significant first.
        String nbPacket = intToHex(value);

        int i = nbPacket.length() % 2;

        if (i != 0) {
            nbPacket = zero + nbPacket;
        }

        return ConvertionUtils.hexStringToByteArray(nbPacket);
    }

    /**
     * Swaps the two low bytes and casts to short, so the result is sign-extended: 0x1280 gives
     * 0x8012, which is -32750. Higher input bits are dropped.
     */
    public static int swapShort(int value) {
        int b1 = value & 0xff;
        int b2 = (value >> 8) & 0xff;

        return (short) (b1 << 8 | b2 << 0);
    }

    /**
     * Reverses all four bytes: 0x11223344 becomes 0x44332211.
     */
    public static int swapInt(int value) {
        int b1 = (value) & 0xff;
        int b2 = (value >> 8) & 0xff;
        int b3 = (value >> 16) & 0xff;
        int b4 = (value >> 24) & 0xff;

        return ((b1 << 24) | (b2 << 16) | (b3 << 8) | (b4));
    }

    /**
     * Format ip addr.
     *
     * @param anIpAddress the an ip address
     * @return description String
     */
    public static String formatIpAddr(int anIpAddress) {
        return String.format(Locale.US, "%d.%d.%d.%d",
                (anIpAddress & 0xff),
                (anIpAddress >> 8 & 0xff),
                (anIpAddress >> 16 & 0xff),
                (anIpAddress >> 24 & 0xff));


    }

    /**
     * Hex2 decimal.
     *
     * @param s the s
     * @return description int
     */
    public static int hex2decimal(String s) {
        String digits = "0123456789ABCDEF";
        // Case-insensitive: "ff" and "FF" both give 255.
        String s1 = s.toUpperCase();
        int val = 0;
        for (int i = 0; i < s1.length(); i++) {
            char c = s1.charAt(i);
            int d = digits.indexOf(c);
            val = 16 * val + d;
        }
        return val;

    }

    /**
     * Method used to extract value from hexa
     *
     * @param hexa containing address
     * @return String String
     */
    public static String extractValue(String hexa) {

        // Splits the string into pairs, drops one leading zero per pair and joins them with dots:
        // "0A1B00" gives "A.1B.0". Expects an even length.
        String s = "";
        for (int i = 0; i < hexa.length(); i = i + 2) {
            String value = "";
            if (hexa.substring(i, i + 2).startsWith("0")) {

                value = hexa.substring(i + 1, i + 2);
            } else {
                value = hexa.substring(i, i + 2);
            }

            if (i == (hexa.length() - 2)) {
                s += value;
            } else {
                s += value + ".";
            }
        }

        return s;
    }

    /**
     * Revert byte array byte [ ].
     *
     * @param toRevert the to revert
     * @return description byte []
     */
    public static byte[] revertByteArray(byte[] toRevert) {

        // Reverses in place and returns the same array, so the caller's array is changed.
        for (int i = 0, j = toRevert.length - 1; i < j; i++, j--) {
            byte b = toRevert[i];
            toRevert[i] = toRevert[j];
            toRevert[j] = b;
        }
        return toRevert;
    }

    /**
     * Gets next mac address.
     *
     * @param macAdd the mac add
     * @return description String
     */
    public static String getNextMacAddress(String macAdd) {
        // Increments the last colon-separated octet and carries into earlier octets when one wraps
        // from FF to 00, up to the third octet from the end. "AA:BB:CC:DD:EE:FF" gives
        // "AA:BB:CC:DD:ef:00"; replaced octets come out lower case from intToHex.
        String[] previousAdd = macAdd.split(":");
        int last = hex2decimal(previousAdd[previousAdd.length - 1]);
        if (++last > 0xFF) {
            last = 0x00;
        }

        String lastS = intToHex(last);
        previousAdd[previousAdd.length - 1] = lastS;

        if (last == 0x00) {
            int last1 = hex2decimal(previousAdd[previousAdd.length - 2]);
            if (++last1 > 0xFF) {
                last1 = 0x00;
            }

            String last1S = intToHex(last1);
            previousAdd[previousAdd.length - 2] = last1S;
            if (last1 == 0x00) {
                int last2 = hex2decimal(previousAdd[previousAdd.length - 3]);
                if (++last2 > 0xFF) {
                    last2 = 0x00;
                }

                String last2S = intToHex(last2);
                previousAdd[previousAdd.length - 3] = last2S;
            }
        }

        String result = "";
        for (int i = 0; i < previousAdd.length; i++) {
            result += previousAdd[i];

            if (i < previousAdd.length - 1) {
                result += ":";
            }
        }

        return result;
    }

    /**
     * Gets previous mac address.
     *
     * @param macAdd the mac add
     * @return description String
     */
    public static String getPreviousMacAddress(String macAdd) {
        // Decrements the last octet and borrows from earlier octets when one wraps from 00 to FF,
        // up to the third octet from the end. "AA:BB:CC:DD:EE:00" gives "AA:BB:CC:DD:ed:ff";
        // replaced octets are lower case.
        String[] previousAdd = macAdd.split(":");
        int last = hex2decimal(previousAdd[previousAdd.length - 1]);
        if (--last < 0x00) {
            last = 0xFF;
            String lastS = intToHex(last);
            previousAdd[previousAdd.length - 1] = lastS;

            int last1 = hex2decimal(previousAdd[previousAdd.length - 2]);
            if (--last1 < 0x00) {
                last1 = 0xFF;
                String last1S = intToHex(last1);
                previousAdd[previousAdd.length - 2] = last1S;

                int last2 = hex2decimal(previousAdd[previousAdd.length - 3]);
                if (--last2 < 0x00) {
                    last2 = 0xFF;
                }

                String last2S = intToHex(last2);
                previousAdd[previousAdd.length - 3] = last2S;
            } else {
                String last1S = intToHex(last1);
                previousAdd[previousAdd.length - 2] = last1S;
            }
        } else {
            String lastS = intToHex(last);
            previousAdd[previousAdd.length - 1] = lastS;
        }

        String result = "";
        for (int i = 0; i < previousAdd.length; i++) {
            result += previousAdd[i];

            if (i < previousAdd.length - 1) {
                result += ":";
            }
        }

        return result;
    }

    /**
     * Use to split a "reverse" string with pair hexa characters
     *
     * @param by      step between the starts of two taken pairs
     * @param reverse String of characters in hexa
     * @return String with reverse parts
     */
    public static String reverseBy(final int by, final String reverse) {

        // Takes a pair every `by` characters and prepends it, so by = 2 reverses the byte order:
        // "0A1B2C" gives "2C1B0A". An odd length returns null.
        String reversed = "";
        String tmp;
        int l = reverse.length();
        if (l % 2 != 0) {
            return null;
        } else {
            for (int i = 0; i < reverse.length(); i += by) {
                tmp = reverse.substring(i, i + 2);
                reversed = tmp + reversed;
            }
            Log.d("value finaleverse", "" + reversed);
            return reversed;
        }
    }
}
