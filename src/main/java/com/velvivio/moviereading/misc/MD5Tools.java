/*
 * Computes MD5 digests as lowercase hex strings, either of a string's bytes or of a file's
 * contents read in 4096-byte chunks. safeFileToMD5 wraps the file variant and turns any
 * IOException into an empty string. An empty string is also returned if the MD5 algorithm cannot
 * be obtained.
 */
package com.velvivio.moviereading.misc;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Tools
{
    public static String stringToMD5(String string)
    {
        StringBuilder builder = new StringBuilder();
        MessageDigest digest = null;

        /* get digest handle */
        try
        {
            digest = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException ignored)
        {
        }

        /* compute MD5 signature */
        if (digest != null)
        {
            digest.reset();
            // getBytes() uses the platform default charset, so a string with non-ASCII characters
            // can hash differently on platforms with different defaults.
            digest.update(string.getBytes());
            byte[] md5 = digest.digest();
            // build md5 hex string
            String tmp;
            for (byte aMd5 : md5)
            {
                // Masking with 0xFF turns the signed byte into 0..255, so byte -1 gives "ff".
                // Single-digit results are padded, so byte 10 gives "a", which becomes "0a",
                // keeping two characters per byte.
                tmp = Integer.toHexString(0xFF & aMd5);
                if (tmp.length() < 2)
                    builder.append('0');
                builder.append(tmp);
            }
        }
        /* return MD5 hex string to caller */
        return builder.toString();
    }

    public static String safeFileToMD5(File file)
    {
        try
        {
            return fileToMD5(file);
        }
        catch (IOException e)
        {
            // A missing or unreadable file gives "" instead of an exception.
            return "";
        }
    }

    private static String fileToMD5(File file) throws IOException
    {
        StringBuilder builder = new StringBuilder();
        MessageDigest digest = null;

        /* get digest handle */
        try
        {
            digest = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException ignored)
        {
        }

        /* compute MD5 signature */
        if (digest != null)
        {
            digest.reset();

            /* open file */
            byte[] buffer = new byte[4096];
            // The stream is closed whether the reads end or throw.
            try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file)))
            {
                /* read file in 4096 byte chunks */
                int length;
                // Each chunk is fed to the digest in file order, using only the bytes actually
                // read.
                while ((length = bis.read(buffer)) > 0)
                {
                    digest.update(buffer, 0, length);
                }
            }

            /* build md5 hex string */
            byte[] md5 = digest.digest();
            String tmp;
            // Uses the same hex conversion as stringToMD5, so both variants produce output in the
            // same form.
            for (byte aMd5 : md5)
            {
                tmp = Integer.toHexString(0xFF & aMd5);
                if (tmp.length() < 2)
                    builder.append('0');
                builder.append(tmp);
            }
        }

        /* return MD5 hex string to caller */
        return builder.toString();
    }
}
