package com.brilerex.craborchardbaptistchurch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Plays the host's part under Robolectric: serves feeds from a folder on this machine, runs the
 * services that the app starts, and lets the main looper run while they work.
 */
class Host {

	/**
	 * Serves the files of a folder on 127.0.0.1 (port 0 takes a free one) and points the three feed
	 * fields at them. The services' background tasks then run in place when they are started, so no
	 * read is still under way when a test ends.
	 */
	static HttpServer serve(Path folder, int port) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1));
			byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
			exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		MailChimpService.feedUrl = base + "church-feed.xml";
		PodcastService.feedUrl = base + "podcast-feed.xml";
		NewYouVersionService.feedUrl = base + "notes-feed.xml";
		return server;
	}

	/**
	 * Creates and starts each service that the app asked for, as Android would.
	 */
	@SuppressWarnings("unchecked")
	static void runStartedServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(service, intent).create().startCommand(0, 1);
		}
	}

	/**
	 * Runs the main looper and the services started on it until done holds, for ten seconds at most.
	 */
	static boolean waitUntil(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			runStartedServices();
			if (done.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}
}
