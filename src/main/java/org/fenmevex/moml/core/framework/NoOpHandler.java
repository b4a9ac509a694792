/*
 * Handler whose switch has no cases, so every message is taken and nothing happens.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Message;

/*package*/ final class NoOpHandler extends Handler
{
    @Override
    public final void handleMessage(Message msg)
    {
        switch (msg.what)
        {
        }
    }
}
