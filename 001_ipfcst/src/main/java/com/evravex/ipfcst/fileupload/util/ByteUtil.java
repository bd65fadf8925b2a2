/*
 * Converts between bytes, ints and hex text. Byte2String and decToHex format values, and
 * bytesFlipping reverses byte order. The int helpers read and write four-byte values low byte
 * first. bytesToHexStringFromHighToLow chains flipping and formatting, so a low-first array prints
 * high byte first.
 */
package com.evravex.ipfcst.fileupload.util;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;

/**
 * 102报文用的字节与十六进制串转换。十六进制串一律大写，每字节两位。
 */
public class ByteUtil {

    /**
     * 字节转十六进制串，字节之间以空格分隔，如 {0x41,0x42} 为 "41 42"
     */
    public static String Byte2String(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            // The 0xFF mask keeps a negative byte to two digits; without it, (byte)0x91 would
            // format as FFFFFF91.
            sb.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * ByteBuf中可读字节的十六进制串（不移动读指针）
     */
    public static String ByteBuf2String(ByteBuf buf) {
        // Unlike Byte2String, hexDump puts no spaces between bytes.
        return ByteBufUtil.hexDump(buf).toUpperCase();
    }

    /**
     * 字节顺序反转
     */
    public static byte[] bytesFlipping(byte[] bytes) {
        byte[] r = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            r[i] = bytes[bytes.length - 1 - i];
        }
        return r;
    }

    /**
     * 低字节在前的字节数组转int，如 {0x91,0,0,0} 为 145
     */
    public static int bytesToIntFromLowToHigh(byte[] bytes) {
        int v = 0;
        // The loop starts at the highest kept index, so each shift moves the bytes already read
        // upward. Only the first four bytes count, and an empty array gives 0. For {0x2C,0x01},
        // 0x01 is read first, then 0x012C = 300.
        for (int i = Math.min(bytes.length, 4) - 1; i >= 0; i--) {
            v = (v << 8) | (bytes[i] & 0xFF);
        }
        return v;
    }

    /**
     * int转4字节数组，低字节在前
     */
    public static byte[] intToBytesFromLowToHigh(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /**
     * 字节数组从末位到首位转十六进制串，即低字节在前的数组得到高位在前的串
     */
    public static String bytesToHexStringFromHighToLow(byte[] bytes) {
        return Byte2String(bytesFlipping(bytes)).replace(" ", "");
    }

    /**
     * 十进制转十六进制串，低字节在前，每字节两位，如 5 为 "05"、300 为 "2C01"
     */
    public static String decToHex(int value) {
        StringBuilder sb = new StringBuilder();
        // The do-while writes "00" for zero. The unsigned shift stops a negative value after four
        // bytes, so -1 gives "FFFFFFFF".
        do {
            sb.append(String.format("%02X", value & 0xFF));
            value >>>= 8;
        } while (value != 0);
        return sb.toString();
    }

    /**
     * 十六进制串（高位在前）转十进制
     */
    public static int hexToDec(String hex) {
        // Throws NumberFormatException on non-hex text or on any value above 7FFFFFFF.
        return Integer.parseInt(hex.trim(), 16);
    }
}
