/*
 * Static bridge between the screens and the app-wide AllData held by MyApplication. Each write
 * method copies or builds BillBean records and hands them to AllData, then calls reloadData(int)
 * with a type that drops only the cached lists that write can affect. Read methods return those
 * cached lists when present and rebuild them from AllData otherwise, so a read after a write sees
 * fresh data. A transfer is stored as two ordinary bills, a negative one on the paying account and
 * a positive one on the receiving account, created 1000 ms apart; filterTransferAccount pairs them
 * back up for display. The caches are plain static fields with no locking.
 */
package cn.evvetra.account.data;

import android.app.Activity;
import android.text.TextUtils;

import cn.evvetra.account.MyApplication;
import cn.evvetra.account.R;
import cn.evvetra.account.bean.AccountCollectionBean;
import cn.evvetra.account.bean.AccountDetailBean;
import cn.evvetra.account.bean.AccountInfoBean;
import cn.evvetra.account.bean.BillBean;
import cn.evvetra.account.bean.BillsCollectionBean;
import cn.evvetra.account.bean.ServerBillBean;
import cn.evvetra.account.bean.SyncResultBean;
import cn.evvetra.account.bean.TransferBillBean;
import cn.evvetra.account.util.ConfigData;
import cn.evvetra.account.util.TranslateValue;
import cn.evvetra.util.tools.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * 用于UI和数据库交流，需要UI直接与数据库打交道的方法在这里统一实现
 */
public class AllDataOperation {

	private final static int TYPE_ALL = 1; // 所有data都要经过加载的变量

	private final static int TYPE_NORMAL = 2; // 只更新普通账单数据的变量

	private final static int TYPE_TRANSFER = 3; // 更新转账账单数据的变量

	/**
	 * Same effect as TYPE_ALL, since renaming, deleting or reordering accounts can change any
	 * derived list.
	 */
	private final static int TYPE_UPDATE_INIT = 4; // 更新账户数据的变量(update，delete)

	/**
	 * A new account only changes the account summary list, so only accountsInfoList is dropped.
	 */
	private final static int TYPE_ADD_INIT = 5; // 添加一个账户的变量

	private final static int TYPE_TAG = 6; // 只更新tag数据的变量

	/**
	 * Cache for getTodayModifyAccounts; null means it must be rebuilt on the next read.
	 */
	private static ArrayList<BillBean> todayModifyAccountList = null;

	private static ArrayList<AccountInfoBean> accountsInfoList = null;

	private static ArrayList<TransferBillBean> allTransferAccounts = null;

	/**
	 * Cache of per-account collections searched by getAccountCollection; it is cleared rather than
	 * set to null, so lookups can always iterate it.
	 */
	private static ArrayList<AccountCollectionBean> accountCollections = new ArrayList<AccountCollectionBean>();

	/**
	 * 重新加载所有数据
	 */
	public static void reloadData(Activity activity) {
		// AllData reloads itself first; then every derived cache here is dropped so later reads
		// rebuild from the reloaded data.
		AllData allData = getAllAccount(activity);
		allData.reloadData();
		reloadData(TYPE_ALL);
	}

	/**
	 * 重新加载所有数据
	 */
	public static void reloadData(MyApplication application) {
		AllData allData = getAllAccount(application);
		allData.reloadData();
		reloadData(TYPE_ALL);
	}

	/**
	 * 重新加载数据
	 */
	private static void reloadData(int type) {
		// Invalidates caches by setting them to null or clearing the collection list; nothing is
		// rebuilt here, because the getters do that lazily. For example, a normal bill edit keeps
		// allTransferAccounts, while a tag rename drops only the today list.
		switch (type) {
		case TYPE_ALL:
			todayModifyAccountList = null;
			accountsInfoList = null;
			allTransferAccounts = null;
			accountCollections.clear();
			break;
		case TYPE_NORMAL:
			todayModifyAccountList = null;
			accountsInfoList = null;
			accountCollections.clear();
			break;
		case TYPE_TRANSFER:
			accountsInfoList = null;
			allTransferAccounts = null;
			accountCollections.clear();
			break;
		case TYPE_UPDATE_INIT:
			todayModifyAccountList = null;
			accountsInfoList = null;
			allTransferAccounts = null;
			accountCollections.clear();
			break;
		case TYPE_ADD_INIT:
			accountsInfoList = null;
			break;
		case TYPE_TAG:
			todayModifyAccountList = null;
			break;
		}
	}

