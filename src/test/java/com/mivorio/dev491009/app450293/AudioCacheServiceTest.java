/*
 * Robolectric tests for AudioCacheService and the worker services it starts, run against a local
 * ShoutcastServer. Each test calls onStartCommand on the cache directly, takes the worker intent
 * it queued from the shadow application, runs that worker by hand, idles the main looper, and then
 * checks the broadcasts a receiver from setUp has collected. After each test, every service built
 * is destroyed and the server is stopped.
 */
package com.mivorio.dev491009.app450293;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import shoutcast.ShoutcastServer;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	/**
	 * Package prefix shared by the action, broadcast and extra names, so every key below is built
	 * from it.
	 */
	static final String P = "com.mivorio.dev491009.app450293.";
	static final String CACHE = P + "AudioCache.broadcast.";

	/**
	 * Started on port 0 so the system picks a free port; base then holds the root URL that the
	 * tests add paths to.
	 */
	private ShoutcastServer server;
	private String base;
	private Application app;
	/**
	 * Every broadcast matching the filter from setUp, in the order it arrived; tests clear it to
	 * look at one phase on its own.
	 */
	private final List<Intent> received = new ArrayList<Intent>();
	private final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();

	@Before
	public void setUp() throws Exception {
		server = ShoutcastServer.start(0, null);
		base = "http://localhost:" + server.getPort();
		app = RuntimeEnvironment.getApplication();
		// The storage state is set before any service is created, so every service sees it as
		// mounted from the start.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		IntentFilter filter = new IntentFilter();
		for (String a : new String[] { "ALREADY_IN_CACHE", "DOWNLOADING", "DOWNLOADED", "DELETED", "LOADED", "SAVED", "ERROR", "STATUS_CHANGE" })
			filter.addAction(CACHE + a);
		filter.addAction(P + "FileDownloader.broadcast.PROGRESS");
		filter.addAction(P + "FileDownloader.broadcast.CANCELLED");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Registered as not exported, which limits the receiver to broadcasts from inside the app.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	@After
	public void tearDown() {
		// A test that destroys a service itself also removes it from the list, so no service is
		// destroyed twice.
		for (ServiceController<?> c : services)
			c.destroy();
		server.stop();
	}

	/**
	 * Builds and creates the service but does not start it; tests call onStartCommand or
	 * onHandleIntent themselves.
	 */
	private <T extends android.app.Service> ServiceController<T> create(Class<T> type, Intent intent) {
		ServiceController<T> c = Robolectric.buildService(type, intent).create();
		services.add(c);
		return c;
	}

	/**
	 * Passes an AudioCache action with one string extra straight to onStartCommand with start id
	 * 1, without using the started-service queue. Tests idle the looper afterwards to let its
	 * broadcasts arrive.
	 */
	private AudioCacheService start(AudioCacheService service, String action, String extra, String value) {
		Intent intent = new Intent(P + "AudioCache.action." + action, null, app, AudioCacheService.class);
		intent.putExtra(P + "extra." + extra, value);
		service.onStartCommand(intent, 0, 1);
		return service;
	}

	/**
	 * Takes the next intent given to startService and checks that it targets the expected class;
	 * fails when none is queued.
	 */
	private Intent nextStarted(Class<?> type) {
		Intent intent = shadowOf(app).getNextStartedService();
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls up to 1000 times at 10 ms, about ten seconds, idling the looper each time so
	 * broadcasts sent from worker threads are delivered. The final assert fails the test if the
	 * condition never becomes true.
	 */
	private void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private List<Intent> got(String action) {
		List<Intent> list = new ArrayList<Intent>();
		for (Intent i : received)
			if (i.getAction().equals(action))
				list.add(i);
		return list;
	}

	/**
	 * Asserts that exactly one broadcast with that action arrived, using the action as the failure
	 * message, and returns it.
	 */
	private Intent one(String action) {
		List<Intent> list = got(action);
		assertEquals(action, 1, list.size());
		return list.get(0);
	}

	/** DOWNLOAD through the cache service and the downloader, the way startService delivers it. */
	private void download(AudioCacheService cache, String url) {
		// The cache answers DOWNLOAD by starting FileDownloader, whose intent is then taken from
		// the queue and run on this thread.
		start(cache, "DOWNLOAD", "FROM_URI", url);
		Intent job = nextStarted(FileDownloader.class);
		create(FileDownloader.class, job).get().onHandleIntent(job);
		idle();
	}

	@Test
	public void downloadStoresFileInCacheFolderThenFindsItInCache() {
		AudioCacheService cache = create(AudioCacheService.class, null).get();
		String url = base + "/files/first.mp3";
		download(cache, url);

		// Exactly one DOWNLOADING and one DOWNLOADED must arrive, in that order.
		assertTrue(received.indexOf(one(CACHE + "DOWNLOADING")) < received.indexOf(one(CACHE + "DOWNLOADED")));
		List<Intent> progress = got(P + "FileDownloader.broadcast.PROGRESS");
		// The last progress broadcast must report the whole file, both as bytes done and as the
		// total.
		Intent last = progress.get(progress.size() - 1);
		File file = new File(one(CACHE + "DOWNLOADED").getStringExtra(P + "extra.TO_PATH"));
		assertEquals(file.length(), last.getLongExtra(P + "extra.PROGRESS_BYTES", 0));
		assertEquals(file.length(), last.getLongExtra(P + "extra.TOTAL_BYTES", 0));
		// The saved file must be exactly 32109 bytes long and sit directly in the cache folder.
		assertEquals(32109, file.length());
		assertEquals(new File(cache.getCachePath()), file.getParentFile());
		assertEquals(url, one(CACHE + "DOWNLOADED").getStringExtra(P + "extra.FROM_URI"));
		assertTrue(cache.isCached(url));
		assertEquals(CacheState.DOWNLOADED, cache.getStatus(url));

		// A second DOWNLOAD of a cached URL answers ALREADY_IN_CACHE with the same path and starts
		// no downloader.
		received.clear();
		start(cache, "DOWNLOAD", "FROM_URI", url);
		idle();
		assertEquals(file.getPath(), one(CACHE + "ALREADY_IN_CACHE").getStringExtra(P + "extra.TO_PATH"));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void downloadOfHtmlPageOrUnreachableUrlEndsInErrorWithMessage() throws Exception {
		AudioCacheService cache = create(AudioCacheService.class, null).get();
		// The root path gives a response that the downloader rejects with the content-type
		// message.
		String page = base + "/";
		download(cache, page);
		Intent error = one(CACHE + "ERROR");
		assertEquals(page, error.getStringExtra(P + "extra.FILE"));
		assertEquals("Unacceptable content-type.", error.getStringExtra(P + "extra.ERROR_MESSAGE"));
		assertEquals(CacheState.ERROR, cache.getStatus(page));
		assertFalse(cache.isCached(page));
		assertTrue(got(CACHE + "DOWNLOADED").isEmpty());

		received.clear();
		// With the server stopped the transfer fails. Only a non-empty message is required here,
		// not a fixed text.
		server.stop();
		String gone = base + "/files/gone.mp3";
		download(cache, gone);
		error = one(CACHE + "ERROR");
		assertEquals(gone, error.getStringExtra(P + "extra.FILE"));
		assertTrue(error.getStringExtra(P + "extra.ERROR_MESSAGE").length() > 0);
		assertEquals(CacheState.ERROR, cache.getStatus(gone));
	}

	@Test
	public void cancelStopsRunningDownload() throws Exception {
		AudioCacheService cache = create(AudioCacheService.class, null).get();
		String url = base + "/stream";
		start(cache, "DOWNLOAD", "FROM_URI", url);
		ServiceController<FileDownloader> downloader = create(FileDownloader.class, null);
		// Started through startCommand rather than onHandleIntent, so the transfer runs off the
		// test thread and is still going when the cancel arrives.
		downloader.withIntent(nextStarted(FileDownloader.class)).startCommand(0, 1);
		// Waiting for the first progress broadcast makes sure the partial file exists before the
		// cancel.
		await(() -> !got(P + "FileDownloader.broadcast.PROGRESS").isEmpty());
		assertEquals(CacheState.DOWNLOADING, cache.getStatus(url));
		File partial = new File(one(CACHE + "DOWNLOADING").getStringExtra(P + "extra.TO_PATH"));
		assertTrue(partial.exists());

		// cancelDownload queues a CANCEL intent for the downloader, which is delivered here as
		// start id 2 while the first job is still running.
		cache.cancelDownload(url);
		Intent cancel = nextStarted(FileDownloader.class);
		downloader.withIntent(cancel).startCommand(0, 2);
		idle();
		// The cache marks the URL CANCELLED at once, before the worker has stopped.
		assertEquals(CacheState.CANCELLED, cache.getStatus(url));
		// The second CANCELLED comes from the worker once the transfer has really stopped.
		await(() -> got(P + "FileDownloader.broadcast.CANCELLED").size() == 2);
		// Checked only after the worker's CANCELLED, by which point the partial file must be gone.
		assertFalse(partial.exists());
		assertTrue(got(CACHE + "DOWNLOADED").isEmpty());
		// The CANCEL is queued for the worker as well, where it starts no download of its own.
		downloader.get().onHandleIntent(cancel);
		idle();
		// No ERROR may follow, because a queued CANCEL must not be treated as a failed download.
		assertTrue(got(CACHE + "ERROR").isEmpty());
	}

	@Test
	public void deleteRemovesCachedFileAndReportsDeleted() throws Exception {
		AudioCacheService cache = create(AudioCacheService.class, null).get();
		List<File> files = new ArrayList<File>();
		// Fakes two cache entries by writing empty files at the cache's temp paths and marking
		// them as cached, with no network involved.
		for (String url : new String[] { "http://h/a.mp3", "http://h/b.mp3" }) {
			File f = new File(cache.createTempPath(url));
			f.getParentFile().mkdirs();
			new FileOutputStream(f).close();
			cache.setLocalPath(url, f.getPath());
			cache.setItemFlag(url, true);
			files.add(f);
		}
		start(cache, "DELETE", "FROM_URI", "http://h/a.mp3");
		// What the station screens call: the cached file goes, not a private app file.
		assertTrue(cache.deleteFile("http://h/b.mp3"));
		// The two DELETED broadcasts may come in either order, so each is matched to its file
		// through its URL.
		await(() -> got(CACHE + "DELETED").size() == 2);
		for (int i = 0; i < 2; i++) {
			Intent deleted = got(CACHE + "DELETED").get(i);
			String url = deleted.getStringExtra(P + "extra.FROM_URI");
			assertEquals(files.get(url.endsWith("a.mp3") ? 0 : 1).getPath(), deleted.getStringExtra(P + "extra.TO_PATH"));
			assertFalse(cache.isCached(url));
			// A deleted entry is not forgotten; it goes back to READY.
			assertEquals(CacheState.READY, cache.getStatus(url));
		}
		assertFalse(files.get(0).exists());
		assertFalse(files.get(1).exists());
	}

	@Test
	public void savedCacheIsLoadedByNewService() {
		ServiceController<AudioCacheService> first = create(AudioCacheService.class, null);
		String url = base + "/files/kept.mp3";
		download(first.get(), url);
		String path = first.get().getLocalPath(url);
		start(first.get(), "SAVE_CACHE", "FILENAME", "test_cache.dat");
		// Parcelled as on its way to another service, so the map goes through its Parcelable form.
		Parcel parcel = Parcel.obtain();
		nextStarted(AudioCacheSaver.class).writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent save = Intent.CREATOR.createFromParcel(parcel);
		// The extras class loader is set before the extras are read, so AudioCacheMap can be
		// rebuilt from the parcel.
		save.setExtrasClassLoader(AudioCacheMap.class.getClassLoader());
		parcel.recycle();
		create(AudioCacheSaver.class, save).get().onHandleIntent(save);
		idle();
		assertEquals("test_cache.dat", one(CACHE + "SAVED").getStringExtra(P + "extra.FILENAME"));
		// The first service is gone before the second starts, so only the saved file can carry the
		// cache across to it.
		first.destroy();
		services.remove(first);

		received.clear();
		AudioCacheService second = create(AudioCacheService.class, null).get();
		assertFalse(second.hasItem(url));
		start(second, "LOAD_CACHE", "FILENAME", "test_cache.dat");
		Intent load = nextStarted(AudioCacheLoader.class);
		create(AudioCacheLoader.class, load).get().onHandleIntent(load);
		idle();
		assertEquals("test_cache.dat", one(CACHE + "LOADED").getStringExtra(P + "extra.FILENAME"));
		assertTrue(second.isCached(url));
		assertEquals(path, second.getLocalPath(url));
		assertEquals(CacheState.DOWNLOADED, second.getStatus(url));
		// The loaded cache reports its changes again.
		second.setStatus(url, CacheState.PLAYING);
		idle();
		assertEquals("PLAYING", one(CACHE + "STATUS_CHANGE").getStringExtra(P + "extra.STATUS"));
	}
}
