/*
 * Builds Image objects from resource bytes assembled in memory. One path joins a fixed header
 * resource with the requested resource minus its first 10 bytes, and the other joins two resources
 * whole. Each helper sizes its buffers with available() and fills each one with a single read. On
 * any exception a helper returns a zero-filled 1024-byte array, which is then passed to
 * Image.createImage.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceImageLoader  {

    public final Image loadImage(String s) {
        // The helper is called twice, once for the data and once for the length, so both resources
        // are read twice.
        return Image.createImage(patchedResourceAsByteArray(s), 0, patchedResourceAsByteArray(s).length);
    }

    // Prepends a fixed header resource and drops the first 10 bytes of the requested resource
    private byte[] patchedResourceAsByteArray(String s)
    {
        ByteArrayOutputStream outputStream2 = null;
        // This array is returned unchanged when any step below throws, for example when a resource
        // is not found.
        byte[] ret2 = new byte[1024];
        try
        {
            Class c = getClass();
            InputStream resourceStream = c.getResourceAsStream("/" + new StringDecoder().decode("+0=0}|9-$dd"));
            InputStream inputStream = c.getResourceAsStream("/" + s);
            outputStream2 = new ByteArrayOutputStream();
            
            // available() is used as the full resource size, and each stream is filled by a single
            // read call.
            byte[] buffer = new byte[resourceStream.available()];
            byte[] buffer2 = new byte[inputStream.available()];

            int bytes = resourceStream.read(buffer);
            int bytes2 = inputStream.read(buffer2);
            resourceStream.close();
            inputStream.close();
            
            outputStream2.write(buffer, 0, bytes);
            // The first 10 bytes of the requested resource are skipped, so a 250-byte resource
            // adds 240 bytes after the header.
            outputStream2.write(buffer2, 10, bytes2 - 10);
            ret2 = outputStream2.toByteArray();
            
        }
        catch(Exception exception) { }
        finally
        {
            // The output stream is closed in finally whether or not the copy succeeded.
            if(outputStream2 != null)
                try
                {
                    outputStream2.close();
                }
                catch(Exception exception1) { }
        }
        return ret2;
    }
    
   public final Image loadConcatenatedImage(String s, String s2) {
        // As in loadImage, both resources are read twice. The bytes of s come first, then those of
        // s2.
        return Image.createImage(concatenatedResourceAsByteArray(s, s2), 0, concatenatedResourceAsByteArray(s, s2).length);
    }

    private byte[] concatenatedResourceAsByteArray(String s, String s2)
    {
        ByteArrayOutputStream outputStream2 = null;
        byte[] ret2 = new byte[1024];
        try
        {
            Class c = getClass();
            InputStream inputStream = c.getResourceAsStream("/" + s);
            InputStream inputStream2 = c.getResourceAsStream("/" + s2);
            outputStream2 = new ByteArrayOutputStream();

            byte[] buffer = new byte[inputStream.available()]; 
            byte[] buffer2 = new byte[inputStream2.available()];

            int bytes = inputStream.read(buffer);
            int bytes2 = inputStream2.read(buffer2);
            inputStream.close();
            inputStream2.close();
            
            outputStream2.write(buffer, 0, bytes);
            outputStream2.write(buffer2, 0, bytes2);
            ret2 = outputStream2.toByteArray();
        }
        catch(Exception exception) { }
        finally
        {
            if(outputStream2 != null)
                try
                {
                    outputStream2.close();
                }
                catch(Exception exception1) { }
        }
        return ret2;
    }
    
}
