/*
 * Copies the raw police_175 resource into a file in the external cache directory the first time it
 * is called and returns that file's path.
 */
package mobi.zenraria.ru.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;

public class PoliceImageExtractor
{

    public static String extractPoliceImage()
    {
        File file;
        InputStream in = null;
        FileOutputStream out = null;
        try
        {
            file = new File(AssistantApplication.getAppContext().getExternalCacheDir(), "police_175.jpg");
            // An existing file is reused as it is, so its contents are neither rewritten nor
            // checked.
            if(!file.exists())
            {
                out = new FileOutputStream(file);
                in = AssistantApplication.getAppContext().getResources().openRawResource(R.raw.police_175);
                byte[] buffer = new byte[1024];
                int read;
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while ((read = in.read(buffer)) != -1)
                {
                    out.write(buffer, 0, read);
                }
            }
        }
        catch(Exception e)
        {
            // Any exception, including failure to create the file or to open the resource, makes
            // the method return null; the finally block still closes whichever streams were
            // opened.
            return null;
        }
        finally
        {
            if(in != null)
            {
                try
                {
                    in.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
            if(out != null)
            {
                try
                {
                    out.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return file.getPath();
    }
}
