/*
 * Reads a whole character stream into a String, returning an empty string for a null stream.
 */
package es.zaltaren.maps.internal;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamReaderUtils {
    public StreamReaderUtils() {
    }

    public String readStreamToString(InputStream in) {

        char[] buffer = new char[4096];
        StringBuilder sb = new StringBuilder();
        if(in == null) return sb.toString();
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(in);
            int nReaded = -1;
            // Reads up to 4096 chars per pass using the platform default charset; an IOException
            // stops reading and whatever was read so far is returned.
            while ((nReaded=inputStreamReader.read(buffer))>0){
                sb.append(buffer, 0, nReaded);
            }
            inputStreamReader.close();
        }
        catch (IOException e) {}
        finally{
            try {
                if(inputStreamReader != null) inputStreamReader.close();
            } catch (IOException e) {}
        }

        return sb.toString();
    }
}
