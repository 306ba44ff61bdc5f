/*
 * Checks how AllDataOperation saves, updates and deletes bills, and how it sums them, along with
 * initial accounts and transfers. A plain Robolectric activity serves as the context, and no app
 * screen is involved. Several steps call reloadData after a write, so the checks that follow read
 * the data as loaded again.
 */
package cn.evvetra.account.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.evvetra.account.bean.AccountInfoBean;
import cn.evvetra.account.bean.BillBean;
import cn.evvetra.account.bean.TransferBillBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AllDataOperationTest {

	private Activity activity;

	@Before
	public void setUp() {
		// A plain Activity serves as the context, and reloadData loads the stored data before each
		// test.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AllDataOperation.reloadData(activity);
	}

	/**
	 * A bill dated now, with its create, modify and account times all equal; createTime is the
	 * value the soft-delete check matches on.
	 */
	private static BillBean bill(long money, String account, String tag) {
		BillBean bill = new BillBean();
		bill.createTime = System.currentTimeMillis();
		bill.lastModifyTime = bill.createTime;
		bill.accountTime = bill.createTime;
		bill.money = money;
		bill.accountName = account;
		bill.tag = tag;
		bill.description = "lunch";
		return bill;
	}

	/**
	 * The summary for one account, found by name; the test fails with the account's name when it
	 * is absent.
	 */
	private static AccountInfoBean info(Activity activity, String name) {
		for (AccountInfoBean info : AllDataOperation.getAccountsInfo(activity)) {
			if (name.equals(info.accountName)) {
				return info;
			}
		}
		throw new AssertionError("no account " + name);
	}

	@Test
	public void billIsSavedModifiedAndSoftDeleted() {
		// An outlay of 12.50 is stored as negative money but summed as a positive outlay of 1250.
		BillBean bill = bill(-1250, "", "Food");
		AllDataOperation.saveOneNormalAccount(activity, bill);
		ArrayList<BillBean> today = AllDataOperation.getTodayModifyAccounts(activity);
		assertEquals(1, today.size());
		assertEquals(-1250, today.get(0).money);
		assertEquals(1250, info(activity, "").outlay);

		// The update works on a clone with a later lastModifyTime.
		BillBean changed = today.get(0).clone();
		changed.money = 3000;
		changed.lastModifyTime++;
		AllDataOperation.updateOneNormalAccount(activity, changed);
		AllDataOperation.reloadData(activity);
		today = AllDataOperation.getTodayModifyAccounts(activity);
		assertEquals(1, today.size());
		assertEquals(3000, today.get(0).money);
		// Turning the bill into an income moves it from outlay to income: outlay drops back to 0
		// instead of keeping the old amount.
		assertEquals(3000, info(activity, "").income);
		assertEquals(0, info(activity, "").outlay);

		// Deletion hides the bill from today's list, but DBOperation still returns a row with the
		// same createTime, marked hasDeleted.
		AllDataOperation.deleteOneNormalAccount(activity, today.get(0));
		AllDataOperation.reloadData(activity);
		assertTrue(AllDataOperation.getTodayModifyAccounts(activity).isEmpty());
		ArrayList<BillBean> stored = DBOperation.getAllAccounts(activity, "");
		boolean deletedKept = false;
		for (BillBean temp : stored) {
			deletedKept |= temp.createTime == bill.createTime && temp.hasDeleted;
		}
		assertTrue(deletedKept);
	}

	@Test
	public void aBillInANewAccountIsListedOnce() {
		BillBean bill = bill(-500, "Wallet", "Food");
		AllDataOperation.saveOneNormalAccount(activity, bill);
		// Saving into an account that did not exist yet lists the bill once. Moving it to another
		// account still leaves one bill and carries the outlay with it.
		assertEquals(1, AllDataOperation.getAllBills(activity, null).size());
		assertEquals(500, info(activity, "Wallet").outlay);

		BillBean moved = bill.clone();
		moved.accountName = "Purse";
		AllDataOperation.updateOneNormalAccount(activity, moved);
		assertEquals(1, AllDataOperation.getAllBills(activity, null).size());
		assertEquals(500, info(activity, "Purse").outlay);
		assertEquals(0, info(activity, "Wallet").outlay);
	}

	@Test
	public void accountIsAddedWithItsInitialMoney() {
		// 500 of initial money becomes the account's accountInit and an entry in the
		// initial-account list.
		AllDataOperation.addInitAccount(activity, "Bank", 50000);
		AllDataOperation.reloadData(activity);
		assertEquals(50000, info(activity, "Bank").accountInit);
		boolean listed = false;
		for (BillBean init : AllDataOperation.getAllInitAccounts(activity)) {
			listed |= "Bank".equals(init.accountName);
		}
		assertTrue(listed);
	}

	@Test
	public void transferWritesTwoBills() {
		AllDataOperation.addInitAccount(activity, "Bank", 0);
		// 700 moves from the account with the empty name to Bank. The result is one transfer made
		// of a -700 bill and a +700 bill, counted as transferOut on one side and transferIn on the
		// other.
		AllDataOperation.addNewTransferAccount(activity, 700, "", "Bank",
				System.currentTimeMillis(), "");
		AllDataOperation.reloadData(activity);
		ArrayList<TransferBillBean> transfers = AllDataOperation.getAllTransferAccounts(activity);
		assertEquals(1, transfers.size());
		assertEquals(-700, transfers.get(0).transferFrom.money);
		assertEquals(700, transfers.get(0).transferTo.money);
		assertEquals("Bank", transfers.get(0).transferTo.accountName);
		assertEquals(700, info(activity, "").transferOut);
		assertEquals(700, info(activity, "Bank").transferIn);
	}
}
