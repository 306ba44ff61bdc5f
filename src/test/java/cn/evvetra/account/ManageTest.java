/*
 * Tests the screens that manage accounts and tags and the drag-sort screen. Each test starts
 * MainActivity first and stores bills through MainActivityTest.bill. The helpers find a screen's
 * page fragment, lay out its ListView, fill and confirm the dialogs the page shows, and read the
 * bill form's account picker. Assertions compare the visible rows with the bills in the database
 * and with the account and tag lists in Preference.
 */
package cn.evvetra.account;

import static cn.evvetra.account.BillsTest.text;
import static cn.evvetra.account.MainActivityTest.dialog;
import static cn.evvetra.account.MainActivityTest.find;
import static cn.evvetra.account.MainActivityTest.ok;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import cn.evvetra.account.bean.BillBean;
import cn.evvetra.account.data.AllDataOperation;
import cn.evvetra.account.data.DBOperation;
import cn.evvetra.account.data.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ManageTest {

	/**
	 * Started in startApp before each test and used as the Context for stored bills and Preference
	 * reads.
	 */
	private Activity main;

	@Before
	public void startApp() {
		main = MainActivityTest.start();
	}

	private void bill(String account, long money, String tag) {
		MainActivityTest.bill(main, account, money, tag, "", System.currentTimeMillis());
	}

	/**
	 * Sorted by _money with the true flag, which puts the lowest amount first, for example -200
	 * before -100. Initial-money bills are dropped so indexes only count the test's own bills.
	 */
	private ArrayList<BillBean> bills() {
		ArrayList<BillBean> bills = new ArrayList<BillBean>();
		for (BillBean bill : DBOperation.getAllAccountsNoDeleted(main, "_money", true)) {
			if (!"tag_init".equals(bill.tag)) {
				bills.add(bill);
			}
		}
		return bills;
	}

	private static ListView rows(Fragment page) {
		// The page's root view is itself the ListView. Exact specs and the layout make its rows
		// children; it is called afresh after each change so the rows reflect current data.
		ListView list = (ListView) page.getView();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list;
	}

	private static Fragment page(Activity screen) {
		return ((android.support.v4.app.FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/** Fills the account dialog shown under tag and presses OK. */
	private static void accountDialog(Fragment page, String tag, String name, String money) {
		AlertDialog dialog = dialog(page, tag);
		((EditText) dialog.findViewById(R.id.text_view_account_name)).setText(name);
		((EditText) dialog.findViewById(R.id.text_view_account_init_money)).setText(money);
		ok(dialog);
	}

	private String[] pickerItems() {
		// Builds a new MainActivity so the picker reads the accounts as stored now, then returns
		// each list entry's string form in order.
		MainActivity form = MainActivityTest.start();
		Fragment bill = form.getSupportFragmentManager().findFragmentById(R.id.fragment_edit_bill);
		form.findViewById(R.id.text_view_account).performClick();
		AlertDialog accounts = dialog(bill, "accounts_dialog");
		String[] items = new String[accounts.getListView().getCount()];
		for (int i = 0; i < items.length; i++) {
			items[i] = String.valueOf(accounts.getListView().getItemAtPosition(i));
		}
		return items;
	}

	@Test
	public void accountsAreAddedEditedMergedAndDeleted() {
		Activity screen = Robolectric.buildActivity(ManageAccountsActivity.class).setup().visible().get();
		Fragment page = page(screen);
		shadowOf(screen).clickMenuItem(R.id.menu_add);
		accountDialog(page, "add_account_dialog", "Bank", "100");
		// Row 0 is the default account, so the new account appears at row 1.
		assertEquals("Initial money: 100", text(rows(page).getChildAt(1), R.id.text_view_account_init_money));
		shadowOf(screen).clickMenuItem(R.id.menu_add);
		// A second "Bank" is refused with a toast and leaves the picker unchanged.
		accountDialog(page, "add_account_dialog", "Bank", "5");
		assertEquals("An account of that name exists", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Default account", "Bank"), Arrays.asList(pickerItems()));

		bill("Bank", -500, "Food");
		// Renaming Bank to Savings with 250 also moves the existing bill to the new name.
		rows(page).getChildAt(1).findViewById(R.id.image_button_edit_item).performClick();
		accountDialog(page, "edit_account_dialog", "Savings", "250");
		assertEquals("Savings", text(rows(page).getChildAt(1), R.id.text_view_account_name));
		assertEquals("Initial money: 250", text(rows(page).getChildAt(1), R.id.text_view_account_init_money));
		assertEquals("Savings", bills().get(0).accountName);

		rows(page).getChildAt(1).findViewById(R.id.image_button_edit_item).performClick();
		// Renaming to the default account's name merges the two: one row is left and the bill
		// moves to the empty stored name.
		accountDialog(page, "edit_account_dialog", "Default account", "");
		assertEquals(1, rows(page).getCount());
		assertEquals("", bills().get(0).accountName);

		shadowOf(screen).clickMenuItem(R.id.menu_add);
		accountDialog(page, "add_account_dialog", "Cash", "0");
		bill("Cash", -700, "Food");
		// Deleting Cash without ticking the box keeps its -700 bill and moves it to the default
		// account, so two bills remain.
		rows(page).getChildAt(1).findViewById(R.id.image_button_delete_item).performClick();
		ok(dialog(page, "delete_account_dialog"));
		assertEquals(1, rows(page).getCount());
		assertEquals(2, bills().size());
		assertEquals("", bills().get(0).accountName);

		shadowOf(screen).clickMenuItem(R.id.menu_add);
		accountDialog(page, "add_account_dialog", "Card", "0");
		bill("Card", -900, "Food");
		// With the box ticked, Card's -900 bill goes with the account, and the count stays at two.
		rows(page).getChildAt(1).findViewById(R.id.image_button_delete_item).performClick();
		AlertDialog delete = dialog(page, "delete_account_dialog");
		((CheckBox) delete.findViewById(R.id.and_delete_bill)).setChecked(true);
		ok(delete);
		assertEquals(2, bills().size());

		// The only remaining account refuses deletion with a toast.
		rows(page).getChildAt(0).findViewById(R.id.image_button_delete_item).performClick();
		assertEquals("The last account can't be deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows(page).getCount());
	}

	@Test
	public void tagsAreAddedRenamedMergedAndDeleted() {
		bill("", -100, "Food");
		bill("", -200, "Transport");
		Activity screen = Robolectric.buildActivity(ManageTagsActivity.class).setup().visible().get();
		Fragment page = page(screen);
		shadowOf(screen).clickMenuItem(R.id.menu_add);
		AlertDialog add = dialog(page, "add_tag_dialog");
		find(add.getWindow().getDecorView(), EditText.class).setText("Gym");
		ok(add);
		// The true flag returns one more leading entry than the page has rows, so a tag at index i
		// sits in row i - 1; with Food at index 2, for example, it is row 1.
		assertTrue(Arrays.asList(Preference.getTags(main, true)).contains("Gym"));

		int food = Arrays.asList(Preference.getTags(main, true)).indexOf("Food") - 1;
		rows(page).getChildAt(food).findViewById(R.id.image_button_edit_item).performClick();
		AlertDialog rename = dialog(page, "tag_edit_dialog");
		find(rename.getWindow().getDecorView(), EditText.class).setText("Meals");
		ok(rename);
		assertEquals("Meals", text(rows(page).getChildAt(food), R.id.text_view_item_name));
		// Index 1 is the -100 bill that was tagged Food.
		assertEquals("Meals", bills().get(1).tag);

		rows(page).getChildAt(food).findViewById(R.id.image_button_edit_item).performClick();
		rename = dialog(page, "tag_edit_dialog");
		// Renaming to an existing tag merges them: the bill takes Transport and Meals leaves the
		// list.
		find(rename.getWindow().getDecorView(), EditText.class).setText("Transport");
		ok(rename);
		assertEquals("Transport", bills().get(1).tag);
		assertTrue(!Arrays.asList(Preference.getTags(main, true)).contains("Meals"));

		int transport = Arrays.asList(Preference.getTags(main, true)).indexOf("Transport") - 1;
		rows(page).getChildAt(transport).findViewById(R.id.image_button_delete_item).performClick();
		// Confirming deletion of Transport clears the tag to "" on both bills, since by now both
		// carry it.
		ok(dialog(page, "tag_add_dialog"));
		assertEquals("", bills().get(0).tag);
		assertEquals("", bills().get(1).tag);
		assertTrue(!Arrays.asList(Preference.getTags(main, true)).contains("Transport"));
	}

	private static void drag(ListView list, int from, int to) {
		View row = list.getChildAt(from);
		View handle = row.findViewById(R.id.image_view_drag_handle);
		// The touch lands on the centre of the row's drag handle, in list coordinates, and is
		// dropped at the vertical centre of the target row. All three events share one down time
		// and step by 10 ms.
		float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
		float y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
		float toY = list.getChildAt(to).getTop() + list.getChildAt(to).getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, toY, 0));
	}

	@Test
	public void draggingARowByItsHandleSavesTheNewOrder() {
		AllDataOperation.addInitAccount(main, "A", 0);
		AllDataOperation.addInitAccount(main, "B", 0);
		// With A and B added after the default, the account order starts as default, A, B, and
		// dragging row 0 to row 2 must store A, B, "".
		Intent accounts = new Intent(main, SortActivity.class).putExtra(SortActivity.KEY_TYPE, SortActivity.VALUE_TYPE_ACCOUNTS);
		Activity screen = Robolectric.buildActivity(SortActivity.class, accounts).setup().visible().get();
		drag(rows(page(screen)), 0, 2);
		assertArrayEquals(new String[] {"A", "B", ""}, Preference.getAccounts(main));
		// The bill form's account picker follows the new order, showing the empty name as "Default
		// account".
		assertEquals(Arrays.asList("A", "B", "Default account"), Arrays.asList(pickerItems()));

		String[] tags = Preference.getTags(main, true);
		// Without a type extra the sort screen lists tags. Row i matches tags[i + 1], so dragging
		// row 1 to row 0 swaps tags[2] and tags[1].
		screen = Robolectric.buildActivity(SortActivity.class).setup().visible().get();
		ListView list = rows(page(screen));
		drag(list, 1, 0);
		assertEquals(tags[2], Preference.getTags(main, true)[1]);
		assertEquals(tags[1], Preference.getTags(main, true)[2]);
	}
}
