/*
 * Sends a multipart/form-data request body through a URLConnection that the constructor opens
 * together with its output stream. Callers write form fields and files, each part starting with
 * the random UUID boundary, and then call finish, which writes the closing boundary and closes the
 * stream. After that, readResponse reads the server's reply, joining its lines without separators.
 */
package com.opera.crashhandler;

import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

/**
 * Knows how to upload multipart data to an URL.
 */
public final class MultipartUploader
{

    private String lineEnd = "\r\n";
    private String twoHyphens = "--";
    /**
     * A new random boundary for each upload, used in the Content-Type header and before every
     * part.
     */
    private String boundary = UUID.randomUUID().toString();
    private DataOutputStream dos = null;
    private URLConnection connection = null;

    /*
     * Readies the connection with multipart headers and a data stream.
     */
    public MultipartUploader(String url) throws IOException
    {
        URL data = new URL(url);
        connection = data.openConnection();
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);

        try
        {
            // Set some HTTP headers
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary=" + boundary);
        } catch (NullPointerException e)
        {
            LogCategory.DEFAULT.log(LogLevel.ERROR, e.toString());
        }

        // The headers are set before this call, because opening the output stream connects, and
        // after that request properties can no longer be changed.
        dos = new DataOutputStream(connection.getOutputStream());
    }

    public final void writeFormField(String key, String value) throws IOException
    {
        // A part is "--" + boundary + CRLF, its headers, a blank line, then the value ending in
        // CRLF; writeBytes keeps only the low eight bits of each char.
        dos.writeBytes(twoHyphens + boundary + lineEnd);
        dos.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" +
                lineEnd + lineEnd);
        dos.writeBytes(value + lineEnd);
    }

    public final void writeFile(InputStream is, String filename) throws IOException
    {
        dos.writeBytes(twoHyphens + boundary + lineEnd);
        dos.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\""
                + filename + "\"" + lineEnd);
        dos.writeBytes("Content-Type: application/octet-stream" + lineEnd);
        dos.writeBytes(lineEnd);

        // Read output file and add to output stream
        int maxBufferSize = 1024 * 10;
        // Reads are sized by available() and capped at 10240 bytes: with 25000 bytes available,
        // the reads return 10240, 10240 and 4520, then available() gives 0, read returns 0 and the
        // loop stops.
        int bytesAvailable = is.available();
        int bufferSize = Math.min(bytesAvailable, maxBufferSize);
        byte[] buffer = new byte[bufferSize];
        int bytesRead = is.read(buffer, 0, bufferSize);
        while (bytesRead > 0)
        {
            dos.write(buffer, 0, bytesRead);

            bytesAvailable = is.available();
            bufferSize = Math.min(bytesAvailable, maxBufferSize);

            bytesRead = is.read(buffer, 0, bufferSize);
        }
        dos.writeBytes(lineEnd);
        // The caller's stream is closed here once it has been copied.
        is.close();
    }

    public final void finish() throws IOException
    {
        // End multipart data
        dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
        dos.flush();

        // Close stream to Server
        dos.close();
    }

    /**
     * Call only after finish, since the reply is read from the connection's input stream once the
     * body has been sent.
     */
    public final String readResponse() throws IOException
    {
        if (connection == null)
            throw new IOException("URL Connection is not initialized");

        BufferedReader reader = new BufferedReader(
                new InputStreamReader(connection.getInputStream()));
        StringBuilder response  = new StringBuilder();
        String line;

        try
        {
            // The reply lines are joined without line breaks; null is returned if reading throws
            // IndexOutOfBoundsException.
            while ((line = reader.readLine()) != null)
                response.append(line);
        } catch (IndexOutOfBoundsException e)
        {
            reader.close();
            return null;
        }

        reader.close();
        return response.toString();
    }
}
