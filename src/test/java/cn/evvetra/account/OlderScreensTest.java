/*
 * Robolectric tests for the monthly chart, the web screen and the older account screen. AsyncTask
 * work is run on the calling thread by setting the executor to Runnable::run. It is collected into
 * a list instead when a test needs the activity to pause, save its state and stop before the work
 * runs. The account test runs a local BookkeepingServer on the port taken from the
 * bookkeeping.server system property and stops it in a finally block. Native graphics mode lets
 * the chart measure its text.
 */
package cn.evvetra.account;

import static cn.evvetra.account.BillsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import cn.evvetra.account.data.AllDataOperation;
import cn.evvetra.account.fragment.AccountFragment;
import cn.evvetra.account.fragment.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;

import server.BookkeepingServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the chart measures its text
public class OlderScreensTest {

	/**
	 * month0 is a zero-based Calendar month (0 is January), and the bill is dated at noon. Money
	 * is in hundredths, so -1000 is an outlay of 10.
	 */
	private static void bill(MainActivity main, String account, long money, int year, int month0, int day) {
		Calendar time = Calendar.getInstance();
		time.set(year, month0, day, 12, 0, 0);
		MainActivityTest.bill(main, account, money, "Food", "", time.getTimeInMillis());
	}

	@Test
	public void theMonthlyChartShowsEachMonthOfTheChosenAccount() {
		// Runs the startup tasks and bill inserts inline so the data exists before the chart
		// loads.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MainActivity main = MainActivityTest.start();
		AllDataOperation.addInitAccount(main, "Bank", 0);
		bill(main, "", -1000, 2026, 0, 10);
		bill(main, "", 5000, 2026, 2, 5);
		bill(main, "Bank", 2500, 2026, 3, 7);
		// The empty account name selects the account that holds the January and March bills.
		Intent intent = new Intent().putExtra(MonthlyChartActivity.INTENT_CURRENT_ACCOUNT, "");
		// Left while loading: the load still ends without a crash.
		ArrayList<Runnable> loads = new ArrayList<Runnable>();
		// Queues the chart's load instead of running it, takes the activity through pause, state
		// save and stop, then runs the load and idles so its result reaches a stopped activity.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		Robolectric.buildActivity(MonthlyChartActivity.class, intent).setup().pause().saveInstanceState(new Bundle()).stop();
		loads.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A second chart is built with inline loading for the checks.
		MonthlyChartActivity chart = Robolectric.buildActivity(MonthlyChartActivity.class, intent).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		LinearLayout months = (LinearLayout) chart.findViewById(R.id.main_monthly_chart_list);
		// Months run newest first, and the empty February still gets a row. The 5000 March income
		// shows as balance 50, and the -1000 January bill shows as outlay 10.
		assertEquals(3, months.getChildCount());
		assertEquals("2026-03 Balance 50", text(months.getChildAt(0), R.id.listview_monthly_balance_time));
		assertEquals("2026-02 Balance 0", text(months.getChildAt(1), R.id.listview_monthly_balance_time));
		assertEquals("Outlay 10", text(months.getChildAt(2), R.id.listview_monthly_balance_alloutlay));

		((Spinner) chart.findViewById(R.id.main_history_list_account_spinner)).setSelection(0);
		// After account position 0 is selected, the list spans four months. The top row is April,
		// with income 25 from the 2500 Bank bill.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, months.getChildCount());
		assertEquals("Income 25", text(months.getChildAt(0), R.id.listview_monthly_balance_allincome));
	}

	@Test
	public void theWebScreenShowsThePageWithItsTitleAndProgress() {
		WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent()
				.putExtra(WebActivity.INTENT_EXTRA_OPEN_URL, "https://bookkeeping.example/help")
				.putExtra(WebActivity.INTENT_EXTRA_TITLE, "Help")).setup().get();
		WebView page = (WebView) web.findViewById(R.id.web_view);
		assertEquals("https://bookkeeping.example/help", shadowOf(page).getLastLoadedUrl());
		assertEquals("Help", web.getTitle().toString());
		ProgressBar progress = (ProgressBar) web.findViewById(R.id.progress_bar_web_view);
		// The shadow WebView records the loaded URL but runs no page, so the client callbacks are
		// called by hand to drive the progress bar.
		shadowOf(page).getWebViewClient().onPageStarted(page, "https://bookkeeping.example/help", null);
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 60);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(60, progress.getProgress());
		shadowOf(page).getWebViewClient().onPageFinished(page, "https://bookkeeping.example/help");
		assertEquals(View.GONE, progress.getVisibility());

		// Without the URL and title extras, the activity finishes at once.
		assertTrue(Robolectric.buildActivity(WebActivity.class).setup().get().isFinishing());
	}

	@Test
	public void theOlderAccountScreenRegistersAndLogsOut() throws Exception {
		// The server's log goes into a discarded buffer.
		BookkeepingServer server = new BookkeepingServer(URI.create(System.getProperty("bookkeeping.server")).getPort(),
				new PrintStream(new ByteArrayOutputStream())).start();
		try {
			// Runs requests inline so each click's server reply arrives within the click and the
			// idle that follows.
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			AccountActivity screen = Robolectric.buildActivity(AccountActivity.class).setup().visible().get();
			shadowOf(Looper.getMainLooper()).idle();
			// The screen opens on the login page. Registering switches it to the account page, and
			// logging out returns it to login.
			assertTrue(page(screen) instanceof LoginFragment);
			page(screen).getView().findViewById(R.id.text_view_register_free).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			View form = page(screen).getView();
			((EditText) form.findViewById(R.id.edit_text_account_email)).setText("old@home.example");
			((EditText) form.findViewById(R.id.edit_text_account_password)).setText("secret1");
			((EditText) form.findViewById(R.id.edit_text_account_repassword)).setText("secret1");
			form.findViewById(R.id.button_account_register).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(page(screen) instanceof AccountFragment);
			page(screen).getView().findViewById(R.id.text_view_account_logout).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(page(screen) instanceof LoginFragment);
		} finally {
			server.stop();
		}
	}

	/**
	 * The current page is whichever fragment sits in R.id.content.
	 */
	private static Fragment page(AccountActivity screen) {
		return screen.getSupportFragmentManager().findFragmentById(R.id.content);
	}
}
