package bribeTra;

final public class GameLoop extends Thread
{
	boolean running;
	private RubixCanvas canvas;
	private long lastFrameTime;
	private long elapsed;
	
	GameLoop(RubixCanvas theCanvas)
	{
		canvas = theCanvas;
	}

    final public void run()
    {
    	lastFrameTime = System.currentTimeMillis();
    	
        // Runs until the process ends; the running flag is never checked here.
        while(true)
        {
        	canvas.update();
        	
        	// keep each frame at least 15 ms long
        	elapsed = System.currentTimeMillis() - lastFrameTime;
        	if(elapsed < 15L)
        	{
        		try
				{
					Thread.sleep(15L - elapsed);
				}
				catch (InterruptedException e)
				{
					
				}
        	}
        	// Carries any overshoot past 15 ms into the next baseline: if the frame took 18 ms,
        	// the baseline becomes now minus 3 ms, so the next frame is shorter.
        	lastFrameTime = System.currentTimeMillis() - (System.currentTimeMillis() - lastFrameTime - 15L);
        }
     }


}
