/*
 * Exercises the transfer list, the add and modify form and the detail dialog's delete action under
 * Robolectric, checking both what the screens show and the stored balances. Each test starts the
 * app and adds a Bank account with no initial money, so transfers have two accounts to move
 * between: Bank and the account with the empty name. In the pickers, entry 1 is Bank, as the
 * stored transfers show. Amounts typed into the form are whole units and are stored in hundredths,
 * so "25" becomes 2500.
 */
package cn.evvetra.account;

import static cn.evvetra.account.BillsTest.text;
import static cn.evvetra.account.MainActivityTest.dialog;
import static cn.evvetra.account.MainActivityTest.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import cn.evvetra.account.bean.AccountInfoBean;
import cn.evvetra.account.bean.TransferBillBean;
import cn.evvetra.account.data.AllDataOperation;
import cn.evvetra.account.data.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {

	/**
	 * The main activity from MainActivityTest.start(); the AllDataOperation calls use it as their
	 * context.
	 */
	private Activity main;

	@Before
	public void startApp() {
		main = MainActivityTest.start();
		// Every test has a second account, Bank, that starts at 0.
		AllDataOperation.addInitAccount(main, "Bank", 0);
	}

	/**
	 * The fragment in R.id.content; the dialog lookups below pass it to MainActivityTest.dialog.
	 */
	private static Fragment page(Activity screen) {
		return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/**
	 * A measure spec of 0 is UNSPECIFIED. The layout at 480 by 2000 gives the first rows view
	 * holders that can be read.
	 */
	private static RecyclerView rows(Activity screen) {
		RecyclerView rows = (RecyclerView) screen.findViewById(R.id.recycler_view);
		rows.measure(0, 0);
		rows.layout(0, 0, 480, 2000);
		return rows;
	}

	/**
	 * Initial money + income - outlay + transfers in - transfers out, from the account summaries;
	 * an unknown account fails with its name.
	 */
	private long balance(String account) {
		for (AccountInfoBean info : AllDataOperation.getAccountsInfo(main)) {
			if (account.equals(info.accountName)) {
				return info.accountInit + info.income - info.outlay + info.transferIn - info.transferOut;
			}
		}
		throw new AssertionError(account);
	}

	/**
	 * Taps the view that opens a picker, clicks the entry at position, then idles the main looper
	 * so the choice reaches the form before the next step.
	 */
	private static void pick(Activity screen, int view, String tag, int position) {
		screen.findViewById(view).performClick();
		dialog(page(screen), tag).getListView().performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theListShowsTheTransfersNewestFirstOrTheHint() {
		Activity list = Robolectric.buildActivity(TransferListActivity.class).setup().get();
		// With no transfers, the hint shows.
		assertEquals(View.VISIBLE, list.findViewById(R.id.text_view_hint_no_data).getVisibility());
		AllDataOperation.addNewTransferAccount(main, 100, "", "Bank", System.currentTimeMillis() - 86400000L, "old");
		AllDataOperation.addNewTransferAccount(main, 200, "Bank", "", System.currentTimeMillis(), "new");
		// The list is built again after the transfers are added, so it is built from the stored
		// data.
		list = Robolectric.buildActivity(TransferListActivity.class).setup().get();
		assertEquals(View.GONE, list.findViewById(R.id.text_view_hint_no_data).getVisibility());
		RecyclerView rows = rows(list);
		assertEquals(2, rows.getAdapter().getItemCount());
		// A transfer of 1 into Bank yesterday and one of 2 out of Bank today; the newer one is row
		// 0.
		assertEquals("new", text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.text_view_description));
		assertEquals("old", text(rows.findViewHolderForAdapterPosition(1).itemView, R.id.text_view_description));
	}

	@Test
	public void aTransferIsAddedAsTwoBillsAfterItsChecks() {
		Activity list = Robolectric.buildActivity(TransferListActivity.class).setup().get();
		shadowOf(list).clickMenuItem(R.id.menu_add);
		Intent add = shadowOf(list).getNextStartedActivity();
		assertEquals(TransferActivity.class.getName(), add.getComponent().getClassName());

		Activity form = Robolectric.buildActivity(TransferActivity.class, add).setup().get();
		form.findViewById(R.id.button_add).performClick();
		// An empty amount is rejected by the first check.
		assertEquals("Enter an amount", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.edit_text_money)).setText("25");
		form.findViewById(R.id.button_add).performClick();
		// Both sides still point at the same account, so the second check rejects the transfer and
		// nothing is stored.
		assertEquals("Choose two different accounts", ShadowToast.getTextOfLatestToast());
		assertTrue(AllDataOperation.getAllTransferAccounts(main).isEmpty());

		pick(form, R.id.text_view_account_to, "accounts_to_dialog", 1);
		((EditText) form.findViewById(R.id.edit_text_description)).setText("savings");
		form.findViewById(R.id.button_add).performClick();
		// A saved transfer finishes the form.
		assertTrue(form.isFinishing());
		ArrayList<TransferBillBean> transfers = AllDataOperation.getAllTransferAccounts(main);
		assertEquals(1, transfers.size());
		assertEquals("", transfers.get(0).transferFrom.accountName);
		assertEquals("Bank", transfers.get(0).transferTo.accountName);
		// 25 becomes 2500 in hundredths, taken out of the account with the empty name and put into
		// Bank.
		assertEquals(-2500, balance(""));
		assertEquals(2500, balance("Bank"));

		// The same add intent starts a fresh form. Entry 1 of the source picker makes Bank the
		// source, and the menu's save item stores the transfer like the button does: 2500 - 500
		// leaves 2000 in Bank.
		Activity byMenu = Robolectric.buildActivity(TransferActivity.class, add).setup().get();
		((EditText) byMenu.findViewById(R.id.edit_text_money)).setText("5");
		pick(byMenu, R.id.text_view_account_from, "accounts_from_dialog", 1);
		shadowOf(byMenu).clickMenuItem(R.id.menu_save);
		assertEquals(2, AllDataOperation.getAllTransferAccounts(main).size());
		assertEquals(2000, balance("Bank"));

		Activity cancelled = Robolectric.buildActivity(TransferActivity.class, add).setup().get();
		((EditText) cancelled.findViewById(R.id.edit_text_money)).setText("9");
		pick(cancelled, R.id.text_view_account_to, "accounts_to_dialog", 1);
		// Cancel finishes the form without storing the transfer of 9.
		cancelled.findViewById(R.id.button_cancel).performClick();
		assertTrue(cancelled.isFinishing());
		assertEquals(2, AllDataOperation.getAllTransferAccounts(main).size());
	}

	@Test
	public void aTransferIsModifiedAndDeletedFromItsDetail() {
		// With the currency format the amount is shown as money, yet the form still parses it.
		Preference.saveShowCurrencyFormat(main, true);
		// 10 from the account with the empty name to Bank, described as rent.
		AllDataOperation.addNewTransferAccount(main, 1000, "", "Bank", System.currentTimeMillis(), "rent");
		Activity list = Robolectric.buildActivity(TransferListActivity.class).setup().get();
		rows(list).findViewHolderForAdapterPosition(0).itemView.performClick();
		AlertDialog detail = dialog(page(list), "detail_dialog");
		// The detail dialog's neutral button starts the form with the transfer to modify; idling
		// runs the work the click posted.
		detail.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent modify = shadowOf(list).getNextStartedActivity();

		Activity form = Robolectric.buildActivity(TransferActivity.class, modify).setup().get();
		assertEquals("rent", text(form.getWindow().getDecorView(), R.id.edit_text_description));
		// Saving the untouched form leaves 10 in Bank, so the amount shown in currency format is
		// read back as 1000.
		form.findViewById(R.id.button_add).performClick();
		assertTrue(form.isFinishing());
		assertEquals(1000, balance("Bank"));

		form = Robolectric.buildActivity(TransferActivity.class, modify).setup().get();
		((EditText) form.findViewById(R.id.edit_text_money)).setText("15");
		form.findViewById(R.id.button_add).performClick();
		// The transfer is changed in place rather than added: there is still one transfer, now
		// moving 15.
		assertEquals(1, AllDataOperation.getAllTransferAccounts(main).size());
		assertEquals(-1500, balance(""));
		assertEquals(1500, balance("Bank"));

		list = Robolectric.buildActivity(TransferListActivity.class).setup().get();
		rows(list).findViewHolderForAdapterPosition(0).itemView.performClick();
		// The negative button asks for deletion in a second dialog. Confirming removes the
		// transfer, both balances return to 0 and the empty-list hint shows again.
		dialog(page(list), "detail_dialog").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ok(dialog(page(list), "delete_dialog"));
		assertTrue(AllDataOperation.getAllTransferAccounts(main).isEmpty());
		assertEquals(0, balance(""));
		assertEquals(0, balance("Bank"));
		assertFalse(list.findViewById(R.id.text_view_hint_no_data).getVisibility() == View.GONE);
	}
}
