/*
 * Handler callback for the service's handler that shuts the handler's looper down when it gets
 * message code 1.
 */
package mobi.dorvaza.core;

import android.os.Handler;
import android.os.Message;

//-------------------------------------------------------------------------------------------------
class DispatchCallback implements Handler.Callback
{
    //---------------------------------------------------------------------------------------------
    final DispatcherService service;

    //---------------------------------------------------------------------------------------------
    DispatchCallback(DispatcherService service) {
		this.service = service;
	}

    //---------------------------------------------------------------------------------------------
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what)
        {
            // Quitting the looper ends its message loop, and messages still in the queue are not
            // delivered.
            case 1:
                // stop the handler's looper
                service.handler.getLooper().quit();
                return true;
            // Returning false lets the Handler fall through to its own handleMessage for every
            // other code.
            default:
                return false;
        }
    }
}
