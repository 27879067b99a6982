/*
 * Handles two message codes for the activity: code 1 finishes it, and code 0 opens the screen
 * named by a FragmentRequest.
 */
package mobi.zenraria.ru.ui;

import android.os.Handler;
import android.os.Message;

class FragmentHandler extends Handler
{
	final HomeActivity activity;

	FragmentHandler(HomeActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		switch (msg.what)
		{
		case 1:
			activity.finish();
			break;
		case 0:
			FragmentRequest request = (FragmentRequest) msg.obj;
			// A code-0 message without a FragmentRequest is ignored.
			if (request != null)
			{
				String fragmentArg = request.fragmentArg;
				String fragmentTag = request.fragmentTag;
				// This tag starts the account activity instead of opening a fragment.
				if ("TAG_ACCOUN_ACTIVITY".equals(fragmentTag))
				{
					activity.startActivity(IntentFactory.createAccountIntent());
				}
				else
				{
					boolean newFragment = activity.openFragment(fragmentTag, fragmentArg);
					// The buttons bar is updated only when openFragment returns true. In that case
					// the dance tag starts dancing, and any other tag selects the tab with that
					// tag.
					if ((activity.buttonsFragment != null) && newFragment)
					{
						if ("TAG_DANCE_FRAGMENT".equals(fragmentTag))
						{
							activity.buttonsFragment.setDancing(true);
						}
						else
						{
							activity.buttonsFragment.selectTab(fragmentTag);
						}
					}
				}
			}
			break;
		}
	}
}
