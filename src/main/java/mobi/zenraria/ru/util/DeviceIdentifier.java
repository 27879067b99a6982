/*
 * Derives a stable device id and returns it as a name-based UUID string. It prefers the hardware
 * serial and falls back to the ANDROID_ID setting when the serial is empty, "unknown" or contains
 * a listed placeholder. It falls back again to a per-install random id when ANDROID_ID is empty,
 * equals one rejected literal, holds only zeros and dashes, or is not 16 characters long. The
 * chosen string is hashed with UUID.nameUUIDFromBytes. If that hash appears on a fixed list, the
 * install id is hashed instead.
 */
package mobi.zenraria.ru.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceIdentifier {
	
	/**
	 * Matched as substrings of the lowercased serial, so a serial such as "ABCDEF99" is rejected.
	 */
	private static final String[] invalidSerials = { "1234567", "abcdef" };
	
	/**
	 * Compared against the final hashed UUID, not the raw id; a match sends the method down the
	 * install-id path.
	 */
	private static final String[] knownDeviceUuids = {
		"05377726-6c06-3ace-833f-217568d99d17",
		"05b775f7-1674-3027-8908-1585c318a455",
		"0809fac3-2fbb-30f8-a2da-eba05719bb38",
		"08e3e2df-b8a5-3a8f-8fbc-6bf1fa598559",
		"09e8ea9b-e725-3b3c-8cbd-15351fcdec3c",
		"09fffabd-83ce-359b-a536-344c37c9b645",
		"0a858215-d482-35be-9297-69d1c2e0a66c",
		"0ac08d53-c024-3833-b271-4957804a8d71",
		"0f793e3b-c0c8-37b3-be79-74160c5298fd",
		"16b4a309-c52e-3baf-b2b3-0216d101a735",
		"1b266eb8-df80-3fe4-9eb7-d0148e907932",
		"2343517f-ac9b-3a00-a3d8-aae454d63b38",
		"2449af4a-10cb-33b5-b974-bfe121a989ec",
		"2c2a76cd-0f69-3bd0-8664-b890ce248613",
		"3401f0c5-9fc5-39d8-b019-b443eec35ba0",
		"38247013-38d2-3fe1-98da-acc7282264c6",
		"3a867c8a-6d98-3377-b867-58a06b39f9a1",
		"42aaf303-ffa4-3ac8-89df-9aa2182c49c5",
		"42d45461-8872-3929-a8ba-d68613b80c57",
		"493b295b-2d08-378f-bd5f-8962054dea4b",
		"4cd12d9b-b33c-3159-83ae-064e6b900b60",
		"4e112401-758c-35ce-8c8a-d1eac803c8c5",
		"4f9f2b3c-87df-35e8-acf9-34a821080fa8",
		"51da2d52-45e9-3135-9948-bf20653b4cc6",
		"5214285d-b81c-3042-925a-9ea10c7c30b4",
		"5ddc4aa7-ef45-32d0-9cb1-aeb708c17262",
		"744cabbe-756e-3626-9cb0-62519e615754",
		"85583ede-6663-3f46-8c08-a1ea7df39c52",
		"9109af3a-3fd5-38c1-81b7-affafdde17d6",
		"932221f6-f3dc-3361-a511-9de02bc3c69e",
		"9371ff0d-ac8a-30ed-8b54-319f85203b8c",
		"93d3de3f-c14f-3cbd-a75d-a2efb36b89ed",
		"9a954350-5208-3e27-abcf-d3869ede96d4",
		"9c45e53e-0c62-301f-bb88-ac1a474a3172",
		"9db5c496-ef7e-3161-90f7-49d52d392570",
		"a54a0399-05e1-3a3e-bc7a-0501a067ceac",
		"a5a0dabf-8753-3f5d-b3a0-8bb5922ab6c3",
		"ae4c7efe-6b7e-3eff-a03c-3224ea2ed03a",
		"b3d9ca07-e142-31a0-be01-d0a4ff77cfcc",
		"b8f220dc-a283-3777-bb3b-0c173fa39a1a",
		"c3977ce9-e172-325c-a935-6f51973401ce",
		"d14d1d8d-fae0-3cfa-bd83-465f72088106",
		"db58b2c1-723b-3021-bde8-d06049a5ea84",
		"db6e3ac1-78df-30f3-81ed-0b54cc4e35df",
		"df6c2847-c8f7-3b99-8e7e-e5419bc19446",
		"ee211d46-21ca-3d35-98e1-e543f4ce99ce",
		"f10a4e01-d202-309a-a290-b648e11ffde1",
		"f41de853-dfbf-377e-aa6a-9d67fe393f04",
		"f924e50b-d8c4-3efa-8618-d3e13cfc40e4",
		"f9771db5-5dd0-382f-a590-bc2da5ddb467",
		"fb8365f1-6c65-3730-a894-257cdd2d6b5c",
		"fefcd075-e1ca-350b-a8a4-c6b0d3160b0e",
	};
	
	public static String getDeviceId(Context context) {
		String id = null;
		try {
		// Catching NoSuchFieldError lets this run where the platform's Build class has no SERIAL
		// field, which is treated the same as having no serial.
		id = Build.SERIAL;
		} catch (NoSuchFieldError e) {
			id = null;
		}
		if (TextUtils.isEmpty(id) || "unknown".equals(id) || isBlankId(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// The length test requires exactly 16 characters, the length of the rejected literal.
			// "0000000000000000" has that length but is still rejected, because
			// containsInvalidSerial finds nothing left after the zeros are removed.
			if (TextUtils.isEmpty(id) || "9774d56d682e549c".equals(id) || containsInvalidSerial(id)
					|| id.length() != "9774d56d682e549c".length()) {
				id = InstallationId.getInstallationId(context);
			}
		}
		// nameUUIDFromBytes is deterministic, so the same id string always gives the same UUID;
		// getBytes uses the platform default charset.
		String uuid = UUID.nameUUIDFromBytes(id.getBytes()).toString();
		if (isKnownDeviceUuid(uuid)) {
			id = InstallationId.getInstallationId(context);
			uuid = UUID.nameUUIDFromBytes(id.getBytes()).toString();
		}
		return uuid;
	}
	
	/**
	 * True when the id holds only '0', '-' and spaces: "00-00" becomes five spaces, which trim to
	 * empty. This check does not consult invalidSerials.
	 */
	private static boolean containsInvalidSerial(String id) {
		return TextUtils.isEmpty(id)||TextUtils.isEmpty(id.replace('0', ' ').replace('-', ' ').trim());
	}
	
	/**
	 * An empty id counts as blank; otherwise the id is blank when any invalidSerials entry occurs
	 * in its lowercased form, e.g. "x1234567y".
	 */
	private static boolean isBlankId(String id) {
		if (!TextUtils.isEmpty(id)) {
			String serial = id.toLowerCase();
			for (String invalid : invalidSerials) {
				if (serial.contains(invalid)) {
					return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Linear scan with exact, case-sensitive equality; UUID.toString yields lowercase hex, the
	 * same form as the list entries.
	 */
	private static boolean isKnownDeviceUuid(String uuid) {
		boolean found = false;
		for (String id : knownDeviceUuids) {
			if (id.equals(uuid)) {
				found = true;
				break;
			}
		}
		return found;
	}
}