	/**
	 * 保存账单
	 * 
	 * @param account
	 *            需要保存的账单
	 */
	public static void saveOneNormalAccount(Activity activity,
			BillBean account) {
		if (account != null) {
			// A clone is stored so that later edits to the caller's object do not change the bill
			// AllData holds.
			BillBean clone = account.clone();
			AllData allData = getAllAccount(activity);
			allData.addNormalBill(clone);
			reloadData(TYPE_NORMAL);
		}
	}

	/**
	 * 删除一条账单
	 */
	public static void deleteOneNormalAccount(Activity activity,
			BillBean account) {
		if (account != null) {
			BillBean clone = account.clone();
			// Deletion is a flag on the record, written through modifyBill keyed by createTime,
			// not a removal; the caller's bean stays unflagged because only the clone is changed.
			clone.hasDeleted = true; // 表明已经被删除了
			AllData allData = getAllAccount(activity);
			allData.modifyBill(clone.createTime, clone);
			reloadData(TYPE_NORMAL);
		}
	}

	/**
	 * 更新账单
	 */
	public static void updateOneNormalAccount(Activity activity, BillBean account) {
		if (account != null) {
			BillBean clone = account.clone();
			AllData allData = getAllAccount(activity);
			// The stored bill is located by its createTime, so that value must match the bill
			// being replaced.
			allData.modifyBill(clone.createTime, account);
			reloadData(TYPE_NORMAL);
		}
	}

	/**
	 * 更新一个Tag下所有账单的交易类型
	 * 
	 * @param tagkey
	 *            原始的Tag
	 * @param newTag
	 *            新的Tag
	 */
	public static void updateAccountTag(Activity activity,
			String tagkey, String newTag) {
		if (tagkey != null && newTag != null) {
			AllData allData = getAllAccount(activity);
			allData.modifyAllAccountsTag(tagkey, newTag);
			reloadData(TYPE_TAG);
		}
	}

	/**
	 * 删除一个账户
	 * 
	 * @param deletePreAccountName
	 *            需要删除的账户账户
	 * @param andDeleteBills
	 *            是否同时删除该账户下的账单
	 */
	public static void deleteInitAccount(Activity activity,
			String deletePreAccountName, boolean andDeleteBills) {
		if (deletePreAccountName != null) {
			AllData allData = getAllAccount(activity);
			allData.deleteInitAccount(deletePreAccountName, andDeleteBills);
			reloadData(TYPE_UPDATE_INIT);
		}
	}

	/**
	 * 更新账户的初始账单
	 */
	public static void modifyInitAccount(Activity activity,
			BillBean oldAccount, BillBean newAccount) {
		// Writes only when the account name or the starting money actually changed; identical old
		// and new values skip both the write and the cache drop.
		if (oldAccount != null
				&& newAccount != null
				&& (!oldAccount.accountName.equals(newAccount.accountName) || oldAccount.money != newAccount.money)) {
			AllData allData = getAllAccount(activity);
			allData.modifyInitAccount(oldAccount, newAccount);
			reloadData(TYPE_UPDATE_INIT);
		}
	}

	/**
	 * 增加一个账户下的初始账单
	 */
	public static void addInitAccount(Activity activity, String name,
			long money) {
		if (name != null) {
			AllData allData = getAllAccount(activity);
			// The new starting bill takes the current time as both its creation time and its bill
			// time.
			BillBean newBill = AllDataOperation.createNewInitAccount(
					System.currentTimeMillis(), name, money);
			allData.addInitAccount(newBill);
			reloadData(TYPE_ADD_INIT);
		}
	}

