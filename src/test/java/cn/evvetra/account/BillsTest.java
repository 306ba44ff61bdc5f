/*
 * Checks bill rows, the detail dialog, editing, soft deletion, transfer rows and the calculator
 * through Robolectric-built screens. The static helpers record, tapRow, text and press are shared
 * with the other test classes. record fills the main screen's form and saves it through the menu.
 * tapRow lays out a RecyclerView so its rows exist, taps one and returns the detail dialog from
 * the given fragment manager. The money checks rely on amounts being stored in hundredths, with
 * outlays negative.
 */
package cn.evvetra.account;

import static cn.evvetra.account.MainActivityTest.list;
import static cn.evvetra.account.MainActivityTest.ok;
import static cn.evvetra.account.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.evvetra.account.bean.BillBean;
import cn.evvetra.account.data.AllDataOperation;
import cn.evvetra.account.data.DBOperation;
import cn.evvetra.calculator2.Calculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the pie charts measure their text
public class BillsTest {

	/** Records a bill through the form of a started main screen. */
	static void record(MainActivity main, String amount, boolean income, String description) {
		((EditText) main.findViewById(R.id.edit_text_money)).setText(amount);
		// The radio button sets the sign: outlay or income.
		main.findViewById(income ? R.id.radio_button_income : R.id.radio_button_outlay).performClick();
		((EditText) main.findViewById(R.id.edit_text_description)).setText(description);
		shadowOf(main).clickMenuItem(R.id.menu_save);
	}

	/** Taps the bill row at position of a list and returns the detail dialog it shows. */
	static AlertDialog tapRow(RecyclerView list, int position, FragmentManager manager) {
		// A RecyclerView binds view holders only after layout, so it is measured and laid out in a
		// 480 by 4000 frame, tall enough for every row here; otherwise
		// findViewHolderForAdapterPosition returns null.
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		// Position 1 is the bill: the adapter also holds one other row, as the delete test's
		// counts show (two rows with one bill, one row with none).
		list.findViewHolderForAdapterPosition(position).itemView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog lives in a DialogFragment tagged detail_dialog. On the main screen it is in
		// the activity's manager and elsewhere in the page fragment's child manager, so callers
		// pass the matching one.
		return (AlertDialog) ((DialogFragment) manager.findFragmentByTag("detail_dialog")).getDialog();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void aBillRowOpensItsDetailsOnEachScreen() {
		MainActivity main = start();
		record(main, "8.40", false, "bus");
		AlertDialog detail = tapRow(list(main), 1, main.getSupportFragmentManager());
		Spanned message = (Spanned) ((TextView) detail.findViewById(android.R.id.message)).getText();
		String shown = message.toString();
		// 8.40 is kept as 840 hundredths, so it comes back as 8.4.
		assertTrue(shown, shown.startsWith("Outlay 8.4"));
		assertTrue(shown, shown.contains("Account: Default account"));
		assertTrue(shown, shown.contains("Tag: No tag"));
		assertTrue(shown, shown.contains("Description: bus"));
		assertTrue(shown, shown.contains("Created: ") && shown.contains("Modified: ") && shown.contains("Time: "));
		ForegroundColorSpan colour = message.getSpans(0, shown.length(), ForegroundColorSpan.class)[0];
		// The first colour span of the message is the outlay colour.
		assertEquals(main.getResources().getColor(R.color.money_outlay), colour.getForegroundColor());

		Intent allBills = new Intent(main, AccountDetailActivity.class)
				.putExtra(AccountDetailActivity.KEY_TYPE, AccountDetailActivity.TYPE_ALL_BILLS)
				.putExtra(AccountDetailActivity.KEY_ACCOUNT_NAME, "");
		AccountDetailActivity detailScreen = Robolectric.buildActivity(AccountDetailActivity.class, allBills).setup().get();
		Fragment page = detailScreen.getSupportFragmentManager().findFragmentById(R.id.content);
		detail = tapRow((RecyclerView) page.getView().findViewById(R.id.recycler_view), 1, page.getChildFragmentManager());
		assertTrue(((TextView) detail.findViewById(android.R.id.message)).getText().toString().contains("bus"));

		Intent statistics = new Intent(main, BillsDetailActivity.class)
				.putExtra(BillsDetailActivity.INTENT_KEY_ACCOUNT_NAME, "")
				.putParcelableArrayListExtra(BillsDetailActivity.INTENT_KEY_ACCOUNT_LIST, AllDataOperation.getAllBills(main, ""));
		BillsDetailActivity statisticsScreen = Robolectric.buildActivity(BillsDetailActivity.class, statistics).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// After the looper idles the fragments are attached; the loop keeps the last
		// BillItemsFragment found.
		for (Fragment fragment : statisticsScreen.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof cn.evvetra.account.fragment.BillItemsFragment) {
				page = fragment;
			}
		}
		detail = tapRow((RecyclerView) page.getView().findViewById(R.id.recycler_view), 1, page.getChildFragmentManager());
		assertTrue(((TextView) detail.findViewById(android.R.id.message)).getText().toString().contains("bus"));
	}

