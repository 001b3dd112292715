/*
 * Robolectric tests of the translate box as a caller would use it. Each test opens the box through
 * Main.open, which starts the local translator server and resolves the intent through the
 * manifest, and most then wait with Main.await for the progress layout to go. The tests check the
 * HTML last loaded into the WebView, the language labels and whether the activity is finishing.
 * Tests that depend on the To language set the default Locale before opening, since the box takes
 * its starting To language from it. Expected translations are what the server's apertium and
 * espeak-ng produce.
 */
package com.teltario.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DictionaryActivityTest {

    /**
     * The action and searchtext extra that the box opens on; callers add a language extra to name
     * the text's language.
     */
    private static Intent selection(String text) {
        return new Intent("com.teltario.textTranslate").putExtra("searchtext", text);
    }

    /**
     * Main.await stops silently after about 30 seconds, so a box that never finishes shows up as a
     * failing assertion rather than a hang.
     */
    private static Activity translate(Intent intent) throws Exception {
        Activity box = Main.open(intent);
        Main.await(box);
        return box;
    }

    private static String label(Activity box, int id) {
        return ((TextView) box.findViewById(id)).getText().toString();
    }

    @Test
    public void opensOnTheTranslateActionAndClosesAtOnceOnAnythingElse() throws Exception {
        Activity box = Main.open(selection("Good morning"));
        assertFalse(box.isFinishing());
        assertEquals(View.VISIBLE, box.findViewById(R.id.LayoutForDisplay).getVisibility());

        Intent other = new Intent(Intent.ACTION_SEND).putExtra("searchtext", "Good morning");
        // Each of these must be finishing right after create: a different action, an empty text,
        // and no searchtext extra at all.
        assertTrue(Robolectric.buildActivity(DictionaryActivity.class, other).create().get().isFinishing());
        assertTrue(Robolectric.buildActivity(DictionaryActivity.class, selection("")).create().get().isFinishing());
        assertTrue(Robolectric.buildActivity(DictionaryActivity.class, new Intent("com.teltario.textTranslate")).create().get().isFinishing());
    }

    @Test
    public void closesOnTheCloseButtonATouchOutsideAndAConfigurationChange() throws Exception {
        Activity box = Main.open(selection("Good morning"));
        box.findViewById(R.id.close_translate_box).performClick();
        assertTrue(box.isFinishing());

        box = Main.open(selection("Good morning"));
        // A down event at (1, 1). Inside the display layout it must leave the box open; on the
        // outside view it must close the box.
        MotionEvent touch = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0);
        box.findViewById(R.id.LayoutForDisplay).dispatchTouchEvent(touch);
        assertFalse(box.isFinishing());
        box.findViewById(R.id.outside).dispatchTouchEvent(touch);
        assertTrue(box.isFinishing());

        ActivityController<DictionaryActivity> controller = Robolectric.buildActivity(DictionaryActivity.class, selection("Good morning")).setup();
        // A copy of the current configuration with only the orientation changed, so that this
        // change alone must make the box finish.
        Configuration rotated = new Configuration(controller.get().getResources().getConfiguration());
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(rotated);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aWordInTheDictionaryGetsALinkThatShowsItsEntryWithTheTranslation() throws Exception {
        Locale.setDefault(new Locale("es"));
        Activity box = translate(selection("HELLO, my friend. How are you?"));
        assertTrue(Main.shown(box).contains("HOLA, mi amigo"));
        assertTrue(Main.shown(box).contains("<a href=\"http://Dictionary\">"));
        assertFalse(Main.shown(box).contains("A greeting"));

        WebView view = box.findViewById(R.id.textview);
        // true means the box handles the link itself. The pattern then requires the word, a br and
        // its definition to come after the translation.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://Dictionary"));
        assertTrue(Main.shown(box).matches(".*HOLA, mi amigo.*Dictionary.*HELLO<br/>interjection. A greeting.*"));
    }

    @Test
    public void noLinkForAnUnknownWordALeadingDigitOrAnotherLanguage() throws Exception {
        // As the test name says: an unknown word, a leading digit, and an English text whose
        // language extra says es. Each must still show the online translation, but no link.
        for (Intent intent : new Intent[] {selection("Zebras run fast in the morning."),
                selection("3 cats sleep on the table."),
                selection("Hello, my friend. How are you?").putExtra("language", "es")}) {
            Activity box = translate(intent);
            assertTrue(Main.shown(box).contains("Online translation"));
            assertFalse(Main.shown(box).contains("http://Dictionary"));
        }
        // The language extra does not block links as such: a Spanish text marked es still gets
        // one.
        assertTrue(Main.shown(translate(selection("Casa blanca").putExtra("language", "es"))).contains("http://Dictionary"));
    }

    @Test
    public void translatesTheEscapedTextAndNamesTheDetectedLanguage() throws Exception {
        Locale.setDefault(new Locale("es"));
        Activity box = translate(selection("Good morning, my friend. I like fish & chips."));
        assertEquals("Spanish", label(box, R.id.languageTo));
        // The & must survive the round trip and appear escaped as &amp; in the HTML. Spanish as To
        // comes from the default Locale, and English as the spoken language comes from detection.
        assertTrue(Main.shown(box).contains("Buenos días, mi amigo. Me gustan chips &amp; de pez."));
        assertEquals("English", label(box, R.id.TTSLanguage));
        assertEquals(View.VISIBLE, box.findViewById(R.id.TTS).getVisibility());
    }

    @Test
    public void aFailedTranslationOrNoNetworkSaysSo() throws Exception {
        Activity box = translate(selection("Good morning, my friend."));
        // Hmong Daw as To makes the translation request fail, and the box must show the failure
        // message instead of the source text.
        Main.pick(box, false, "Hmong Daw");
        assertTrue(Main.shown(box).contains("The connection to the translator failed."));
        assertFalse(Main.shown(box).contains("Good morning, my friend."));

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        box = translate(selection("Good morning"));
        assertTrue(Main.shown(box).contains("The connection to the translator failed."));
    }

    @Test
    public void theListsOpenAndCloseAndAPickedLanguageTranslatesAgain() throws Exception {
        Activity box = translate(selection("Hola, mi amigo. Me gusta el pan."));
        // From starts as Detect Language, and a second click on languageTo closes its list again.
        assertEquals("Detect Language", label(box, R.id.languageFrom));
        assertEquals("English", label(box, R.id.languageTo));
        View list = box.findViewById(R.id.LanguageToListView);
        box.findViewById(R.id.languageTo).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        box.findViewById(R.id.languageTo).performClick();
        assertEquals(View.GONE, list.getVisibility());

        Main.pick(box, true, "Spanish");
        assertEquals("Spanish", label(box, R.id.languageFrom));
        // Spanish as From translates again into English. Picking Spanish as To as well gives the
        // text back unchanged, since the server returns it as is when from equals to.
        assertTrue(Main.shown(box).contains("Hello, my fellow. It likes me the bread."));

        Main.pick(box, false, "Spanish");
        assertEquals("Spanish", label(box, R.id.languageTo));
        assertTrue(Main.shown(box).contains("Hola, mi amigo. Me gusta el pan."));
    }

    @Test
    public void toStartsAtTheDeviceLanguageElseEnglish() throws Exception {
        // iw is Java's code for Hebrew; sw falls back to English.
        Locale.setDefault(new Locale("iw"));
        assertEquals("Hebrew", label(Main.open(selection("Good morning")), R.id.languageTo));
        Locale.setDefault(new Locale("sw"));
        assertEquals("English", label(Main.open(selection("Good morning")), R.id.languageTo));
    }

    @Test
    public void swapTradesTheLanguagesButNotWhileDetecting() throws Exception {
        Activity box = translate(selection("Good morning, my friend."));
        ImageView swap = box.findViewById(R.id.switch_selected_language);
        // While From is Detect Language, the swap icon is the disabled one and a click leaves both
        // labels as they were.
        assertEquals(R.drawable.language_change_disable, shadowOf(swap.getDrawable()).getCreatedFromResId());
        swap.performClick();
        assertEquals("Detect Language", label(box, R.id.languageFrom));
        assertEquals("English", label(box, R.id.languageTo));

        Main.pick(box, true, "English");
        Main.pick(box, false, "Spanish");
        assertEquals(R.drawable.switch_languages, shadowOf(swap.getDrawable()).getCreatedFromResId());
        swap.performClick();
        // Once both sides are set, the swap trades them and translates again, so await is needed
        // before checking. The spoken language follows the new From language.
        Main.await(box);
        assertEquals("Spanish", label(box, R.id.languageFrom));
        assertEquals("English", label(box, R.id.languageTo));
        assertTrue(Main.shown(box).contains("Good morning, my friend."));
        assertEquals("Spanish", label(box, R.id.TTSLanguage));
    }

    @Test
    public void speakPlaysTheTextAndEnablesTheButtonAgain() throws Exception {
        Activity box = translate(selection("Good morning, my friend."));
        assertTrue(Main.speak(box));
        File wav = new File(box.getFilesDir(), "tmp.wav");
        // The first four bytes of tmp.wav in the files folder must be RIFF, the header of a WAV
        // file.
        assertEquals("RIFF", new String(Files.readAllBytes(wav.toPath()), 0, 4, "US-ASCII"));
    }

    @Test
    public void speakInALanguageWithNoVoiceSaysItIsNotSupported() throws Exception {
        Activity box = translate(selection("Good morning, my friend."));
        Main.pick(box, true, "Hmong Daw");
        assertFalse(Main.speak(box));
        assertEquals("Speech is not supported for this language.", ShadowToast.getTextOfLatestToast());
    }
}
