/*
 * Converts between byte arrays and hex text; null input gives null output in both directions.
 */
package com.dravilia.security.util;

/**
 * 字节与十六进制字符串转换
 */
public class HexUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * 字节转大写十六进制字符串
     */
    public static String byte2HexStr(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Shifting the signed byte and then masking with 0x0F picks each nibble safely: byte
            // -1 (0xFF) gives index 15 twice, so "FF".
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * 十六进制字符串(大小写均可)转字节
     */
    public static byte[] hexStr2Bytes(String hex) {
        if (hex == null) {
            return null;
        }
        // Two characters make one byte; a trailing odd character is ignored because length / 2
        // rounds down.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // parseInt with radix 16 accepts either case and gives 0 to 255, which the cast wraps
            // ("80" becomes -128). A pair that is not hex throws NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
