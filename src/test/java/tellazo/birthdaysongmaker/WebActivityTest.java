/*
 * Checks that the privacy screen loads WebActivity.privacyPolicyUrl into its WebView, and how the
 * WebView's client treats addresses with different schemes.
 */
package tellazo.birthdaysongmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void privacyPolicyLoadsInWebViewAndOtherSchemesGoToAnotherApp() {
        WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.wvPrivacyPolicy);
        // The URL is checked right after setup, so loading happens while the activity starts and
        // needs no tap.
        assertEquals(WebActivity.privacyPolicyUrl, shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // An https address returns false, so the WebView loads it itself and no activity starts.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://privacy.example/terms/"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A mailto address returns true and leaves the WebView as a VIEW intent carrying the same
        // address for another app.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:privacy@example.com"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:privacy@example.com", mail.getDataString());
    }
}
