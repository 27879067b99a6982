/*
 * Single-method callback that receives an integer result code and a Bundle of data.
 */
package mobi.zenraria.ru.util;

import android.os.Bundle;

public interface ResultCallback {

	public void onResult(int result, Bundle data);
}
