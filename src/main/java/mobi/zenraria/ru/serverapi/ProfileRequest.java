/*
 * Loads the user profile into a Promotion, reusing that model's fields to hold profile data.
 * Top-level keys fill the text fields and the enabled flag. The nested hud object supplies coins
 * and sp, and the exp object inside hud supplies the experience figures. Any key not listed is
 * skipped at every level.
 */
package mobi.zenraria.ru.serverapi;

import android.text.TextUtils;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

import mobi.zenraria.ru.serverapi.model.Promotion;

public class ProfileRequest extends ApiRequest<Promotion> {

    public ProfileRequest() {
        super("profile");
        setRequestMethod(0);
    }

    @Override
    protected Object parseData(JsonReader reader) throws IOException {
        return parseAwards(reader);
    }

    protected Promotion parseAwards(JsonReader reader) throws IOException {
        Promotion uuid = new Promotion();
        reader.beginObject();
        while (reader.hasNext()) {
            String key1 = reader.nextName();
            if (TextUtils.equals(key1, "birthDate")) {
                // Values are mapped by key, not by setter name: birthDate goes to title, gender to
                // subtitle, name to imageUrl and email to buttonText.
                uuid.setTitle(readString(reader));
            } else if (TextUtils.equals(key1, "gender")) {
                uuid.setSubtitle(readString(reader));
            } else if (TextUtils.equals(key1, "name")) {
                uuid.setImageUrl(readString(reader));
            } else if (TextUtils.equals(key1, "email")) {
                uuid.setButtonText(readString(reader));
            } else if (TextUtils.equals(key1, "eula")) {
                // eula is read as a boolean into enabled.
                uuid.setEnabled(readBoolean(reader));
            } else if (TextUtils.equals(key1, "hud")) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String key = reader.nextName();
                    if (TextUtils.equals(key, "coins")) {
                        // coins is stored as startDay and sp as endDay.
                        uuid.setStartDay(readInt(reader));
                    } else if (TextUtils.equals(key, "sp")) {
                        uuid.setEndDay(readInt(reader));
                    } else if (TextUtils.equals(key, "exp")) {

                        // exp must be an object, or beginObject throws. Inside it, current goes to
                        // retryCount, next to timeout, level to sortOrder and awardSp to version.
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String aexp = reader.nextName();
                            if (TextUtils.equals(aexp, "current")) {
                                uuid.setRetryCount(readInt(reader));
                            } else if (TextUtils.equals(aexp, "next")) {
                                uuid.setTimeout(readInt(reader));
                            } else if (TextUtils.equals(aexp, "level")) {
                                uuid.setSortOrder(readInt(reader));
                            } else if (TextUtils.equals(aexp, "awardSp")) {
                                uuid.setVersion(readInt(reader));
                            } else {
                                reader.skipValue();
                            }
                        }
                        reader.endObject();

                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return uuid;
    }

}
