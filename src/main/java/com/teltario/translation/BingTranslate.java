/*
 * Static client for a translator web service. initToken posts client credentials to a token
 * endpoint and stores a bearer token that every later GET sends in its Authorization header, so it
 * must run before detectString, lookup or speak. Detect and Translate return XML whose first
 * string element holds the answer, which parseString extracts. Speak returns audio that is written
 * to tmp.wav in the app's files directory. The token and the file path are shared static state, so
 * all callers use one token and one output file.
 */
package com.teltario.translation;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class BingTranslate {
	/**
	 * Path of the most recent audio file; each speak call overwrites it.
	 */
	private static String speakPath;
	private static String token = "";

	// The system properties bing.translator.url and bing.token.url point these at another server.
	private static String translatorUrl(String path) {
		return System.getProperty("bing.translator.url", "https://api.microsofttranslator.com") + path;
	}
	
	public static boolean speak(Context context, String text, String language) throws Exception
    {
		boolean isFinished = false;
        // Only the text is URL-encoded; the language code is appended exactly as given.
        String url = translatorUrl("/v2/Http.svc/Speak?text=") + 
        		URLEncoder.encode(text, "UTF-8") + "&language=" + language;
        // getResponseStream turns every failure into null, so a failed request makes speak return
        // false rather than throw.
        InputStream stream = getResponseStream(new URL(url));
        speakPath = context.getFilesDir().getAbsolutePath() + "/tmp.wav";
        if (null != stream) {
        	try {
					File f = new File(speakPath);
					
					OutputStream out = new FileOutputStream(f);
					try {
						byte buf[] =new byte[1024];
						int len;
						// Copies in 1 KB chunks until read reports the end of the stream.
						while((len = stream.read(buf)) > 0){
							out.write(buf, 0, len);
						}
					} finally {
						out.close();
						stream.close();
					}
        	} catch (IOException e) {
        		return false;
        	}
        	// Reported as finished once the whole response has been written to the file
        	isFinished = true;
        } 
        return isFinished;
    }
	
	public static String detectString(String to_trans) throws Exception{
		String text=URLEncoder.encode(to_trans,"UTF-8");
		URL url= new URL(translatorUrl("/V2/Http.svc/Detect?text=") + text);
		String trans = getResponseString(url);
		if(null != trans)
			trans = parseString(trans);
		
		return trans;
	}
	
	public static String lookup(String to_trans, String from, String target) throws Exception{
					
		// The query begins with "&" right after "?", for example "?&from=en&to=de&text=...". Only
		// text is encoded; from and to go in unchanged.
		String parameters = "&from=" + from + "&to=" + target + "&text=" + URLEncoder.encode(to_trans, "UTF-8");
		URL url = new URL(translatorUrl("/V2/Http.svc/Translate?") + parameters);
		String trans = getResponseString(url);
		if(null != trans)
			trans = parseString(trans);
		
		return trans;
	}

	private static String parseString(String trans)
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db;
		String translate = "";
		try {
			db = dbf.newDocumentBuilder();
			// Takes the text of the first element named string, so a response like
			// <string>Hallo</string> yields "Hallo". The bytes come from the platform default
			// charset.
			Node t = db.parse(new ByteArrayInputStream(trans.getBytes())).getElementsByTagName("string").item(0);
			translate = t.getTextContent();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Parse failures are only printed, and the caller gets an empty string.
		return translate;
	}

	/**
	 * Returns the open body stream, which the caller must read and close. Any failure, including
	 * an HTTP error status that makes getInputStream throw, is caught and returns null.
	 */
	protected static InputStream getResponseStream(URL url) throws Exception {
		HttpURLConnection uc = null;
		InputStream inputStream = null;
		try {
			uc = (HttpURLConnection)url.openConnection();

			uc.setRequestMethod("GET");
			uc.setRequestProperty("Authorization", token);
			try {
				inputStream = uc.getInputStream();
			}
			finally {
				// Only the error stream is closed here; the returned input stream stays open.
				if(uc.getErrorStream() != null){
					uc.getErrorStream().close();
				}
			}
		} catch (Exception e) {
			inputStream = null;
		}
		return inputStream;
	}
	
	protected static String getResponseString(URL url) throws Exception {
		HttpURLConnection uc = null;
		String outputString = null;
		try {
			uc = (HttpURLConnection)url.openConnection();
			StringBuilder outputBuilder = new StringBuilder();

			uc.setRequestMethod("GET");
			uc.setRequestProperty("Authorization", token);
			try {
				if(null != uc.getInputStream()){
					BufferedReader  reader = new BufferedReader(new InputStreamReader(uc.getInputStream(), "UTF-8"));
	
					// A newline is appended after every line, so a non-empty result always ends
					// with '\n'.
					for (String string; (string = reader.readLine()) != null; ){
			 			outputBuilder.append(string).append('\n');
					}
				}
			}
			finally {
				uc.getInputStream().close();
				if(uc.getErrorStream() != null){
					uc.getErrorStream().close();
				}
			}
			
			outputString = outputBuilder.toString();
		} catch (Exception e) {
			// Every failure, including an HTTP error status, is rethrown with a fixed message; the
			// cause keeps the original exception.
			throw new Exception("Bing Error retrieving translation.", e);
		}
		return outputString;
	}
	
	public static void initToken() throws Exception{
		// The "Bearer " prefix forms the Authorization header value. If the fetch throws, the
		// previous token is left in place.
		token = "Bearer " + getToken();
	}
	
	private static String getToken() throws Exception {
		
		try {    			
			// Form-encoded body for the client-credentials grant; each value is URL-encoded.
			String request = "grant_type=client_credentials&client_id=" + URLEncoder.encode("YOUR_CLIENT_ID", "UTF-8") +
					"&client_secret=" + URLEncoder.encode("YOUR_CLIENT_SECRET", "UTF-8") +
						"&scope=http://api.microsofttranslator.com";
			URL url = new URL(System.getProperty("bing.token.url", "https://datamarket.accesscontrol.windows.net/v2/OAuth2-13"));
				
			HttpURLConnection uc = (HttpURLConnection) url.openConnection();
			uc.setDoOutput(true);
			uc.setDoInput(true);
			uc.setRequestMethod("POST");
			uc.setUseCaches(false);
			uc.setInstanceFollowRedirects(true);
			uc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			uc.connect();
				
			OutputStream outputPost = uc.getOutputStream();
			// The body is written after connect() and is sent once the stream is flushed and
			// closed.
			outputPost.write(request.getBytes(),0,request.getBytes().length);
			outputPost.flush();
			outputPost.close();
			
			String result_data = "";			
			try {			
				BufferedReader in = new BufferedReader(new InputStreamReader(uc.getInputStream()));
	
				String inputLine;
	
				while ((inputLine = in.readLine()) != null) {
					result_data += inputLine + "\n";
				}			
				in.close();
				uc.disconnect();			
				
				// The response is JSON, and only access_token is kept from it.
				return new JSONObject(result_data).getString("access_token");
			} finally {
				uc.getInputStream().close();
				if(uc.getErrorStream() != null){
					uc.getErrorStream().close();
				}
			}
		} catch (Exception ex) {
			throw new Exception("Bing Error retrieving translation.", ex);
		}

	}
}
