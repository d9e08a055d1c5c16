/**
 * Keeps a countdown's flags and timing values, and tick advances timer only while ready. The
 * constructor stores the canvas in a static field, so all instances share the one passed in most
 * recently.
 */
public final class Countdown
{
	public static GameCanvas game;

    public boolean ready;

    public boolean alive;

    public boolean visible;

    public boolean active;

    public boolean paused;

    public boolean done;

    /**
     * 速度
     */
    public int speed;

    public int timer;

    public int delay;

    public Countdown(GameCanvas gc, int timer, int delay, int speed)
    {
        game = gc;
        this.speed = speed;
        this.timer = timer;
        this.delay = delay;
        done = alive = ready = paused = visible = active = false;
    }

    /**
     * 更新遊戲邏輯
     */
    public final void tick()
    {
    	// Phases 0 to 4 add 10 down to 6 and set the canvas's pendingTick; any other phase only
    	// sets pendingTick.
    	if(ready)
        {
        	game.pendingTick = ready;
        	if(game.phase == 0)
        	{
        		timer += 10;
        	}
        	else if(game.phase == 1)
    		{
        		timer += 9;
    		}
        	else if(game.phase == 2)
    		{
        		timer += 8;
    		}
        	else if(game.phase == 3)
    		{
        		timer += 7;
    		}
        	else if(game.phase == 4)
    		{
        		timer += 6;
    		}
        }
    }
}
