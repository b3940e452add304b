/*
 * Drives MainActivity's market, messages and settings tabs against the content server that Host
 * starts; the fixed texts and row counts come from that server's answers. It also checks
 * MovieReadingAPI.requestJson against a loopback HTTP server. Before each test, startApp starts
 * the server, sets up Picasso and builds a fresh MainActivity. tab selects a tab and returns the
 * screen inside that tab's group. rows polls for up to 10 s, because the lists fill only after
 * their requests return. The country is changed through the default shared preferences or the
 * settings dialog, and the lists are expected to reload with that country's content.
 */
package com.velvivio.moviereading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.ListActivity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velvivio.moviereading.host.Host;
import com.velvivio.umaclient.R;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;

import okhttp3.Request;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The market and the messages from the main screen's tabs against the content server stand-in, the
 * country change that reloads both, and what the app takes for a market answer.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {
    /**
     * The application whose shadow records the activities started from the tabs' screens.
     */
    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Base address the content server returned; page URLs are checked against it.
     */
    private String site;
    /**
     * Kept so tests can drive main's lifecycle and deliver new intents to it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void startApp() throws Exception {
        site = Host.startContentServer();
        Host.setupPicasso();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /**
     * The screen of the tab.
     */
    private Activity tab(int index) {
        // Switching tabs makes the tab's group current in main's LocalActivityManager; the screen
        // is the current activity of that group's own manager.
        main.getTabHost().setCurrentTab(index);
        ActivityGroup group = (ActivityGroup) main.getLocalActivityManager().getCurrentActivity();
        Activity screen = group.getLocalActivityManager().getCurrentActivity();
        return screen;
    }

    private static void rows(ListActivity list, int count) {
        // A null adapter counts as not ready; the count must match exactly, so an empty list of 0
        // rows can also be waited for.
        assertTrue(Host.waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == count, 10000));
    }

    private void setCountry(String country) {
        // Only the preference is written, so each caller triggers the reload itself, by the pull
        // or by the menu.
        PreferenceManager.getDefaultSharedPreferences(application).edit().putString(MovieReadingSettings.PREF_COUNTRY, country).apply();
    }

    @Test
    public void marketListsSectionsWithIconsAndBannerAndOpensPages() {
        RemoteMovieListActivity market = (RemoteMovieListActivity) tab(1);
        // The default country gets 3 rows; as the texts below show, rows 0 and 2 each open a
        // section.
        rows(market, 3);
        ListView listView = market.getListView();
        // Icons load through Picasso, so the wait also needs all 3 rows laid out and each holding
        // a drawable.
        assertTrue(Host.waitFor(() -> listView.getChildCount() == 3 && IntStream.range(0, 3).allMatch(row ->
                ((ImageView) listView.getChildAt(row).findViewById(R.id.movie_icon)).getDrawable() != null), 10000));
        assertEquals("[Now showing, The Lighthouse Keeper, One night, one lamp, one storm, Info]",
                Host.visibleTexts(listView.getChildAt(0)).toString());
        assertEquals("[Coming soon, Paper Boats]", Host.visibleTexts(listView.getChildAt(2)).toString());

        ImageView banner = market.findViewById(R.id.market_banner);
        assertTrue(Host.waitFor(() -> banner.getDrawable() != null, 10000));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Subtitles and audio description for your film", banner.getContentDescription());
        // A toast about tapping the banner appears along with it.
        assertEquals(market.getString(R.string.txt_tap_banner_toast), ShadowToast.getTextOfLatestToast());

        banner.performClick();
        Intent intro = shadowOf(application).getNextStartedActivity();
        // The banner opens the intro page under the server base, and MarketIntroActivity loads
        // that page into its WebView.
        String pageUrl = site + "media/intro.html";
        assertEquals(pageUrl, intro.getStringExtra(MarketIntroActivity.FIELD_MARKET_INTRO_PAGE_URL));
        WebView introView = Robolectric.buildActivity(MarketIntroActivity.class, intro).setup().get().findViewById(R.id.web_view);
        assertEquals(pageUrl, shadowOf(introView).getLastLoadedUrl());

        listView.getChildAt(0).findViewById(R.id.movie_info_icon_container).performClick();
        Intent description = shadowOf(application).getNextStartedActivity();
        WebView descriptionView = Robolectric.buildActivity(DescriptionActivity.class, description).setup().get().findViewById(R.id.web_view);
        // The description HTML arrives only after a request, so it is polled; it must contain the
        // title and text, and no %% may remain.
        assertTrue(Host.waitFor(() -> shadowOf(descriptionView).getLastLoadDataWithBaseURL() != null, 10000));
        String html = shadowOf(descriptionView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("The Lighthouse Keeper") && html.contains("winter storm") && !html.contains("%%"));

        // Pull to refresh and the menu reload what the server now offers for the country.
        setCountry("se");
        // The pull itself ends in an animation Robolectric does not draw: its listener is called.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(market.findViewById(R.id.swipe_refresh_layout), "mListener");
        pull.onRefresh();
        // With country se the server offers 2 rows.
        rows(market, 2);
        setCountry("it");
        ((ActivityGroup) main.getLocalActivityManager().getCurrentActivity()).onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_update_index));
        rows(market, 3);
    }

    @Test
    public void messageNotificationOpensMessagesAndAMessage() {
        // The notification action reaches the running MainActivity as a new intent and switches it
        // to tab 2.
        controller.newIntent(new Intent(MainActivity.MESSAGE_NOTIFICATION_ACTION));
        assertEquals(2, main.getTabHost().getCurrentTab());
        MessageListActivity messages = (MessageListActivity) tab(2);
        rows(messages, 1);
        // The main title follows the messages tab.
        assertEquals(main.getString(R.string.tab_title_messages), main.getMainTitle().getText().toString());

        messages.getListView().performItemClick(null, 0, 0);
        Intent intent = shadowOf(application).getNextStartedActivity();
        WebView webView = Robolectric.buildActivity(MessageActivity.class, intent).setup().get().findViewById(R.id.web_view);
        // The HTML is read without waiting, so the page must already be loaded during setup.
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Welcome") && html.contains("<p>Subtitles, audio description") && !html.contains("%%"));
    }

    @Test
    public void messagesWithoutAListShowNoneAndComeBackAfterARestart() {
        // For the rest of this test, message_list answers with a result that has no list; finally
        // restores the normal answer even if an assertion fails.
        HttpContext noList = Host.answerInstead("message_list", 200, "{\"result\": {}}");
        try {
            MessageListActivity messages = (MessageListActivity) tab(2);
            rows(messages, 0);
            // A full stop and restart of main must still leave the list empty, with no old rows
            // and no failure.
            controller.pause().stop().restart().resume();
            rows(messages, 0);
        } finally {
            Host.removeAnswer(noList);
        }
    }

    @Test
    public void countryChangeReloadsMarketAndMessages() {
        RemoteMovieListActivity market = (RemoteMovieListActivity) tab(1);
        rows(market, 3);
        MessageListActivity messages = (MessageListActivity) tab(2);
        rows(messages, 1);

        MovieReadingSettings settings = (MovieReadingSettings) tab(3);
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference("pref_country"));
        // Item 17 of the country dialog is expected to be se, as the next assertion checks.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(17);
        assertEquals("se", MovieReadingApplication.getCountry());
        // Both tabs reload for se: the market to 2 rows and the messages to 2.
        rows(market, 2);
        rows(messages, 2);
        assertEquals("Nya filmer", ((JSONObject) messages.getListAdapter().getItem(1)).optString("title"));
    }

    /**
     * Only a JSON object with a "result" is an answer; anything else, or a body cut short, reaches
     * onError.
     */
    @Test
    public void answersWithoutAResultAreErrors() throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back from getAddress for
        // each request.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The handler sends the decoded query string back as the body, so each request decides
            // its own answer.
            String text = URLDecoder.decode(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
            byte[] body = text.getBytes(StandardCharsets.UTF_8);
            // A body cut short ends before the length its header gives, as when the connection drops.
            exchange.sendResponseHeaders(200, body.length + (text.contains("cut short") ? 10 : 0));
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // The cases in order are HTML, a JSON array, an object without result, an empty body,
            // a result cut short, and a valid result. Only the last one yields a result, whose
            // toString is {"a":1}.
            String[] bodies = {"<html>not json</html>", "[1, 2]", "{\"error\": \"refused\"}", "", "{\"result\": \"cut short\"}",
                "{\"result\": {\"a\": 1}}"};
            String[] expected = {"error", "error", "error", "error", "error", "{\"a\":1}"};
            for (int i = 0; i < bodies.length; i++) {
                // Each callback adds one item. poll waits up to 10 s, and a missing callback gives
                // null, which fails the assertion with the body as its message.
                BlockingQueue<String> outcome = new ArrayBlockingQueue<>(1);
                MovieReadingAPI.requestJson(new Request.Builder().url("http://127.0.0.1:" + server.getAddress().getPort() + "/?"
                        + URLEncoder.encode(bodies[i], StandardCharsets.UTF_8)).build(), new IJsonResponseHandler() {
                    @Override
                    public void onResponseReceived(Object result) {
                        outcome.add(result.toString());
                    }

                    @Override
                    public void onError() {
                        outcome.add("error");
                    }
                });
                assertEquals(bodies[i], expected[i], outcome.poll(10, TimeUnit.SECONDS));
            }
        } finally {
            server.stop(0);
        }
    }
}