	/**
	 * 保存新的初始账户顺序
	 */
	public static void saveNewInitAccountOrder(Activity activity,
			String[] order) {
		if (order != null) {
			AllData allData = getAllAccount(activity);
			allData.saveOrderOfInitAccounts(order);
			reloadData(TYPE_UPDATE_INIT);
		}
	}

	/**
	 * 保存导入的账单
	 */
	public static void saveImportAccountList(Activity activity,
			ArrayList<BillBean> bills) {
		// A null or empty list does nothing; otherwise all caches are dropped, because imported
		// bills can touch any account.
		if (bills != null && bills.size() > 0) {
			AllData allData = getAllAccount(activity);
			allData.importBillList(bills);
			reloadData(TYPE_ALL);
		}
	}

	/**
	 * 保存从服务器上导入的列表
	 */
	public static void saveImportServerBillList(
			MyApplication application,
			ArrayList<ServerBillBean> bills, SyncResultBean syncResult) {
		if (bills != null && bills.size() > 0) {
			AllData allData = getAllAccount(application);
			allData.importServerBillList(bills, syncResult);
			reloadData(TYPE_ALL);
		}
	}

	/**
	 * 更新转账账户
	 */
	public static void updateTransferAccount(Activity activity, long money,
			String transferOut, String transferIn, long accountTime,
			String discription, TransferBillBean account) {
		// 转出方
		if (account.transferFrom == null) {
			// A missing paying side is rebuilt 1000 ms before the receiving side's createTime, the
			// same spacing addNewTransferAccount uses, so each side keeps its own createTime key.
			account.transferFrom = new BillBean();
			account.transferFrom.createTime = account.transferTo.createTime - 1000;
			account.transferFrom.tag = ConfigData.TAG_TRANSFER;
		}
		account.transferFrom.accountTime = accountTime;
		account.transferFrom.lastModifyTime = System.currentTimeMillis();
		// Amounts are stored signed: a transfer of 500 gives -500 here and +500 on the receiving
		// bill.
		account.transferFrom.money = -money;
		account.transferFrom.showTime = TimeUtil.getDateAndTimeString(accountTime, true);
		// With no description, each side gets a default text that names the other account in
		// readable form.
		if (TextUtils.isEmpty(discription)) {
			account.transferFrom.description = activity
					.getString(R.string.transfer_no_description_from)
					+ TranslateValue.getReadAccount(activity, transferIn);
		} else {
			account.transferFrom.description = discription;
		}
		account.transferFrom.accountName = transferOut;

		// 转入方
		if (account.transferTo == null) {
			account.transferTo = new BillBean();
			account.transferTo.createTime = account.transferFrom.createTime + 1000;
			account.transferTo.tag = ConfigData.TAG_TRANSFER;
		}
		account.transferTo.accountTime = account.transferFrom.accountTime;
		// The receiving bill's modify time is 1000 ms after the paying bill's, mirroring the
		// createTime spacing.
		account.transferTo.lastModifyTime = account.transferFrom.lastModifyTime + 1000;
		account.transferTo.money = -account.transferFrom.money;
		account.transferTo.showTime = account.transferFrom.showTime;
		if (TextUtils.isEmpty(discription)) {
			account.transferTo.description = activity
					.getString(R.string.transfer_no_description_to)
					+ TranslateValue.getReadAccount(activity, transferOut);
		} else {
			account.transferTo.description = discription;
		}
		account.transferTo.accountName = transferIn;

		// Both sides are written separately, each keyed by its own createTime.
		AllData allData = getAllAccount(activity);
		allData.modifyBill(account.transferFrom.createTime,
				account.transferFrom);
		allData.modifyBill(account.transferTo.createTime, account.transferTo);
		reloadData(TYPE_TRANSFER);
	}

