package com.alnora.gzhgspb.service;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;

import server.ContentServer;

/**
 * Starts the content-server stand-in (stubs/server) in the test JVM, once per Robolectric sandbox, and points the
 * app at it. ConnectServerObject.BASE_URL is a static final copy of the base URL taken when that class is first
 * loaded, so the server keeps running for the whole sandbox and takes the app's own port (R.string.base_url) when
 * that is free; otherwise any free port. Its state (users, comments, uploads...) goes to a new temporary folder, so
 * every run starts with none.
 */
public class LocalContentServer {

	private static ContentServer server;

	public static synchronized ContentServer start() throws IOException {
		if (server == null) {
			File data = new File(ContentServer.DEFAULT_DATA_DIR);
			File state = Files.createTempDirectory("server-state").toFile();
			try {
				server = ContentServer.start(ContentServer.DEFAULT_PORT, data, state);
			} catch (BindException e) {
				server = ContentServer.start(0, data, state);
			}
		}
		NetWorkTools.resetBaseUrl(server.getBaseUrl());
		return server;
	}
}
