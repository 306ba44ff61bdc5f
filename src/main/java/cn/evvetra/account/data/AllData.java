/*
 * Keeps an in-memory view of every bill not marked deleted, built from the database and the
 * account names stored in preferences. The bills are split into all, normal and transfer lists,
 * plus one AccountDetailBean per account that holds that account's bills and its init bill.
 * reloadData clears everything and rebuilds it through classifyBills. The add and modify methods
 * write to the database first and then patch the lists in place, while import, merge, delete and
 * tag changes rewrite storage and then reload. The stored account-name array is kept in step with
 * accountDetails, and after a reorder, rename or delete its first entry is saved as the selected
 * account.
 */
package cn.evvetra.account.data;

import android.content.Context;

import cn.evvetra.account.R;
import cn.evvetra.account.bean.AccountDetailBean;
import cn.evvetra.account.bean.AccountInfoBean;
import cn.evvetra.account.bean.BillBean;
import cn.evvetra.account.bean.ServerBillBean;
import cn.evvetra.account.bean.SyncResultBean;
import cn.evvetra.account.util.BillListUtils;
import cn.evvetra.account.util.ConfigData;
import cn.evvetra.account.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;

public class AllData {
	private Context cx;

	/**
	 * Each transfer or normal bill goes into allBills and into exactly one of allTransferBills or
	 * allNormalBills. Init bills go into none of these three lists and live only as initBill
	 * inside accountDetails.
	 */
	public ArrayList<BillBean> allNormalBills;
	public ArrayList<BillBean> allTransferBills;
	public ArrayList<BillBean> allBills;
	public ArrayList<AccountDetailBean> accountDetails;

	public AllData(Context context) {
		this.cx = context;
		allBills = new ArrayList<BillBean>();
		allTransferBills = new ArrayList<BillBean>();
		allNormalBills = new ArrayList<BillBean>();
		accountDetails = new ArrayList<AccountDetailBean>();
		// The lists are filled from storage straight away, so a new instance is usable at once.
		reloadData();
	}

	public void reloadData() {
		// classifyBills only appends, so all four lists must be emptied first or every bill would
		// be listed twice.
		allBills.clear();
		allTransferBills.clear();
		allNormalBills.clear();
		accountDetails.clear();

		ArrayList<BillBean> allBillList = DBOperation.getAllAccountsNoDeleted(cx);
		classifyBills(allBillList);
	}

	public void classifyBills(ArrayList<BillBean> allBillList) {
		// Details are created in the stored name order first, so accountDetails follows the user's
		// order. Accounts that only appear in bills are appended after them.
		String[] accountNameArray = Preference.getAccounts(cx);
		for (String accountName : accountNameArray) {
			accountDetails.add(new AccountDetailBean(accountName));
		}

		if (allBillList.size() > 0) {
			for (BillBean temp : allBillList) {
				AccountDetailBean accountListTemp = getAccountDetail(temp.accountName);
				if (accountListTemp == null) {
					accountListTemp = new AccountDetailBean(temp.accountName);
					accountDetails.add(accountListTemp);
				}

				if (ConfigData.TAG_INIT.equals(temp.tag)) {
					// A non-null return from addInitAccount is marked deleted and written back, so
					// the next load no longer reads it. The continue keeps init bills out of the
					// three bill lists.
					BillBean invalidInitAccount = accountListTemp.addInitAccount(temp);
					if (invalidInitAccount != null) {
						invalidInitAccount.hasDeleted = true;
						DBOperation.updateAccount(cx, invalidInitAccount);
					}
					continue;
				}
				if (ConfigData.TAG_TRANSFER.equals(temp.tag)) {
					allBills.add(temp);
					allTransferBills.add(temp);
					accountListTemp.addAccountToListTail(temp, true);
				} else {
					allBills.add(temp);
					allNormalBills.add(temp);
					accountListTemp.addAccountToListTail(temp, false);
				}
			}
		}

		// Only the lengths are compared. For example, with stored names [Cash, Bank] and a bill on
		// Card, there are three details, so [Cash, Bank, Card] is saved.
		if (accountNameArray.length != accountDetails.size()) {
			accountNameArray = new String[accountDetails.size()];
			for (int i = 0; i < accountDetails.size(); i++) {
				accountNameArray[i] = accountDetails.get(i).accountName;
			}
			Preference.saveArrayAccounts(cx, accountNameArray);
		}

		ArrayList<AccountDetailBean> noInitAccountList = new ArrayList<AccountDetailBean>();
		for (AccountDetailBean temp : accountDetails) {
			if (temp.initBill == null) {
				noInitAccountList.add(temp);
			}
		}
		// Every account still lacking an init bill gets one with money 0, and they are saved in
		// one batch. currentTime is bumped for each account, so two such accounts get t and t+1
		// rather than one shared value.
		if (noInitAccountList.size() > 0) {
			long currentTime = System.currentTimeMillis();
			ArrayList<BillBean> noInitAccounts = new ArrayList<BillBean>();
			for (AccountDetailBean accountList : noInitAccountList) {
				accountList.addInitAccount(AllDataOperation.createNewInitAccount(currentTime, accountList.accountName, 0L));
				noInitAccounts.add(accountList.initBill);
				currentTime++;
			}
			DBOperation.saveAccounts(cx, noInitAccounts);
		}
	}

