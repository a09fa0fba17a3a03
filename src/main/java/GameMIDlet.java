import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet
    extends MIDlet
{
    private static GameMIDlet instance = null;
    private static Game gameCanvas;
    private static int screenWidth = 240;
    private static int screenHeight = 320;
    public static boolean skipLogo = false;

    /**
     * Shows the splash image at 240x320, which runs initGame when it ends, so gameCanvas stays
     * null until then; with skipLogo set, initGame runs here.
     */
    public GameMIDlet()
    {
        if (!skipLogo)
        {
            SplashScreen logo = new SplashScreen(this, screenWidth,
                                                 screenHeight, false, "/logo.png");
            Display.getDisplay(this).setCurrent(logo);
        }
        else
        {
            initGame();
        }
    }

    public final void initGame()
    {
        //memory information (built, not displayed)
        new StringBuffer().append("Total Memory = ").append(Runtime.getRuntime().totalMemory() / 1024L)
            .append("(K byte)").toString();
        // Must run before openSite, which calls platformRequest and shutdown through this static
        // reference.
        this.instance = this;
        this.gameCanvas = new Game(this);
        Display.getDisplay(this).setCurrent(gameCanvas);
    }

    public final void startApp()
    {
        // Resumes the canvas after a pause; on the first start the canvas does not exist yet
        // (the splash creates it) and calling it here would throw.
        if (gameCanvas != null)
        {
            gameCanvas.showNotify();
        }
        //memory information (built, not displayed)
        new StringBuffer().append("App Start Free Memory = ").append(Runtime.getRuntime().freeMemory() / 1024L)
            .append("(K byte)").toString();

    }

    /**
     * A pause during the splash finds no canvas yet (initGame has not run), as in startApp.
     */
    public final void pauseApp()
    {
        if (gameCanvas != null)
        {
            gameCanvas.hideNotify();
        }
    }

    public final void destroyApp(boolean unconditional)
    {
        //memory information (built, not displayed)
        new StringBuffer().append("App End Free Memory = ").append(Runtime.getRuntime().freeMemory() / 1024L)
            .append("(K byte)").toString();
        if (gameCanvas != null)
        {
            gameCanvas.hideNotify();
        }
        notifyDestroyed();
    }

    public final void shutdown()
    {
        //close the midlet
        gameCanvas.release();
        // Clearing the current displayable before destroyApp keeps the released canvas from being
        // painted again.
        Display.getDisplay(this).setCurrent(null);
        destroyApp(true);
    }

    /**
     * The game is shut down even when the platform request fails.
     */
    public static void openSite()
    {
        try
        {
            instance.platformRequest("http://portal.example/gamecms/go/jpgd");
        }
        catch (Exception e)
        {
            //show the error message
            e.printStackTrace();
        }
        //close game
        instance.shutdown();
    }
}
