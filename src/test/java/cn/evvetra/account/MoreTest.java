/*
 * Robolectric tests that drive the More screen, the reset flow, the settings screen and the offer
 * of a stored newer version through real views, then read the results back through Preference,
 * AllDataOperation and DBOperation. The helpers lay out the list, click rows, find a dialog by its
 * fragment tag and press its buttons. Each helper idles the main looper so that posted work, such
 * as dialogs, toasts and activity starts, is finished before the asserts. Started intents come
 * from the shadow activity's queue, so a test drains older entries when it needs the intent from
 * its own click.
 */
package cn.evvetra.account;

import static cn.evvetra.account.BillsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.evvetra.account.bean.BillBean;
import cn.evvetra.account.bean.VersionBean;
import cn.evvetra.account.data.AllDataOperation;
import cn.evvetra.account.data.DBOperation;
import cn.evvetra.account.data.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	/**
	 * Lays the list out at a fixed 480 by 3000 pixels so its rows exist as child views. Without a
	 * layout pass getChildAt returns null and a click has no view to act on. The tall height
	 * leaves room for all eight rows of the More screen.
	 */
	private static ListView items(FragmentActivity screen) {
		ListView items = (ListView) screen.findViewById(R.id.list_view);
		items.measure(0, 0);
		items.layout(0, 0, 480, 3000);
		return items;
	}

	/**
	 * Passes the same number as the view index, the position and the id. It then idles so any
	 * dialog, toast or activity start posted by the click is done before the caller checks.
	 */
	private static void click(FragmentActivity screen, int position) {
		ListView items = items(screen);
		items.performItemClick(items.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles first so the pending transaction that shows the dialog fragment is committed. If no
	 * fragment has the tag, getDialog is called on null and the test fails with a
	 * NullPointerException.
	 */
	private static AlertDialog shown(FragmentActivity screen, String tag) {
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	/**
	 * The button is one of the AlertDialog BUTTON_ constants. Idling afterwards lets the click's
	 * effect, such as a toast or an intent, arrive.
	 */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each call removes the oldest queued activity start and returns null once the queue is empty.
	 */
	private static Intent nextStarted(FragmentActivity screen) {
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void theMoreScreenSharesRatesAndTellsAboutTheApp() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().visible().get();
		// Empties the starts made while the screen was set up, so the next call returns the intent
		// caused by this test's own click.
		while (nextStarted(more) != null) {
		}
		ListView items = items(more);
		// The clicks below show that rows 4, 5, 6 and 7 share, rate, show the about dialog and
		// reset.
		assertEquals(8, items.getCount());
		assertEquals("Manage accounts", text(items.getChildAt(0), R.id.text1));
		assertEquals("Set a password", text(items.getChildAt(2), R.id.text1));
		assertEquals("Delete all data and settings", text(items.getChildAt(7), R.id.text2));

		// Sharing wraps an ACTION_SEND intent in a chooser, so the text is read from the chooser's
		// EXTRA_INTENT and not from the chooser itself.
		click(more, 4);
		Intent chooser = nextStarted(more);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Bookkeeping"));

		click(more, 5);
		assertEquals("market://details?id=cn.evvetra.account", nextStarted(more).getDataString());
		// The about dialog's positive button starts a mail intent whose text includes the Android
		// platform details.
		click(more, 6);
		AlertDialog about = shown(more, "about_dialog");
		String message = ((TextView) about.findViewById(android.R.id.message)).getText().toString();
		assertEquals("Version Bookkeeping(1.0)", message);
		press(about, AlertDialog.BUTTON_POSITIVE);
		Intent mail = nextStarted(more);
		assertEquals("mailto:feedback@bookkeeping.example", mail.getDataString());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Android"));

		// With checkActivities on, starting an intent that no activity resolves throws
		// ActivityNotFoundException. The rate row and the mail button then fall back to their
		// not-found toasts.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(more, 5);
		assertEquals("No app store found", ShadowToast.getTextOfLatestToast());
		click(more, 6);
		press(shown(more, "about_dialog"), AlertDialog.BUTTON_POSITIVE);
		assertEquals("No mail app found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resetAsksThenClearsEverything() {
		// Builds state for reset to remove: a recorded tea bill, an extra Bank account and a
		// password.
		MainActivity main = MainActivityTest.start();
		BillsTest.record(main, "5", false, "tea");
		AllDataOperation.addInitAccount(main, "Bank", 100);
		Preference.savePassword(main, true, "0125");
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().visible().get();

		click(more, 7);
		// The negative button keeps everything, so row 2 still offers to cancel the password.
		press(shown(more, "reset_dialog"), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Cancel the password", text(items(more).getChildAt(2), R.id.text1));
		assertTrue(Preference.isSetPassword(more));

		click(more, 7);
		// After a confirmed reset, one account is left and no account was modified today. Every
		// bill still stored carries tag_init, so the recorded tea bill is gone.
		press(shown(more, "reset_dialog"), AlertDialog.BUTTON_POSITIVE);
		assertEquals("The app was reset", ShadowToast.getTextOfLatestToast());
		assertEquals("Set a password", text(items(more).getChildAt(2), R.id.text1));
		assertTrue(!Preference.isSetPassword(more));
		assertEquals(1, Preference.getAccounts(more).length);
		assertTrue(AllDataOperation.getTodayModifyAccounts(more).isEmpty());
		for (BillBean bill : DBOperation.getAllAccounts(more, null)) {
			assertEquals("tag_init", bill.tag);
		}
	}

	@Test
	public void settingsAreShownStoredAndChangeTheScreens() {
		MainActivity main = MainActivityTest.start();
		BillsTest.record(main, "1234.5", false, "rent");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
		assertEquals("First day of the week: Sunday", text(settings.getWindow().getDecorView(), R.id.text_view_first_day_of_week));
		settings.findViewById(R.id.linear_layout_set_first_day_of_week).performClick();
		// Week item 1 is Monday and is stored as 1, replacing the Sunday default.
		shown(settings, "weekdays").getListView().performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("First day of the week: Monday", text(settings.getWindow().getDecorView(), R.id.text_view_first_day_of_week));
		assertEquals(1, Preference.getFirstDayOfWeek(settings));
		settings.findViewById(R.id.linear_layout_set_first_day_of_month).performClick();
		AlertDialog days = shown(settings, "monthdays");
		assertEquals(28, days.getListView().getCount());
		// The month list has 28 entries. Item 14 is stored as 14 and shown as day 15, so the
		// stored value is the zero-based position.
		days.getListView().performItemClick(null, 14, 14);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("First day of the month: 15", text(settings.getWindow().getDecorView(), R.id.text_view_first_day_of_month));
		assertEquals(14, Preference.getFirstDayOfMonth(settings));

		// One click on each switch row. The asserts below read the stored values after the click.
		settings.findViewById(R.id.relative_layout_show_currency_format).performClick();
		settings.findViewById(R.id.relative_layout_show_item_time).performClick();
		settings.findViewById(R.id.relative_layout_show_transfer_in_statistics).performClick();
		assertTrue(Preference.isShowCurrencyFormat(settings));
		assertTrue(!Preference.isShowItemTime(settings));
		assertTrue(!Preference.isShowTransferInfo(settings));

		// Starts a fresh MainActivity so its list is built after the settings changed. Adapter row
		// 1 holds the 1234.5 bill, shown with currency formatting and without its time.
		main = MainActivityTest.start();
		View row = MainActivityTest.list(main).findViewHolderForAdapterPosition(1).itemView;
		assertEquals("$1,234.50", text(row, R.id.text_view_money));
		assertEquals(View.GONE, row.findViewById(R.id.text_view_time).getVisibility());
	}

	/**
	 * Builds a stored update for versionCode 2 with the check time set to now. enforce sets
	 * isEnforce, and the last test shows that declining an enforced update closes the app.
	 */
	private static VersionBean newer(boolean enforce) {
		VersionBean version = new VersionBean();
		version.packageName = "cn.evvetra.account";
		version.versionCode = 2;
		version.versionName = "2.0";
		version.title = "Version 2.0";
		version.content = "Faster";
		version.downloadUrl = "https://bookkeeping.example/app.apk";
		version.isEnforce = enforce;
		version.checkTime = System.currentTimeMillis();
		return version;
	}

	@Test
	public void aStoredNewerVersionIsOfferedAtStart() {
		// The version is saved before MainActivity starts, so the start finds it and offers it.
		Preference.saveVersionInfo(RuntimeEnvironment.getApplication(), newer(false));
		MainActivity main = MainActivityTest.start();
		AlertDialog offer = shown(main, "version_dialog");
		assertEquals("Faster", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
		press(offer, AlertDialog.BUTTON_POSITIVE);
		// Skips other started intents until the ACTION_VIEW one for the download. If none is
		// queued, started becomes null and the test fails on getAction.
		while (true) {
			Intent started = nextStarted(main);
			if (Intent.ACTION_VIEW.equals(started.getAction())) {
				assertEquals("https://bookkeeping.example/app.apk", started.getDataString());
				break;
			}
		}

		main = MainActivityTest.start();
		// Declining a non-enforced update sets ignore, and the next start shows no version dialog.
		press(shown(main, "version_dialog"), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(Preference.getVersionInfo(main).ignore);
		main = MainActivityTest.start();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(main.getSupportFragmentManager().findFragmentByTag("version_dialog"));

		// With an enforced version, the negative button finishes MainActivity.
		Preference.saveVersionInfo(main, newer(true));
		main = MainActivityTest.start();
		press(shown(main, "version_dialog"), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());
	}
}
