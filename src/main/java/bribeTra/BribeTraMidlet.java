/*
 * Runs the game as a MIDlet on a full-screen canvas and starts a GameLoop thread on the first
 * start. getName swaps in a form asking for the player's name. Its OK command copies the name into
 * the canvas, marks a score save as pending, and shows the canvas again.
 */
package bribeTra;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class BribeTraMidlet extends MIDlet implements CommandListener
{

	private Display display = Display.getDisplay(this);
	private TextField nameField;

	private static final Command okCommand = new Command("TAMAM", Command.OK, 1);
	private RubixCanvas canvas = new RubixCanvas(this);
	private GameLoop gameLoop;
	
	public BribeTraMidlet()
	{
		canvas.setFullScreenMode(true);
		
		// Read after full-screen mode is set, so the shared static sizes cover the full-screen
		// area.
		RubixCanvas.screenWidth = canvas.getWidth();
		RubixCanvas.screenHeight = canvas.getHeight();
		canvas.setCommandListener(this);
	}
	
	public void startApp()
	{
		if(gameLoop == null)
		{
			gameLoop = new GameLoop(canvas);
		}
		canvas.show();
		// The loop is built on the first call only; a resume finds it running and starts no other.
		if(!gameLoop.running)
		{
			gameLoop.running = true;
			gameLoop.start();
		}
	}

	public void setFullScreen()
	{
		canvas.setFullScreenMode(true);
	}

	public void getName()
	{
		Form form = new Form("Skor Listesi için lütfen isminizi girin");

		// Accepts up to 16 characters of any kind.
		nameField = new TextField("İsim Girin", "", 16, TextField.ANY);

		form.append(nameField);
		form.addCommand(okCommand);
		form.setCommandListener(this);
		display.setCurrent(form);
	}
	public void destroyApp(boolean unconditional)
	{
		gameLoop = null;
		canvas = null;
		System.gc();
	}
	
	public void pauseApp()
	{
		
	}
	
	public void commandAction(Command command, Displayable displayable)
	{
		if (command == okCommand)
		{
			// The pending flag is left for the canvas to act on. The listener is re-attached
			// before the canvas returns to the screen.
			canvas.playerName = nameField.getString();
			canvas.pendingScoreSave = true;
			canvas.setCommandListener(this);
			display.setCurrent(canvas);
		}
	}

}
