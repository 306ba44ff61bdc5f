/*
 * Tests the main bill-entry screen: its first-start state, recording two bills through the form,
 * refusing an empty amount, and how an entrance view follows the keyboard frame in a Chinese
 * locale. It also holds static helpers the other test classes import. start builds a visible
 * MainActivity, bill stores a bill directly, find searches a view tree, dialog and ok work a
 * fragment's support dialog, and list lays out the main RecyclerView. Amounts are kept in
 * hundredths, so "12.50" is stored as 1250.
 */
package cn.evvetra.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.evvetra.account.bean.BillBean;
import cn.evvetra.account.data.AllDataOperation;
import cn.evvetra.account.data.DBOperation;
import cn.evvetra.account.util.FloatLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Captured when JUnit creates the test instance and restored after every test, since one test
	 * switches the default to Locale.CHINA.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	static MainActivity start() {
		// setup() runs create, start, postCreate and resume, and visible() attaches the window so
		// views can be shown and clicked.
		return Robolectric.buildActivity(MainActivity.class).setup().visible().get();
	}

	/**
	 * Static, so the count keeps rising across every test and class in the same JVM and no two
	 * bills share a createTime.
	 */
	private static long unique;

	/**
	 * Stores a bill through the app's own call; its createTime follows its time, kept unique, as
	 * the backup groups bills by createTime.
	 */
	static void bill(android.app.Activity activity, String account, long money, String tag, String description,
			long accountTime) {
		BillBean bill = new BillBean();
		// Two bills at the same time t get createTime t+1 and t+2.
		bill.createTime = accountTime + (++unique);
		bill.lastModifyTime = System.currentTimeMillis();
		bill.accountTime = accountTime;
		bill.showTime = cn.evvetra.util.tools.TimeUtil.getTime(accountTime);
		bill.money = money;
		bill.accountName = account;
		bill.tag = tag;
		bill.description = description;
		AllDataOperation.saveOneNormalAccount(activity, bill);
	}

	static <T extends View> T find(View root, Class<T> type) {
		// Depth-first and pre-order: the root itself counts, children are searched in index order,
		// and null comes back when nothing matches.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The support dialog that fragment shows under tag, after the looper ran. */
	static android.support.v7.app.AlertDialog dialog(Fragment fragment, String tag) {
		// Idles first so the dialog fragment's show transaction has committed; the lookup uses the
		// fragment's child manager, and a missing tag gives a NullPointerException.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(tag);
		return (android.support.v7.app.AlertDialog) dialog.getDialog();
	}

	/** Presses a dialog's OK button; the dialog answers through the main looper. */
	static void ok(android.support.v7.app.AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static RecyclerView list(MainActivity activity) {
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
		// measure(0, 0) passes UNSPECIFIED specs; the fixed 480x2000 layout is what makes the view
		// holders bindable by position.
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return list;
	}

	@Test
	public void firstStartShowsTheBillFormAndAnEmptyTodayList() {
		MainActivity activity = start();
		assertTrue(activity.findViewById(R.id.edit_text_money).isShown());
		assertEquals("Default account", ((TextView) activity.findViewById(R.id.text_view_account)).getText().toString());
		RecyclerView list = list(activity);
		// One item even with no bills, while the add button stays disabled until an amount is
		// typed.
		assertEquals(1, list.getAdapter().getItemCount());
		assertTrue(activity.findViewById(R.id.button_statistics).isShown());
		assertTrue(!activity.findViewById(R.id.button_add).isEnabled());
	}

	@Test
	public void aBillRecordedFromTheFormIsListedAndStored() {
		MainActivity activity = start();
		Fragment form = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_edit_bill);
		((EditText) activity.findViewById(R.id.edit_text_money)).setText("12.50");
		activity.findViewById(R.id.radio_button_income).performClick();
		activity.findViewById(R.id.text_view_tag).performClick();
		// Item 1 of the tag list is the one stored as "Food" below.
		dialog(form, "tags_dialog").getListView().performItemClick(null, 1, 1);
		activity.findViewById(R.id.text_view_account_date).performClick();
		android.support.v7.app.AlertDialog dateDialog = dialog(form, "date_dialog");
		// Month 0 is January, so the date is 31 January 2026; only the minute is changed on the
		// time dialog.
		find(dateDialog.getWindow().getDecorView(), DatePicker.class).updateDate(2026, 0, 31);
		ok(dateDialog);
		activity.findViewById(R.id.text_view_account_time).performClick();
		android.support.v7.app.AlertDialog timeDialog = dialog(form, "time_dialog");
		TimePicker timePicker = find(timeDialog.getWindow().getDecorView(), TimePicker.class);
		timePicker.setCurrentMinute(45);
		ok(timeDialog);
		((EditText) activity.findViewById(R.id.edit_text_description)).setText("salary");
		assertTrue(activity.findViewById(R.id.button_add).isEnabled());
		activity.findViewById(R.id.button_add).performClick();

		// The add button clears the amount field after storing; the second bill, "3" as outlay, is
		// saved through the menu instead.
		assertEquals("", ((EditText) activity.findViewById(R.id.edit_text_money)).getText().toString());
		((EditText) activity.findViewById(R.id.edit_text_money)).setText("3");
		activity.findViewById(R.id.radio_button_outlay).performClick();
		shadowOf(activity).clickMenuItem(R.id.menu_save);

		RecyclerView list = list(activity);
		// Three items: position 1 is the newest bill and position 2 the first one, shown as "12.5"
		// with its income label.
		assertEquals(3, list.getAdapter().getItemCount());
		View newest = list.findViewHolderForAdapterPosition(1).itemView;
		assertEquals("3", ((TextView) newest.findViewById(R.id.text_view_money)).getText().toString());
		View first = list.findViewHolderForAdapterPosition(2).itemView;
		assertEquals("12.5", ((TextView) first.findViewById(R.id.text_view_money)).getText().toString());
		assertEquals("Income ", ((TextView) first.findViewById(R.id.text_view_money_type)).getText().toString());

		// Ordered by _money with the false flag, the bills come out as 1250, the initial-money
		// bill, then -300; the initial one is checked and taken out at index 1.
		ArrayList<BillBean> stored = DBOperation.getAllAccountsNoDeleted(activity, "_money", false);
		// The default account's initial-money bill comes with the first start.
		assertEquals("tag_init", stored.remove(1).tag);
		assertEquals(2, stored.size());
		BillBean bill = stored.get(0);
		assertEquals(1250, bill.money);
		assertEquals("Food", bill.tag);
		// The default account is stored under the empty name.
		assertEquals("", bill.accountName);
		assertEquals("salary", bill.description);
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(bill.accountTime);
		assertEquals(2026, time.get(Calendar.YEAR));
		assertEquals(0, time.get(Calendar.MONTH));
		assertEquals(31, time.get(Calendar.DAY_OF_MONTH));
		assertEquals(45, time.get(Calendar.MINUTE));
		// "3" recorded as outlay is stored as -300.
		assertEquals(-300, stored.get(1).money);
	}

	@Test
	public void anEmptyAmountIsRefused() {
		MainActivity activity = start();
		shadowOf(activity).clickMenuItem(R.id.menu_save);
		assertEquals("Enter an amount", ShadowToast.getTextOfLatestToast());
		assertTrue(DBOperation.getAllAccountsNoDeleted(activity).isEmpty());
	}

	@Test
	public void theAppWallEntranceFollowsTheKeyboardInChinese() {
		// Set before start so the screen is built in Chinese; tasks run inline and the idle lets
		// posted work finish.
		Locale.setDefault(Locale.CHINA);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MainActivity activity = start();
		shadowOf(Looper.getMainLooper()).idle();
		FloatLayout frame = (FloatLayout) activity.findViewById(R.id.float_layout_keyboard_frame);
		View entrance = activity.findViewById(R.id.image_view_show_umeng_xp);
		int limit = activity.getResources().getDimensionPixelSize(R.dimen.float_layout_show_limit);

		// A frame 100 px taller than the limit shows the entrance, and one 100 px shorter hides
		// it. Growing past the limit again brings it back, so it follows every layout rather than
		// only the first.
		frame.layout(0, 0, 480, limit + 100);
		assertEquals(View.VISIBLE, entrance.getVisibility());
		frame.layout(0, 0, 480, limit - 100);
		assertEquals(View.GONE, entrance.getVisibility());
		frame.layout(0, 0, 480, limit + 200);
		assertEquals(View.VISIBLE, entrance.getVisibility());

		// Clicking the entrance shows a platform AlertDialog.
		entrance.performClick();
		AlertDialog wall = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(wall);
		assertTrue(wall.isShowing());
	}
}
