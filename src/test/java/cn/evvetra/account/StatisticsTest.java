/*
 * Drives the account overview, the per-account detail pages, the bill statistics screen and the
 * two chart views under Robolectric, and checks the sums, bill counts and navigation they show.
 * Each test gets a main activity from MainActivityTest.start() and writes bills through it. It
 * builds the screen under test and lays out its RecyclerView so that rows can be read. It then
 * compares row text or the intent a tap started. Amounts are in hundredths, so a bill of -2000
 * shows as "-20". When a test changes a preference such as the first day of the week or month, it
 * builds the page again so the new setting is read.
 */
package cn.evvetra.account;

import static cn.evvetra.account.BillsTest.tapRow;
import static cn.evvetra.account.BillsTest.text;
import static cn.evvetra.account.MainActivityTest.dialog;
import static cn.evvetra.account.MainActivityTest.find;
import static cn.evvetra.account.MainActivityTest.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import cn.evvetra.account.bean.AccountCollectionsBean;
import cn.evvetra.account.bean.BillsCollectionBean;
import cn.evvetra.account.data.AllDataOperation;
import cn.evvetra.account.data.Preference;
import cn.evvetra.account.fragment.AccountBillsFragment;
import cn.evvetra.account.fragment.BillItemsFragment;
import cn.evvetra.account.fragment.OutlayPieFragment;
import cn.evvetra.util.view.ChartLineView;
import cn.evvetra.util.view.ChartPieView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the charts measure their text
public class StatisticsTest {

	/**
	 * The main activity for the current test; bills, preferences and detail intents all use it as
	 * their context.
	 */
	private Activity main;

	@Before
	public void startApp() {
		// Runs before each test, so each test gets its own main activity from
		// MainActivityTest.start().
		main = MainActivityTest.start();
	}

	/**
	 * Adds a bill through MainActivityTest.bill at the calendar's instant; money is in hundredths,
	 * so -2000 is an outlay of 20.
	 */
	private void bill(String account, long money, String tag, String description, Calendar time) {
		MainActivityTest.bill(main, account, money, tag, description, time.getTimeInMillis());
	}

	/**
	 * Current time moved back by whole days: daysAgo(0) is now, and daysAgo(1) is the same clock
	 * time yesterday.
	 */
	private static Calendar daysAgo(int days) {
		Calendar time = Calendar.getInstance();
		time.add(Calendar.DAY_OF_MONTH, -days);
		return time;
	}

	/**
	 * Noon on the given day with a zero-based month, as Calendar uses, so date(2026, 2, 10) is 10
	 * March 2026; noon keeps the instant well inside that day.
	 */
	private static Calendar date(int year, int month0, int day) {
		Calendar time = Calendar.getInstance();
		time.set(year, month0, day, 12, 0, 0);
		return time;
	}