	/**
	 * 添加新的转账账户
	 */
	public static void addNewTransferAccount(Activity activity, long money,
			String transferOut, String transferIn, long accountTime,
			String discription) {
		// 添加一个faccount
		BillBean faccount = new BillBean();
		// The paying bill's createTime is now, and the receiving bill gets now + 1000, so the two
		// never share a createTime key.
		faccount.createTime = System.currentTimeMillis();
		faccount.accountTime = accountTime;
		faccount.lastModifyTime = faccount.createTime;
		faccount.money = -money;
		faccount.showTime = TimeUtil.getDateAndTimeString(accountTime, true);
		if (TextUtils.isEmpty(discription)) {
			faccount.description = activity
					.getString(R.string.transfer_no_description_from)
					+ TranslateValue.getReadAccount(activity, transferIn);
		} else {
			faccount.description = discription;
		}
		faccount.tag = ConfigData.TAG_TRANSFER;
		faccount.accountName = transferOut;

		// 添加一个taccount
		BillBean taccount = new BillBean();
		taccount.createTime = faccount.createTime + 1000;
		taccount.accountTime = faccount.accountTime;
		taccount.lastModifyTime = faccount.lastModifyTime + 1000;
		taccount.showTime = faccount.showTime;
		taccount.money = -faccount.money;
		if (TextUtils.isEmpty(discription)) {
			taccount.description = activity
					.getString(R.string.transfer_no_description_to)
					+ TranslateValue.getReadAccount(activity, transferOut);
		} else {
			taccount.description = discription;
		}
		taccount.tag = ConfigData.TAG_TRANSFER;
		taccount.accountName = transferIn;

		AllData allData = getAllAccount(activity);
		allData.addTransferBill(faccount, taccount);
		reloadData(TYPE_TRANSFER);
	}

	/**
	 * 删除一个转账账单
	 */
	public static void deleteTransferAccount(Activity activity,
			TransferBillBean account) {
		if (account != null) {
			AllData allData = getAllAccount(activity);
			// Each side is flagged only if present, so a one-sided pair can still be deleted; the
			// flags are set directly on the caller's beans.
			if (account.transferFrom != null) {
				account.transferFrom.hasDeleted = true;
				allData.modifyBill(account.transferFrom.createTime,
						account.transferFrom);
			}
			if (account.transferTo != null) {
				account.transferTo.hasDeleted = true;
				allData.modifyBill(account.transferTo.createTime,
						account.transferTo);
			}
			reloadData(TYPE_TRANSFER);
		}
	}

	/**
	 * 查询当天更改过的账单,按照修改时间排序
	 */
	public static ArrayList<BillBean> getTodayModifyAccounts(Activity activity) {
		if (todayModifyAccountList != null) {
			return todayModifyAccountList;
		} else {
			// Midnight at the start of today in the default time zone; bills modified strictly
			// after it count as today's.
			Calendar tempCalendar = Calendar.getInstance();
			tempCalendar.set(Calendar.HOUR_OF_DAY, 0);
			tempCalendar.set(Calendar.MINUTE, 0);
			tempCalendar.set(Calendar.SECOND, 0);
			tempCalendar.set(Calendar.MILLISECOND, 0);
			long today0TimeInMillis = tempCalendar.getTimeInMillis();
			ArrayList<BillBean> list = new ArrayList<BillBean>();

			ArrayList<BillBean> allAccountList = getAllAccount(activity).allNormalBills;
			for (BillBean itemAccount : allAccountList) {
				// Starting bills made by createNewInitAccount have lastModifyTime 0, so they never
				// pass this test.
				if (itemAccount.lastModifyTime > today0TimeInMillis) {
					list.add(itemAccount);
				}
			}
			if (list.size() > 0) {
				Collections.sort(list, new Comparator<BillBean>() {
					@Override
					public int compare(BillBean lhs, BillBean rhs) {
						// Newest first: with lhs at 100 and rhs at 300, time is 200 and 1 is
						// returned, which puts lhs after rhs. Returning only the sign, instead of
						// casting the long difference to int, keeps large gaps from overflowing.
						long time = rhs.lastModifyTime - lhs.lastModifyTime;
						if (time == 0) {
							return 0;
						} else if (time > 0) {
							return 1;
						} else {
							return -1;
						}
					}
				});
			}
			// The result is cached even when empty, until a write resets it.
			todayModifyAccountList = list;
			return todayModifyAccountList;
		}
	}

