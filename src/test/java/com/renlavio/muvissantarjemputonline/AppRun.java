package com.renlavio.muvissantarjemputonline;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renlavio.muvissantarjemputonline.hlp.AppUtils;

import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app under Robolectric against a fresh server stand-in (stubs/server.py) on the port
 * of the app's server address.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun
{
	private static Process server;

	@Before
	public void startServer() throws Exception
	{
		stopServer();
		URL url = new URL(AppUtils.URL_SERVER);
		server = new ProcessBuilder("python3", "stubs/server.py", String.valueOf(url.getPort())).inheritIO().start();
		for (int i = 0; ; i++)
		{
			try (Socket socket = new Socket(url.getHost(), url.getPort()))
			{
				return;
			} catch (IOException e)
			{
				if (i == 100 || !server.isAlive())
				{
					throw e;
				}
				Thread.sleep(50);
			}
		}
	}

	@AfterClass
	public static void stopServer() throws InterruptedException
	{
		if (server != null)
		{
			server.destroy();
			server.waitFor();
		}
	}

	/** Leaves the session of a stand-in account, as a sign-in would. */
	protected static void signIn(String token)
	{
		RuntimeEnvironment.getApplication().getSharedPreferences("session", 0).edit()
				.putString("session_token", token).commit();
	}

	/** Runs the main looper until the server's answer has been handled. */
	protected static void await(BooleanSupplier done) throws InterruptedException
	{
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
