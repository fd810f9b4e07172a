/*
 * Renders one news article as a RecyclerView row backed by a web view. The constructor treats the
 * row's view itself as the MyWebView and attaches a WebViewListener. loadWebRequestWithNews builds
 * an HTML page from the News fields and loads it. When the page finishes loading, the listener
 * injects and runs a script that shrinks images wider than MainActivity.screenSize[0]. Font sizes
 * in the page are multiplied by the factor from UtilTools.getSystemFont, so article text follows
 * the system font setting.
 */
package com.pelderio.topauto.news;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelderio.topauto.common.MyWebView;
import com.pelderio.topauto.common.UtilTools;
import com.pelderio.topauto.main.MainActivity;

public class NewsDetailWebHolder extends RecyclerView.ViewHolder{

    private MyWebView mWebView;

    public NewsDetailWebHolder(View itemView) {
        super(itemView);
        // The item view passed in must itself be a MyWebView; any other view type fails this cast
        // with a ClassCastException.
        mWebView = (MyWebView)itemView;
        mWebView.setWebViewClient(new WebViewListener());
        WebSettings settings = mWebView.getSettings();
        // SINGLE_COLUMN asks the WebView to lay content out to fit the view width, so the article
        // reads without horizontal scrolling.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    public String toString() {
        return super.toString();
    }

    public void loadWebRequestWithNews(News news){
        // fontCon scales every FONT SIZE below; with a factor of 1.2 the title gets SIZE=6.0
        // (5*1.2) and the metadata gets SIZE=3.6 (3*1.2), since the float is concatenated as text.
        float fontCon= UtilTools.getSystemFont(mWebView.getContext());

        // Title, category, source, time and intro go through htmlText so their markup characters
        // are escaped, while news.content is inserted raw so its own HTML tags render; the comment
        // count calls commentsArray.size(), so commentsArray must be non-null.
        String mWebviewString="<BODY STYLE='margin: 0.4cm; background: #FFF1E0; letter-spacing:0.5px';" +
                " line-height:4.5px'" +
                "><FONT FACE=‘Helvetica Neue’>" +
                " <P ALIGN=LEFT><FONT COLOR=#333333>" +
                "<FONT SIZE=" + 5*fontCon + " STYLE=‘font-size: 20pt'>" +
                "<B>" + htmlText(news.title) + "</B></FONT>" +
                "</FONT></P> " +
                " <TABLE ALIGN=CENTER WIDTH=98% HEIGHT=1 BORDER=0 CELLPADDING=0 CELLSPACING=0>" +
                "<TD WIDTH=65%>" +
                "<P ALIGN=LEFT>" +
                "<FONT COLOR='#9e9e9e'><FONT SIZE=" + 3*fontCon + ">" + htmlText(news.cateName) + " " + htmlText(news.source) + " " +htmlText(news.time) + "" +
                "</FONT></FONT></P></TD>" +
                "<TD WIDTH=35%><P ALIGN=RIGHT><FONT COLOR='#9e9e9e'><FONT SIZE=" + 3*fontCon + ">" +
                "评论" + news.commentsArray.size()+"" +
                "</FONT></FONT></P></TD></TABLE> " +
                "<P ALIGN=LEFT> " +
                "<FONT COLOR='#666666' SIZE=" + 3*fontCon + ">" +
                "导读：" + htmlText(news.intro) +
                "</FONT></P> " +
                "<FONT SIZE=" + 3.99999955*fontCon + " COLOR=#555555>" +
                news.content +
                "</FONT></P>" +
                "</FONT></BODY>";

        // loadData gets no base URL, so relative "/photos" image paths could not resolve; they are
        // rewritten to absolute addresses on the news site's original-size photo path.
        mWebviewString=mWebviewString.replace("img src=\"/photos","img src=\"http://news-site.example/photos/original");
        // Only the exact attribute text width="300" is matched, and each match becomes 500; other
        // widths are left as they are.
        mWebviewString=mWebviewString.replace("width=\"300\"","width=\"500\"");
        // The charset is declared inside the MIME type string, so the separate encoding argument
        // is passed as null.
        mWebView.loadData(mWebviewString,"text/html; charset=UTF-8",null);
    }

    /**
     * String.valueOf turns a null field into the text "null" instead of throwing, and htmlEncode
     * escapes characters such as <, >, & and quotes.
     */
    private static String htmlText(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Alternative client whose onPageFinished widens no height: images wider than screenSize[0]
     * get width screenSize[1]; returning false from shouldOverrideUrlLoading lets the WebView
     * follow links itself.
     */
    class CustomWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // We add my new javascript function to page
            String scriptString = "var script = document.createElement('script');"
                    + "script.type = 'text/javascript';"
                    // This is the JS function
                    + "script.text = \"function ResizeImages() { "
                    + "var myimg,oldwidth;"
                    + "var maxwidth = " + (MainActivity.screenSize[0]) + ";"
                    + "for(i=0;i <document.images.length;i++){"
                    + "myimg = document.images[i];"
                    + "if(myimg.width > maxwidth){"
                    + "oldwidth = myimg.width;"
                    + "myimg.width = " + (MainActivity.screenSize[1]) +  ";"
                    + "}"
                    + "}"
                    + "}\";" //escape
                    + "document.getElementsByTagName('head')[0].appendChild(script);";
            // We hope, JS will be added
            mWebView.stringByEvaluatingJavaScriptFromString(scriptString);
            // Execute my new function
            mWebView.stringByEvaluatingJavaScriptFromString("ResizeImages();");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * Client attached in the constructor: on page finish it first appends a script element that
     * defines ResizeImages to the head, then calls it, and that order is required so the function
     * exists when called. Images wider than screenSize[0] get width screenSize[0]-30 and a
     * proportional height. For a 1080 screen, a 1600x900 image becomes 1050 wide and 1050*900/1600
     * = 590.625 high.
     */
    class WebViewListener extends WebViewClient {

        //页面加载完成
        @Override
        public void onPageFinished(WebView view, String url) {
            // We add my new javascript function to page
            String scriptString = "var script = document.createElement('script');"
                    + "script.type = 'text/javascript';"
                    // This is the JS function
                    + "script.text = \"function ResizeImages() { "
                    + "var myimg,oldwidth;"
                    + "var maxwidth = " + (MainActivity.screenSize[0]) + ";"
                    + "for(i=0;i <document.images.length;i++){"
                    + "myimg = document.images[i];"
                    + "if(myimg.width > maxwidth){"
                    + "oldwidth = myimg.width;"
                    + "myimg.width = " + (MainActivity.screenSize[0] -30) +  ";"
                    + "myimg.height = myimg.width * myimg.height / oldwidth"
                    + "}"
                    + "}"
                    + "}\";" //escape
                    + "document.getElementsByTagName('head')[0].appendChild(script);";
            // We hope, JS will be added
            mWebView.stringByEvaluatingJavaScriptFromString(scriptString);

            // Execute my new function
            mWebView.stringByEvaluatingJavaScriptFromString("ResizeImages();");
        }
    }

}
