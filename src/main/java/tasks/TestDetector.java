/*
 * Guesses a file's character encoding by feeding its bytes in 4096-byte chunks to a universal
 * charset detector. The result is returned only when it names a charset the runtime supports and
 * can encode with. In every other case, including an empty path, no detection, a bad name or a
 * read error, it returns null.
 */
package tasks;

import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

import org.mozilla.universalchardet.UniversalDetector;

public class TestDetector
{
    private static final String TAG = "Detector";
    private static final boolean DEBUG = false;

    public TestDetector()
    {

    }

    public Charset getEncoding(String filePath)
    {
       Charset charset = null;

       if (TextUtils.isEmpty(filePath)) return charset;

       UniversalDetector detector = new UniversalDetector(null);

       byte[] buf = new byte[4096];

       int nRead;

       FileInputStream fis = null;

       try
       {
           fis = new FileInputStream(filePath);

           // Reading stops at end of file or once the detector has seen enough; the read happens
           // before the isDone check.
           while ((nRead = fis.read(buf)) > 0 && !detector.isDone())
           {
               detector.handleData(buf, 0, nRead);
           }

           // Finalizes detection so a charset can be reported even when the detector never reached
           // isDone.
           detector.dataEnd();

           String encoding = detector.getDetectedCharset();

           if (encoding == null)
           {
               return charset;
           }

           charset = Charset.forName(encoding);

           // A detected name is rejected when the runtime cannot encode text in it.
           if(!Charset.isSupported(charset.name()) || !charset.canEncode())
           {
               return null;
           }
       }
       catch (IOException | IllegalCharsetNameException | UnsupportedCharsetException e)
       {
           // detection failed, no charset is reported
           charset = null;
       }
       finally
       {
           // Resets the detector and closes the stream on every path, including early returns and
           // caught exceptions.
           detector.reset();

           if (fis != null)
               try
               {
                   fis.close();
               }
               catch (IOException ignored) {}
       }
       return charset;
    }
}
