/*
 * Reads and writes whole files as byte arrays, UTF-8 strings and java.util.Properties, handling
 * I/O errors internally instead of throwing them. writeString encodes text and passes the bytes to
 * writeBytes, and readString decodes whatever readBytes returns. A failure shows up as an empty
 * array from readBytes, null from readPropertyFile, or a write that simply does not happen. Each
 * method opens and closes its own stream in a finally block, and the class holds no state beyond
 * the encoding constant.
 */
package com.velvivio.moviereading.misc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

class FileTools
{
    private static final String ENCODING = "UTF-8";           // ENCODING used for String to byte[] conversion

    /**
     * FileOutputStream truncates an existing file, so this replaces its whole contents. Any
     * IOException while opening or writing is dropped, so the caller cannot tell that the write
     * failed.
     */
    private static void writeBytes(File file, byte[] data)
    {
        BufferedOutputStream output = null;

        try
        {
            // open file for writing
            output = new BufferedOutputStream(new FileOutputStream(file));

            // write data
            output.write(data);
        }
        catch (IOException ignored)
        {
        }

        finally
        {
            // output stays null when the FileOutputStream constructor threw, for example when the
            // parent directory does not exist. Closing is what flushes the buffered bytes to disk,
            // so it must run even after a write.
            if (output != null)
            {
                try
                {
                    // close file
                    output.close();
                }
                catch (IOException ignored)
                {
                }
            }
        }
    }

    // readBytes() synchronous
    public static byte[] readBytes(File file)
    {
        // The array is sized from available() right after the file is opened and then filled by a
        // single read call.
        BufferedInputStream input = null;
        byte[] data = null;

        try
        {
            // check for existence of file
            if (!file.exists())
            {
                // A missing file gives a zero-length array, the same result an IOException gives
                // below, so callers cannot tell an absent file from an unreadable one.
                return new byte[0];
            }

            // open file for reading
            input = new BufferedInputStream(new FileInputStream(file));

            // read data
            data = new byte[input.available()];
            //noinspection ResultOfMethodCallIgnored
            input.read(data);
        }
        catch (IOException e)
        {
            data = new byte[0];
        }
        finally
        {
            if (input != null)
            {
                try
                {
                    // close file
                    input.close();
                }
                catch (IOException ignored)
                {
                }
            }
        }

        // return data to caller
        return data;
    }

    /**
     * UTF-8 is a charset that every Java platform must support, so the catch below is not expected
     * to run.
     */
    public static void writeString(File file, String string)
    {
        try
        {
            byte[] data = string.getBytes(ENCODING);
            writeBytes(file, data);
        }
        catch (UnsupportedEncodingException ignored)
        {
        }
    }

    // readString() synchronous
    public static String readString(File file)
    {
        // null survives only if decoding throws. A missing file yields an empty string, because
        // readBytes returns an empty array for it.
        String string = null;
        try
        {
            byte[] data = readBytes(file);
            string = new String(data, ENCODING);
        }
        catch (UnsupportedEncodingException ignored)
        {
        }
        return string;
    }

    // writePropertyFile() synchronous
    public static void writePropertyFile(File file, Properties properties, String comments)
    {
        // check for destination directory
        //noinspection ResultOfMethodCallIgnored
        file.getParentFile().mkdirs();

        // open file
        BufferedOutputStream output = null;
        // Properties.store writes ISO-8859-1 text with escapes, preceded by the comments line and
        // a timestamp line. FileNotFoundException and other IOExceptions are both dropped, so a
        // failed save leaves no trace for the caller.
        try
        {
            output = new BufferedOutputStream(new FileOutputStream(file));
            properties.store(output, comments);
        }
        catch (FileNotFoundException e)
        {
        }
        catch (IOException e)
        {
        }
        finally
        {
            if (output != null)
            {
                try
                {
                    // Closing flushes the buffered stream; without it the stored properties might
                    // never reach the file.
                    output.close();
                }
                catch (IOException ignored)
                {
                }
            }
        }
    }

    // readPropertyFile() synchronous
    public static Properties readPropertyFile(File file)
    {
        // Returns null when the file is missing or cannot be loaded. LocalMovie.load and
        // LocalSupport.loadCollection treat that null as "skip this entry".
        BufferedInputStream input = null;
        Properties properties;

        try
        {
            input = new BufferedInputStream(new FileInputStream(file));
            properties = new Properties();
            properties.load(input);
        }
        catch (FileNotFoundException e)
        {
            properties = null;
        }
        catch (IOException e)
        {
            properties = null;
        }
        finally
        {
            if (input != null)
            {
                try
                {
                    input.close();
                }
                catch (IOException ignored)
                {
                }
            }
        }
        return properties;
    }
}
