package com.mellatro.patient;

import static org.junit.Assert.fail;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import cn.o.app.net.INetTask;
import cn.o.app.net.NetTask;
import cn.o.app.net.NetTaskListener;
import server.Server;

/**
 * Base of the Robolectric tests that reach the stand-in backend (stubs/server): starts it once per JVM and
 * empties its records before each test.
 */
public abstract class BackendTest {

	@Before
	public void startBackend() {
		Server.start();
		Server.reset();
	}

	/** Idles the main looper, where network answers arrive, until done holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the task with the application context, as SplashActivity runs its login, and returns its answer. */
	public static <Q, R> R run(NetTask<Q, R> task, Q request) {
		final AtomicReference<R> answer = new AtomicReference<R>();
		final AtomicReference<Exception> error = new AtomicReference<Exception>();
		task.setRequest(request);
		task.addListener(new NetTaskListener<Q, R>() {
			@Override
			public void onComplete(INetTask<Q, R> task, R response) {
				answer.set(response);
			}

			@Override
			public void onException(INetTask<Q, R> task, Exception e) {
				error.set(e);
			}
		});
		task.setContext(RuntimeEnvironment.getApplication());
		task.start();
		waitFor(() -> answer.get() != null || error.get() != null);
		if (error.get() != null) {
			throw new AssertionError(error.get());
		}
		return answer.get();
	}
}