	@Test
	public void modifyStoresTheEditedBillAndShowsIt() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
		MainActivity main = controller.get();
		record(main, "8.40", false, "bus");
		AlertDialog detail = tapRow(list(main), 1, main.getSupportFragmentManager());
		// The neutral button opens ModifyActivity for a result, whose intent is taken from the
		// shadow below.
		detail.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent modifyIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		// Pausing and stopping the main screen mimics it being covered, so restart, result and
		// resume can replay the return in the platform's order.
		controller.pause().stop();

		ModifyActivity modify = Robolectric.buildActivity(ModifyActivity.class, modifyIntent).setup().get();
		// The form shows the stored amount with two decimals.
		assertEquals("8.40", text(modify.getWindow().getDecorView(), R.id.edit_text_money));
		((EditText) modify.findViewById(R.id.edit_text_money)).setText("9.60");
		((EditText) modify.findViewById(R.id.edit_text_description)).setText("taxi");
		shadowOf(modify).clickMenuItem(R.id.menu_save);
		assertTrue(modify.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());

		controller.restart();
		// The result is delivered between restart and resume, as the platform delivers results
		// before onResume.
		shadowOf(main).receiveResult(modifyIntent, Activity.RESULT_OK, shadowOf(modify).getResultIntent());
		controller.resume();
		View row = list(main).findViewHolderForAdapterPosition(1).itemView;
		assertEquals("9.6", text(row, R.id.text_view_money));
		assertEquals("taxi", text(row, R.id.text_view_description));
		ArrayList<BillBean> stored = DBOperation.getAllAccountsNoDeleted(main, "_money", true);
		// In ascending _money order the edited outlay of 9.60 is -960, the lowest value, so it
		// comes first.
		assertEquals(-960, stored.get(0).money);
		assertEquals("taxi", stored.get(0).description);

