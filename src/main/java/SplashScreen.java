import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Logo screen shown by GameMIDlet at start-up. Once shown it keeps the logo up for a moment and
 * then calls the MIDlet's initGame, which replaces it with the game canvas.
 */
public final class SplashScreen extends Canvas implements Runnable {

    /** How long the logo stays up, in milliseconds. */
    private static final int SHOW_TIME = 2000;

    private final GameMIDlet midlet;
    private final int width;
    private final int height;
    private Image logo;
    private boolean started;

    /**
     * The logo is drawn centred in a width x height area. fullScreen is passed to
     * setFullScreenMode.
     */
    public SplashScreen( GameMIDlet midlet , int width , int height , boolean fullScreen ,
            String imagePath ) {

        this.midlet = midlet;
        this.width = width;
        this.height = height;
        setFullScreenMode( fullScreen );
        try {
            // If the image cannot be read, logo stays null and paint draws only the white area.
            logo = Image.createImage( imagePath );
        } catch( IOException ex ) {
            ex.printStackTrace();
        }
    }

    protected void paint( Graphics g ) {
        g.setColor( 0xFFFFFF );
        g.fillRect( 0, 0, width, height );
        if( logo != null )
            g.drawImage( logo, width >> 1, height >> 1, Graphics.HCENTER | Graphics.VCENTER );
    }

    /**
     * The timer starts the first time the screen is shown, so initGame runs only once.
     */
    protected void showNotify() {
        if( !started ) {
            started = true;
            // The wait runs on its own thread, so showNotify returns and the logo can be painted
            // in the meantime.
            new Thread( this ).start();
        }
    }

    public void run() {
        try {
            Thread.sleep( SHOW_TIME );
        } catch( InterruptedException ex ) {
            // An interrupted sleep still falls through to initGame, only sooner.
            ex.printStackTrace();
        }
        // initGame runs on this thread, not on the UI event thread.
        midlet.initGame();
    }
}
