/*
 * Entry point for the device lifecycle: the constructor publishes itself in a static field,
 * startApp creates the single Game once and shows it on every start or resume, and pauseApp
 * forwards to it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class GameMidlet extends MIDlet {
    
    public static GameMidlet midlet;

    public GameMidlet() {
        midlet = this;
    }
    
    protected final void startApp() {
        if(Game.instance == null) {
            Game.instance = new Game();
        }
        Game.instance.start();
    
        Display.getDisplay(midlet).setCurrent(Game.instance);
    }

    protected final void pauseApp() {
        Game.instance.pause();
    }

    protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        notifyDestroyed();
    }
}
