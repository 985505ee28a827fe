package no.syrorix.mobillett;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;

import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.syrorix.mobillett.activity.SideMenuActivity_;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps shared by the tests of the account, money, settings and information jobs.
 */
public abstract class AccountFlows extends AppTest {

    private static final Pattern HIDDEN = Pattern.compile("<input type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\">");
    private static final Pattern ACTION = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\">");

    /** Starts the app logged in as the user and opens Settings from the side menu. */
    protected SideMenuActivity_ openSettings(String number, String password) throws Exception {
        storeCredentials(number, password);
        SideMenuActivity_ main = startApp(SideMenuActivity_.class);
        chooseSideMenuItem(main, R.id.side_menu_item_settings);
        settle();
        return main;
    }

    protected static String text(AlertDialog dialog) {
        return texts(dialog.getWindow().getDecorView()).toString();
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Taps the row of a list that shows the text, once the list shows it. */
    protected void tapRow(final ViewGroup list, final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list, text) != null;
            }
        });
        View row = row(list, text);
        if (list instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) list;
            int position = adapterView.getPositionForView(row);
            adapterView.performItemClick(row, position, adapterView.getItemIdAtPosition(position));
        } else {
            row.performClick();
        }
    }

    protected static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Pauses and resumes the screen, as when the user comes back to it from another one. */
    protected static void resume(Activity activity) {
        new Instrumentation().callActivityOnPause(activity);
        new Instrumentation().callActivityOnResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Does what the card page in the screen's WebView and the user do: loads the page the WebView
     * was given, submits its form with the card filled in, and hands the address the page then
     * goes to to the screen's WebViewClient.
     */
    protected void fillCardPage(Activity cardScreen, String cardNumber, int expiryMonth, int expiryYear) throws Exception {
        WebView webView = cardScreen.findViewById(R.id.wvAddCreditcard);
        String next = submitCardPage(shadowOf(webView).getLastLoadedUrl(), "", cardNumber, expiryMonth, expiryYear);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, next);
    }

    /**
     * Fills in and submits the card page at the address (its hidden fields, the given fields and
     * the card) and returns the address the page then goes to.
     */
    protected static String submitCardPage(String address, String fields, String cardNumber, int expiryMonth, int expiryYear)
            throws Exception {
        URL page = new URL(address);
        String html = read(page.openConnection().getInputStream());
        StringBuilder form = new StringBuilder(fields);
        Matcher hidden = HIDDEN.matcher(html);
        while (hidden.find()) {
            form.append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2), "UTF-8")).append('&');
        }
        form.append("card_number=").append(cardNumber).append("&expiry_month=").append(expiryMonth)
                .append("&expiry_year=").append(expiryYear);
        Matcher action = ACTION.matcher(html);
        action.find();
        HttpURLConnection post = (HttpURLConnection) new URL(page, action.group(1)).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        String next = post.getHeaderField("Location");
        post.disconnect();
        assertNotNull("the card page refused the card", next);
        return next;
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
