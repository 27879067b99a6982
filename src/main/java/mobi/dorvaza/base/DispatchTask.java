/*
 * Runnable that ServiceBinder posts; it calls the service's handleIntent with the bind intent and
 * the executed intent, on whichever thread runs it.
 */
package mobi.dorvaza.base;

import android.content.Intent;

class DispatchTask implements Runnable {
	
	final BaseService service;
	
	private final Intent intent;
	private final Intent data;
	
	public DispatchTask(BaseService service, Intent intent, Intent data) {
		this.service = service;
		this.intent = intent;
		this.data = data;
	}
	
	@Override
	public void run() {
		service.handleIntent(intent, data);
	}
	
}
