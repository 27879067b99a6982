/*
 * Binder given out on each bind; execute runs on a binder thread, so it hands the work to the
 * service's mainHandler.
 */
package mobi.dorvaza.base;

import android.content.Intent;

class ServiceBinder extends IntentExecutorStub {
	
	final BaseService service;
	
	private final Intent intent;
	
	public ServiceBinder(BaseService service, Intent intent) {
		super();
		this.service = service;
		this.intent = intent;
	}

	@Override
	public void execute(Intent intent) {
		// Set first so Parcelable extras of this app's types can be unpacked later.
		intent.setExtrasClassLoader(service.getClassLoader());
		service.mainHandler.post(new DispatchTask(service, this.intent, intent));
	}
	
}
