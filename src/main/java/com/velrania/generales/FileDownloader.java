package com.velrania.generales;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Clase encargada de hacer la descarga de datos a bajo nivel
 */
public class FileDownloader
{
    private static final int MEGABYTE = 1024 * 1024;

    /**
     * Writes the HTTP response body to directory, which is opened as the destination file and
     * overwritten. Failures, including HTTP error statuses, are only printed. The caller gets no
     * signal, and a partial file may remain.
     */
    public static void downloadFile(String fileUrl, File directory)
    {
        HttpURLConnection urlConnection;

        try
        {
            URL url = new URL(fileUrl);
            //create the new connection
            urlConnection = (HttpURLConnection) url.openConnection();

            //and connect!
            urlConnection.connect();

            InputStream inputStream = urlConnection.getInputStream();

            //create a new file, specifying the path, and the filename
            //which we want to save the file as.
            FileOutputStream fileOutput = new FileOutputStream(directory);

            urlConnection.getContentLength();

            //create a buffer...

            byte[] buffer = new byte[MEGABYTE];
            int bufferLength = 0;

            // Copies in 1 MiB chunks until read reports end of stream.
            while ( (bufferLength = inputStream.read(buffer)) > 0 )
            {
                fileOutput.write(buffer, 0, bufferLength);
            }

            fileOutput.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
