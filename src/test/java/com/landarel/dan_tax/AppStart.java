package com.landarel.dan_tax;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test: runs the app as its host does. Robolectric creates the application and
 * the launcher activity that the manifest names, with the stand-in server behind them, and this
 * prints what the home screen shows. README.md gives the command; the plain test run leaves it out.
 */
public class AppStart extends TaxTestBase {
	@Test
	public void start() throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity home = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("application: " + app.getClass().getName());
		System.out.println("launcher: " + home.getClass().getName() + " (" + home.getTitle() + ")");
		GridView grid = home.findViewById(R.id.GridView);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			System.out.println("  " + (i + 1) + ". " + ((TextView) item.findViewById(R.id.ItemText)).getText());
		}
		// the version check of the launch answers from the stand-in server
		waitFor(() -> !com.landarel.dan_tax.data.DataHelper.getInstance().getVersionData(home).isEmpty());
		System.out.println("versions from the server: " + com.landarel.dan_tax.data.DataHelper.getInstance().getVersionData(home));
	}
}
