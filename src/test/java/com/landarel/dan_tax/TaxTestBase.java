package com.landarel.dan_tax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Runs the app against the stand-in server on loopback: the platform's HTTP proxy setting points
 * every host the app names at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TaxTestBase {
	protected static StandInServer server;

	static {
		try {
			server = new StandInServer(0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	/**
	 * Starts the activity as the device does: its window makes the options menu through
	 * onCreateOptionsMenu when the activity first shows, before the first answer of its requests.
	 */
	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume();
		try {
			Method invalidate = controller.get().getWindow().getClass().getDeclaredMethod("doInvalidatePanelMenu", int.class);
			invalidate.setAccessible(true);
			invalidate.invoke(controller.get().getWindow(), Window.FEATURE_ACTION_BAR);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return controller.visible().get();
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, null);
	}

	/** Runs the main looper until the condition holds, as the app's worker threads post back. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The message of the newest alert dialog shown, or null. */
	protected static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null || !dialog.isShowing())
			return null;
		TextView message = dialog.findViewById(android.R.id.message);
		return message == null ? null : message.getText().toString();
	}

	/** Waits until the newest progress dialog is gone and the work posted after it has run. */
	protected static void waitLoaded() {
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The number of data rows of a list whose adapter the list view wraps with a header or footer. */
	protected static int rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Points the platform's proxy setting back at the stand-in server, or at a port where none listens. */
	protected static void online(boolean on) throws IOException {
		int port = server.port();
		if (!on)
			try (ServerSocket closed = new ServerSocket(0)) {
				port = closed.getLocalPort();
			}
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/**
	 * Ten rows first with the "more" footer shown; a tap that meets a network error brings
	 * nothing, and the next tap brings the rest and hides it.
	 */
	protected static void assertPagedByMore(Activity activity, ListView list, int all) throws IOException {
		waitFor(() -> rows(list) == 10);
		View more = activity.findViewById(R.id.listview_footer_more_btn);
		assertEquals(View.VISIBLE, ((View) more.getParent()).getVisibility());
		online(false);
		more.performClick();
		waitForDialog("网络错误，请检查网络连接后重试");
		online(true);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		assertEquals(10, rows(list));
		more.performClick();
		waitFor(() -> rows(list) == all);
		assertEquals(View.GONE, ((View) more.getParent()).getVisibility());
	}

	/** The view an activity set with setContentView(view). */
	@SuppressWarnings("unchecked")
	protected static <V extends View> V content(Activity activity) {
		return (V) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Taps a button of the dialog; the dialog hands the tap on through the main looper. */
	protected static void clickButton(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void waitForDialog(String message) {
		waitFor(() -> message.equals(dialogMessage()));
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The options menu that the activity's window made through onCreateOptionsMenu. */
	protected static Menu menu(Activity activity) {
		try {
			Method state = activity.getWindow().getClass().getDeclaredMethod("getPanelState", int.class, boolean.class);
			state.setAccessible(true);
			Object panel = state.invoke(activity.getWindow(), Window.FEATURE_OPTIONS_PANEL, true);
			Field field = panel.getClass().getDeclaredField("menu");
			field.setAccessible(true);
			return (Menu) field.get(panel);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Selects the menu item with this order value, as a tap on it does. */
	protected static void selectMenuOrder(Activity activity, int order) {
		Menu menu = menu(activity);
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getOrder() == order) {
				activity.onMenuItemSelected(0, menu.getItem(i));
				return;
			}
		throw new AssertionError("no menu item of order " + order);
	}
}
