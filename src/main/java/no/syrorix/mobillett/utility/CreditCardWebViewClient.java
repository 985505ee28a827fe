package no.syrorix.mobillett.utility;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import no.syrorix.mobillett.interfaces.CreditCardListener;

/**
 * Watches the card page for its end addresses: /card/finish?cardId=&lt;id&gt; after a card was
 * stored, /card/cancel when the user cancelled. The listener hears of the first one reached, once.
 */
public class CreditCardWebViewClient extends WebViewClient {

    private static final String PATH_FINISH = "/card/finish";
    private static final String PATH_CANCEL = "/card/cancel";
    private static final String PARAM_CARD_ID = "cardId";

    private final Activity activity;
    private final CreditCardListener listener;
    private boolean done = false;

    public CreditCardWebViewClient(Activity activity, CreditCardListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(url);
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleUrl(request.getUrl().toString());
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (handleUrl(url)) {
            view.stopLoading();
        } else {
            super.onPageStarted(view, url, favicon);
        }
    }

    /**
     * True when the url is one of the end addresses, which are then not loaded.
     */
    private boolean handleUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (PATH_FINISH.equals(path)) {
            if (!done && !activity.isFinishing()) {
                done = true;
                listener.onCreditCardAdded(parseCardId(uri.getQueryParameter(PARAM_CARD_ID)));
            }
            return true;
        } else if (PATH_CANCEL.equals(path)) {
            if (!done && !activity.isFinishing()) {
                done = true;
                listener.onCreditCardCancelled();
            }
            return true;
        }
        return false;
    }

    /**
     * -1 when the page gave no card id.
     */
    private static int parseCardId(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
