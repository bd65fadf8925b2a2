/*
 * Splits hex message text into two-digit byte tokens. The array, spacing and checksum helpers all
 * build on that same stingToList split, so spaces in the input never matter.
 */
package com.evravex.ipfcst.fileupload.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 102报文十六进制串的切分与校验
 */
public class IEC102Uitl {

    /**
     * 去空格后按每字节两位切分，如 "1040FFFF3E16" 为 [10,40,FF,FF,3E,16]
     */
    public static List<String> stingToList(String message) {
        String s = message.replace(" ", "");
        List<String> list = new ArrayList<>();
        // An odd trailing digit is dropped, because each step needs two characters left; "ABC"
        // gives [AB].
        for (int i = 0; i + 2 <= s.length(); i += 2) {
            list.add(s.substring(i, i + 2));
        }
        return list;
    }

    public static String[] stingToArray(String message) {
        return stingToList(message).toArray(new String[0]);
    }

    /**
     * 字节之间加空格，便于日志阅读
     */
    public static String delimiterStringBySpace(String message) {
        return String.join(" ", stingToList(message));
    }

    /**
     * 校验和：各字节之和取低8位，两位大写十六进制，如 "0BFFFF" 为 "09"
     */
    public static String makeChecksum(String message) {
        int sum = 0;
        for (String b : stingToList(message)) {
            // Throws NumberFormatException if a pair is not hex.
            sum += Integer.parseInt(b, 16);
        }
        // The mask keeps only the low byte of the total: 0B+FF+FF = 0x209, which gives 09.
        return String.format("%02X", sum & 0xFF);
    }
}
