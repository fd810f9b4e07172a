/*
 * A WebView whose stringByEvaluatingJavaScriptFromString runs the script with evaluateJavascript
 * and drops its result, since no callback is given.
 */
package com.pelderio.topauto.common;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MyWebView extends WebView {

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void stringByEvaluatingJavaScriptFromString(String script) {
        evaluateJavascript(script, null);
    }
}