	public void importBillList(ArrayList<BillBean> billList) {
		String readTransferTag = cx.getString(R.string.transfer_tag);
		ArrayList<String> accountNames = new ArrayList<String>();
		ArrayList<String> accountTags = new ArrayList<String>();
		// With no bills in memory, the database is cleared and the name and tag lists start empty,
		// so the import replaces the stored names and tags. Otherwise the imported names and tags
		// are merged into the existing ones without duplicates.
		if (allNormalBills.size() == 0 && allTransferBills.size() == 0) {
			DBOperation.clearDBData(cx);
		} else {
			accountNames.addAll(Arrays.asList(Preference.getAccounts(cx)));
			accountTags.addAll(Arrays.asList(Preference.getTags(cx, true)));
		}

		for (BillBean account : billList) {
			if (!account.hasDeleted) {
				String tag = account.tag;
				// A bill tagged with the localized transfer text is switched to the internal
				// transfer tag, and lastModifyTime is raised by one to mark the change. The
				// continue skips name collection, but classifyBills still adds its account on
				// reload.
				if (readTransferTag.equals(tag)) {
					account.tag = ConfigData.TAG_TRANSFER;
					account.lastModifyTime++;
					continue;
				}
				// Init and transfer bills never add to the tag list.
				if (!ConfigData.TAG_INIT.equals(tag) && !ConfigData.TAG_TRANSFER.equals(tag)) {
					Utils.addNorepeatStringToList(accountNames, account.accountName);
					Utils.addNorepeatStringToList(accountTags, account.tag);
				}
			}
		}
		// The bills are written before the preferences, and reloadData then rebuilds every list
		// from both.
		DBOperation.updateOrSaveAccountList(cx, billList);
		Preference.saveArrayAccounts(cx, accountNames.toArray(new String[accountNames.size()]));
		Preference.saveArrayTags(cx, accountTags.toArray(new String[accountTags.size()]));
		reloadData();
	}
	
	/**
	 * Follows the same steps as importBillList for server bills, handing syncResult to the
	 * database write.
	 */
	public void importServerBillList(ArrayList<ServerBillBean> serverBillList,SyncResultBean syncResult) {
		String readTransferTag = cx.getString(R.string.transfer_tag);
		ArrayList<String> accountNames = new ArrayList<String>();
		ArrayList<String> accountTags = new ArrayList<String>();
		if (allNormalBills.size() == 0 && allTransferBills.size() == 0) {
			DBOperation.clearDBData(cx);
		} else {
			accountNames.addAll(Arrays.asList(Preference.getAccounts(cx)));
			accountTags.addAll(Arrays.asList(Preference.getTags(cx, true)));
		}

		for (ServerBillBean account : serverBillList) {
			if (!account.hasDeleted) {
				String tag = account.tag;
				if (readTransferTag.equals(tag)) {
					account.tag = ConfigData.TAG_TRANSFER;
					account.lastModifyTime++;
					continue;
				}
				if (!ConfigData.TAG_INIT.equals(tag) && !ConfigData.TAG_TRANSFER.equals(tag)) {
					Utils.addNorepeatStringToList(accountNames, account.accountName);
					Utils.addNorepeatStringToList(accountTags, account.tag);
				}
			}
		}
		DBOperation.updateOrSaveServerBillList(cx, serverBillList, syncResult);
		Preference.saveArrayAccounts(cx, accountNames.toArray(new String[accountNames.size()]));
		Preference.saveArrayTags(cx, accountTags.toArray(new String[accountTags.size()]));
		reloadData();
	}

