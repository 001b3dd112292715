/*
 * Holds HTML fragments that are joined around dictionary text for display in a WebView.
 * WEBVIEW_BGCOLOR_HEAD and WEBVIEW_BGCOLOR_TAIL wrap a whole page, while FONT_HEAD and BORDER_HEAD
 * each open a div that END closes. Each HEAD needs exactly one END so the div tags stay balanced.
 */
package com.teltario.dictionary;

public class LayoutParameter{
	//Head字型
	public static String FONT_HEAD =  
	   ""
	 + "<div style=\"color:#2A89BF;\">";
	
	//文章框框
	public static String BORDER_HEAD =
	   ""  
	 + "<div style=\""
	 + "border-color:#29789A;"		//外框顏色
	 + "border-style:solid;"		//外框樣式
	 + "border-width:2px;"			//外框寬度
	 + "-webkit-border-radius:5px;"	//圓角
	 + "padding-top:10px;"			//邊界
	 + "padding-bottom:10px;"      	// 邊界
	 + "padding-left:10px;"        // 邊界
	 + "padding-right:10px;"        // 邊界
	 + "WORD-WRAP:break-word;"
	 + "TABLE-LAYOUT:fixed;"
	 + "word-break:break-all;"
	 + "background-color:#FFFFFF;" // 框內背景
	 + "\">";
	
	
	//結尾
	public static String END = 
	   ""  
	 + "</div>";

	//設定WebView中HTML Body的font-color
	public static String WEBVIEW_BGCOLOR_HEAD = 
			"<html><head><style type=\"text/css\">" +
			"body{background-color:#f8f8f8;" +	//內建WebView的背景
	 		"font-size:18px;" +					//WebView中字的大小
	 		"color:#000000;}" +
	 		"</style></head>" +
	 		"<body>" +
	 		"<div style=\"padding-top:15px;padding-bottom:15px;padding-left:19px;padding-right:19px;\">";
	
	/**
	 * Closes the padding div, body and html opened by WEBVIEW_BGCOLOR_HEAD, so it must come last
	 * in the page.
	 */
	public static String WEBVIEW_BGCOLOR_TAIL = 
	        "</div></body></html>";
}
