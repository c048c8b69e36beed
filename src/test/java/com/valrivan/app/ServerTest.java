package com.valrivan.app;

import com.valrivan.stubserver.StubServer;

import java.net.URL;

/**
 * Base of the tests that need the app's servers: starts the replacement server of stubs/server,
 * once per run, on the port that BuildConfig.API_URL names.
 */
public abstract class ServerTest extends AppTest
{
	protected static StubServer server;

	protected static synchronized StubServer server() throws Exception
	{
		if (server == null)
		{
			server = StubServer.start(new URL(BuildConfig.API_URL).getPort());
		}
		return server;
	}
}
