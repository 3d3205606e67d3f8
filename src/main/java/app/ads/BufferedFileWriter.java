/*
 * Writes characters to a file through a 1024-byte buffer, XORing each one with a rolling key
 * before it is buffered. write fills the buffer and flushes it when full, and close flushes what
 * remains and then closes the stream. Any IOException goes to logError, which itself calls close,
 * so after a failure the stream is null and flushBuffer drops later writes.
 */
package app.ads;

import com.jirbo.adcolony.ADC;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class BufferedFileWriter extends CharSink
{   
    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    
    String fileName;
    BufferedFileWriter(String name)
    {
        fileName = name;
        
        // The key and step stay 0 unless ADC.log_level is nonzero, so each char's low byte is
        // written unchanged; otherwise both start at 23 and the key grows by 23 per character.
        if (ADC.log_level != 0)
            key = keyStep = 23;

        try
        {
            // The cache on ADC.controller is closed before the file is opened.
            if (ADC.controller != null && ADC.controller.cache != null)
                ADC.controller.cache.close();

            stream = new FileOutputStream(name);
        }
        catch (IOException e)
        { logError(e); }
    }
    
    
    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    
    
    int keyStep;
    int key;
    OutputStream stream;

    // Each character is XORed with a rolling key before it is buffered.
    @Override
    void write(char c)
    {
        buffer[bufferCount] = (byte)(key ^ c);
        key += keyStep;

        if (++bufferCount == 1024)
            flushBuffer();
    }
    
    
    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    
    
    byte[] buffer = new byte[1024];
    int bufferCount = 0;
    
      
    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    
      
    void flushBuffer()
    {
        // With no open stream, the buffered bytes are dropped rather than kept.
        if (bufferCount <= 0 || stream == null)
        {
            bufferCount = 0;
            return;
        }

        try
        {
            stream.write(buffer,0,bufferCount);
            bufferCount = 0;
            stream.flush();
        }
        catch (IOException e)
        {
            // The count must be zeroed before logError, because logError calls close, close calls
            // flushBuffer again, and that nested call then returns at once instead of writing and
            // failing again.
            bufferCount = 0;
            logError(e);
        }
    }
    
    
    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    
    
    void close()
    {
        flushBuffer();

        try
        {
            if (stream != null)
            {
                stream.close();
                stream = null;
            }
        }
        catch (IOException e)
        {
            // Cleared before logError so that its nested close does not close this stream a second
            // time.
            stream = null;
            logError(e);
        }
    }
    
    
    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    
    
    void logError(IOException e)
    {
        F.error.append("Error writing \"").append(fileName).print("\":");
        F.error.print(e.toString());
        close();
    }
}