	/**
	 * Finds a RecyclerView under root and lays it out at a fixed 480 by 8000 pixels so that every
	 * row the tests read has a bound view holder; findViewHolderForAdapterPosition returns null
	 * for rows that were not laid out.
	 */
	private static RecyclerView laidOut(View root) {
		RecyclerView rows = find(root, RecyclerView.class);
		rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 480, 8000);
		return rows;
	}

	/**
	 * Opens AccountDetailActivity the way the overview's card buttons do, with the page type and
	 * account name as extras, and runs it through setup so the page is built from the data and
	 * preferences saved so far.
	 */
	private AccountDetailActivity detail(int type, String account) {
		Intent intent = new Intent(main, AccountDetailActivity.class)
				.putExtra(AccountDetailActivity.KEY_TYPE, type)
				.putExtra(AccountDetailActivity.KEY_ACCOUNT_NAME, account);
		return Robolectric.buildActivity(AccountDetailActivity.class, intent).setup().get();
	}

	@Test
	public void theOverviewShowsACardPerAccountAndOpensItsPages() {
		// Bank starts with 100 and earns 50, the account with the empty name spends 20, and 30
		// then moves from the account with the empty name to Bank.
		AllDataOperation.addInitAccount(main, "Bank", 10000);
		bill("", -2000, "Food", "lunch", daysAgo(0));
		bill("Bank", 5000, "Salary", "", daysAgo(0));
		AllDataOperation.addNewTransferAccount(main, 3000, "", "Bank", System.currentTimeMillis(), "");
		AccountsInfoActivity overview = Robolectric.buildActivity(AccountsInfoActivity.class).setup().visible().get();
		RecyclerView cards = laidOut(overview.getWindow().getDecorView());
		// One card per account, plus the total card at position 0.
		assertEquals(3, cards.getAdapter().getItemCount());
		assertEquals("All accounts", text(cards.findViewHolderForAdapterPosition(0).itemView, R.id.text_view_account_name));
		// Total: 100 + 50 - 20 = 130; the transfer only moves money between cards, so it leaves
		// the total unchanged.
		assertEquals("130", text(cards.findViewHolderForAdapterPosition(0).itemView, R.id.text_view_balance));
		View bank = cards.findViewHolderForAdapterPosition(2).itemView;
		assertEquals("Bank", text(bank, R.id.text_view_account_name));
		// Bank: 100 initial + 50 income + 30 transferred in = 180, with each part on its own line
		// of the card.
		assertEquals("180", text(bank, R.id.text_view_balance));
		assertEquals("100", text(bank, R.id.text_view_init));
		assertEquals("50", text(bank, R.id.text_view_all_income));
		assertEquals("30", text(bank, R.id.text_view_all_transfer_in));
		// The card at position 1 belongs to the account with the empty name: -20 outlay - 30
		// transferred out = -50.
		View cash = cards.findViewHolderForAdapterPosition(1).itemView;
		assertEquals("-50", text(cash, R.id.text_view_balance));
		assertEquals("20", text(cash, R.id.text_view_all_outlay));
		assertEquals("30", text(cash, R.id.text_view_all_transfer_out));

		// The three card buttons in order; the loop checks that the button at index type - 1 opens
		// the detail page with KEY_TYPE equal to type (1, 2 or 3) and with the card's account
		// name.
		int[] actions = {R.id.action_view_general, R.id.action_view_monthly_general, R.id.action_view_all_bills};
		for (int type = 1; type <= 3; type++) {
			bank.findViewById(actions[type - 1]).performClick();
			// getNextStartedActivity consumes the intent, so each pass reads only the intent its
			// own click started.
			Intent opened = shadowOf(overview).getNextStartedActivity();
			assertEquals(AccountDetailActivity.class.getName(), opened.getComponent().getClassName());
			assertEquals(type, opened.getIntExtra(AccountDetailActivity.KEY_TYPE, 0));
			assertEquals("Bank", opened.getStringExtra(AccountDetailActivity.KEY_ACCOUNT_NAME));
		}
		// The options menu opens account management and the transfer list.
		shadowOf(overview).clickMenuItem(R.id.menu_manage_account);
		assertEquals(ManageAccountsActivity.class.getName(), shadowOf(overview).getNextStartedActivity().getComponent().getClassName());
		shadowOf(overview).clickMenuItem(R.id.menu_transfer);
		assertEquals(TransferListActivity.class.getName(), shadowOf(overview).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theGeneralPageCountsEachPeriodFromTheFirstDayOfTheWeek() {
		// Today's outlay of 20 and yesterday's income of 50.
		bill("", -2000, "Food", "", daysAgo(0));
		bill("", 5000, "Salary", "", daysAgo(1));
		// A week that starts today leaves yesterday in last week.
		Preference.saveFirstDayOfWeek(main, daysAgo(0).get(Calendar.DAY_OF_WEEK) - 1);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so the value saved above is today's day counted
		// from zero. The page is built after that save. Each balance shows the sum and, in
		// brackets, the bill count; the whole record is 50 - 20 = 30 over 2 bills.
		View page = detail(AccountDetailActivity.TYPE_GENERAL, "").findViewById(R.id.content);
		assertEquals("-20 (1)", text(page.findViewById(R.id.layout_today), R.id.text_view_balance));
		assertEquals("50 (1)", text(page.findViewById(R.id.layout_yesterday), R.id.text_view_balance));
		assertEquals("-20 (1)", text(page.findViewById(R.id.layout_this_week), R.id.text_view_balance));
		assertEquals("50 (1)", text(page.findViewById(R.id.layout_last_week), R.id.text_view_balance));
		assertEquals("30 (2)", text(page.findViewById(R.id.layout_all), R.id.text_view_balance));

		// The week now starts yesterday, so both bills fall in this week.
		Preference.saveFirstDayOfWeek(main, daysAgo(1).get(Calendar.DAY_OF_WEEK) - 1);
		page = detail(AccountDetailActivity.TYPE_GENERAL, "").findViewById(R.id.content);
		assertEquals("30 (2)", text(page.findViewById(R.id.layout_this_week), R.id.text_view_balance));
		page.findViewById(R.id.layout_this_week).performClick();
		// Tapping a period opens the bill statistics screen with that period's bills in the
		// intent, here both of them.
		Intent opened = shadowOf((Activity) page.getContext()).getNextStartedActivity();
		assertEquals(BillsDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(2, opened.getParcelableArrayListExtra(BillsDetailActivity.INTENT_KEY_ACCOUNT_LIST).size());

		// After a rotation, a new bill shows when the screen comes back.
		ActivityController<AccountDetailActivity> rotated = Robolectric.buildActivity(AccountDetailActivity.class,
				new Intent(main, AccountDetailActivity.class).putExtra(AccountDetailActivity.KEY_TYPE, AccountDetailActivity.TYPE_GENERAL)
						.putExtra(AccountDetailActivity.KEY_ACCOUNT_NAME, "")).setup();
		// recreate rebuilds the activity as a configuration change does. The bill added afterwards
		// shows only if the page reloads when the activity comes back through restart and resume.
		rotated.recreate();
		bill("", 1000, "Gift", "", daysAgo(0));
		rotated.pause().stop().restart().resume();
		// Today now holds -20 + 10 = -10 over 2 bills.
		assertEquals("-10 (2)", text(rotated.get().findViewById(R.id.layout_today), R.id.text_view_balance));
	}

	@Test
	public void aYearThatStartsOnTheTenthStillHoldsTheThirdOfJanuaryInTheYearBefore() {
		// 3 January 2026; a year that starts on the tenth has to place this day in the period that
		// began in the year before.
		long third = date(2026, 0, 3).getTimeInMillis();
		AccountCollectionsBean accounts = new AccountCollectionsBean(third, AccountCollectionsBean.TYPE_YEAR, 0, 9);
		// The period is half-open, with the start included and the end excluded, and both bean
		// classes must produce a range that holds the time.
		assertTrue(accounts.startTime <= third && third < accounts.endTime);
		BillsCollectionBean bills = new BillsCollectionBean(third, BillsCollectionBean.TYPE_YEAR, 0, 9);
		assertTrue(bills.startTime <= third && third < bills.endTime);
	}

	/**
	 * Reads a private int field of ChartLineView by reflection; if the field is renamed,
	 * getDeclaredField throws NoSuchFieldException and the test fails.
	 */
	private static int field(ChartLineView chart, String name) throws Exception {
		java.lang.reflect.Field field = ChartLineView.class.getDeclaredField(name);
		field.setAccessible(true);
		return (Integer) field.get(chart);
	}

	@Test
	public void theChartsFollowNewDataAndAnySize() throws Exception {
		// Two x labels and two series; the second series has a null name, which the chart must
		// accept.
		ChartLineView line = new ChartLineView(main);
		line.setXScaleName(new String[] {"01", "02"});
		line.addValues(new double[] {10, 1}, "Income", Color.BLUE);
		line.addValues(new double[] {5, 6}, null, Color.RED);
		// The scale fields are read right after this layout, so they must already be set for the
		// 400 by 300 size.
		line.layout(0, 0, 400, 300);
		// Each tick label sits on its value: the span is a whole number of steps.
		assertEquals(0, (field(line, "maxScale") - field(line, "minScale")) % field(line, "scaleNum"));
		// A view only 10 pixels high must still lay out without throwing; nothing more is
		// asserted.
		line.layout(0, 0, 400, 10);

		ChartPieView pie = new ChartPieView(main);
		int width = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
		// An unspecified height lets the pie view choose its own height for the exact 400-pixel
		// width.
		int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		pie.initData("", new int[] {Color.RED}, new String[] {"Food"}, new double[] {1});
		pie.measure(width, height);
		// The height with a single legend entry, used as the baseline for the comparison below.
		int oneItem = pie.getMeasuredHeight();
		String[] names = new String[12];
		java.util.Arrays.fill(names, "A long tag name");
		int[] colors = new int[12];
		double[] values = new double[12];
		java.util.Arrays.fill(values, 1);
		// Twelve equal slices with long names; the colors are all 0, which the size check does not
		// depend on.
		pie.initData("", colors, names, values);
		pie.measure(width, height);
		// More entries must make the view taller, so the legend grows with them instead of keeping
		// one fixed size.
		assertTrue(pie.getMeasuredHeight() > oneItem);
	}

	@Test
	public void theMonthlyPageListsMonthsFromTheFirstDayOfTheMonthAndAddsUpTheBalance() {
		// +100 on 10 March and -30 on 20 April 2026.
		bill("", 10000, "Salary", "", date(2026, 2, 10));
		bill("", -3000, "Food", "", date(2026, 3, 20));
		AccountDetailActivity screen = detail(AccountDetailActivity.TYPE_MONTHLY_GENERAL, "");
		RecyclerView rows = laidOut(screen.findViewById(R.id.content));
		// A chart row at position 0, then one row per month with the newest first: April, then
		// March.
		assertEquals(3, rows.getAdapter().getItemCount());
		assertTrue(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chart_line_view).isShown());
		View april = rows.findViewHolderForAdapterPosition(1).itemView;
		// April's bills alone, because the running balance starts switched off.
		assertEquals("2026-04 Balance", text(april, R.id.text_view_time));
		assertEquals("-30 (1)", text(april, R.id.text_view_balance));
		assertFalse(((SwitchCompat) screen.findViewById(R.id.switch_compat_balance_added)).isChecked());

		// Tapping the row toggles the running balance and saves the choice as a preference.
		screen.findViewById(R.id.linear_layout_balance_added).performClick();
		rows = laidOut(screen.findViewById(R.id.content));
		// April now shows the balance added up through that month: 100 - 30 = 70, still with one
		// bill in the month.
		assertEquals("70 (1)", text(rows.findViewHolderForAdapterPosition(1).itemView, R.id.text_view_balance));
		assertTrue(Preference.isShowBalanceAdded(main));
		// A new page reads the saved preference and starts with the switch on.
		screen = detail(AccountDetailActivity.TYPE_MONTHLY_GENERAL, "");
		assertTrue(((SwitchCompat) screen.findViewById(R.id.switch_compat_balance_added)).isChecked());

		// Months that start on the 15th put 10 March in February's month, after an empty one.
		Preference.saveFirstDayOfMonth(main, 14);
		rows = laidOut(detail(AccountDetailActivity.TYPE_MONTHLY_GENERAL, "").findViewById(R.id.content));
		// The chart row, then the months starting 15 April (20 April), 15 March (no bills) and 15
		// February (10 March), for 4 rows.
		assertEquals(4, rows.getAdapter().getItemCount());
		assertEquals("2026-02 Balance", text(rows.findViewHolderForAdapterPosition(3).itemView, R.id.text_view_time));
		rows.findViewHolderForAdapterPosition(3).itemView.performClick();
		Intent opened = shadowOf((Activity) rows.getContext()).getNextStartedActivity();
		// Opening that month passes only the 10 March bill.
		assertEquals(1, opened.getParcelableArrayListExtra(BillsDetailActivity.INTENT_KEY_ACCOUNT_LIST).size());
	}

	@Test
	public void theAllBillsPageNarrowsByDateTagAndKeyword() {
		// Three outlays in January, February and March 2026; the February one has no tag.
		bill("", -100, "Food", "bread", date(2026, 0, 5));
		bill("", -200, "", "nothing", date(2026, 1, 5));
		bill("", -300, "Food", "cake", date(2026, 2, 5));
		AccountDetailActivity screen = detail(AccountDetailActivity.TYPE_ALL_BILLS, "");
		Fragment page = screen.getSupportFragmentManager().findFragmentById(R.id.content);
		// Runs the work the page posted during setup, so its rows exist before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView rows = laidOut(page.getView());
		// Row 0 sits above the bills, which follow newest first: cake, nothing, bread.
		assertEquals(4, rows.getAdapter().getItemCount());
		assertEquals("cake", text(rows.findViewHolderForAdapterPosition(1).itemView, R.id.text_view_description));
		assertEquals("bread", text(rows.findViewHolderForAdapterPosition(3).itemView, R.id.text_view_description));

		// Opens the starting-date picker, which is found by its tag among the page's dialogs.
		page.getView().findViewById(R.id.button_set_starting_time).performClick();
		AlertDialog from = dialog(page, AccountBillsFragment.TAG_STARTING_DATE);
		// 1 February 2026, with a zero-based month, which drops the January bill.
		find(from.getWindow().getDecorView(), DatePicker.class).updateDate(2026, 1, 1);
		ok(from);
		rows = laidOut(page.getView());
		// Row 0 plus the February and March bills.
		assertEquals(3, rows.getAdapter().getItemCount());

		((Spinner) page.getView().findViewById(R.id.spinner_tag_filter)).setSelection(1);
		// The spinner's listener runs through the main looper, so the looper is idled before the
		// rows are read. The spinner's second entry leaves only the untagged bill.
		shadowOf(Looper.getMainLooper()).idle();
		rows = laidOut(page.getView());
		assertEquals(2, rows.getAdapter().getItemCount());
		assertEquals("nothing", text(rows.findViewHolderForAdapterPosition(1).itemView, R.id.text_view_description));

		((Spinner) page.getView().findViewById(R.id.spinner_tag_filter)).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) page.getView().findViewById(R.id.edit_text_description_key_word)).setText("cak");
		// The keyword applies only when the search button is pressed. "cak" matches part of
		// "cake", and the starting date set above still holds.
		page.getView().findViewById(R.id.button_search).performClick();
		rows = laidOut(page.getView());
		assertEquals(2, rows.getAdapter().getItemCount());
		assertEquals("cake", text(rows.findViewHolderForAdapterPosition(1).itemView, R.id.text_view_description));
		// Row 0 opens the bill statistics screen with the bills the page shows right now, here the
		// single match.
		rows.findViewHolderForAdapterPosition(0).itemView.performClick();
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(1, opened.getParcelableArrayListExtra(BillsDetailActivity.INTENT_KEY_ACCOUNT_LIST).size());
	}

	@Test
	public void theBillStatisticsShowTheListAndPiesAndFollowADeletion() {
		// Nine outlays of 1 to 9 under nine different tags, then one income of 50, all dated
		// today.
		for (int i = 1; i <= 9; i++) {
			bill("", -100 * i, "tag" + i, "", daysAgo(0));
		}
		bill("", 5000, "Salary", "", daysAgo(0));
		// A second account and a transfer into it; with the transfer display switched off, the
		// transfer's bills stay out of the pie counts below.
		AllDataOperation.addInitAccount(main, "Bank", 0);
		AllDataOperation.addNewTransferAccount(main, 700, "", "Bank", System.currentTimeMillis(), "");
		Preference.saveShowTransferInfo(main, false);
		// The screen takes its bills from the intent, here the list that
		// AllDataOperation.getAllBills(main, "") returns.
		Intent intent = new Intent(main, BillsDetailActivity.class)
				.putExtra(BillsDetailActivity.INTENT_KEY_ACCOUNT_NAME, "")
				.putParcelableArrayListExtra(BillsDetailActivity.INTENT_KEY_ACCOUNT_LIST, AllDataOperation.getAllBills(main, ""));
		ActivityController<BillsDetailActivity> controller = Robolectric.buildActivity(BillsDetailActivity.class, intent).setup().visible();
		// A rotation: the restored pages still follow the deletion below.
		controller.recreate();
		// After recreate, get() returns the new instance, not the one built first.
		BillsDetailActivity screen = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		// Nine outlays plus one income.
		assertEquals(10, screen.pieOperation.outlayPie.getBillSize() + screen.pieOperation.incomePie.getBillSize());
		// The nine outlay tags collapse into six named slices plus a seventh slice whose name
		// starts with "Other".
		assertEquals(7, screen.pieOperation.outlayPie.chartNames.length);
		assertTrue(screen.pieOperation.outlayPie.chartNames[6].startsWith("Other"));
		assertEquals(1, screen.pieOperation.incomePie.chartNames.length);

		Fragment list = null, outlay = null;
		// Finds the list page and the outlay pie page among the screen's fragments by their type;
		// if either one is missing, the layout call below throws.
		for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof BillItemsFragment) {
				list = fragment;
			} else if (fragment instanceof OutlayPieFragment) {
				outlay = fragment;
			}
		}
		RecyclerView pieRows = laidOut(outlay.getView());
		// Row 0 of the outlay pie page describes the Other slice.
		assertTrue(text(pieRows.findViewHolderForAdapterPosition(0).itemView, R.id.text_view_pie_other).startsWith("Other["));
		// Two accounts: the rows name their account, as on the list page.
		View pieRow = pieRows.findViewHolderForAdapterPosition(1).itemView;
		assertEquals(View.VISIBLE, pieRow.findViewById(R.id.text_view_account).getVisibility());
		RecyclerView listRows = laidOut(list.getView());
		assertEquals(View.VISIBLE, listRows.findViewHolderForAdapterPosition(1).itemView
				.findViewById(R.id.text_view_account).getVisibility());
		// Eleven rows for the ten bills.
		assertEquals(11, listRows.getAdapter().getItemCount());

		// Opens the detail dialog of list row 1. Its negative button asks for deletion through a
		// dialog tagged delete_dialog in the activity's fragment manager.
		AlertDialog detail = tapRow(listRows, 1, list.getChildFragmentManager());
		detail.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming deletes the bill, after which both the list and the pies must each drop by
		// one.
		ok((AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("delete_dialog")).getDialog());
		assertEquals(10, laidOut(list.getView()).getAdapter().getItemCount());
		assertEquals(9, screen.pieOperation.outlayPie.getBillSize() + screen.pieOperation.incomePie.getBillSize());
	}
}
