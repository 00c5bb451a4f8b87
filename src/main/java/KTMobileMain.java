/*
 * Runs the game as a MIDlet. Construction creates the GameCanvas and stores this instance in a
 * static field. Each startApp makes that canvas the current display and starts it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class KTMobileMain extends MIDlet {

    private Display display;
    private GameCanvas canvas;
    /**
     * Null until the constructor runs.
     */
    public static KTMobileMain instance;

    public KTMobileMain() {
        canvas = new GameCanvas();
        instance = this;
    }

    protected final void startApp() {
        this.display = Display.getDisplay(this);
        this.display.setCurrent(this.canvas);
        this.canvas.start();
    }

    protected final void pauseApp() {

    }

    protected final void destroyApp(boolean unconditional) {
        this.notifyDestroyed();
    }
}