		ModifyActivity leftWithBack = Robolectric.buildActivity(ModifyActivity.class, modifyIntent).setup().get();
		((EditText) leftWithBack.findViewById(R.id.edit_text_money)).setText("1");
		leftWithBack.onBackPressed();
		// Leaving with back cancels and sends no result intent.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(leftWithBack).getResultCode());
		assertNull(shadowOf(leftWithBack).getResultIntent());
	}

	@Test
	public void deleteAsksThenSoftDeletesTheBill() {
		MainActivity main = start();
		record(main, "8.40", false, "bus");
		AlertDialog detail = tapRow(list(main), 1, main.getSupportFragmentManager());
		// The negative button asks for deletion through a second dialog tagged delete_dialog.
		detail.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog ask = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager()
				.findFragmentByTag("delete_dialog")).getDialog();
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Declining keeps both rows and the 840 outlay.
		assertEquals(2, list(main).getAdapter().getItemCount());
		assertEquals(840, AllDataOperation.getAccountsInfo(main).get(0).outlay);

		detail = tapRow(list(main), 1, main.getSupportFragmentManager());
		detail.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ask = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager()
				.findFragmentByTag("delete_dialog")).getDialog();
		ok(ask);
		assertEquals(1, list(main).getAdapter().getItemCount());
		// Confirming removes the row and brings the account's outlay back to 0.
		assertEquals(0, AllDataOperation.getAccountsInfo(main).get(0).outlay);
		ArrayList<BillBean> kept = DBOperation.getAllAccounts(main, "");
		// The bill stays in the store, only flagged deleted, and is the last in this order.
		assertTrue(kept.get(kept.size() - 1).hasDeleted);
	}

	@Test
	public void aTransferRowOpensTheTransferList() {
		MainActivity main = start();
		AllDataOperation.addInitAccount(main, "Bank", 0);
		// A transfer of 500 between the default account and Bank, so Bank's list holds a transfer
		// row at position 1.
		AllDataOperation.addNewTransferAccount(main, 500, "", "Bank", System.currentTimeMillis(), "");
		Intent allBills = new Intent(main, AccountDetailActivity.class)
				.putExtra(AccountDetailActivity.KEY_TYPE, AccountDetailActivity.TYPE_ALL_BILLS)
				.putExtra(AccountDetailActivity.KEY_ACCOUNT_NAME, "Bank");
		AccountDetailActivity screen = Robolectric.buildActivity(AccountDetailActivity.class, allBills).setup().get();
		RecyclerView rows = (RecyclerView) screen.findViewById(R.id.recycler_view);
		rows.measure(0, 0);
		rows.layout(0, 0, 480, 4000);
		rows.findViewHolderForAdapterPosition(1).itemView.performClick();
		// A transfer row starts TransferListActivity rather than showing the detail dialog.
		assertEquals(TransferListActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	static void press(Calculator calculator, String keys) {
		View pad = calculator.findViewById(R.id.del).getRootView();
		for (char key : keys.toCharArray()) {
			ArrayList<View> found = new ArrayList<View>();
			// findViewsWithText matches labels that contain the key's character, so only Buttons
			// labelled with exactly one character are clicked.
			pad.findViewsWithText(found, String.valueOf(key), View.FIND_VIEWS_WITH_TEXT);
			for (View view : found) {
				if (view instanceof Button && ((Button) view).getText().length() == 1) {
					view.performClick();
				}
			}
		}
	}

	@Test
	public void theCalculatorPutsItsResultInTheAmount() {
		MainActivity main = start();
		((EditText) main.findViewById(R.id.edit_text_money)).setText("12.5");
		main.findViewById(R.id.image_view_cal).performClick();
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		// The current amount goes to the calculator as its initial number.
		assertEquals("12.5", request.getStringExtra(Calculator.INTENT_INIT_NUMBER));

		Calculator calculator = Robolectric.buildActivity(Calculator.class, request).setup().get();
		press(calculator, "+7\u00d72");
		assertEquals("12.5+7\u00d72", text(calculator.getWindow().getDecorView(), R.id.display));
		// OK returns the value: 12.5 + 7 times 2 is 12.5 + 14 with multiplication first, giving
		// 26.5 in the amount field.
		calculator.findViewById(R.id.ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(calculator).getResultCode());
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(calculator).getResultIntent());
		assertEquals("26.5", text(main.getWindow().getDecorView(), R.id.edit_text_money));

		Calculator cancelled = Robolectric.buildActivity(Calculator.class, request).setup().get();
		press(cancelled, "9");
		cancelled.findViewById(R.id.cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		Calculator backed = Robolectric.buildActivity(Calculator.class, request).setup().get();
		backed.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(backed).getResultCode());
		// Neither cancel nor back delivers a result, so the amount stays 26.5.
		assertEquals("26.5", text(main.getWindow().getDecorView(), R.id.edit_text_money));

		Calculator cleared = Robolectric.buildActivity(Calculator.class, request).setup().get();
		assertFalse(text(cleared.getWindow().getDecorView(), R.id.display).isEmpty());
		// A new calculator shows its initial number; a long press on del clears the whole display.
		cleared.findViewById(R.id.del).performLongClick();
		assertEquals("", text(cleared.getWindow().getDecorView(), R.id.display));
	}
}