	/**
	 * 获得所有账户的信息
	 */
	public static ArrayList<AccountInfoBean> getAccountsInfo(Activity activity) {
		if (accountsInfoList == null) {
			AllData allData = getAllAccount(activity);
			accountsInfoList = allData.getAccountInfos();
		}
		return accountsInfoList;
	}

	/**
	 * 获得所有的初始账户
	 */
	public static ArrayList<BillBean> getAllInitAccounts(Activity activity) {
		// Not cached here; every call asks AllData.
		AllData allData = getAllAccount(activity);
		return allData.getAllInitAccounts();
	}

	/**
	 * 获得所有的账单信息，执行删除账户操作时使用
	 */
	public static ArrayList<BillBean> getAllAccountEvenDelete(
			Activity activity, String accountName) {
		// Reads through DBOperation directly instead of the in-memory AllData.
		return DBOperation.getAllAccounts(activity, accountName);
	}

	/**
	 * 获得所有账单的列表
	 * 
	 * @param accountName
	 *            所需要的账户名，可为空，等于null时返回全局的列表
	 */
	public static ArrayList<BillBean> getAllBills(Activity activity,
			String accountName) {
		AllData allData = getAllAccount(activity);
		ArrayList<BillBean> list;
		// null selects the global list; an unknown account name yields a new empty list, not null.
		if (accountName == null) {
			list = allData.allBills;
		} else {
			AccountDetailBean detail = allData.getAccountDetail(accountName);
			if (detail != null) {
				list = detail.allBills;
			} else {
				list = new ArrayList<BillBean>();
			}
		}
		return list;
	}

	/**
	 * 获得整理后的账户信息
	 */
	public static ArrayList<BillsCollectionBean> getGeneralBillsCollection(
			Activity activity, String accountName) {
		// A cached collection is reused when one exists for this name; otherwise one is built from
		// the week-start and month-start preferences and the account's current bills.
		AccountCollectionBean collection = getAccountCollection(accountName);
		if (collection == null) {
			collection = new AccountCollectionBean(accountName,
					Preference.getFirstDayOfWeek(activity),
					Preference.getFirstDayOfMonth(activity), getAllBills(
							activity, accountName));
		}
		return collection.getGeneralBillsCollection();
	}

	/**
	 * 获得按月份整理的账户信息
	 */
	public static ArrayList<BillsCollectionBean> getMonthlyBillsCollection(
			Activity activity, String accountName) {
		// Same cache lookup and fallback as getGeneralBillsCollection, grouped by month instead.
		AccountCollectionBean collection = getAccountCollection(accountName);
		if (collection == null) {
			collection = new AccountCollectionBean(accountName,
					Preference.getFirstDayOfWeek(activity),
					Preference.getFirstDayOfMonth(activity), getAllBills(
							activity, accountName));
		}
		return collection.getMonthlyBillsCollection();
	}

	/**
	 * 获得所有的转账账户列表
	 */
	public static ArrayList<TransferBillBean> getAllTransferAccounts(
			Activity activity) {
		// Built from allTransferBills on first read and reused until a transfer write or a full
		// reload drops it.
		if (allTransferAccounts == null) {
			AllData allData = getAllAccount(activity);
			allTransferAccounts = filterTransferAccount(allData.allTransferBills);
		}
		return allTransferAccounts;
	}

