package com.dranoto.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

/**
 * Shows a terms page and keeps a copy of it (a web archive) in a file, which is shown when the
 * page can't be loaded.
 */
public class TermsView extends WebView {

    public interface TermsListener {
        /**
         * A link on the page was followed; fileName is that of the page's copy.
         */
        void onNavigate(String url, String fileName);

        void onLoaded();

        /**
         * The page could not be loaded and there is no copy of it.
         */
        void onError();
    }

    private TermsListener listener;
    private String pageUrl;
    private File pageFile;
    private boolean failed;

    public TermsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (listener != null) {
                    listener.onNavigate(url, pageFile == null ? null : pageFile.getName());
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                failed = false;
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                failed = true;
                if (pageFile != null && pageFile.exists()) {
                    view.loadUrl(Uri.fromFile(pageFile).toString());
                } else if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (failed) {
                    return;
                }
                if (pageFile != null && url.equals(pageUrl)) {
                    saveWebArchive(pageFile.getPath());
                }
                if (listener != null) {
                    listener.onLoaded();
                }
            }
        });
    }

    public void setListener(TermsListener listener) {
        this.listener = listener;
    }

    /**
     * Names the file that keeps the copy of the page at url, and shows that copy at once when there
     * is one; loadUrl(url) then brings the page itself.
     */
    public void loadCachedPage(String url, File file) {
        pageUrl = url;
        pageFile = file;
        if (file.exists()) {
            loadUrl(Uri.fromFile(file).toString());
        }
    }
}
