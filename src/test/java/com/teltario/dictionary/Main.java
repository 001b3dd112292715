/*
 * Drives the translate box from the command line and holds the helpers the tests share. main hands
 * its arguments to the single JUnit test through the box.args property, since JUnitCore passes
 * none. run opens the box, waits, prints it, then replays each tap in order and prints the box
 * again after most taps. The box's results arrive as main-looper messages, which Robolectric runs
 * here only when waitFor idles the looper, so every step that starts new work ends in await or
 * waitFor.
 */
package com.teltario.dictionary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import translator.TranslatorStub;

/**
 * The start: plays the caller app and the device under Robolectric. Arguments: the selected text,
 * the device language, then taps in order: from:LANGUAGE, to:LANGUAGE, swap, link, speak, close.
 */
@RunWith(RobolectricTestRunner.class)
public class Main {

    public static void main(String[] args) {
        // Joined with newlines so that run can split them again; an argument that holds a newline
        // would become two. No arguments at all give [""], an empty text that makes the box close
        // at once.
        System.setProperty("box.args", String.join("\n", args));
        Result result = JUnitCore.runClasses(Main.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // Failures are printed first, and the exit code is 0 only when the test passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String[] args = System.getProperty("box.args").split("\n");
        // Without a second argument the device language is en, and the box's To language starts
        // from it.
        Locale.setDefault(Locale.forLanguageTag(args.length > 1 ? args[1] : "en"));
        Activity box = open(new Intent("com.teltario.textTranslate").putExtra("searchtext", args[0]));
        if (box.isFinishing()) {
            System.out.println("The box closed at once.");
            return;
        }
        await(box);
        show(box);
        // Taps start with the third argument.
        for (String tap : Arrays.copyOfRange(args, 2, args.length)) {
            System.out.println("== " + tap);
            if (tap.startsWith("from:") || tap.startsWith("to:")) {
                // from:Spanish picks Spanish in the From list; a name that matches no item clicks
                // nothing, and the box stays as it was.
                pick(box, tap.startsWith("from:"), tap.substring(tap.indexOf(':') + 1));
            } else if (tap.equals("swap")) {
                box.findViewById(R.id.switch_selected_language).performClick();
                await(box);
            } else if (tap.equals("link")) {
                WebView view = box.findViewById(R.id.textview);
                // Calls the box's WebView client directly with the link's URL, as a tap on the
                // dictionary link would.
                shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://Dictionary");
            } else if (tap.equals("speak")) {
                System.out.println(speak(box) ? "played " + box.getFilesDir() + "/tmp.wav" : ShadowToast.getTextOfLatestToast());
                // speak and close print their own line, so the box is not printed again; an
                // unknown tap prints only the box.
                continue;
            } else if (tap.equals("close")) {
                box.findViewById(R.id.close_translate_box).performClick();
                System.out.println(box.isFinishing() ? "The box closed." : "The box is open.");
                continue;
            }
            show(box);
        }
    }

    /** Starts the translator stand-in, then the activity that the manifest resolves the intent to. */
    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) throws Exception {
        TranslatorStub.start();
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // An explicit component, so that Robolectric builds the activity the manifest chose; setup
        // then takes it through create, start and resume.
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        return Robolectric.buildActivity((Class<Activity>) Class.forName(target.activityInfo.name), intent).setup().get();
    }

    /** Runs the main looper until the box shows its results, as it does once both are in. */
    static void await(Activity box) throws InterruptedException {
        waitFor(() -> box.findViewById(R.id.translatinglayout).getVisibility() == View.GONE);
    }

    /** Opens the From or To list, taps the language in it, and waits for the new translation. */
    static void pick(Activity box, boolean from, String language) throws InterruptedException {
        box.findViewById(from ? R.id.languageFrom : R.id.languageTo).performClick();
        ListView list = box.findViewById(from ? R.id.LanguageFromListView : R.id.LanguageToListView);
        for (int position = 0; position < list.getCount(); position++) {
            if (language.equals(list.getItemAtPosition(position).toString())) {
                // No view is passed, and the position doubles as the item id.
                list.performItemClick(null, position, position);
            }
        }
        await(box);
    }

    /** Taps Speak and plays what it fetched; true once playback has ended, false on a toast. */
    static boolean speak(Activity box) throws InterruptedException {
        // The device's part: Robolectric's player plays only sources the host has registered.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(box.getFilesDir() + "/tmp.wav"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Cleared so that a toast from an earlier step cannot count as this tap's refusal.
        ShadowToast.reset();
        View button = box.findViewById(R.id.TTS);
        // The 1000 ms playback registered above ends after about a hundred waitFor rounds, and the
        // button becoming clickable again marks the end.
        button.performClick();
        waitFor(() -> button.isClickable() || ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast() == null;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 3000 rounds, about 30 s in all. Each round sleeps 10 ms so background threads
        // can progress, then runs the main-looper messages due in the next 10 ms. When time runs
        // out it returns without error.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        }
    }

    /** What the box's WebView shows. */
    static String shown(Activity box) {
        return shadowOf((WebView) box.findViewById(R.id.textview)).getLastLoadDataWithBaseURL().data;
    }

    static void show(Activity box) {
        System.out.println(shown(box));
        TextView from = box.findViewById(R.id.languageFrom);
        TextView to = box.findViewById(R.id.languageTo);
        TextView language = box.findViewById(R.id.TTSLanguage);
        // The spoken language is printed only while its label is visible.
        System.out.println("From: " + from.getText() + ", To: " + to.getText() + ", Speak language: " + (language.getVisibility() == View.VISIBLE ? language.getText() : "(none)"));
    }
}
