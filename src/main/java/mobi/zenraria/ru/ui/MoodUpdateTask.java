/*
 * Applies an energy decrement off the main thread, then refreshes the activity's HUD on the main
 * thread. It must be executed with at least one Integer, which is the decrement. doInBackground
 * and onPostExecute only forward to the two named methods.
 */
package mobi.zenraria.ru.ui;

import android.os.AsyncTask;

import mobi.zenraria.ru.util.EnergyUtils;

class MoodUpdateTask extends AsyncTask<Integer, Integer, Void>
{
	final HomeActivity activity;

	MoodUpdateTask(HomeActivity activity)
	{
		this.activity = activity;
	}

	protected Void updateInBackground(Integer... args)
	{
		// With no argument, args[0] throws ArrayIndexOutOfBoundsException; a null first element
		// throws NullPointerException at intValue.
		int energyDecrement = args[0].intValue();
		EnergyUtils.updateEnergy(energyDecrement);
		return null;
	}

	protected void finishUpdate(Void result)
	{
		super.onPostExecute(result);
		activity.updateHud();
	}

	@Override
	protected Void doInBackground(Integer... params)
	{
		return updateInBackground(params);
	}

	@Override
	protected void onPostExecute(Void result)
	{
		finishUpdate(result);
	}
}
