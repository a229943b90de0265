/*
 * Decompresses a gzip byte array by copying a GZIPInputStream into a ByteArrayOutputStream in
 * 256-byte chunks. It returns the decompressed bytes, or null after printing the stack trace when
 * an IOException occurs.
 */
package app.recording;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class GzipHelper {

    public boolean enabled = false;

    public static byte[] gunzip(byte[] compressed) {
        byte[] gzipdata = null;

        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            ByteArrayInputStream input = new ByteArrayInputStream(compressed);
            try (InputStream gzipStream = new GZIPInputStream(input)) {

            byte[] buf = new byte[256];
            int r;
            // read returns -1 only at the end of the stream, so the loop ends there; each chunk
            // copies exactly the r bytes that were read.
            while ((r = gzipStream.read(buf)) >= 0) {
                output.write(buf, 0, r);
            }
            return output.toByteArray();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return gzipdata;

    }
}
