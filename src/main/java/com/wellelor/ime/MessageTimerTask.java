/*
 * Timer task that posts an empty message with what set to 0 to the given handler each time it
 * runs. This moves timer ticks onto the handler's thread.
 */
package com.wellelor.ime;

import android.os.Handler;
import android.os.Message;

import java.util.TimerTask;

public final class MessageTimerTask extends TimerTask
{
    private Handler handler;
    private int what;

    public MessageTimerTask(Handler handler)
    {
        this.handler = handler;
        what = 0;
    }

    @Override
    public final void run()
    {
        Message msg = new Message();
        msg.what = what;
        handler.sendMessage(msg);
    }
}
