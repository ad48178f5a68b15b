/*
 * Runs the MIDlet lifecycle. On the first startApp it seeds the stored level and language records
 * when the game runs for the first time, loads both into CheckersGame, and creates the display and
 * the single MainCanvas. Later startApp calls only mark the game paused before showing the same
 * canvas again. The two static helpers read a resource that begins with a DataInputStream int
 * count: one returns only that count, and the other returns the strings that follow it.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet
{
  private boolean started = false;
  public static Display display;
  public static Main main;
  public static MainCanvas mc;
  public static final String VERSION = "1.0.29";
  
    public void startApp()
    {
    	// Any music still playing from before a resume is stopped before the canvas is shown
    	// again.
    	if (CheckersGame.music != null)
            CheckersGame.stopMusic(true);

    	String soundVolStr = getAppProperty("Sound-Volume-Percentage");
        if (soundVolStr != null)
        {
            try
            {
                // Only validated; the parsed value is not used
                Integer.parseInt(soundVolStr.toLowerCase());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
        // The started flag keeps the one-time setup from running again when the platform calls
        // startApp after a pause.
        if(!started)
        {
            main = this;
            if(CheckersGame.isFirstRun())
            {
                // Record 0 holds the level and record 1 the language index. A language index of 0
                // makes MainCanvas open the language screen instead of loading strings.
                CheckersGame.writeRecord("1", 0); //Initial level
                CheckersGame.writeRecord("0", 1); //Initial language
            }

            CheckersGame.level = CheckersGame.readRecordInt(0);
            CheckersGame.languageIndex = CheckersGame.readRecordInt(1);

            //Initialize display
            display = Display.getDisplay(this);
            //Create canvas
            mc = new MainCanvas();

            started = true;
        }
        else
            CheckersGame.paused = true;
        display.setCurrent(mc);
    }

    public void pauseApp()
    {
    	if (CheckersGame.music != null)
    	{
    		CheckersGame.stopMusic(true);
    		CheckersGame.paused=true;
    	}
    }
    
    public static int initStrings(String path) throws Exception
    {
        // Only the leading int is read, so nothing after the count is checked.
        InputStream is = path.getClass().getResourceAsStream(path);
        DataInputStream in = new DataInputStream(is);
        int ln = in.readInt();
        in.close();
        return ln;
    }

    public static String[] readLanguage(String path) throws Exception
    {
        InputStream is = path.getClass().getResourceAsStream(path);
        DataInputStream in = new DataInputStream(is);
        // The strings must follow the count in readUTF's modified UTF-8 form. A count larger than
        // the stored strings ends in an exception from readUTF.
        int stringCount = in.readInt();
        String[] strings = new String[stringCount];
        for (int i=0; i<stringCount; i++)
            strings[i] = in.readUTF();
        in.close();
        return strings;
    }

    public void destroyApp(boolean b)
    {
        notifyDestroyed();
    }

    public void exitMidlet()
    {
        destroyApp(true);
    }
}
