package com.os.soft.superlotto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.os.soft.osauth.pojo.User;
import com.os.soft.osauth.services.OSAuthService;
import com.os.soft.osauth.utils.OSAuthManager;
import com.os.soft.superlotto.activities.MainTabPageActivity;
import com.os.soft.superlotto.activities.OSFlashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/**
 * The host's part, as a phone does it: starts an activity, lets the main looper run, follows the activity it
 * starts. Its test {@link #start()} is the README's start command: the stand-in server on the settings' port,
 * then the app from its launcher until the main page shows, whose texts it prints.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {

	/**
	 * One server for the whole test JVM. Only the first call starts it and sets the URL
	 * properties, so a later call's port is ignored.
	 */
	private static StandInServer server;

	/** The stand-in server, started once; port 0 (tests) takes a free port. */
	public static StandInServer server(int port) {
		if (server == null) {
			try {
				server = StandInServer.start(port);
			} catch (java.io.IOException e) {
				throw new AssertionError(e);
			}
			String base = "http://127.0.0.1:" + server.port() + "/";
			System.setProperty("AppServerUrl", base + "app/");
			System.setProperty("Ssq_SsoServerUrl", base + "sso/");
			System.setProperty("CommunityServerUrl", base + "comm/");
			System.setProperty("PromotionUrl", base + "app/promotion.html");
		}
		return server;
	}

	/** Runs the main looper (and the app's threads) until the condition holds, at most 20 s. */
	public static void waitUntil(BooleanSupplier condition) {
		// This is a wall-clock deadline, not looper time: each round also sleeps, so the app's own
		// threads get real time to answer.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Advances the looper clock 100 ms per round so posted-delayed messages come due. The
			// sleep below lets background threads run meanwhile.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Runs what the last check left queued, so the caller sees a settled main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Follows the activity that {@code from} started, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) {
		// Taking the intent consumes it: a second follow on the same activity gets the next one
		// started, or fails.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
		}
		try {
			// Needs an explicit intent, because the class is read from its component.
			Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
			T activity = Robolectric.buildActivity(cls, next).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the app from its launcher activity and returns the main page once the splash hands over. */
	public static MainTabPageActivity launch(Intent intent) {
		// The main page embeds its tabs with LocalActivityManager, which SDK 35's sandbox-activity flag
		// breaks under Robolectric (no system context): the flag is off, as on a phone without the SDK sandbox.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		// The binding is registered before the splash is built, so a bind made during its start-up
		// gets this binder.
		bindAuthService();
		// A start is a new process: the connection an earlier test (or start) left open goes, else the app
		// would go on with that test's database file.
		com.pelrimex.common.utils.DataUtils.closeDb();
		// Nor the app's request queue (OSHttpUtils): an answer an earlier test left undelivered keeps its address
		// in Volley's waiting list, and every later request to it would wait for that answer for ever.
		if (com.pelrimex.common.context.AppContext.activeContext != null) {
			com.os.soft.http.utils.OSHttpUtils http = com.os.soft.http.utils.OSHttpUtils.getInstance();
			com.android.volley.RequestQueue old = ReflectionHelpers.getField(http, "queue");
			// Every pending request of the old queue is cancelled and its threads stopped before a
			// fresh queue replaces it in the field.
			old.cancelAll(request -> true);
			old.stop();
			ReflectionHelpers.setField(http, "queue", com.android.volley.toolbox.Volley.newRequestQueue(RuntimeEnvironment.getApplication()));
		}
		final OSFlashActivity flash = Robolectric.buildActivity(OSFlashActivity.class, intent).setup().get();
		// Only once the splash is finishing has it started the page that follow picks up.
		waitUntil(() -> flash.isFinishing());
		return follow(flash);
	}

	/**
	 * As the system does for the app's bindService: the account service OSAuthService is created and its binder
	 * handed to the connection. A new process has no connection yet, so the one a former test made is dropped.
	 */
	public static void bindAuthService() {
		Application app = RuntimeEnvironment.getApplication();
		// The binding is keyed on this intent, so it must equal the one the app binds with: same
		// action, same package.
		Intent intent = new Intent(OSAuthService.class.getName()).setPackage(app.getPackageName());
		IBinder binder = Robolectric.buildService(OSAuthService.class, intent).create().get().onBind(intent);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, OSAuthService.class), binder);
		// Cleared so the manager binds again and does not keep the binder of an earlier service
		// instance.
		ReflectionHelpers.setStaticField(OSAuthManager.class, "outhServiceAIDL", null);
		ReflectionHelpers.setStaticField(OSAuthManager.class, "user", new User());
	}

	/** Waits until the content page has loaded its data: its progress bar is hidden. */
	public static void loaded(Activity page) {
		View loader = page.findViewById(R.id.contentBase_progressBar);
		// A page without this progress bar counts as loaded at once.
		waitUntil(() -> loader == null || loader.getVisibility() != View.VISIBLE);
	}

	/** The page a web view gets for the url: GET, or a POST of the form fields when given. */
	public static String fetch(String url, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			if (form != null) {
				// Writing a body after setDoOutput makes HttpURLConnection send a POST.
				c.setDoOutput(true);
				c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			}
			// An error status (400 and above) throws here, which turns into an AssertionError.
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** A tap on the page's link {@code javascript:<bridge>.<method>('<arg>')}: the web view calls the app's JS bridge. */
	public static void tapLink(WebView web, String page, String method) throws Exception {
		// The method name goes into the pattern unquoted, so it must be a plain identifier. The
		// argument may hold no single quote. Example: href="javascript:b.doNotDisturb('p1')" gives
		// bridge "b" and argument "p1".
		Matcher link = Pattern.compile("href=\"javascript:(\\w+)\\." + method + "\\('([^']*)'\\)\"").matcher(page);
		if (!link.find()) {
			throw new AssertionError("no link to " + method + " in " + page);
		}
		Object bridge = shadowOf(web).getJavascriptInterface(link.group(1));
		java.lang.reflect.Method call = bridge.getClass().getMethod(method, String.class);
		// The bridge's class may not be public, and invoking even its public method through
		// reflection then needs this.
		call.setAccessible(true);
		call.invoke(bridge, link.group(2));
		// Runs whatever the call posted to the main thread before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the visible views, one a line. */
	public static String screen(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A view that is not visible hides its whole subtree, so none of its children are
		// collected.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped so blank views add no empty lines. Buttons count, being
		// TextViews.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	@Test
	public void start() {
		// Uses the configured port, not a free one, so the server is reachable where the settings
		// say.
		server(Integer.parseInt(StandInServer.setting("port")));
		MainTabPageActivity main = launch(new Intent());
		// The progress bar lives in the embedded tab page, so the wait is on that page, not the
		// main one.
		loaded(main.getLocalActivityManager().getCurrentActivity());
		System.out.println("=== " + main.getClass().getSimpleName());
		System.out.print(screen(main.getWindow().getDecorView()));
	}
}
