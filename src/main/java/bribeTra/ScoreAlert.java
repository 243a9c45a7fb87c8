/*
 * Shows the public, mutable scoreText, as it stands at call time, in an alert that stays up for
 * 180000 ms, which is three minutes.
 */
package bribeTra;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

final public class ScoreAlert
{
	public static String scoreText = "Zeka Küpü v1.0!\nCopyright (c) 2010 EXAMPLESOFT\nTüm Hakları Saklıdır.\n\n";
	
	private ScoreAlert()
	{
		
	}

	public static void showScoreTable(Display display)
	{
		Alert alert = new Alert("Skor Tablosu");
		alert.setTimeout(180000);
		alert.setString(scoreText);
		display.setCurrent(alert);
	}
}
