package com.cyvotor.easyshare.ui;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvotor.easyshare.ui.activities.AboutUsActivity;
import com.cyvotor.easyshare.ui.activities.WebActivity;
import com.diditransfer.tools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The about screen and the web page it opens. */
@RunWith(RobolectricTestRunner.class)
public class AboutWebTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aboutShowsTheVersionAndOpensTheTermsPage() throws Exception {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // The label is "V " followed by the package's versionName, so a version change needs no
        // edit here.
        assertEquals("V " + version, ((TextView) about.findViewById(R.id.app_version)).getText().toString());

        TextView content = about.findViewById(R.id.content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The first clickable span must be the terms link; the URL checked below depends on that
        // order.
        links[0].onClick(content);
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());

        // The page is built from the very intent the link started, so the URL and title reach it
        // only through that intent.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        WebView webView = web.findViewById(R.id.webview);
        assertEquals("https://www.app.example/terms-of-service.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(app.getString(R.string.term_of_server), ((Toolbar) web.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void webPageShowsAnErrorThenReloads() {
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                WebActivity.newIntent("https://www.app.example/privacy.html", "Privacy")).setup().get();
        WebView webView = web.findViewById(R.id.webview);
        View hint = web.findViewById(R.id.hint);
        // The shadow WebView loads nothing itself, so the error is fired by hand through the
        // activity's own client.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", web.url);
        assertEquals(View.VISIBLE, hint.getVisibility());
        // The hint keeps the error after the failed load finishes.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, web.url);
        assertEquals(View.VISIBLE, hint.getVisibility());

        View reload = findText(hint, app.getString(R.string.re_load));
        reload.performClick();
        // The reload control hides at once, but the hint stays until a later load finishes with no
        // error.
        assertEquals(View.GONE, reload.getVisibility());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, web.url);
        assertEquals(View.GONE, hint.getVisibility());
    }

    private static View findText(View root, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // If no view shows the text, get(0) throws and the test fails there.
        return found.get(0);
    }
}
