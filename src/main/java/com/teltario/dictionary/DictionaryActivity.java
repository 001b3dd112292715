/*
 * Shows a floating box that translates the text handed in by an Intent and, at the same time,
 * looks up the word that text starts with in a dictionary. onCreate checks the Intent, starts the
 * Dictionary lookup and a background translation, and two Handlers receive their status codes on
 * the main thread. Each result sets its own flag, and checkResult writes both into the WebView
 * only once both flags are set. Changing a language restarts only the translation. The speech
 * button fetches audio on a thread and plays the file at speakPath through the MediaPlayer, and it
 * stays unclickable until playback ends or fails. Touching outside the box, the close button or
 * any configuration change finishes the activity.
 */
package com.teltario.dictionary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.translation.Translation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DictionaryActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, View.OnTouchListener {

    /**
     * Dictionary section as HTML from parseDictionary, or "" after a failed lookup; the empty
     * string suppresses the dictionary link in checkWebViewDisplay.
     */
    public String mDictionaryResult;
    public String selection;

    private Dictionary mDictionary;
    private Translation mTranslation;
    private MediaPlayer mPlayer;
    /**
     * Set in onCreate to tmp.wav inside the app's files directory; speak() always plays from this
     * path.
     */
    private static String speakPath;
    private Context mContext;

    private WebView mWebView = null;
    private ImageView mTTSButton = null;
    private ImageView mSwitchSelectedLanguage = null;
    private LinearLayout mTranslatingLayout = null;
    private String mWordLookup;
    /**
     * Translation section built by parseTranslation, holding the encoded translated text, the
     * timeout message or the network message.
     */
    private String mTranslateResult;
    /**
     * Translation section, a line break, then the dictionary section; rebuilt on every display and
     * reloaded when the http: link is tapped.
     */
    private String mTotalResult;
    /**
     * Language codes parallel to mLanguageArray, with index 0 the detect entry; a target-list
     * position p therefore reads code p + 1.
     */
    private String[] mLanguageListFrom = null;
    private String mSentenceLookup;
    private TextView mLanguageFromTextView = null;
    private TextView mLanguageToTextView = null;
    private TextView mTTSLanguage = null;
    private CharSequence[] mLanguageArray = null;
    private CharSequence[] mLanguageArrayTo = null;
    private LanguagesAdapter mLanguageFromAdapter = null;
    private LanguagesAdapter mLanguageToAdapter = null;
    private ListView mLanguageFromListView = null;
    private ListView mLanguageToListView = null;
    /**
     * Set by the result callbacks, and checkResult needs both. Each new translation clears the
     * translation flag, but never the dictionary flag, because the lookup runs only once in
     * onCreate.
     */
    private boolean mHasTranslated = false;
    private boolean mHasDictionary = false;
    private String DICTIONARY_TITLE, TRANSLATION_TITLE;
    private String TRANSLATION_TIMEOUT_STRING;
    private String TRANSLATION_NETWORK;
    private String SEARCH_DICTIONARY;
    /**
     * True only after a successful translation; it chooses between the translation-plus-link
     * layout and the combined layout in checkWebViewDisplay.
     */
    private boolean isTranslatedResult = false;
    private boolean mIsPad;
    private boolean mIsLandscape;
    List<HashMap<String, String>> mBoxes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this.getApplicationContext();
        speakPath = mContext.getFilesDir().getAbsolutePath() + "/tmp.wav";

        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnPreparedListener(this);

        String intentAction;
        String getText;

        Intent intent = this.getIntent();
        intentAction = intent.getAction();
        getText = intent.getStringExtra("searchtext");
        selection = getText;

        // Only the "com.teltario.textTranslate" action with non-empty "searchtext" opens the box;
        // anything else closes the activity at once.
        if (!"com.teltario.textTranslate".equals(intentAction)) {
            finish();
            return;
        }

        if (getText == null || getText.isEmpty()) {
            finish();
            return;
        }

        List<HashMap<String, String>> boxes = getCheckedBoxes(intent);
        mBoxes = boxes;
        mDictionary = new Dictionary(this, mIsPad);
        // Codes 0 and 1 match the finish and failure cases of mHandler.
        mDictionary.setStatusCallback(mHandler, 0, 1);

        setContentView(R.layout.translate_box);
        initNewLayout();

        mTranslation = new Translation(mContext);
        // Codes 0 to 5 must match the cases in mTranslationHandler: speak timeout is 5, speak failed 4.
        mTranslation.setStatusCallback(mTranslationHandler, 0, 1, 2, 3, 5, 4);

        int index = 0;

        // The whole untrimmed text goes to translation, while only the run of letters at the start
        // of the trimmed text goes to the dictionary.
        mSentenceLookup = getText;
        getText = getText.trim();

        // Stops at the first non-letter: "  hello, world" trims to "hello, world", the loop stops
        // at the comma (index 5), and the word is "hello"; text starting with a digit gives "".
        for (index = 0; index < getText.length(); index++) {
            if (!Character.isLetter(getText.charAt(index))) {
                break;
            }
        }

        getText = getText.substring(0, index);
        mWordLookup = getText;

        String getLanguage = intent.getStringExtra("language");

        mDictionary.lookupDictionary(getText, getLanguage, null);
        // Messages to both Handlers are queued on the main thread and handled only after onCreate
        // returns, so the titles and error strings loaded below are set before any result is
        // formatted.
        updateTranslationResult();

        // Load the strings
        Resources res = mContext.getResources();

        TRANSLATION_TITLE = res.getString(R.string.online_translation);
        DICTIONARY_TITLE = res.getString(R.string.dictionary);
        TRANSLATION_TIMEOUT_STRING = res.getString(R.string.httpErrorTimeout);
        TRANSLATION_NETWORK = res.getString(R.string.open_connection_failed);
        SEARCH_DICTIONARY = res.getString(R.string.lookup_in_MyDictionary);
    }

    public void updateTranslationResult() {
        mTranslatingLayout.setVisibility(View.VISIBLE);
        mWebView.clearView();
        // Source position 0 is the detect entry and is sent as an empty source code. The target
        // position is offset by one because the target list drops that entry: target 8 sends
        // mLanguageListFrom[9].
        final int from =  mLanguageFromAdapter.getSelectedItemPosition();
        // Clearing these makes checkResult wait for the new translation; the dictionary flag stays
        // set, so the box redraws as soon as the translation arrives.
        mHasTranslated = false;
        isTranslatedResult = false;

        // The fetch runs off the main thread, and its outcome returns through mTranslationHandler.
        Thread getTranslationThread= new Thread(new Runnable(){
          public void run(){
              mTranslation.setText(mSentenceLookup, from == 0 ? "" : mLanguageListFrom[from], mLanguageListFrom[mLanguageToAdapter.getSelectedItemPosition() + 1]);
              mTranslation.fetchTranslation();
          }
          });
          getTranslationThread.start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The box is not rebuilt for a new configuration; it simply closes.
        finish();
    }

    @SuppressWarnings("unchecked")
    private List<HashMap<String, String>> getCheckedBoxes(Intent intent) {
        List<HashMap<String, String>> boxes = null;
        if (intent.getSerializableExtra("boxes") instanceof List){
            List<?> temp = (List<?>) intent.getSerializableExtra("boxes");
            if (temp.get(0) instanceof HashMap){
                boxes = (List<HashMap<String, String>>)temp;
            }
        }
        if (boxes == null){
            HashMap<String, String> box = new HashMap<String, String>();
            // Gives the default box the strings "100.0" and "70.0" for x2 and y2, because
            // String.valueOf of a double keeps the decimal part.
            double DEFAULT_X2 = 50 + 50;
            double DEFAULT_Y2 = 50 + 20;

            box.put("x1", "50");
            box.put("y1", "50");
            box.put("x2", String.valueOf(DEFAULT_X2));
            box.put("y2", String.valueOf(DEFAULT_Y2));

            boxes = new ArrayList<HashMap<String, String>>();
            boxes.add(box);
        }

        HashMap<String, String> theMap = boxes.get(0);
        if (theMap.get("x1") == null){
            theMap.put("x1", "50");
        }
        if (theMap.get("y1") == null){
            theMap.put("y1", "50");
        }
        if (theMap.get("x2") == null){
            theMap.put("x2", String.valueOf(Double.parseDouble(theMap.get("x1")) + 50));
        }
        if (theMap.get("y2") == null){
            theMap.put("y2", String.valueOf(Double.parseDouble(theMap.get("y1")) + 20));
        }
        Log.d("Dictionary","x1="+theMap.get("x1")+" y1="+theMap.get("y1")+" x2="+theMap.get("x2")+" y2="+theMap.get("y2"));
        return boxes;
    }

    private void initNewLayout() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resources res = getResources();

        RelativeLayout outside = (RelativeLayout) findViewById(R.id.outside);
        // Touches on the surrounding area reach onTouch, which finishes the activity.
        outside.setOnTouchListener(this);
        // Both the outside area and the box stay invisible until all views are set up at the end
        // of this method.
        outside.setVisibility(View.INVISIBLE);

        LinearLayout layoutForDisplay = (LinearLayout) findViewById(R.id.LayoutForDisplay);
        layoutForDisplay.setVisibility(View.INVISIBLE);
        // Returns true for every touch, consuming it on the box itself, unlike the outside area,
        // whose touches close the activity.
        layoutForDisplay.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mWebView = (WebView) findViewById(R.id.textview);
        WebSettings wSet = mWebView.getSettings();
        wSet.setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http:")) {
                    mWebView.loadDataWithBaseURL("http:", LayoutParameter.WEBVIEW_BGCOLOR_HEAD + mTotalResult+ LayoutParameter.WEBVIEW_BGCOLOR_TAIL, "text/html", "UTF-8", "about:blank");
                    return true;
                }
                return false;
            }
        });
        ListView languageFromListView = (ListView) findViewById(R.id.LanguageFromListView);
        mLanguageFromListView = languageFromListView;

        ListView languageToListView = (ListView) findViewById(R.id.LanguageToListView);
        mLanguageToListView = languageToListView;

        ImageView switch_selected_language = (ImageView) findViewById(R.id.switch_selected_language);
        mSwitchSelectedLanguage = switch_selected_language;
        switch_selected_language.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    int languageFromIndex = mLanguageFromAdapter.getSelectedItemPosition();

                    // Detect (source 0) has no entry in the target list, so the swap acts only on
                    // a specific source. The target list is the source list minus entry 0, so
                    // source p pairs with target p - 1: source 12 and target 8 become source 9 and
                    // target 11.
                    if (languageFromIndex > 0) {
                        int languageToIndex = mLanguageToAdapter.getSelectedItemPosition();

                        mLanguageFromListView.setSelection(languageToIndex + 1);
                        mLanguageFromAdapter.setSelectedItemPosition(languageToIndex + 1);

                        mLanguageToListView.setSelection(languageFromIndex - 1);
                        mLanguageToAdapter.setSelectedItemPosition(languageFromIndex - 1);

                        CharSequence temp = mLanguageFromTextView.getText();
                        mLanguageFromTextView.setText(mLanguageToTextView.getText());
                        mLanguageToTextView.setText(temp);

                        updateTranslationResult();
                    }
                }
        });

        mTranslatingLayout = (LinearLayout) findViewById(R.id.translatinglayout);
        mTranslatingLayout.setVisibility(View.VISIBLE);

        TextView languageFromTextView = (TextView) findViewById(R.id.languageFrom);
        languageFromTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // Opening a list hides the progress layout; closing it shows the WebView only
                    // if the other list is closed too.
                    if (mLanguageFromListView.getVisibility() == View.VISIBLE) {
                        mLanguageFromListView.setVisibility(View.GONE);
                        if (mLanguageToListView.getVisibility() != View.VISIBLE){
                            mWebView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mLanguageFromListView.setVisibility(View.VISIBLE);
                        mTranslatingLayout.setVisibility(View.GONE);
                    }
                }
        });
        mLanguageFromTextView = languageFromTextView;

        TextView languageToTextView = (TextView) findViewById(R.id.languageTo);
        languageToTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    if (mLanguageToListView.getVisibility() == View.VISIBLE) {
                        mLanguageToListView.setVisibility(View.GONE);
                        if (mLanguageFromListView.getVisibility() != View.VISIBLE){
                            mWebView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mLanguageToListView.setVisibility(View.VISIBLE);
                        mTranslatingLayout.setVisibility(View.GONE);
                    }
                }
        });
        mLanguageToTextView = languageToTextView;
        mTTSLanguage = (TextView) findViewById(R.id.TTSLanguage);
        mLanguageArray = res.getTextArray(R.array.language_array);

        mLanguageFromAdapter = new LanguagesAdapter(this, R.layout.language_in_list_from, inflater, mLanguageArray, 27);

        languageFromListView.setAdapter(mLanguageFromAdapter);

        languageFromListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Shows the disabled swap icon for detect, matching the swap handler, which
                // ignores source 0.
                if(position == 0){
                    switch_selected_language.setImageResource(R.drawable.language_change_disable);
                }else{
                    switch_selected_language.setImageResource(R.drawable.switch_languages);
                }
                mLanguageFromTextView.setText(mLanguageArray[position]);

                mLanguageFromListView.setSelection(position);

                mLanguageFromAdapter.setSelectedItemPosition(position);

                updateTranslationResult();

                mLanguageFromListView.setVisibility(View.GONE);
            }
        });

        //Skip "Detect Language"
        mLanguageArrayTo = new CharSequence[mLanguageArray.length - 1];
        // Target entry i is source entry i + 1, the offset used throughout the activity.
        System.arraycopy(mLanguageArray, 1, mLanguageArrayTo, 0, mLanguageArrayTo.length);

        mLanguageToAdapter = new LanguagesAdapter(this, R.layout.language_in_list_to, inflater, mLanguageArrayTo, 12);

        languageToListView.setAdapter(mLanguageToAdapter);

        languageToListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                mLanguageToTextView.setText(mLanguageArrayTo[position]);

                mLanguageToListView.setSelection(position);

                mLanguageToAdapter.setSelectedItemPosition(position);

                updateTranslationResult();

                mLanguageToListView.setVisibility(View.GONE);
            }
        });

        mTTSButton = (ImageView) findViewById(R.id.TTS);

        // Codes in the same order as mLanguageArray; updateTranslationResult indexes them by
        // adapter position.
        mLanguageListFrom = getResources().getStringArray(R.array.language_array_abbv);

        mTTSButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                 Thread fetchSpeakThread = new Thread(new Runnable(){
                    public void run(){
                        mTranslation.fetchSpeak();
                    }
                 });
                 fetchSpeakThread.start();
                // Re-enabled by onCompletion, speakFailed, speakTimeout or a failed prepare in
                // speak.
                mTTSButton.setClickable(false);
            }
        });
        // Hidden until translationFinish receives a detected language.
        mTTSButton.setVisibility(View.INVISIBLE);

        View closeButton = findViewById(R.id.close_translate_box);
        closeButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
                // Passing 0 for both animations closes the box without a transition.
                overridePendingTransition(0, 0);
            }
        });
        // Starts with detect as the source, so the swap icon begins disabled.
        mLanguageFromListView.setSelection(0);
        switch_selected_language.setImageResource(R.drawable.language_change_disable);
        mLanguageFromAdapter.setSelectedItemPosition(0);
        mLanguageFromTextView.setText(mLanguageArray[0]);

        // LanguageTable positions index mLanguageArrayTo. A locale language missing from the table
        // falls back to 8, the position LanguageTable gives "en".
        Integer localePosition = LanguageTable.ABBREVIATION_TO_POSITION.get(Locale.getDefault().getLanguage());
        int index = localePosition == null ? -1 : localePosition;

        if (index < 0) {
            index = 8;
        }

        mLanguageToListView.setSelection(index);
        mLanguageToAdapter.setSelectedItemPosition(index);
        mLanguageToTextView.setText(mLanguageArrayTo[index]);

        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int rotation = display.getRotation();
        // Sets mIsLandscape to true for rotations 0 and 180 and to false for 90 and 270.
        if(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            mIsLandscape = true;
        } else {
            mIsLandscape = false;
        }

        outside.setVisibility(View.VISIBLE);
        layoutForDisplay.setVisibility(View.VISIBLE);
    }

    private void checkWebViewDisplay() {
        // Rebuilt on every display so that the http: link handler reloads the current results.
        mTotalResult = mTranslateResult + "<br/>" + mDictionaryResult;
        String text = "";

        // After a successful translation only the translation is shown, plus a link to the
        // dictionary result when there is one. After a timeout, network failure or failed translation
        // both parts are shown at once.
        if (isTranslatedResult) {
            text = "<br><br><a href=\"http://Dictionary\">" + SEARCH_DICTIONARY + "</a>";
            mWebView.loadDataWithBaseURL("http:", LayoutParameter.WEBVIEW_BGCOLOR_HEAD
                    + mTranslateResult
                    + (mDictionaryResult.equals("") ? "" : text)
                    + LayoutParameter.WEBVIEW_BGCOLOR_TAIL, "text/html", "UTF-8", "about:blank");
        } else {
            mWebView.loadDataWithBaseURL("http:", LayoutParameter.WEBVIEW_BGCOLOR_HEAD + mTotalResult + LayoutParameter.WEBVIEW_BGCOLOR_TAIL, "text/html", "UTF-8", "about:blank");
        }
    }

    private void checkResult() {
        // Whichever callback arrives second does the drawing: if the dictionary finishes first it
        // only sets its flag, and the later translation callback then renders both, hides the
        // progress layout and shows the WebView.
        if (mHasTranslated && mHasDictionary) {
            checkWebViewDisplay();
            mTranslatingLayout.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
        }
    }

        private void dictionaryFinish() {
        mHasDictionary = true;

        mDictionaryResult = parseDictionary(mDictionary.getResult());
        checkResult();
    }

    private void dictionaryFailed() {
        mHasDictionary = true;
        // With "", a successful translation gets no dictionary link, and the combined view shows
        // only a "<br/>" after the translation.
        mDictionaryResult = "";
        checkResult();
    }

    private String parseDictionary(String text) {
        // Builds a title heading, a small spacer, then a bordered block holding the looked-up word
        // above the raw dictionary result.
        return LayoutParameter.FONT_HEAD + DICTIONARY_TITLE + LayoutParameter.END + "<font size=\"1\"><br></font>"
                + LayoutParameter.BORDER_HEAD + mWordLookup + "<br/>" + text + LayoutParameter.END;
    }

    /**
     * Registered only on the outside layout, so any touch there closes the box.
     */
    public boolean onTouch(View v, MotionEvent event) {
        finish();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void translationFinish() {
        mHasTranslated = true;
        isTranslatedResult = true;

        if (mTranslation != null && mTranslation.getTranslatedText() !=null){
            // Escapes the translated text so any markup characters in it show literally inside the
            // HTML page.
            mTranslateResult = parseTranslation(TextUtils.htmlEncode(mTranslation.getTranslatedText()));
        }

        // Maps the detected code through LanguageTable to a target-list label shown beside the now
        // visible speech button; without a detected language both stay hidden.
        if (mTranslation != null && mTranslation.getDetect() !=null && !mTranslation.getDetect().equals("")){
            int index = LanguageTable.ABBREVIATION_TO_POSITION.get(mTranslation.getDetect());
            mTTSLanguage.setVisibility(View.VISIBLE);
            mTTSLanguage.setText(mLanguageArrayTo[index]);
            mTTSButton.setVisibility(View.VISIBLE);
        } else {
            mTTSLanguage.setVisibility(View.INVISIBLE);
            mTTSButton.setVisibility(View.INVISIBLE);
        }
        checkResult();
    }

    private void translationTimeout() {
        mHasTranslated = true;
        // isTranslatedResult stays false, so checkWebViewDisplay shows this message together with
        // the dictionary section.
        mTranslateResult = parseTranslation(TRANSLATION_TIMEOUT_STRING);
        mTTSLanguage.setVisibility(View.INVISIBLE);
        mTTSButton.setVisibility(View.INVISIBLE);
        checkResult();
    }

    private void translationNoNetwork() {
        mHasTranslated = true;
        mTranslateResult = parseTranslation(TRANSLATION_NETWORK);
        // Also closes both language lists so the result area can show.
        mLanguageFromListView.setVisibility(View.GONE);
        mLanguageToListView.setVisibility(View.GONE);
        mTTSButton.setVisibility(View.INVISIBLE);
        checkResult();
    }

    /**
     * Uses the same heading and border layout as parseDictionary, with the translation title and
     * no looked-up word.
     */
    private String parseTranslation(String text) {
        return LayoutParameter.FONT_HEAD + TRANSLATION_TITLE + LayoutParameter.END + "<font size=\"1\"><br></font>" + LayoutParameter.BORDER_HEAD + text
                + LayoutParameter.END;
    }

        /**
         * Runs on translation status 3. reset clears any earlier source before the file is set,
         * and prepare works synchronously; playback then starts in onPrepared. An IOException only
         * makes the button clickable again.
         */
        private void speak() {
        if (mPlayer != null) {
            try {
                mPlayer.reset();
                mPlayer.setDataSource(speakPath);
                mPlayer.prepare();
            } catch (IOException e) {
                mTTSButton.setClickable(true);
            }
        }
    }

    private void speakTimeout() {
        Toast toast = Toast.makeText(mContext, R.string.httpErrorTimeout, Toast.LENGTH_SHORT);
        toast.show();
        mTTSButton.setClickable(true);
    }

    private void speakFailed() {
        Toast t = Toast.makeText(mContext, R.string.no_support, Toast.LENGTH_SHORT);
        t.show();
        mTTSButton.setClickable(true);
    }

    @Override
    public void finish() {
        super.finish();
        // Released after the activity finishes; setting it to null makes speak() do nothing
        // afterwards.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    public void onCompletion(MediaPlayer arg0) {
        // Re-enables the TTS button, which is disabled from the click until playback ends or the speech fails.
        mTTSButton.setClickable(true);
    }

    public void onPrepared(MediaPlayer arg0) {
        // Starts playback once prepare() in speak has loaded the file.
        mPlayer.start();
    }


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
        dictionaryFinish();
        break;

                case 1:
                    dictionaryFailed();
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mTranslationHandler = new Handler() {
        public void handleMessage(Message msg) {
        switch (msg.what) {
                case 0:
                    translationFinish();
                    break;
                case 1:
                    translationTimeout();
                    break;
                case 2:
                    translationNoNetwork();
                    break;
                case 3:
                    speak();
                    break;
                case 4:
                    speakFailed();
                    break;
                case 5:
                    speakTimeout();
                    break;
            }
        }
    };
}
