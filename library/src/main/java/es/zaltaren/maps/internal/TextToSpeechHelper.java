/*
 * App-wide text-to-speech wrapper. initialize creates the engine, and once the engine reports
 * success the language is set from the device locale, mapped to one of four locales. speak flushes
 * anything queued and speaks the new message, but it only returns when the engine has not been
 * created. shutdown releases the engine.
 */
package es.zaltaren.maps.internal;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class TextToSpeechHelper {

    public static final TextToSpeechHelper instance = new TextToSpeechHelper();
    public TextToSpeech tts;

    public static TextToSpeechHelper getInstance() {
        return instance;
    }

    public static void initialize(Context context) {
        getInstance().initTts(context);
    }

    public void shutdown() {
        if (tts != null) {
            tts.shutdown();
        }
    }

    public void speak(String message) {
        if (tts == null) {
            new StringBuilder().append("speak: ").append("TextToSpeech not initialized. You must call init() first");
            return;
        }
        // Below Lollipop the older speak signature without an utterance id is used; newer versions
        // pass a fixed utterance id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            tts.speak(message, TextToSpeech.QUEUE_FLUSH, null);
        } else {
            tts.speak(message, TextToSpeech.QUEUE_FLUSH, null, "message");
        }
    }

    @SuppressWarnings("deprecation")
    public final void initTts(Context context) {
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {
                new StringBuilder().append("TextToSpeech initialized: ").append(status);

                if (status == TextToSpeech.SUCCESS) {
                    // Locale.forLanguageTag expects hyphens, so for example "ja_JP" becomes
                    // "ja-JP".
                    int result = tts.setLanguage(Locale.forLanguageTag(getLocaleCode().replace('_', '-')));
                    new StringBuilder().append("setlanguage() result: ").append(result);
                }
            }
        });
    }

    /**
     * Japanese, Spanish and French map to ja_JP, es_ES and fr_FR; any other language falls back to
     * en_US.
     */
    public final String getLocaleCode() {
        String language = Locale.getDefault().getLanguage();
        if (language.equalsIgnoreCase("ja")) {
            return "ja_JP";
        }
        if (language.equalsIgnoreCase("es")) {
            return "es_ES";
        }
        if (language.equalsIgnoreCase(Locale.FRENCH.getLanguage())) {
            return String.valueOf(Locale.FRANCE);
        }
        return String.valueOf(Locale.US);
    }
}