	public void addNormalBill(BillBean bill) {
		// The timestamp is set before saving so that the stored row and the listed bill agree.
		bill.lastModifyTime = System.currentTimeMillis();
		DBOperation.saveAccount(cx, bill);
		insertAccountToList(bill);
	}

	/**
	 * Each side is saved and listed on its own, and a null side is skipped, so a one-sided
	 * transfer is accepted.
	 */
	public void addTransferBill(BillBean billFrom, BillBean billTo) {
		if (billFrom != null) {
			billFrom.lastModifyTime = System.currentTimeMillis();
			DBOperation.saveAccount(cx, billFrom);
			insertAccountToList(billFrom);
		}

		if (billTo != null) {
			billTo.lastModifyTime = System.currentTimeMillis();
			DBOperation.saveAccount(cx, billTo);
			insertAccountToList(billTo);
		}
	}

	public void addInitAccount(BillBean newInitAccount) {
		// If an account with this name already exists, the call does nothing and saves nothing.
		if (getAccountDetail(newInitAccount.accountName) == null) {
			DBOperation.saveAccount(cx, newInitAccount);
			addNewAccountName(newInitAccount.accountName);
			accountDetails.add(new AccountDetailBean(newInitAccount));
		}
	}

	/**
	 * accountNames must hold at least one name, because index 0 becomes the selected account.
	 */
	public void saveOrderOfInitAccounts(String[] accountNames) {
		Preference.saveSelectAccount(cx, accountNames[0]);
		Preference.saveArrayAccounts(cx, accountNames);
		ArrayList<AccountDetailBean> tempAccountLists = new ArrayList<AccountDetailBean>(accountDetails.size());
		for (String accountName : accountNames) {
			AccountDetailBean temp = getAccountDetail(accountName);
			// The new order is already saved, so reloadData rebuilds the details from it,
			// including this unknown name.
			if (temp == null) {
				reloadData();
				return;
			}
			tempAccountLists.add(temp);
		}
		// The in-memory order changes only when every name matched.
		accountDetails = tempAccountLists;
	}

	public void modifyBill(long createTime, BillBean modifiedAccount) {
		// The old copy is found by createTime in the list chosen by the modified bill's tag. A
		// deleted bill is only taken out, and the change is saved in either case.
		removeAccountFromList(createTime, ConfigData.TAG_TRANSFER.equals(modifiedAccount.tag));
		if (!modifiedAccount.hasDeleted) {
			insertAccountToList(modifiedAccount);
		}
		modifiedAccount.lastModifyTime = System.currentTimeMillis();
		DBOperation.updateAccount(cx, modifiedAccount);
	}

