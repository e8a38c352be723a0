/*
 * Tests how DataCenter loads recommendations against a MockWebServer bound to the port of
 * API_BASE_URL, so the app's own Retrofit client reaches it unchanged. Each test resets the shared
 * singleton, then calls requestWithCheck and waits for preview data. The cases cover a served
 * list, a fallback to the cached file on a server error, and a fallback to the asset when offline,
 * on a client error or on a refused connection. Packages registered as installed check that
 * installed themes are filtered out.
 */
package com.bralerix.plugin.managers;

import static com.bralerix.plugin.TestSupport.await;
import static com.bralerix.plugin.TestSupport.install;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;

import com.bralerix.plugin.BuildConfig;
import com.bralerix.plugin.TestSupport;
import com.bralerix.plugin.kika.model.app.Item;
import com.bralerix.plugin.kika.utils.FileUtils;

import java.net.InetAddress;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataCenterTest {
    private static final String FIRST_ASSET = "com.example.theme.rose";
    private final MockWebServer server = new MockWebServer();
    private Application app;
    private DataCenter dataCenter;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        dataCenter = DataCenter.getInstance();
        server.start(InetAddress.getByName("127.0.0.1"), HttpUrl.get(BuildConfig.API_BASE_URL).port());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static String json(String... pkgNames) {
        // Builds the ResultData envelope; for example, json("a", "b") gives
        // {"data":{"resourceList":[{"pkgName":"a"},{"pkgName":"b"}]}}.
        return "{\"data\":{\"resourceList\":[{\"pkgName\":\"" + String.join("\"},{\"pkgName\":\"", pkgNames) + "\"}]}}";
    }

    private static List<String> names(List<Item> items) {
        return items.stream().map(item -> item.pkgName).collect(Collectors.toList());
    }

    private List<String> requestPreview() throws InterruptedException {
        dataCenter.requestWithCheck();
        await(() -> dataCenter.getPreviewRecommendData() != null);
        return names(dataCenter.getPreviewRecommendData());
    }

    @Test
    public void requestKeepsServedListWithoutInstalledThemes() throws Exception {
        assertNull(dataCenter.getThemeRecommendData());
        install("b");
        server.enqueue(new MockResponse().setBody(json("a", "b", "c", "d", "e", "f")));
        // With b installed, the five items left split into a, c, d, e for the preview and f for
        // the theme list.
        assertEquals(asList("a", "c", "d", "e"), requestPreview());
        assertEquals(asList("f"), names(dataCenter.getThemeRecommendData()));
        // The single recorded request must use this category key in its path.
        assertEquals("/category/o48o-bnc", server.takeRequest().getPath());
        assertEquals(DataCenter.RD_LOAD_SUCCESS_ACTION, shadowOf(app).getBroadcastIntents().get(0).getAction());
        // The test polls because the cache file may appear only after the success broadcast.
        await(() -> FileUtils.readStringFromFileCache(app, "theme_apk.json") != null);
        assertTrue(FileUtils.readStringFromFileCache(app, "theme_apk.json").contains("\"f\""));

        // A second call after a successful load must not reach the server; the sleep gives a
        // wrongly sent request time to arrive.
        dataCenter.requestWithCheck();
        Thread.sleep(300);
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void serverErrorFallsBackToCache() throws Exception {
        // Seeding theme_apk.json first means the 500 below must fall back to this cached list.
        FileUtils.writeStringToFileCache(app, "theme_apk.json", json("x", "y"));
        server.enqueue(new MockResponse().setResponseCode(500));
        assertEquals(asList("x", "y"), requestPreview());
        // With only two cached items, both the preview and the theme list hold x and y.
        assertEquals(asList("x", "y"), names(dataCenter.getThemeRecommendData()));
    }

    @Test
    public void noNetworkFallsBackToAssetWithoutInstalledThemes() throws Exception {
        // A null active network makes NetworkTools report offline, so no request is sent at all.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        install(FIRST_ASSET);
        // The first asset entry is installed, so it must be skipped and night must come first.
        assertEquals("com.example.theme.night", requestPreview().get(0));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void clientErrorAndNetworkFailureFallBackToAsset() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        assertEquals(FIRST_ASSET, requestPreview().get(0));

        // Clearing the data lets requestWithCheck run again; shutting the server down turns the
        // next call into a connection failure, which reaches networkError.
        dataCenter.setRecommendData(null);
        server.shutdown();
        assertEquals(FIRST_ASSET, requestPreview().get(0));
    }
}
