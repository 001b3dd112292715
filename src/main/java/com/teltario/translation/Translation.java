/*
 * Runs translator calls on a worker thread and reports each outcome as a message code to a client
 * Handler. Call setStatusCallback first, because every path sends to that Handler, then setText,
 * then fetchTranslation or fetchSpeak. Each fetch submits one task to a new thread pool, blocks
 * for up to 20 seconds and sends a finish, timeout, no-network or speak-failed message. Speech
 * uses the language stored by the last translation, which is an empty string until one has run.
 */
package com.teltario.translation;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class Translation {
	String TAG = "Translation";	
	/**
	 * Turns debug logging on or off.
	 */
	private boolean VBG = true;
	private Context mContext;
	private boolean mIsSpeakable = false;
	/**
	 * Written by the translation task on a worker thread, then read by speakOnBing and getDetect.
	 */
	private String mDetectLanguage = "";
	
	String mTranslatedText;
	String mSelectionText;
	String from_lang;
	String target_lang;
	private int mClientNoNetwork;
	private int mClientTimeout;
	private int mClientFinishCode;
	private int mClientSpeakWord;
	private int mClientSpeakTimeout;
	private int mClientSpeakFailed;
	private Handler mClientCallbackHandler;
	private ExecutorService mExecutor;
	
	private class translateOnBing implements Callable<String> {
		String selectionText;
		String fromLang;
		String targetLang;

		public translateOnBing(String selection_text, String from_lang, String target_lang){
			this.selectionText = selection_text;
			this.fromLang = from_lang;
			this.targetLang = target_lang;
		}

		@Override
		public String call() throws Exception {
			String result = new String();
			try {
				// A new token is fetched for every translation.
				BingTranslate.initToken();
				mDetectLanguage = BingTranslate.detectString(selectionText);
				// A non-empty fromLang overrides detection; for example, fromLang "en" stores "en"
				// even when detection returns "fr".
				mDetectLanguage = fromLang.equals("") ? mDetectLanguage : fromLang;
				if(VBG) Log.d(TAG, "Translation from " + fromLang + 
						" to " + targetLang);
				result = BingTranslate.lookup(mSelectionText, fromLang, targetLang);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG,"Error to bing translate! " + e.getMessage());
				throw e;
			}
			return result;
		}
	}
	
	private class speakOnBing implements Callable<Boolean> {
		String selectionText;
		String fromLang;

		public speakOnBing(String selection_text, String from_lang){
			this.selectionText = selection_text;
			this.fromLang = from_lang;
		}

		@Override
		public Boolean call() {
			boolean isFinished = false;
			try {
				// Passes the stored language as the speech language; the fromLang field is not
				// used here.
				isFinished = BingTranslate.speak(mContext, selectionText, mDetectLanguage);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG,"Error to bing translate! " + e.getMessage());
			}
			return isFinished;
		}
	}
	
	public Translation(Context context){
		mContext = context;
	}
	
	public void setText(String text, String from, String target){
		this.mSelectionText = text;
		this.from_lang = from;
		this.target_lang = target;
	}
	
	public void fetchTranslation(){
		// A new pool for each call; every exit path calls shutdownNow, which interrupts a worker
		// that is still running.
		mExecutor = Executors.newCachedThreadPool();
    	
		if (!isNetworkConnected()) {
			
			mClientCallbackHandler.obtainMessage(mClientNoNetwork).sendToTarget();
    	}else{
    		Callable<String> fetchTask = new translateOnBing(mSelectionText, from_lang, target_lang);
    		Future<String> future = mExecutor.submit(fetchTask);
    		
    		try {
				// Blocks the calling thread for up to 20000 ms while the task runs.
				mTranslatedText = future.get(20 * 1000, TimeUnit.MILLISECONDS);
			} catch (TimeoutException e) {
				Log.w(TAG,"BingTranslate TIMEOUT");
				mClientCallbackHandler.obtainMessage(mClientTimeout).sendToTarget();
				mExecutor.shutdownNow();
				return;
			} catch (Exception e) {			
				e.printStackTrace();
				mClientCallbackHandler.obtainMessage(mClientNoNetwork).sendToTarget();
				mExecutor.shutdownNow();
				return;
			} finally {
				// cancel does nothing once the task has finished; after a timeout it interrupts
				// the running task.
				future.cancel(true);
			}
    		
    		mClientCallbackHandler.obtainMessage(mClientFinishCode).sendToTarget();
    		mExecutor.shutdownNow();
    	}
	}
	
	public void fetchSpeak(){		
		mExecutor = Executors.newCachedThreadPool();

		Callable<Boolean> fetchTask = new speakOnBing(mSelectionText, from_lang);
		Future<Boolean> future = mExecutor.submit(fetchTask);
		
		try {
			// A false result from speak, meaning no response or a failed write, sends the
			// speak-failed code.
			if(!future.get(20 * 1000, TimeUnit.MILLISECONDS)){
				mClientCallbackHandler.obtainMessage(mClientSpeakFailed).sendToTarget();		
				mExecutor.shutdownNow();
				return;
			}
		} catch (TimeoutException e) {
			Log.w(TAG,"BingTranslate TIMEOUT");
			mClientCallbackHandler.obtainMessage(mClientSpeakTimeout).sendToTarget();
			mExecutor.shutdownNow();
			return;
		} catch (Exception e) {		
			e.printStackTrace();
		} finally {
			future.cancel(true);
		}
    	mExecutor.shutdownNow();
		mClientCallbackHandler.obtainMessage(mClientSpeakWord).sendToTarget();
	}
	
	public String getTranslatedText(){
		return this.mTranslatedText;
	}
	public void setStatusCallback(Handler handler,int finishCode,
			int timeoutCode,int noNetworkCode,int speakWord,int speakTimeout,int speakFail){
		mClientCallbackHandler = handler;
		mClientFinishCode = finishCode;
		mClientTimeout = timeoutCode;
		mClientNoNetwork = noNetworkCode;
		mClientSpeakWord = speakWord;
		mClientSpeakTimeout = speakTimeout;
		mClientSpeakFailed = speakFail;
	}
	
	public String getDetect(){
		return mDetectLanguage;
	}
	
	private boolean isNetworkConnected() {
    	ConnectivityManager cm = (ConnectivityManager) 
    		mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // Returns false when there is no active network.
	    return (netInfo == null) ? false : netInfo.isConnected();
    }
}
