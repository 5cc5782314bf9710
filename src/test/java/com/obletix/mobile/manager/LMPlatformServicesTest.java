/*
 * Sets up the library's managers from LMManagerFactory before each test and checks configuration
 * layering, the network queue, the image cache, secure storage, list storage and the event bus
 * against a local HTTP server. Tests take managers from the factory singleton; calling start()
 * again drops it and builds a new factory, acting as the next launch so that state stored by the
 * first is read back. The server counts hits in mHits, answers with whatever mBody holds, and
 * holds every request on mGate until that latch is released. runUntil pumps the main looper while
 * background work completes.
 */
package com.obletix.mobile.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.obletix.ciapp.R;
import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.LFModel;
import com.obletix.mobile.foundation.model.list.LFListItemModel;
import com.obletix.mobile.foundation.model.list.LFListModel;
import com.obletix.mobile.foundation.model.store.LFBusinessHourModel;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.imagecache.LMImageCacheManager;
import com.obletix.mobile.manager.list.LMListManager;
import com.obletix.mobile.manager.networkqueue.LMNetQueueManager;
import com.obletix.mobile.manager.storage.LMSecureStorageManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.robolectric.Shadows.shadowOf;

/**
 * The library's platform services as the program starts them: LMManagerFactory.setup with the
 * bundled app-config defaults, then the managers it hands out. Servers are a JDK HttpServer on
 * this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LMPlatformServicesTest {

    /**
     * Bound to a free port picked when it is created; url() reads that port back.
     */
    private HttpServer mServer;
    /**
     * Counts every request, including ones still held on mGate.
     */
    private final AtomicInteger mHits = new AtomicInteger();
    /**
     * volatile because the server's handler threads read it while the test thread replaces it;
     * defaults to an empty JSON object.
     */
    private volatile byte[] mBody = "{}".getBytes(StandardCharsets.UTF_8);
    /**
     * A count of 0 lets requests through at once; a test that sets a count of 1 holds every
     * request until countDown.
     */
    private volatile CountDownLatch mGate = new CountDownLatch(0);

    @Before
    public void setUp() throws Exception {
        // Port 0 asks for any free port, and a backlog of 0 leaves the system default.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            mHits.incrementAndGet();
            try {
                // Each request waits on the latch current when it arrives; if interrupted, the
                // flag is restored and the response is still sent.
                mGate.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Reads the volatile body once, so the length in the header and the bytes written come
            // from the same array.
            byte[] body = mBody;
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
        // Each test begins from a newly set-up factory, after the server is already listening.
        start();
    }

    @After
    public void tearDown() {
        mServer.stop(0);
        // Clears the singleton so no later test finds this one's factory.
        LMManagerFactory.setSingleton(null);
    }

    /** A start of the program: a new factory set up as the host activity does. */
    private static LMManagerFactory start() {
        // Dropping the singleton first makes setup build a new factory, handed the bundled
        // defaults resource R.xml.app_config_defaults.
        LMManagerFactory.setSingleton(null);
        LMManagerFactory.setup(RuntimeEnvironment.getApplication(), () -> R.xml.app_config_defaults);
        return LMManagerFactory.getInstance();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    private static void runUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 3000 rounds of idling the main looper and sleeping 10 ms, about 30 seconds,
        // stopping as soon as the condition holds.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle after the loop runs work posted during the final sleep before the check
        // fails with timed out.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void configLayersDebugOverServerOverBundledDefaults() throws Exception {
        // The server config sets pid 777 and nid 888, while the debug preferences set nid 999 and
        // point the server config URL at this server.
        mBody = "{\"api.config.pid\":\"777\",\"api.config.nid\":\"888\"}".getBytes(StandardCharsets.UTF_8);
        RuntimeEnvironment.getApplication().getSharedPreferences("debugconfig", Context.MODE_PRIVATE).edit()
                .putString("LMConfigManager_ServerConfigURL", url("/config/appconfig.json"))
                .putString("api.config.nid", "999")
                .commit();
        LMManagerFactory factory = start();
        // Asking for the configuration manager starts the download; the wait ends once the file is
        // stored in secure storage under LMConfigManager_StorageKey.
        factory.getConfigurationManager();
        LMSecureStorageManager secure = factory.getSecureStorageManager();
        runUntil(() -> secure.getString("LMConfigManager_StorageKey") != null);

        // the downloaded file takes effect at the next start
        LMConfigurationManager config = start().getConfigurationManager();

        // nid 999 comes from the debug layer over the server's 888, pid 777 from the server, and
        // zid, set by neither, is 1 from the bundled defaults.
        assertEquals("999", config.getWebServiceNid());
        assertEquals("777", config.getWebServicePid());
        assertEquals("1", config.getWebServiceZid());
    }

    @Test
    public void badServerConfigIsDroppedAndTheDefaultsStand() throws Exception {
        LMManagerFactory factory = start();
        // Puts malformed JSON where the downloaded config is kept, as if a broken download had
        // been saved.
        factory.getSecureStorageManager().setString("{not json", "LMConfigManager_StorageKey");

        LMConfigurationManager config = start().getConfigurationManager();

        // The pid keeps its bundled default value because the stored config is unusable.
        assertEquals("10019", config.getWebServicePid());
        // After one start has read it, the bad entry is gone from secure storage, as a further
        // start shows.
        assertNull(start().getSecureStorageManager().getString("LMConfigManager_StorageKey"));
    }

    @Test
    public void netQueueRunsALoaderAgainstTheServerAndFreesItsSlot() throws Exception {
        mBody = "hello".getBytes(StandardCharsets.UTF_8);
        LMNetQueueManager queue = LMManagerFactory.getInstance().getNetQueueManager();
        AtomicReference<byte[]> result = new AtomicReference<>();
        LFLoader<byte[]> loader = new LFLoader<>();
        // formRequestWithURL reports true for this well-formed URL.
        assertTrue(loader.formRequestWithURL(url("/data")));
        loader.setListener(new LFLoader.LFLoaderListener<byte[]>() {
            @Override
            public void onLoaderSuccess(LFLoader<byte[]> l, byte[] data) {
                result.set(data);
            }

            @Override
            public void onLoaderFailure(LFLoader<byte[]> l, LFError error) {
                // On failure an empty array is set, so the wait ends and the content assertion
                // fails instead of timing out.
                result.set(new byte[0]);
            }
        });

        assertTrue(queue.enqueueForLoader(loader, LMNetQueueManager.LMNetQueueManagerPriority.HIGH));
        runUntil(() -> result.get() != null);

        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), result.get());
        // Once finished the loader has no observer left, and enqueuing the same loader again is
        // refused with false.
        assertNull(loader.getObserver());
        assertFalse(queue.enqueueForLoader(loader, LMNetQueueManager.LMNetQueueManagerPriority.UNSPECIFIED));
    }

    @Test
    public void aHigherPriorityStartsWhileLowerPriorityLoadersWaitForASlot() throws Exception {
        // A count of 1 holds every request at the server, so fetching loaders keep their slots
        // until the latch is released.
        mGate = new CountDownLatch(1);
        LMNetQueueManager queue = LMManagerFactory.getInstance().getNetQueueManager();
        List<LFLoader<byte[]>> low = new ArrayList<>();
        LFLoader<byte[]> waiting = null;
        // Adds VERY_LOW loaders until one does not start fetching, which shows every slot is
        // taken; the cap of 100 ends the loop if that never happens.
        while (waiting == null && low.size() < 100) {
            LFLoader<byte[]> loader = new LFLoader<>();
            loader.formRequestWithURL(url("/low"));
            queue.enqueueForLoader(loader, LMNetQueueManager.LMNetQueueManagerPriority.VERY_LOW);
            low.add(loader);
            if (!loader.isFetching()) {
                waiting = loader;
            }
        }
        assertNotNull("the low queue never filled its slots", waiting);

        LFLoader<byte[]> high = new LFLoader<>();
        high.formRequestWithURL(url("/high"));
        // A HIGH loader starts at once even though the lower ones hold every slot, while the
        // waiting VERY_LOW loader still waits.
        queue.enqueueForLoader(high, LMNetQueueManager.LMNetQueueManagerPriority.HIGH);
        assertTrue(high.isFetching());
        assertFalse(waiting.isFetching());

        // Releasing the latch lets held requests finish; with four low loaders started and a fifth
        // waiting, low.size() is 5 and the server must see 6 requests, the high one included.
        mGate.countDown();
        // the waiting loader starts once slots free up
        runUntil(() -> mHits.get() == low.size() + 1);
    }

    @Test
    public void imageCacheFetchesOnceThenServesFromMemoryAndAfterARestartFromStorage() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 3 PNG, so a height of 3 identifies the decoded image later.
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        mBody = png.toByteArray();
        String image = url("/image.png");
        List<Object> ready = new ArrayList<>();
        // Records the image object carried by each ready event.
        LMEventManager.LMEventListener listener = (type, data) -> ready.add(data.get(LMImageCacheManager.EVENT_DATA_IMAGE_OBJECT));
        LMManagerFactory factory = LMManagerFactory.getInstance();
        factory.getEventManager().register(LMImageCacheManager.EVENT_IMAGE_READY, listener);

        // The first request finds nothing in memory and returns null; the ready event follows once
        // the image is loaded.
        assertNull(factory.getImageCacheManager().loadHardCacheImage(image, "test"));
        runUntil(() -> ready.size() == 1);
        // Now the image is served from memory.
        assertNotNull(factory.getImageCacheManager().loadHardCacheImage(image, "test"));

        // A new factory must report null at first and then deliver the image again through a ready
        // event.
        LMManagerFactory restarted = start();
        restarted.getEventManager().register(LMImageCacheManager.EVENT_IMAGE_READY, listener);
        assertNull(restarted.getImageCacheManager().loadHardCacheImage(image, "test"));
        runUntil(() -> ready.size() == 2);
        // the event manager holds listeners weakly: the listener stays referenced until the wait is over
        restarted.getEventManager().unregister(LMImageCacheManager.EVENT_IMAGE_READY, listener);
        // The second ready event carries a bitmap 3 pixels high, and one hit in total shows the
        // server was asked only once across both starts.
        assertEquals(3, ((Bitmap) ready.get(1)).getHeight());
        assertEquals(1, mHits.get());
    }

    @Test
    public void secureStorageRoundTripsAcrossStartsAndStoresNoPlainText() {
        LMManagerFactory factory = LMManagerFactory.getInstance();
        // setString reports success with true.
        assertTrue(factory.getSecureStorageManager().setString("s3cret-token", "token"));

        // Reads the raw stored document under the same key in the secure data group, which must
        // not contain the value as plain text.
        String stored = factory.getDocStorageManager().loadLocalString("token", LMSecureStorageManager.GROUP_DATA);
        assertNotNull(stored);
        assertFalse(stored.contains("s3cret-token"));
        // A new factory reads the value back, so it was persisted and decodes across starts.
        assertEquals("s3cret-token", start().getSecureStorageManager().getString("token"));

        // Setting null under a key succeeds, and a later start then reads null for it.
        assertTrue(start().getSecureStorageManager().setString(null, "token"));
        assertNull(start().getSecureStorageManager().getString("token"));
    }

    @Test
    public void listStorageKeepsListsAndItemsInOrder() {
        LMListManager lists = LMManagerFactory.getInstance().getListManager();
        List<LFModel> listPayloads = Collections.singletonList(new LFBusinessHourModel(0, 1));
        // Creates one list named favorites in group, with a single payload, and keeps the first
        // list returned.
        LFListModel list = lists.addListsWithNameAndPayload(Collections.singletonList("favorites"), listPayloads, "group").get(0);
        List<LFModel> items = new ArrayList<>(Arrays.asList(new LFBusinessHourModel(1, 2), new LFBusinessHourModel(3, 4)));
        assertNotNull(lists.addItemsWithPayload(items, list, "group"));

        // Lists and items are read through a manager from a new factory.
        LMListManager reopened = start().getListManager();
        List<LFListItemModel> stored = reopened.getItems(reopened.getListsByName("favorites", "group").get(0), "group");

        // Exactly the two items come back, in the order added, with payloads equal to those
        // stored.
        assertEquals(2, stored.size());
        assertEquals(new LFBusinessHourModel(1, 2), stored.get(0).getPayload());
        assertEquals(new LFBusinessHourModel(3, 4), stored.get(1).getPayload());
    }

    @Test
    public void eventBusDeliversLastRegisteredFirstAndStopsAfterUnregister() {
        LMEventManager events = LMManagerFactory.getInstance().getEventManager();
        List<String> calls = new ArrayList<>();
        LMEventManager.LMEventListener first = (type, data) -> calls.add("first " + data.get("k"));
        LMEventManager.LMEventListener second = (type, data) -> calls.add("second " + data.get("k"));
        events.register("changed", first);
        events.register("changed", second);

        // One post reaches both listeners, the one registered last first.
        events.post("changed", Collections.singletonMap("k", (Object) "v"));
        // After this only the first listener hears changed.
        events.unregister("changed", second);
        events.post("changed", Collections.singletonMap("k", (Object) "w"));
        // A post of another type reaches neither listener, so x never appears.
        events.post("other", Collections.singletonMap("k", (Object) "x"));

        assertEquals(Arrays.asList("second v", "first v", "first w"), calls);
    }
}