	public void modifyInitAccount(BillBean originalInitAccount, BillBean modifiedInitAccount) {
		AccountDetailBean oldAccountList = getAccountDetail(originalInitAccount.accountName);
		AccountDetailBean newAccountList = getAccountDetail(modifiedInitAccount.accountName);
		if (oldAccountList != null) {
			// Same name: only a change of money is written.
			if (oldAccountList == newAccountList) {
				if (oldAccountList.initBill.money != modifiedInitAccount.money) {
					oldAccountList.initBill.money = modifiedInitAccount.money;
					oldAccountList.initBill.lastModifyTime = System.currentTimeMillis();
					DBOperation.updateAccount(cx, oldAccountList.initBill);
				}
			} else {
				// The new name is unused, so the account is renamed in place. It keeps its
				// position in accountDetails, and the saved name array is rebuilt from that.
				if (newAccountList == null) {
					// Rename: move all bills of the old account to the new name
					DBOperation.updateAllAccount(cx, DBHelper.TB_ACCOUNT_NAME, oldAccountList.accountName,
							modifiedInitAccount.accountName, null);

					oldAccountList.initBill.accountName = modifiedInitAccount.accountName;
					oldAccountList.initBill.money = modifiedInitAccount.money;
					oldAccountList.initBill.lastModifyTime = System.currentTimeMillis();
					DBOperation.updateAccount(cx, oldAccountList.initBill);
					oldAccountList.modifyAllAccountName(modifiedInitAccount.accountName);

					String[] allAccountNames = getAllAccountNames();
					Preference.saveSelectAccount(cx, allAccountNames[0]);
					Preference.saveArrayAccounts(cx, allAccountNames);
				} else {
					// Merge into an existing account and drop the old init bill
					DBOperation.updateAllAccount(cx, DBHelper.TB_ACCOUNT_NAME, oldAccountList.accountName,
							modifiedInitAccount.accountName, ConfigData.TAG_INIT);
					// The new name belongs to another account: the target's init money takes the
					// edited value, and the old account's details are dropped and its init bill is
					// saved as deleted.
					newAccountList.initBill.money = modifiedInitAccount.money;
					newAccountList.initBill.lastModifyTime = System.currentTimeMillis();
					DBOperation.updateAccount(cx, newAccountList.initBill);
					accountDetails.remove(oldAccountList);
					oldAccountList.initBill.hasDeleted = true;
					oldAccountList.initBill.lastModifyTime = System.currentTimeMillis();
					DBOperation.updateAccount(cx, oldAccountList.initBill);

					String[] allAccountNames = getAllAccountNames();
					Preference.saveSelectAccount(cx, allAccountNames[0]);
					Preference.saveArrayAccounts(cx, allAccountNames);

					// Its bills now carry the target name, so the lists are rebuilt rather than
					// patched.
					reloadData();
				}
			}
		}
	}

	public void deleteInitAccount(String accountName, boolean andDeleteBills) {
		AccountDetailBean accountList = getAccountDetail(accountName);
		if (accountList != null) {
			accountDetails.remove(accountList);

			// The names are read after the removal, so allAccountNames[0] is the first remaining
			// account. At least one must remain.
			String[] allAccountNames = getAllAccountNames();
			BillBean initAccount = accountList.initBill;
			initAccount.hasDeleted = true;
			initAccount.lastModifyTime = System.currentTimeMillis();
			// Either the account's bills are deleted, or they are moved to the first remaining
			// account and the init bill is saved as deleted.
			if (andDeleteBills) {
				DBOperation.deleteAllAccount(cx, DBHelper.TB_ACCOUNT_NAME, accountName);
			} else {
				DBOperation.updateAllAccount(cx, DBHelper.TB_ACCOUNT_NAME, accountName, allAccountNames[0], ConfigData.TAG_INIT);
				DBOperation.updateAccount(cx, initAccount);
			}
			Preference.saveSelectAccount(cx, allAccountNames[0]);
			Preference.saveArrayAccounts(cx, allAccountNames);
			reloadData();
		}
	}

	public void modifyAllAccountsTag(String oldTag, String newTag) {
		// The tag is renamed across the database, so the lists are rebuilt from storage.
		DBOperation.updateAllAccount(cx, DBHelper.TB_TAG, oldTag, newTag, null);
		reloadData();
	}

