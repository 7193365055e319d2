/*
 * Robolectric tests of the full search page and the HTTP layer below it. The browsing tests launch
 * MainActivity through Harness, choose filters with the spinners and scroll with pickCountry and
 * scrollToEnd, which wait on page.loading and loadMoreThreshold. The other tests call
 * HttpTask.doInBackground directly against a local HttpServer and StationServer, and check how
 * QueryParams encodes.
 */
package com.melnotro.worldradio;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.data.radio.HttpResponse;
import app.data.radio.HttpTask;
import app.data.radio.PlaybackQueue;
import app.data.radio.QueryParams;
import app.data.radio.Station;
import app.radio.ui.FullSearchPage;
import app.radio.ui.list.RadioListAdapter;
import stationstub.StationServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 2, page 0: the country, region and city spinners fill the station list from the stand-in
 * (…/api/v2/radio/list), and scrolling fetches the next page until the reply's size is reached.
 * The country list at launch follows the network country (none under Robolectric), so the tests
 * pick the country through its spinner.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Test
    public void countryRegionCityFillTheListAndScrollingPagesToTheEnd() {
        MainActivity main = Harness.launchMain();
        FullSearchPage page = main.pagerAdapter.fullSearchPage;
        pickCountry(page, "us");
        // Country us yields 24 stations; scrollToEnd first waits until loadMoreThreshold shows
        // that total.
        scrollToEnd(page, 24);
        assertEquals(range(1, 24), ids(page.radioListAdapter.radios));
        // scrolling at the end sends nothing more: the last request stays the one at offset 20
        page.radioList.scrollToPosition(0);
        Harness.pass(300);
        page.radioList.scrollToPosition(23);
        Harness.pass(500);
        assertFalse(page.loading);
        // requestParams keeps the last request sent, so any extra page fetch would have changed
        // its offset.
        assertTrue(page.requestParams.toQueryString().endsWith("&country=1&region=-1&city=-1&offset=20"));
        assertEquals(View.GONE, page.loadMoreBar.getVisibility());

        // The region list starts again from id 1, so a new filter replaces the rows instead of
        // adding to them.
        page.regionSpinner.setSelection(indexOf(page, "California"));
        scrollToEnd(page, 12);
        assertEquals(range(1, 12), ids(page.radioListAdapter.radios));

        // City names are matched in lower case, and with no break the last match is the one
        // selected.
        for (int i = 0; i < page.cities.size(); i++) {
            if (page.cities.get(i).name.equals("san francisco")) page.citySpinner.setSelection(i);
        }
        scrollToEnd(page, 4);
        assertEquals(range(9, 12), ids(page.radioListAdapter.radios));
        RadioListAdapter.RadioViewHolder row = (RadioListAdapter.RadioViewHolder) page.radioList.findViewHolderForAdapterPosition(0);
        // Row 0 now holds station 9, the first of the city's four.
        assertEquals("Golden Gate Classical", row.titleText.getText().toString());
    }

    /** The loading gate: a new filter picked while a request is in flight goes out after it. */
    @Test
    public void aNewFilterWhileLoadingIsSentWhenTheLoadEnds() {
        MainActivity main = Harness.launchMain();
        FullSearchPage page = main.pagerAdapter.fullSearchPage;
        Harness.waitFor(5000, () -> !page.loading);
        ArrayList<Station> list = main.playbackState.getStations(PlaybackQueue.Mode.FULL_SEARCH);
        // Two calls back to back: the second finds the first still loading, and list ends up
        // holding only the second's eight stations, 25 to 32, with country=2 in the last query.
        page.loadRadios(1, -1, -1, 0, false, list);
        page.loadRadios(2, -1, -1, 0, false, list);
        Harness.waitFor(5000, () -> !page.loading);
        assertEquals(8, page.radioListAdapter.loadMoreThreshold);
        assertEquals(range(25, 32), ids(list));
        assertTrue(page.requestParams.toQueryString().contains("&country=2&"));
    }

    /**
     * HttpTask over plain http and https: the user agent is sent on both, and a 302 comes back as
     * an empty body with its headers and URL.
     */
    @Test
    public void httpTaskSendsTheAgentOnHttpAndHttpsAndHandsOnARedirect() throws Exception {
        Harness.startService();
        // A one-element array lets the handler lambda, which can only capture effectively final
        // locals, record the header.
        String[] agent = {null};
        // Port 0 lets the system pick a free port, read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            agent[0] = exchange.getRequestHeaders().getFirst("User-Agent");
            boolean moved = exchange.getRequestURI().getPath().equals("/moved");
            if (moved) exchange.getResponseHeaders().add("Location", "/there");
            // A length of -1 sends no body; 2 is the length of "ok".
            exchange.sendResponseHeaders(moved ? 302 : 200, moved ? -1 : 2);
            exchange.getResponseBody().write(moved ? new byte[0] : "ok".getBytes());
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // doInBackground is called directly on the test thread, so no AsyncTask runs.
            HttpResponse ok = (HttpResponse) new HttpTask(null).doInBackground(base + "/ok", "GET", "", "agent-x", "{}");
            assertEquals("ok", ok.body);
            assertEquals("agent-x", agent[0]);
            HttpResponse moved = (HttpResponse) new HttpTask(null).doInBackground(base + "/moved", "GET", "", "agent-x", "{}");
            assertEquals("", moved.body);
            // responseUrl stays the requested URL, so the redirect is handed back, not followed.
            assertEquals(base + "/moved", moved.responseUrl);
            assertTrue(moved.headers.stream().anyMatch(h -> h.name.equalsIgnoreCase("Location") && h.value.equals("/there")));
        } finally {
            server.stop(0);
        }
        // This request reaches StationServer, which records the user agent it was sent.
        HttpResponse list = (HttpResponse) new HttpTask(null).doInBackground("https://api.service.example/api/v2/radio/list",
                "POST", "country=2&region=-1&city=-1&offset=0", "agent-y", "{}");
        // The body is also the failure message, so a wrong reply shows in the report.
        assertTrue(list.body, list.body.startsWith("{\"size\":8"));
        assertEquals("agent-y", StationServer.lastUserAgent);
    }

    /** Names and values are UTF-8 URL-encoded; a name set again keeps its place; remove drops it. */
    @Test
    public void queryParamsEncodeAndKeepOrder() {
        QueryParams params = new QueryParams();
        // "word" is set twice and keeps first place; "=" becomes %3D, "'" becomes %27, and the
        // non-ASCII letters become their UTF-8 bytes in percent form.
        params.setParam("word", "rock & roll");
        params.setParam("genre", "r'n'b");
        params.setIntParam("offset", 10);
        params.setParam("word", "Фолк=1");
        params.setIntParam("offset", 20);
        assertEquals("word=%D0%A4%D0%BE%D0%BB%D0%BA%3D1&genre=r%27n%27b&offset=20", params.toQueryString());
        // Removing genre leaves the other parameters in their order.
        params.removeParam("genre");
        assertEquals("word=%D0%A4%D0%BE%D0%BB%D0%BA%3D1&offset=20", params.toQueryString());
    }

    static void pickCountry(FullSearchPage page, String code) {
        // Waits for the launch load before picking; with no break, the last matching code is
        // selected.
        Harness.waitFor(5000, () -> !page.loading);
        for (int i = 0; i < page.countries.size(); i++) {
            if (page.countries.get(i).code.equals(code)) page.countrySpinner.setSelection(i);
        }
        // The pass lets the selection's request start before the wait, which then needs row 3 laid
        // out, so at least four rows.
        Harness.pass(500);
        Harness.waitFor(5000, () -> !page.loading && page.radioList.findViewHolderForAdapterPosition(3) != null);
    }

    /** Scrolls to the last row until the list holds the expected count and nothing is loading. */
    static void scrollToEnd(FullSearchPage page, int size) {
        // A threshold equal to size shows the reply's total has arrived. Then at most 20 rounds of
        // 300 ms each scroll to the last row until the rows reach size; if they never do, the loop
        // just stops and the caller's assertion fails.
        Harness.waitFor(5000, () -> !page.loading && page.radioListAdapter.loadMoreThreshold == size);
        for (int i = 0; i < 20 && (page.loading || page.radioListAdapter.radios.size() < size); i++) {
            page.radioList.scrollToPosition(page.radioListAdapter.getItemCount() - 1);
            Harness.pass(300);
        }
    }

    static int indexOf(FullSearchPage page, String region) {
        for (int i = 0; i < page.regions.size(); i++) {
            if (page.regions.get(i).text.equals(region)) return i;
        }
        return -1;
    }

    static List<Integer> ids(List<Station> stations) {
        List<Integer> ids = new ArrayList<>();
        for (Station s : stations) ids.add(s.id);
        return ids;
    }

    /**
     * Inclusive at both ends: range(9, 12) is [9, 10, 11, 12].
     */
    static List<Integer> range(int from, int to) {
        Integer[] ids = new Integer[to - from + 1];
        for (int i = 0; i < ids.length; i++) ids[i] = from + i;
        return Arrays.asList(ids);
    }
}
