/*
 * Reads a whole input stream, decoded in the platform default charset, into a string, and parses
 * text as a long.
 */
package com.galsavik.lbs.mhere.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamUtils {

    public static String streamToString(InputStream is) {
        BufferedReader inputStreamReader = new BufferedReader(new InputStreamReader(is));
        StringBuilder input = new StringBuilder();

        String tmpLine;

        try {
            while ((tmpLine = inputStreamReader.readLine()) != null) {
                // Each line gets "\n" appended, so "\r\n" endings become "\n" and a final newline
                // appears even when the stream had none.
                input.append(tmpLine + "\n");
            }
        } catch (IOException e) {
            DebugLog.logError(StreamUtils.class, "----------Caught Error----------\n" + e.getMessage(), true);
            // A read error is logged and yields null instead of partial text; the finally block
            // still closes the stream.
            return null;
        } finally {
            try {
                is.close();
            } catch (IOException ex) {
                DebugLog.logError(StreamUtils.class, "----------Caught Error----------\n" + ex.getMessage(), true);
            }
        }

        return input.toString();

    }

    public static long stringToLong(String str){
        // Throws NumberFormatException for null, empty or non-numeric text.
        return Long.parseLong(str);
    }
}
