/*
 * Drives the history screen end to end under Robolectric. A setup stores three bills in two
 * accounts, across this month and last. Each test then opens HistoryActivity and works through its
 * fragments, its dialogs and the activities it starts. AsyncTasks run inline so loads finish
 * before the assertions. The helpers idle the main looper before reading fragments or dialogs,
 * because committed transactions and shown dialogs only take effect once the looper runs. Amounts
 * are stored in hundredths, so a stored 5000 shows as "50", and lists are measured by hand because
 * a ListView only has child rows after layout.
 */
package cn.evvetra.account;

import static cn.evvetra.account.BillsTest.text;
import static cn.evvetra.account.MainActivityTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import cn.evvetra.account.bean.BillBean;
import cn.evvetra.account.data.AllDataOperation;
import cn.evvetra.account.data.DBOperation;
import cn.evvetra.account.fragment.ChartPieFragment;
import cn.evvetra.account.fragment.GeneralFragment;
import cn.evvetra.account.fragment.MonthlyFragment;
import cn.evvetra.account.fragment.SimpleBillItemsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the charts measure their text
public class HistoryTest {

	/**
	 * Started main screen, used as the Context for every bill the setup and the tests store.
	 */
	private MainActivity main;

	/**
	 * Builds the shared data: lunch (-1200) in the default account "" and pay (+5000) in "Bank"
	 * today, and old dinner (-800) last month. Setting the executor first makes every AsyncTask,
	 * including those MainActivity starts, run on the calling thread.
	 */
	@Before
	public void record() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		main = MainActivityTest.start();
		AllDataOperation.addInitAccount(main, "Bank", 0);
		Calendar time = Calendar.getInstance();
		bill("", -1200, "Food", "lunch", time);
		bill("Bank", 5000, "Salary", "pay", time);
		// Moving to day 1 before stepping back a month puts the old bill on the same day the first
		// test later picks as its starting date, so that filter takes it in.
		time.set(Calendar.DAY_OF_MONTH, 1);
		time.add(Calendar.MONTH, -1);
		bill("", -800, "Food", "old dinner", time);
	}

	/**
	 * The Calendar is read into millis at once, so changing it afterwards does not touch bills
	 * already stored.
	 */
	private void bill(String account, long money, String tag, String description, Calendar time) {
		MainActivityTest.bill(main, account, money, tag, description, time.getTimeInMillis());
	}

	/**
	 * Idles first so pending fragment transactions are committed, then returns the first fragment
	 * of the type. Failing to find one is an AssertionError rather than null, so a missing page
	 * fails at the lookup.
	 */
	private static <T extends Fragment> T page(android.support.v4.app.FragmentActivity screen, Class<T> type) {
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return type.cast(fragment);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/**
	 * Lays the list out at an exact 480x3000 so every row of these short lists becomes a child;
	 * getChildAt only reaches rows that were laid out, and callers lay out again after the data
	 * changes.
	 */
	private static ListView laidOut(View root, int id) {
		ListView list = (ListView) root.findViewById(id);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 3000);
		return list;
	}

	/**
	 * Looks the tag up in the activity's own fragment manager, unlike MainActivityTest.dialog
	 * which uses a fragment's child manager, and casts to the platform AlertDialog.
	 */
	private static AlertDialog shown(android.support.v4.app.FragmentActivity screen, String tag) {
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	/** Presses a button of a platform or support alert; both give their buttons these ids. */
	private static void press(android.app.Dialog dialog, int button) {
		// BUTTON_POSITIVE maps to button1 and BUTTON_NEGATIVE to button2, and any other value
		// falls to button3; the idle afterwards lets whatever the click posted run.
		dialog.findViewById(button == AlertDialog.BUTTON_POSITIVE ? android.R.id.button1
				: button == AlertDialog.BUTTON_NEGATIVE ? android.R.id.button2 : android.R.id.button3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theHistoryListsTheMonthsBillsByAccountAndDateAndEditsThem() {
		// The list first shows only lunch, one of this month's bills. Three navigation entries are
		// offered, and entry 0 widens the list to both of this month's bills, with income 5000
		// shown as "50".
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().visible().get();
		BillItemsFragment bills = page(history, BillItemsFragment.class);
		ListView rows = laidOut(bills.getView(), R.id.main_history_list_listview);
		assertEquals(1, bills.accountList.size());
		assertEquals("lunch", text(rows.getChildAt(0), R.id.listview_item_account_description));
		assertEquals(3, history.getSupportActionBar().getNavigationItemCount());

		history.getSupportActionBar().setSelectedNavigationItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, bills.accountList.size());
		assertEquals("50", text(bills.getView(), R.id.listview_header_history_textview_show_all_income));

		// The starting-time button opens a support date dialog; moving it to day 1 of last month
		// and pressing OK brings old dinner into the list, making three bills.
		bills.getView().findViewById(R.id.button_set_starting_time).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		android.support.v7.app.AlertDialog from = (android.support.v7.app.AlertDialog)
				((DialogFragment) history.getSupportFragmentManager().findFragmentByTag("starting_date_dialog")).getDialog();
		Calendar lastMonth = Calendar.getInstance();
		lastMonth.add(Calendar.MONTH, -1);
		find(from.getWindow().getDecorView(), DatePicker.class).updateDate(lastMonth.get(Calendar.YEAR), lastMonth.get(Calendar.MONTH), 1);
		MainActivityTest.ok(from);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, bills.accountList.size());

		// Laid out again because the adapter now holds three rows and the old children are stale.
		rows = laidOut(bills.getView(), R.id.main_history_list_listview);
		// Keeps the last index whose description matches; it stays -1 if none does.
		int dinner = -1;
		for (int i = 0; i < bills.accountList.size(); i++) {
			dinner = "old dinner".equals(bills.accountList.get(i).discription) ? i : dinner;
		}
		rows.performItemClick(rows.getChildAt(dinner), dinner, dinner);
		AlertDialog detail = shown(history, "detail_dialog");
		assertTrue(((android.widget.TextView) detail.findViewById(android.R.id.message)).getText().toString().contains("old dinner"));
		// The neutral button of the detail dialog asks to edit the bill; the started Intent is
		// replayed into a real ModifyActivity.
		press(detail, AlertDialog.BUTTON_NEUTRAL);
		Intent modify = shadowOf(history).getNextStartedActivity();
		ModifyActivity editor = Robolectric.buildActivity(ModifyActivity.class, modify).setup().get();
		((EditText) editor.findViewById(R.id.edit_text_money)).setText("9");
		shadowOf(editor).clickMenuItem(R.id.menu_save);
		// Saving "9" on an outlay must store -900: the sign of the old bill is kept and 9 becomes
		// 900 hundredths.
		boolean changed = false;
		for (BillBean bill : DBOperation.getAllAccountsNoDeleted(main)) {
			changed |= "old dinner".equals(bill.description) && bill.money == -900;
		}
		assertTrue(changed);

		// Row 0 goes through detail, then the negative button, then the delete confirmation's
		// positive button, so one of the three bills goes and two remain.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		press(shown(history, "detail_dialog"), AlertDialog.BUTTON_NEGATIVE);
		press(((DialogFragment) history.getSupportFragmentManager().findFragmentByTag("delete_dialog")).getDialog(),
				AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, AllDataOperation.getAllBills(main, null).size());

		shadowOf(history).clickMenuItem(R.id.menu_data);
		assertEquals(DataHandleActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
		shadowOf(history).clickMenuItem(R.id.menu_more);
		assertEquals(MoreActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
	}

	/** Income, outlay, transfers in and out, as the bills page's header shows them. */
	private static String totals(View header) {
		// Joined with single spaces so one string comparison checks all four header figures in
		// this order.
		return text(header, R.id.listview_header_history_textview_show_all_income) + " "
				+ text(header, R.id.listview_header_history_textview_show_all_outlay) + " "
				+ text(header, R.id.listview_header_history_textview_show_all_transfer_in) + " "
				+ text(header, R.id.listview_header_history_textview_show_all_transfer_out);
	}

	@Test
	public void aTransferReadsAsATransferAndIsEditedInTheTransferList() {
		// Moves 20000 from Bank to the default account "" with the description the test searches
		// for.
		AllDataOperation.addNewTransferAccount(main, 20000, "Bank", "", System.currentTimeMillis(), "to wallet");
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().visible().get();
		BillItemsFragment bills = page(history, BillItemsFragment.class);
		View header = bills.getView();
		// Before any navigation choice the header reads "0 12 200 0": lunch's 1200 as outlay and
		// the 20000 as transfer in. Entry 0 adds pay's 5000 as income and the same 20000 as
		// transfer out, giving "50 12 200 200".
		assertEquals("0 12 200 0", totals(header));
		history.getSupportActionBar().setSelectedNavigationItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("50 12 200 200", totals(header));

		ListView rows = laidOut(header, R.id.main_history_list_listview);
		int transfer = 0;
		// Walks to the transfer row; if it were absent, get would throw IndexOutOfBoundsException
		// rather than loop forever.
		while (!"to wallet".equals(bills.accountList.get(transfer).discription)) {
			transfer++;
		}
		assertEquals("Transfer", text(rows.getChildAt(transfer), R.id.listview_item_account_tag));
		rows.performItemClick(rows.getChildAt(transfer), transfer, transfer);
		AlertDialog detail = shown(history, "detail_dialog");
		assertTrue(((android.widget.TextView) detail.findViewById(android.R.id.message)).getText().toString().contains("Transfer"));
		// Editing a transfer does not stay in ModifyActivity: it finishes at once and hands on to
		// TransferListActivity.
		press(detail, AlertDialog.BUTTON_NEUTRAL);
		ModifyActivity editor = Robolectric.buildActivity(ModifyActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
		assertTrue(editor.isFinishing());
		assertEquals(TransferListActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
		// The absolute amounts of tag_transfer bills add up to 40000, twice the 20000 moved, which
		// matches the transfer counting on both the out and the in side of the header.
		long pair = 0;
		for (BillBean bill : DBOperation.getAllAccountsNoDeleted(main)) {
			pair += "tag_transfer".equals(bill.tag) ? Math.abs(bill.money) : 0;
		}
		assertEquals(40000, pair);
	}

	@Test
	public void theGeneralAndMonthlyRowsOpenTheirBillsAsListAndPies() {
		// A row tapped while the history still loads opens nothing.
		ArrayList<Runnable> loads = new ArrayList<Runnable>();
		// Queues the history's AsyncTasks instead of running them, so the screen is still loading
		// when the row is tapped.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().visible().get();
		page(history, GeneralFragment.class).getView().findViewById(R.id.fragment_general_this_month).performClick();
		assertNull(shadowOf(history).getNextStartedActivity());
		// Runs the queued loads, then goes back to inline execution for later tasks, and idles so
		// the loads' results reach the fragments.
		loads.forEach(Runnable::run);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		history.getSupportActionBar().setSelectedNavigationItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		View general = page(history, GeneralFragment.class).getView();
		// With entry 0 chosen, this month's row starts ChartPieActivity.
		general.findViewById(R.id.fragment_general_this_month).performClick();
		Intent thisMonth = shadowOf(history).getNextStartedActivity();
		assertEquals(ChartPieActivity.class.getName(), thisMonth.getComponent().getClassName());

		ActivityController<ChartPieActivity> shownPies = Robolectric.buildActivity(ChartPieActivity.class, thisMonth).setup().visible();
		// A rotation keeps the page shown.
		((ViewPager) shownPies.get().findViewById(R.id.main_chart_pie_pager)).setCurrentItem(2);
		// recreate destroys and rebuilds the activity as a configuration change would; the pager
		// must come back on page 2.
		shownPies.recreate();
		ChartPieActivity pies = shownPies.get();
		assertEquals(2, ((ViewPager) pies.findViewById(R.id.main_chart_pie_pager)).getCurrentItem());
		((ViewPager) pies.findViewById(R.id.main_chart_pie_pager)).setCurrentItem(1);
		// Page 1 lists this month's two bills once header and footer rows are taken off, and its
		// first child carries the "Balance" label.
		ListView list = laidOut(page(pies, SimpleBillItemsFragment.class).getView(), R.id.fragment_simple_bill_items_listview);
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals("Balance", text(list.getChildAt(0), R.id.general_item_balance_time));
		// Collects each pie fragment's RecyclerView item count as a string; two pie fragments must
		// exist, and one of them holds two rows.
		ArrayList<String> titles = new ArrayList<String>();
		for (Fragment fragment : pies.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof ChartPieFragment) {
				android.support.v7.widget.RecyclerView rows = find(fragment.getView(), android.support.v7.widget.RecyclerView.class);
				titles.add(String.valueOf(rows.getAdapter().getItemCount()));
			}
		}
		assertEquals(2, titles.size());
		assertTrue(titles.contains("2"));

		// The monthly list has three rows. Row 1 is labelled with the current year and month,
		// where %<tm reuses the same Calendar argument. Tapping row 2 opens last month, which
		// holds only old dinner.
		ListView months = laidOut(page(history, MonthlyFragment.class).getView(), R.id.fragment_monthly_listview);
		assertEquals(3, months.getCount());
		assertEquals(String.format("%tY-%<tm Balance", Calendar.getInstance()), text(months.getChildAt(1), R.id.listview_monthly_balance_time));
		months.performItemClick(months.getChildAt(2), 2, 2);
		Intent lastMonth = shadowOf(history).getNextStartedActivity();
		assertEquals(1, lastMonth.getParcelableArrayListExtra(ChartPieActivity.INTENT_KEY_ACCOUNT_LIST).size());
	}
}
