/*
 * Looks a word up in a tab-separated raw resource on a new worker thread and reports back through
 * the client's Handler. setStatusCallback must come first. The worker then posts the finish code
 * when find returns a definition and the fail code when it returns null, and the client reads the
 * definition with getResult once the message arrives.
 */
package com.teltario.dictionary;

import android.content.Context;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The app's own dictionary: res/raw/dictionary holds one entry a line, its language code, word and
 * definition separated by tabs. Results reach the client only as handler messages.
 */
public class Dictionary {
    private Context mContext;
    private String mResult;
    private Handler mClientCallbackHandler;
    private int mClientFinishCode;
    private int mClientFailCode;

    public Dictionary(Context context, boolean isPad) {
        mContext = context;
    }

    public void setStatusCallback(Handler handler, int finishCode, int failCode) {
        mClientCallbackHandler = handler;
        mClientFinishCode = finishCode;
        mClientFailCode = failCode;
    }

    /**
     * Looks the word up, without regard to case, on a thread of its own. A language code limits the
     * lookup to that language's entries; null looks in all. A dictionary name of null means this
     * app's own dictionary, the only one there is.
     */
    public void lookupDictionary(final String word, final String language, String dictionaryName) {
        new Thread(new Runnable() {
            public void run() {
                mResult = find(word, language);
                mClientCallbackHandler.obtainMessage(mResult == null ? mClientFailCode : mClientFinishCode).sendToTarget();
            }
        }).start();
    }

    private String find(String word, String language) {
        if (word.isEmpty()) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                mContext.getResources().openRawResource(R.raw.dictionary), "UTF-8"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // The limit of 3 keeps any later tabs inside the definition:
                // "en\thello\tA\tgreeting" gives en, hello and "A\tgreeting". A line with fewer
                // than two tabs yields fewer fields and is skipped.
                String[] entry = line.split("\t", 3);
                if (entry.length == 3 && (language == null || language.equals(entry[0]))
                        && word.equalsIgnoreCase(entry[1])) {
                    return entry[2];
                }
            }
        } catch (IOException e) {
        }
        // No matching line and a read failure both end here, so, like an empty word, they give the
        // fail code.
        return null;
    }

    public String getResult() {
        return mResult;
    }
}
