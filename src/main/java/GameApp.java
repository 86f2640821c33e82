import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: makes the game canvas, shows it and starts the game.
 */
public final class GameApp extends MIDlet {

	protected void startApp() {
		Player.app = this;
		Display display = Display.getDisplay(this);
		Game game = new Game(this, display);
		display.setCurrent(game);
		// The game loop runs on its own thread, so startApp returns to the host at once.
		new Thread(game).start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
