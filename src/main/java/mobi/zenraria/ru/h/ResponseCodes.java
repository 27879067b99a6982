/*
 * Reads the billing response code out of a result bundle as an int, treating a missing code as 0.
 */
package mobi.zenraria.ru.h;

import android.os.Bundle;

import mobi.zenraria.ru.util.TraceLog;

public class ResponseCodes {

	public static int getResponseCode(Bundle bundle) {

		Object code = bundle.get("RESPONSE_CODE");
		int rc = -1;
		if (code == null) {
			// Workaround for known Billing issue
			TraceLog.debug(262144, "Bundle with null response code, assuming OK (known issue)");
			rc = 0;
		} else if (code instanceof Integer) {
			rc = ((Integer) code).intValue();
		} else if (code instanceof Long) {
			// Long values are narrowed by cast, so 5L becomes 5; any type other than Integer or
			// Long throws.
			rc = (int)((Long)code).longValue();
		} else {
			TraceLog.debug(262144, "Unexpected type for bundle response code.");
			TraceLog.debug(262144, code.getClass().getName());
			throw new RuntimeException("Unexpected type for bundle response code: " + code.getClass().getName());
		}
		return rc;
	}
}
