/*
 * Computes the MD5 digest of a string and returns it as lowercase hex text.
 */
package com.zalrovex.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密工具
 */
public class EncryptUtil
{
    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * MD5加密，返回32位小写十六进制字符串（按UTF-8取字节）
     */
    public static String MD5(String str)
    {
        try
        {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // Hashing the UTF-8 bytes keeps the digest the same on every device, whatever its
            // default charset.
            byte[] digest = messageDigest.digest(str.getBytes("UTF-8"));

            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest)
            {
                // Each byte gives two hex characters, high nibble first; the & 0x0f masks away the
                // sign bits, so byte 0xA5 (-91) becomes 'a' then '5'.
                sb.append(HEX_DIGITS[(b >> 4) & 0x0f]);
                sb.append(HEX_DIGITS[b & 0x0f]);
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            // Every Java platform must support MD5 and UTF-8, so these checked exceptions are
            // rethrown unchecked.
            throw new RuntimeException(e);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException(e);
        }
    }
}
