/*
 * Draws the game full screen and drives it from its own thread, with a frame period of about 62
 * ms. The constructor stores the screen size in CheckersGame's static fields, creates the game,
 * starts the loop thread, builds both menus and picks the first screen from the stored language
 * index. Key callbacks only store codes in pressedKey and releasedKey, and the loop thread later
 * maps and forwards them, so game input runs on that thread. showNotify and hideNotify likewise
 * set static flags for the loop to read. When quit is set, the loop stops the music and exits the
 * MIDlet.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class MainCanvas extends GameCanvas implements Runnable
{
    public Thread thread;
    public CheckersGame game;
    public static boolean quit = false;
    public static int frameTime;
    public static boolean shown = false;
    public static boolean hidden = false;

    public MainCanvas()
    {
        // Passing false keeps keyPressed and keyReleased callbacks delivered, since all input
        // arrives through them.
        super(false);
        setFullScreenMode(true);
        CheckersGame.screenWidth = getWidth();
        CheckersGame.screenHeight = getHeight();
        CheckersGame.screenCenterX = CheckersGame.screenWidth/2;
        CheckersGame.screenCenterY = CheckersGame.screenHeight/2;

        game = new CheckersGame();
        thread = new Thread(this);
        thread.start();

        game.mainMenu = new ScrollableMenu(
                CheckersGame.screenWidth,
                CheckersGame.screenHeight/2,
                1,
                2, "bart rulezz", false, 1, 8);
        game.sideMenu = new ScrollableMenu(
                CheckersGame.screenWidth,
                CheckersGame.screenHeight/2,
                1,
                2, "bart rulezz", false, 1, 13);

        //Check if the game is started for first time and show language menu
        if(CheckersGame.languageIndex == 0)
        {
            // With language index 0 no strings are loaded; any other index loads that language
            // before the main screen is shown.
            CheckersGame.setState(5);
            game.showScreen(26);
            CheckersGame.state = 5;
        }
        else
        {
            CheckersGame.loadStrings();
            game.showScreen(27);
            CheckersGame.setState(0);
        }
    }

    public void paint(Graphics graphics)
    {
        try
        {
            game.paint(graphics);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * -123123999 marks "no key pending". Each stored code is consumed once per frame, so two
     * presses within one frame give one event.
     */
    public int pressedKey = -123123999;
    public int releasedKey = -123123999;

    public void keyPressed(int keyCode)
    {
        pressedKey = keyCode;
    }

    public void keyReleased(int keyCode)
    {
        releasedKey = keyCode;
    }

    public void showNotify()
    {
        shown = true;
    }

    public void hideNotify()
    {
        hidden = true;
    }

    // Maps raw key codes to game button codes
    private void handleKey(int keyCode, boolean pressed)
    {
        // The absolute value makes negative device codes match the same cases. Values 1 to 7 map
        // to 15 to 21, and any other code passes through as its absolute value. Only presses reach
        // the game; releases are mapped and then dropped.
        switch(Math.abs(keyCode))
        {
        case -123456789:
        case 5: keyCode = 21; break;
        case 1: keyCode = 15; break;
        case 2: keyCode = 17; break;
        case 3: keyCode = 18; break;
        case 4: keyCode = 16; break;
        case 6: keyCode = 19; break;
        case 7: keyCode = 20; break;
        }
        if(pressed) 
        	game.keyPressed(Math.abs(keyCode));
    }

    int ticks = 0;

    public void run()
    {
        while(!quit)
        {
            long frameStart = System.currentTimeMillis();

            if(shown)
                shown = false;
            if(hidden)
            {
                game.pause();
                hidden = false;
            }
            CheckersGame.blinkCounter++;
            // State 7 moves to state 1 after 30 frames, about 1.9 s at 62 ms. ticks is not reset,
            // so this happens only the first time the count reaches 30.
            if(CheckersGame.state == 7)
            {
                ticks++;
                if(ticks == 30)
                {
                    CheckersGame.setState(1);
                }
            }

            //Repaint if there is animation in progress
            if(game.animating || !game.continuesJump || game.turnPending ||
                    game.aiBusy || CheckersGame.gameOver || CheckersGame.scrollPos != -1)
            {
                repaint();
            }
            game.startThread();
            // This blocks until the pending paint has finished, so drawing counts toward the
            // frame's measured time.
            serviceRepaints();            
            long t = System.currentTimeMillis() - frameStart;
            // Frames over 500 ms, such as one spanning a suspension, count as 62. For example, 20
            // ms of work sleeps 42 ms and records 62, while 80 ms sleeps nothing and records 80.
            frameTime = (int)(t > 500 ? 62 : t);
            long delay = 62 - frameTime;
            if(delay > 0)
            {
                frameTime = 62;
                try
                {
                    Thread.sleep(delay);

                }
                catch(InterruptedException ex)
                {
                    ex.printStackTrace();
                }
            }
            if(pressedKey != -123123999)
            {
                int key = pressedKey;
                // The field is cleared before handling, so a press that arrives during handleKey
                // is kept for the next frame.
                pressedKey = -123123999;
                handleKey(key, true);
            }
            if(releasedKey != -123123999)
            {
                handleKey(releasedKey, false);
                releasedKey = -123123999;
            }
        }
        // This runs only after quit ends the loop. The loop thread itself shuts the MIDlet down.
        CheckersGame.stopMusic(true);
        Main.main.exitMidlet();
    }

}