	public ArrayList<AccountInfoBean> getAccountInfos() {
		ArrayList<AccountInfoBean> accountInfos;
		// With two or more accounts, a combined entry with a null name comes first. It shares the
		// global lists and adds up each account's info, so two accounts give three entries. One
		// account gives only its own entry, and none gives an empty list.
		if (accountDetails.size() > 1) {
			accountInfos = new ArrayList<AccountInfoBean>(accountDetails.size() + 1);

			AccountInfoBean allAccountInfo = new AccountInfoBean(null, 0L);
			allAccountInfo.normalBills = allNormalBills;
			allAccountInfo.transferBills = allTransferBills;
			accountInfos.add(allAccountInfo);
			for (AccountDetailBean accounts : accountDetails) {
				AccountInfoBean tempAccountInfo = accounts.getAccountInfo();
				allAccountInfo.addAccountInfo(tempAccountInfo);
				accountInfos.add(tempAccountInfo);
			}
		} else if (accountDetails.size() == 1) {
			accountInfos = new ArrayList<AccountInfoBean>(1);
			accountInfos.add(accountDetails.get(0).getAccountInfo());
		} else {
			accountInfos = new ArrayList<AccountInfoBean>(0);
		}

		return accountInfos;
	}

	public ArrayList<BillBean> getAllInitAccounts() {
		// The init bills are returned in accountDetails order.
		ArrayList<BillBean> initAccounts = new ArrayList<BillBean>(accountDetails.size());
		for (AccountDetailBean accounts : accountDetails) {
			initAccounts.add(accounts.initBill);
		}
		return initAccounts;
	}

	public String[] getAllAccountNames() {
		String[] names = new String[accountDetails.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = accountDetails.get(i).accountName;
		}
		return names;
	}

	public AccountDetailBean getAccountDetail(String accountName) {
		AccountDetailBean bean = null;
		// This is a linear search that returns the first match. Details with a null name are
		// skipped, and a null or unknown name returns null.
		for (AccountDetailBean temp : accountDetails) {
			if (temp.accountName != null && temp.accountName.equals(accountName)) {
				bean = temp;
				break;
			}
		}
		return bean;
	}

	private void addNewAccountName(String accountName) {
		ArrayList<String> accountNames = new ArrayList<String>();
		// The name is merged into the stored list rather than into accountDetails, so
		// classifyBills picks it up on the next reload.
		String[] namesArray = Preference.getAccounts(cx);
		accountNames.addAll(Arrays.asList(namesArray));
		Utils.addNorepeatStringToList(accountNames, accountName);
		Preference.saveArrayAccounts(cx, accountNames.toArray(new String[accountNames.size()]));
	}

	/**
	 * For an unknown account, the name is saved to preferences first. Then reloadData builds its
	 * detail from that list, so the recursive call finds it and stops. reloadData also reads the
	 * stored copy of the bill, which is taken out so that this bill is listed once.
	 */
	private void insertAccountToList(BillBean account) {
		AccountDetailBean accountDetail = getAccountDetail(account.accountName);
		if (accountDetail != null) {
			// The tag picks the transfer or normal list, and allBills receives the bill in both
			// cases.
			if (ConfigData.TAG_TRANSFER.equals(account.tag)) {
				BillListUtils.insertBillIntoList(account, allTransferBills);
				accountDetail.insertAccountIntoList(account, true);
			} else {
				BillListUtils.insertBillIntoList(account, allNormalBills);
				accountDetail.insertAccountIntoList(account, false);
			}
			BillListUtils.insertBillIntoList(account, allBills);
		} else {
			addNewAccountName(account.accountName);
			reloadData();
			removeAccountFromList(account.createTime, ConfigData.TAG_TRANSFER.equals(account.tag));
			insertAccountToList(account);
		}
	}

	/**
	 * isTransfer picks which list is searched by createTime. The bill found there is removed from
	 * allBills and from its account's details. If it is not found, nothing else changes.
	 */
	private void removeAccountFromList(long createTime, boolean isTransfer) {
		BillBean removingAccount;
		if (isTransfer) {
			removingAccount = BillListUtils.removeBillFromList(createTime, allTransferBills);
		} else {
			removingAccount = BillListUtils.removeBillFromList(createTime, allNormalBills);
		}

		if (removingAccount != null) {
			allBills.remove(removingAccount);
			AccountDetailBean accountList = getAccountDetail(removingAccount.accountName);
			if (accountList != null) {
				accountList.removeAccount(createTime, isTransfer);
			}
		}
	}

}
