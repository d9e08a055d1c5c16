/*
 * Wraps one MIDI Player loaded from a class-path resource. load creates it with a loop count, and
 * play, stop and close then act on it.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundPlayer implements PlayerListener
{

    public Player player = null;

    public final void load(String name, int loops)
    {
        // A failed load is printed and leaves player at its previous value, null at first. A later
        // play or close then prints the resulting exception, while stop skips a null player.
        InputStream is = getClass().getResourceAsStream(name);
        try
        {
            player = Manager.createPlayer(is, "audio/midi");
            // The loop count follows MMAPI: -1 repeats indefinitely, 1 plays once, and 0 is
            // rejected.
            player.setLoopCount(loops);
        }
        catch (Exception excp)
        {
            excp.printStackTrace();
            System.out.println("null");
        }
    }
    public final void play()
    {
        try
        {
            player.start();
        }
        catch (Exception excp)
        {
            excp.printStackTrace();
        }
    }
    /**
     * Releases the player and clears the field, so a later play needs another load.
     */
    public final void close()
    {
        try
        {
            player.close();
            player = null;
        }
        catch (Exception excp)
        {
            excp.printStackTrace();
        }
    }

    public final void stop()
    {
        if(player != null)
        {
            try
            {
                player.stop();
            }
            catch (Exception excp)
            {
                excp.printStackTrace();
            }
        }
    }
    /**
     * Player events are ignored.
     */
    public final void playerUpdate(Player player, String event, Object eventData)
    {
    }
}
