package com.obletix.mobile.foundation.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.NoSuchElementException;
import java.util.Scanner;

/**
 * This class provides utility methods for IO operations.
 */
public class LFIOUtils
{
    /**
     * Default buffer size used for copying streams.
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

    /**
     * The value returned by {@link InputStream#read(byte[])} at the end of the stream.
     */
    private static final int EOF = -1;

    /**
     * Read the contents of a stream and return it as a String.
     * 
     * @param inputStream
     *            the InputStream to read from
     * @param encoding
     *            the encoding to use (e.g., "UTF-8")
     * @return the content of the stream, or null if there is nothing to read
     *         from the stream
     */
    public static String convertStreamToString(InputStream inputStream, String encoding) 
    {
        if (inputStream == null)
        {
            throw new IllegalArgumentException("<input> must be non-null");
        }
        if (encoding == null)
        {
            throw new IllegalArgumentException("<encoding> must be non-null");
        }

        String string = null;

        try
        {
            string = new Scanner(inputStream, encoding).useDelimiter("\\A").next();
        }
        catch (NoSuchElementException e)
        {
            // No elements from scanner so most likely an empty stream
        }

        return string;
    }

    /**
     * Copy the content of an InputStream an OutputStream. This is a helper
     * method for copying content from any source that can be expressed as an
     * InputStream and to any destination which can be expressed as an
     * OutputStream.
     *
     * @param input the stream to read from
     * @param output the stream to write to
     * @return long count of bytes copied
     * @throws java.io.IOException
     */
    public static long copy(InputStream input, OutputStream output) throws IOException 
    {
        if (input == null)
        {
            throw new IllegalArgumentException("<input> must be non-null");
        }
        if (output == null)
        {
            throw new IllegalArgumentException("<output> must be non-null");
        }

        // Create a temporary buffer to hold the data in-memory
        int n;
        long count = 0;
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];

        // Read chunks of data into the buffer and write them out until the
        // end of the input stream is reached.
        while (EOF != (n = input.read(buffer))) 
        {
            output.write(buffer, 0, n);
            count += n;
        }

        // Signal the stream that there's nothing left to write
        output.flush();

        // Return the total size of the copied data
        return count;
    }
}
