/*
 * Bound service that creates a SpeechBinder and its engine on creation, gives that binder to
 * clients and shuts it down on destroy. It also holds the resource-name table and the volume that
 * the binder reads.
 */
package mobi.zenraria.ru.tts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;

public class SpeechService extends Service {
	
	/**
	 * SpeechBinder iterates this table to load and unload each resource.
	 */
	static final HashMap<String, ResourceType> resourceTypes;
	
	static 
	{
		resourceTypes = new HashMap<String, ResourceType>();
		resourceTypes.put("ef2-dictionary", ResourceType.USER_DICTIONARY);
		resourceTypes.put("ef2-omographs", ResourceType.USER_DICTIONARY);
		resourceTypes.put("ef2-multiword", ResourceType.USER_DICTIONARY);
		resourceTypes.put("ef2-ruleset", ResourceType.RULE_SET);
	}
	
	int volume = 100; 
	
	private SpeechBinder binder;
	
	@Override
	public void onCreate()
	{
		try 
		{
			binder = new SpeechBinder(this);
			binder.initEngine();
		} 
		catch (Throwable e) 
		{
			binder = null;
			e.printStackTrace();
			stopSelf();
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		return binder;
	}
	
	@Override
	public void onDestroy() 
	{
		if(binder != null)
			binder.shutdown();
		super.onDestroy();
	}

}
