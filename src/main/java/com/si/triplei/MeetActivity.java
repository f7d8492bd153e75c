/*
 * Builds a WebView in code with no layout, turns on JavaScript and DOM storage, and loads the room
 * address; file chooser requests leave this activity and run from PlayerActivity.
 */
package com.si.triplei;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the meeting page whose address PlayerActivity.openMeetView passes as the "room" extra. The
 * page's file chooser runs through PlayerActivity, which hands the picked file back.
 */
public class MeetActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Setting any WebViewClient keeps link navigation inside this view instead of handing it
        // to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // The callback is stored before the chooser starts, so PlayerActivity's result
                // handling can find it; MeetViewTest expects a newer request to answer an older
                // pending callback with null.
                PlayerActivity.setFilePathCallback(filePathCallback);
                // Started from PlayerActivity rather than this activity, so the result arrives
                // there under INPUT_FILE_REQUEST_CODE.
                PlayerActivity.getInstance().startActivityForResult(fileChooserParams.createIntent(),
                        PlayerActivity.INPUT_FILE_REQUEST_CODE);
                // Returning true tells WebView the chooser is handled and the callback will be
                // answered.
                return true;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("room"));
    }
}