	/**
	 * 获得全局数据
	 */
	private static AllData getAllAccount(Activity activity) {
		// The activity's Application is cast to MyApplication; any other Application type throws
		// ClassCastException.
		return ((MyApplication) activity.getApplication()).getAllAccount();
	}

	/**
	 * 获得全局变量
	 */
	private static AllData getAllAccount(MyApplication application) {
		return application.getAllAccount();
	}

	/**
	 * 创建一个新的初始账单
	 */
	public static BillBean createNewInitAccount(long time, String account,
			long preMoney) {
		BillBean temp = new BillBean();
		temp.createTime = time;
		temp.accountTime = time;
		// lastModifyTime 0 keeps starting bills out of today's modified list.
		temp.lastModifyTime = 0;
		temp.showTime = TimeUtil.getDateAndTimeString(time, true);
		temp.money = preMoney;
		temp.description = ConfigData.INIT_ACCOUNT_DESCRIPTION;
		temp.tag = ConfigData.TAG_INIT;
		temp.accountName = account;
		return temp;
	}

	/**
	 * 从缓存中获得一个{@link AccountCollectionBean}，缓存中没有时返回null
	 */
	private static AccountCollectionBean getAccountCollection(String accountName) {
		// A null name matches the entry whose accountName is also null, the collection for all
		// accounts; other names are compared with equals.
		if (accountName == null) {
			for (AccountCollectionBean temp : accountCollections) {
				if (temp.accountName == null) {
					return temp;
				}
			}
		} else {
			for (AccountCollectionBean temp : accountCollections) {
				if (accountName.equals(temp.accountName)) {
					return temp;
				}
			}
		}
		return null;
	}

	/**
	 * 把普通账户信息过滤成转账的信息
	 */
	private static ArrayList<TransferBillBean> filterTransferAccount(
			ArrayList<BillBean> allAccounts) {
		// Pairs bills in list order. A bill opens a pending transfer on the side given by its
		// sign, and the next bill of opposite sign closes it when the open side accepts it through
		// isAnotherTransferAccount. Otherwise the pending transfer is emitted half-filled and the
		// new bill starts a fresh one. Example: for -500, +500, +200, if the -500 bill accepts the
		// +500 one, the result is the pair (-500, +500) followed by a lone +200. Zero-amount bills
		// are skipped.
		ArrayList<TransferBillBean> filterTransferAccounts = new ArrayList<TransferBillBean>();

		TransferBillBean pendingTransfer = new TransferBillBean();
		for (BillBean temp : allAccounts) {
			if (temp.money != 0) {
				if (pendingTransfer.isEmpty()) {
					if (temp.money > 0) {
						pendingTransfer.transferTo = temp;
					} else {
						pendingTransfer.transferFrom = temp;
					}
				} else {
					if (temp.money < 0) {
						if (pendingTransfer.transferFrom == null
								&& pendingTransfer.transferTo
										.isAnotherTransferAccount(temp)) {
							pendingTransfer.transferFrom = temp;
							filterTransferAccounts.add(pendingTransfer);
							pendingTransfer = new TransferBillBean();
						} else {
							filterTransferAccounts.add(pendingTransfer);
							pendingTransfer = new TransferBillBean();
							pendingTransfer.transferFrom = temp;
						}
					} else {
						if (pendingTransfer.transferTo == null
								&& pendingTransfer.transferFrom
										.isAnotherTransferAccount(temp)) {
							pendingTransfer.transferTo = temp;
							filterTransferAccounts.add(pendingTransfer);
							pendingTransfer = new TransferBillBean();
						} else {
							filterTransferAccounts.add(pendingTransfer);
							pendingTransfer = new TransferBillBean();
							pendingTransfer.transferTo = temp;
						}
					}
				}
			}
		}
		// A trailing unmatched bill is still returned as a one-sided transfer.
		if (!pendingTransfer.isEmpty()) {
			filterTransferAccounts.add(pendingTransfer);
		}

		return filterTransferAccounts;
	}
}
