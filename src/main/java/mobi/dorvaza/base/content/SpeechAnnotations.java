package mobi.dorvaza.base.content;

import android.content.res.Resources;
import android.text.Annotation;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.Random;

/**
 * Basic annotations for {@link android.text.Spanned} for control
 * over spoken output by replacing annotated parts of text.
 */
public final class SpeechAnnotations {
    /**
     * Wraps entire input sequence with control speech annotation with
     * empty replacement on spoken rendering.
     *
     * @param text input sequence to wrap
     * @return {@link android.text.Spanned} instance for original sequence with
     *          one input span representing spoken annotation.
     * @see #wrapSpeechRange(CharSequence, int, int, CharSequence)
     */
    public static CharSequence wrapSpeech(CharSequence text) {
        // With an empty replacement, the whole text is dropped from the spoken output.
        return wrapSpeechRange(text, 0, text.length(), "");
    }

    /**
     * Wraps entire input sequence with control speech annotation with
     * provided value for synthesizer.
     *
     * @param text input sequence to wrap
     * @param value value on TTS which will be substituted by system instead of
     *              real original input text.
     * @return {@link android.text.Spanned} instance for original sequence with
     *          one input span representing spoken annotation.
     * @see #wrapSpeechRange(CharSequence, int, int, CharSequence)
     */
    public static CharSequence wrapSpeechWithValue(CharSequence text, CharSequence value) {
        return wrapSpeechRange(text, 0, text.length(), value);
    }

    /**
     * Creates new {@link android.text.Spanned} from input sequence for text range between
     * {@code start} and {@code end} surrounded by speech annotation and with specified
     * value for synthesizer.
     *
     * @param text input sequence to wrap {@link CharSequence}
     * @param start range start position inside {@code sequence}
     * @param end range end position inside {@code sequence}
     * @param value value on TTS which will be substituted by system instead of
     *              real original input text.
     * @return copy of original input sequence as {@link android.text.Spanned}
     *          with selected part of text wrapped by speech annotation
     *          with specified value for annotation.
     */
    public static CharSequence wrapSpeechRange(CharSequence text, int start, int end, CharSequence value) {
        // The key is the one resolveSpeech looks for. A null value is stored as a null annotation
        // value.
        final Object span = new Annotation(
                "mobi.dorvaza.SPEECH",
                        (value != null) ? value.toString() : null);
        // Copies the text. Spans already on the input stay on the copy alongside the new one.
        SpannableString result = new SpannableString(text);
        // The start and end must lie within the text, or setSpan throws.
        result.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    /**
     * Checks if spanned object contains supported annotations and perform type conversion
     * if required (if nothing in underlying sequence changed for example,
     * instance of origin sequence will be returned, otherwise TTS-ready
     * copy of original sequence will be returned).
     *
     * @param text original source sequence which could contains annotation or not
     * @return original sequence if no changes required or TTS ready sequence with stripped annotation
     */
    public static CharSequence resolveSpeechText(CharSequence text) {
        // Plain sequences carry no annotations and are returned unchanged.
        if (text instanceof Spanned) {
            return SpeechAnnotations.resolveSpeech((Spanned)text);
        }
        return text;
    }

    /**
     * Inspects {@link android.text.Spanned} for supported speech annotation
     * and produce copy of original input sequence where all annotated
     * fragments will be replaced with their own values in output sequence.
     * If no changes required returns original instance.
     *
     * @param spanned input sequence to inspect
     * @return original input sequence, if no changes required otherwise
     *         copy of original sequence with TTS replacements.
     */
    public static CharSequence resolveSpeech(Spanned spanned) {
        SpannableStringBuilder result = null;

        if (spanned == null) {
            return spanned;
        }
        // Every Annotation is collected, including ones with other keys; those are skipped below.
        final Annotation[] annotations = spanned.getSpans(0, spanned.length(), Annotation.class);

        if (annotations.length == 0) {
            return spanned;
        }
        for (Annotation annotation : annotations) {
            if (annotation.getKey().equals("mobi.dorvaza.SPEECH")) {
                if (result == null) {
                    // The copy is made lazily, so the original instance is returned when no speech
                    // annotation is found.
                    result = new SpannableStringBuilder(spanned);
                }
                // Positions are read from the copy on every pass. Earlier replacements shift the
                // text, so offsets taken from the original would be stale.
                final int start = result.getSpanStart(annotation);
                final int end = result.getSpanEnd(annotation);
                result.removeSpan(annotation);
                result.replace(start, end, (annotation.getValue() != null) ? annotation.getValue() : "");
            }
        }
        return (result != null) ? result : spanned;
    }

    /**
     * Picks one of string resources randomly and apply format with arguments for it.
     * In case of absence of arguments, pick resource just randomly.
     *
     * @param resources resource manager used to read strings from
     * @param arrayId id of string array resource
     * @param args formatting arguments
     * @return string with applied formatting and randomly pick variant if required
     */
    public static String pickRandomString(Resources resources, int arrayId, Object... args) {
        final String[] array = resources.getStringArray(arrayId);
        // Seeded from the clock, so two calls within the same millisecond pick the same entry.
        final Random random = new Random(System.currentTimeMillis());
        String picked = array[random.nextInt(array.length)];

        // Formatting runs even with zero arguments, so format escapes such as %% are still
        // processed.
        if (args != null) {
            picked = String.format(picked, args);
        }
        return picked;
    }
}
