/*
 * Checks the agreement page from start to finish. A caller starts it through startDetailPage, and
 * the page is then built from the exact intent that was started. The test finds the WebView the
 * page sets as its content, then drives its client and the back key against history entries pushed
 * through the shadow.
 */
package com.jalrevio.runtime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The agreement page: its URL in a WebView, whose history the back key walks first. */
@RunWith(RobolectricTestRunner.class)
public class UserPolicyDetailActivityTest {

    /**
     * A fragment appended to this URL makes the second page that the link and history steps use.
     */
    private static final String URL = "http://127.0.0.1/agreement/user.html";

    @Test
    public void showsTheAgreementAndBackWalksItsLinksBeforeClosing() {
        // A bare Activity is enough as the caller, because the started intent is read back from
        // the application's shadow.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        UserPolicyDetailActivity.startDetailPage(caller, URL);
        // Reading the next started intent also takes it off the queue, and that same intent, with
        // whatever startDetailPage put in it, builds the page.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserPolicyDetailActivity.class.getName(), intent.getComponent().getClassName());

        Activity page = Robolectric.buildActivity(UserPolicyDetailActivity.class, intent).setup().get();
        // The cast holds only if the WebView is the first child of the content frame.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(URL, shadow.getLastLoadedUrl());

        // A link the page opens stays in this WebView.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, URL + "#privacy"));
        // Returning true means the client kept the link, and the WebView loaded it itself.
        assertEquals(URL + "#privacy", shadow.getLastLoadedUrl());
        // The history the engine keeps of the two pages.
        shadow.pushEntryToHistory(URL);
        shadow.pushEntryToHistory(URL + "#privacy");
        // There is a page behind, so the WebView goes back once and the activity stays open.
        page.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(page.isFinishing());
        // After one step back nothing is left behind the current entry, so this press finishes the
        // activity.
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}
