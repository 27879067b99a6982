/*
 * Holds the tag and the argument of a fragment to open, as FragmentHandler reads them from a
 * code-0 message.
 */
package mobi.zenraria.ru.ui;

class FragmentRequest
{
	final HomeActivity activity;

	FragmentRequest(HomeActivity activity)
	{
		this.activity = activity;
	}

	String fragmentTag;
	String fragmentArg;
}
