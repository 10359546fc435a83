/*
 * Reads an input stream as text with the platform default charset, line by line, and joins the
 * lines with no separator, so line breaks are dropped. The stream is not closed here.
 */
package com.welsanex.candylepu.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

public class StreamTools {

    public static String readFromStream(InputStream inputStream) throws IOException {

        InputStreamReader   inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader  bufferedReader = new BufferedReader(inputStreamReader);
        StringWriter stringWriter = new StringWriter();

        String readLine;

        while((readLine = bufferedReader.readLine()) != null) {
            stringWriter.write(readLine);
        }
        return stringWriter.toString();
    }
}
