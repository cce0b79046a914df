/*
 * Renders bytes as lowercase hex, high nibble first, two characters per byte; for example, 0x0A
 * and 0xFF give "0aff".
 */
package rennoren.util;

public final class HexString
{
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String bufferToHex(byte[] buffer)
    {
        StringBuilder hex = new StringBuilder(buffer.length * 2);
        for(byte b : buffer)
        {
            hex.append(DIGITS[(b >> 4) & 0x0f]).append(DIGITS[b & 0x0f]);
        }
        return hex.toString();
    }
}
