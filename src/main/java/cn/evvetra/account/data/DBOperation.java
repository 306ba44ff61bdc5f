/*
 * Reads and writes bill rows in the local SQLite table through DBHelper, and converts between the
 * newer BillBean form and the older AccountBean form. Queries build SQL text and hand it to
 * getAccounts, which opens a database for the call, maps each row to a BillBean and closes
 * everything before returning. Screen queries then pass their rows through toReadAccountBeans.
 * Writers also open and close their own database per call, and every row write except the server
 * merge sets the upload-time column to 0. The list-taking updaters, though not saveAccounts,
 * report a SQLiteException to the caller by clearing the list they were given.
 */
package cn.evvetra.account.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import cn.evvetra.account.R;
import cn.evvetra.account.bean.AccountBean;
import cn.evvetra.account.bean.BillBean;
import cn.evvetra.account.bean.MonthlyBalanceBean;
import cn.evvetra.account.bean.ServerBillBean;
import cn.evvetra.account.bean.SyncResultBean;
import cn.evvetra.account.util.ConfigData;
import cn.evvetra.account.util.TranslateValue;
import cn.evvetra.util.tools.TimeUtil;

import java.util.ArrayList;

public class DBOperation {
    /*
     * 获取指定账本中的所有数据
     */
    public static ArrayList<BillBean> getAllAccounts(Context mContext, String accountName) {
        // Shortcut with no order by clause, so rows come back in whatever order SQLite returns
        // them.
        return getAllAccounts(mContext, accountName, null, false);
    }

    /*
     * 获取指定账本中的所有数据，若指定的账本为null，则获取所有账本的所有数据
     */
    public static ArrayList<BillBean> getAllAccounts(Context mContext, String accountName,
            String orderByKey, boolean asc) {
        // With accountName null no where clause is added, so every row, deleted ones included, is
        // returned. An empty orderByKey adds no ordering. orderByKey is inserted as SQL text, so
        // it must be a column name such as DBHelper.TB_ACCOUNT_TIME.
        StringBuilder sqlString = new StringBuilder("select * from ");
        sqlString.append(DBHelper.TB_NAME);
        if (accountName != null) {
            sqlString.append(" where ");
            sqlString.append(DBHelper.TB_ACCOUNT_NAME);
            sqlString.append(" = '");
            // 转义单引号，避免账本名破坏SQL语句
            sqlString.append(accountName.replace("'", "''"));
            sqlString.append("'");
        }

        if (!TextUtils.isEmpty(orderByKey)) {
            sqlString.append(" order by ");
            sqlString.append(orderByKey);
            if (asc) {
                sqlString.append(" asc");
            } else {
                sqlString.append(" desc");
            }
        }

        return getAccounts(mContext, sqlString);
    }

    /*
     * 获取所有未删除的账单（初始账单除外），新的在前，用于历史界面
     */
    public static ArrayList<AccountBean> getAllAccountBean(Context mContext) {
        // Covers the full range of account times with no tag, account or keyword filter. Start -1
        // means no limit clause, so count 0 is ignored.
        return getAllAccountBean(mContext, Long.MIN_VALUE, Long.MAX_VALUE, DBHelper.TB_ACCOUNT_TIME, null, -1, 0,
                null, null);
    }

    /**
     * Bills not deleted, initial-money bills left out, with accountTime in [startTime, endTime),
     * ordered by orderByKey, largest first. A null tag, account or keyword doesn't filter; the
     * keyword is looked for in the description. A negative start returns every row, else count
     * rows from start.
     */
    public static ArrayList<AccountBean> getAllAccountBean(Context mContext, long startTime,
            long endTime, String orderByKey, String tag, int start, int count, String accountName,
            String keyword) {
        // Placeholders are bound in the order the args list is filled, so each optional clause
        // appends its text and its argument together; moving one without the other would shift
        // every later binding. The first three args belong to the fixed clause: the initial-money
        // tag to leave out, then the start and end of the time range.
        StringBuilder sqlString = new StringBuilder(
                "select * from account where _remark2 = 0 and _tag != ? and _account_time >= ? and _account_time < ?");
        ArrayList<String> args = new ArrayList<>();
        args.add(ConfigData.TAG_INIT);
        args.add(String.valueOf(startTime));
        args.add(String.valueOf(endTime));
        if (tag != null) {
            sqlString.append(" and _tag = ?");
            args.add(tag);
        }
        if (accountName != null) {
            sqlString.append(" and _remark1 = ?");
            args.add(accountName);
        }
        // An empty keyword is treated like null. The keyword is wrapped in % so it matches
        // anywhere in the description: "bus" becomes %bus% and matches "city bus fare".
        if (!TextUtils.isEmpty(keyword)) {
            sqlString.append(" and _discription like ?");
            args.add("%" + keyword + "%");
        }
        // The direction is always descending. orderByKey goes in as text rather than as a bound
        // argument, because SQLite binds only values.
        sqlString.append(" order by ").append(orderByKey).append(" desc");
        // limit takes count and offset takes start, so count is added first. For start 20 and
        // count 10 the query returns the 21st to 30th matching rows. Any negative start drops the
        // clause and returns all rows.
        if (start >= 0) {
            sqlString.append(" limit ? offset ?");
            args.add(String.valueOf(count));
            args.add(String.valueOf(start));
        }
        // Transfers reach the caller under the localized transfer tag, not the stored one.
        return toReadAccountBeans(mContext, getAccounts(mContext, sqlString, args.toArray(new String[args.size()])));
    }

    /*
     * 按月统计账户（null为所有账户）的账单，新的月份在前，金额以元计
     */
    public static ArrayList<MonthlyBalanceBean> getMonthlyBalanceBean(Context mContext, String accountName) {
        ArrayList<MonthlyBalanceBean> months = new ArrayList<>();
        MonthlyBalanceBean month = null;
        // Bills arrive newest first, so one pass can group them. A new month bean is opened when
        // none exists yet or when a bill is older than the current bean's start time. For example,
        // bills on the 20th and the 5th of one month share one bean, and a bill on the 28th of the
        // month before opens the next bean.
        for (AccountBean bill : getAllAccountBean(mContext, Long.MIN_VALUE, Long.MAX_VALUE, DBHelper.TB_ACCOUNT_TIME,
                null, -1, 0, accountName, null)) {
            if (month == null || bill.accountTime < month.getStartTime()) {
                month = new MonthlyBalanceBean();
                month.accountTime = TimeUtil.getMonthStartTime(bill.accountTime);
                month.showDate = TimeUtil.getMonth(month.accountTime);
                months.add(month);
            }
            // The sign is dropped here and the branch below picks the field. The stored long
            // amount goes through TranslateValue.getMoneyDouble before it is summed as a float.
            float money = (float) TranslateValue.getMoneyDouble(Math.abs(bill.money));
            boolean transfer = bill.accountType == AccountBean.TYPE_TRANSFER;
            // A zero amount falls into the outlay branch but adds nothing. Transfers are summed
            // into their own fields, not into income or outlay, but they still enter the balance.
            if (bill.money > 0) {
                month.allIncome += transfer ? 0 : money;
                month.allTransferIn += transfer ? money : 0;
            } else {
                month.allOutlay += transfer ? 0 : money;
                month.allTransferOut += transfer ? money : 0;
            }
            // The balance is recomputed after every bill, so it is final once the month's last
            // bill has been added.
            month.balance = month.allIncome + month.allTransferIn - month.allOutlay - month.allTransferOut;
        }
        return months;
    }

    /*
     * 获取所有账单，包括已删除的，用于云备份
     */
    public static ArrayList<AccountBean> getAllAccountEvenDelete(Context mContext, String orderByKey) {
        // A null account name skips the where clause, so rows marked deleted are included, sorted
        // ascending by orderByKey.
        return toAccountBeans(getAllAccounts(mContext, null, orderByKey, true));
    }

    /**
     * The older AccountBean form of bills, with transfers marked by accountType.
     */
    public static ArrayList<AccountBean> toAccountBeans(ArrayList<BillBean> bills) {
        // Copies each field. The stored tag is kept, and accountType is derived from
        // isTransferBill().
        ArrayList<AccountBean> accounts = new ArrayList<>(bills.size());
        for (BillBean bill : bills) {
            AccountBean account = new AccountBean();
            account.createTime = bill.createTime;
            account.lastModifyTime = bill.lastModifyTime;
            account.accountTime = bill.accountTime;
            account.showTime = bill.showTime;
            account.money = bill.money;
            account.discription = bill.description;
            account.tag = bill.tag;
            account.accountName = bill.accountName;
            account.hasDeleted = bill.hasDeleted;
            account.accountType = bill.isTransferBill() ? AccountBean.TYPE_TRANSFER : AccountBean.TYPE_NORMAL;
            accounts.add(account);
        }
        return accounts;
    }

    /**
     * As toAccountBeans, with transfers under the localized transfer tag, as the older screens read them.
     */
    public static ArrayList<AccountBean> toReadAccountBeans(Context mContext, ArrayList<BillBean> bills) {
        // Only transfer bills change: their tag is replaced by the localized display text.
        ArrayList<AccountBean> accounts = toAccountBeans(bills);
        for (AccountBean account : accounts) {
            if (account.accountType == AccountBean.TYPE_TRANSFER) {
                account.tag = mContext.getString(R.string.transfer_tag);
            }
        }
        return accounts;
    }

    /**
     * The newer BillBean form of AccountBean bills.
     */
    public static ArrayList<BillBean> toBillBeans(ArrayList<AccountBean> accounts) {
        ArrayList<BillBean> bills = new ArrayList<>(accounts.size());
        for (AccountBean account : accounts) {
            bills.add(toBillBean(account));
        }
        return bills;
    }

    /**
     * Builds a BillBean field by field; accountType is not copied, it only decides the tag.
     */
    public static BillBean toBillBean(AccountBean account) {
        BillBean bill = new BillBean();
        bill.createTime = account.createTime;
        bill.lastModifyTime = account.lastModifyTime;
        bill.accountTime = account.accountTime;
        bill.showTime = account.showTime;
        bill.money = account.money;
        bill.description = account.discription;
        // Any tag on a transfer, including the localized one set by toReadAccountBeans, is
        // replaced by ConfigData.TAG_TRANSFER. Because of this, a bill read for display goes back
        // to the stored tag when converted.
        bill.tag = account.accountType == AccountBean.TYPE_TRANSFER ? ConfigData.TAG_TRANSFER : account.tag;
        bill.accountName = account.accountName;
        bill.hasDeleted = account.hasDeleted;
        return bill;
    }

    /*
     * 保存云备份中的账单，按createTime更新或插入；失败时清空传入的列表
     */
    public static void saveAccountList(Context mContext, ArrayList<AccountBean> accountList) {
        // The conversion makes a new list, so a failure that updateOrSaveAccountList signals by
        // clearing that list has to be copied back to the caller's list here. An empty input also
        // ends as an empty list, which looks the same.
        ArrayList<BillBean> bills = toBillBeans(accountList);
        updateOrSaveAccountList(mContext, bills);
        if (bills.isEmpty()) {
            accountList.clear();
        }
    }

    /**
     * Bills not marked deleted, with the newest account time first.
     */
    public static ArrayList<BillBean> getAllAccountsNoDeleted(Context mContext) {
        return getAllAccountsNoDeleted(mContext, DBHelper.TB_ACCOUNT_TIME, false);
    }

    /*
     * 获取所有的未标记为删除状态的账本数据
     */
    public static ArrayList<BillBean> getAllAccountsNoDeleted(Context mContext, String orderByKey,
            boolean asc) {
        // Keeps only rows whose deleted flag is 0. orderByKey is inserted as raw SQL text, and an
        // empty value means no order by clause.
        StringBuilder sqlString = new StringBuilder("select * from ");
        sqlString.append(DBHelper.TB_NAME);
        sqlString.append(" where ");
        sqlString.append(DBHelper.TB_HAS_DELETED);
        sqlString.append("= 0");

        if (!TextUtils.isEmpty(orderByKey)) {
            sqlString.append(" order by ");
            sqlString.append(orderByKey);
            if (asc) {
                sqlString.append(" asc");
            } else {
                sqlString.append(" desc");
            }
        }

        return getAccounts(mContext, sqlString);
    }

    /*
     * 执行查询语句，获取账单数据
     */
    private static ArrayList<BillBean> getAccounts(Context mContext, StringBuilder sqlString,
            String... args) {
        // A fresh DBHelper and database are opened for every query and closed in finally, so no
        // connection outlives the call.
        ArrayList<BillBean> accountList = new ArrayList<>();
        DBHelper helper = new DBHelper(mContext);
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = helper.getReadableDatabase();
            // args may be empty, which is what rawQuery receives for a statement with no
            // placeholders.
            c = db.rawQuery(sqlString.toString(), args);
            if (c.moveToFirst()) {
                BillBean accountBean;
                do {
                    accountBean = new BillBean();
                    // Columns are looked up by name on every row, so the column order of select *
                    // does not matter.
                    accountBean.createTime = c
                            .getLong(c.getColumnIndex(DBHelper.TB_CREATE_TIME));
                    accountBean.lastModifyTime = c
                            .getLong(c.getColumnIndex(DBHelper.TB_LAST_MODIFY_TIME));
                    accountBean.accountTime = c
                            .getLong(c.getColumnIndex(DBHelper.TB_ACCOUNT_TIME));
                    accountBean.showTime = c
                            .getString(c.getColumnIndex(DBHelper.TB_SHOW_TIME));
                    accountBean.money = c.getLong(c.getColumnIndex(DBHelper.TB_MONEY));
                    accountBean.description = c
                            .getString(c.getColumnIndex(DBHelper.TB_DESCRIPTION));
                    accountBean.tag = c.getString(c.getColumnIndex(DBHelper.TB_TAG));
                    accountBean.accountName = c
                            .getString(c.getColumnIndex(DBHelper.TB_ACCOUNT_NAME));

                    // Any stored value other than 1 reads as not deleted.
                    accountBean.hasDeleted = c.getInt(c.getColumnIndex(DBHelper.TB_HAS_DELETED)) == 1;

                    accountList.add(accountBean);
                } while (c.moveToNext());
            }
        } catch (SQLiteException e) {
            // On a SQLite error the exception is printed, and the rows mapped before it are
            // returned, possibly none.
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) c.close();
            if (db != null && db.isOpen())
                db.close();
        }

        return accountList;
    }

    /*
     * 保存一个账本
     */
    public static void saveAccount(Context mContext, BillBean account) {
        // Wraps the bill in a one-item list so the single and batch paths share one insert loop.
        ArrayList<BillBean> accountList = new ArrayList<>(1);
        accountList.add(account);
        saveAccounts(mContext, accountList);
    }

    /*
     * 保存一个List的账本
     */
    public static void saveAccounts(Context mContext, ArrayList<BillBean> accountList) {
        // These are plain inserts with no lookup by createTime. updateOrSaveAccountList is the
        // path that checks for an existing row first.
        DBHelper dbHelper = new DBHelper(mContext);
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values;
            for (BillBean accountBean : accountList) {
                values = new ContentValues();
                values.put(DBHelper.TB_CREATE_TIME, accountBean.createTime);
                values.put(DBHelper.TB_LAST_MODIFY_TIME, accountBean.lastModifyTime);
                values.put(DBHelper.TB_ACCOUNT_TIME, accountBean.accountTime);
                values.put(DBHelper.TB_SHOW_TIME, accountBean.showTime);
                values.put(DBHelper.TB_MONEY, accountBean.money);
                values.put(DBHelper.TB_DESCRIPTION, accountBean.description);
                values.put(DBHelper.TB_TAG, accountBean.tag);
                values.put(DBHelper.TB_ACCOUNT_NAME, accountBean.accountName);
                // 删除标记
                values.put(DBHelper.TB_HAS_DELETED, accountBean.hasDeleted);
                // Upload time 0 marks the row as unsynced, as in every local write here.
                values.put(DBHelper.TB_SERVICE_UPLOAD_TIME, 0);

                // 执行插入操作
                db.insert(DBHelper.TB_NAME, DBHelper.TB_ID, values);
            }
        } catch (SQLiteException e) {
            // An error stops the loop, so bills after the failing one are not inserted. Earlier
            // inserts stay, because no transaction wraps them.
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen())
                db.close();
        }
    }

    /*
     * 标记所有满足条件的账单为已删除的
     */
    public static void deleteAllAccount(Context mContext, String key, String value) {
        // This is a soft delete. Rows stay in the table with the deleted flag 1, a fresh modify
        // time and upload time 0, so getAllAccountEvenDelete still returns them. key goes in as a
        // column name; only value is bound.
        StringBuilder sqlString = new StringBuilder("update ");
        sqlString.append(DBHelper.TB_NAME);
        sqlString.append(" set ");
        sqlString.append(DBHelper.TB_LAST_MODIFY_TIME);
        sqlString.append(" = ");
        // The current time is written into the SQL text as a number. That makes this change newer
        // than older copies in the lastModifyTime comparisons of the merge methods.
        sqlString.append(System.currentTimeMillis());
        sqlString.append(", ");
        sqlString.append(DBHelper.TB_SERVICE_UPLOAD_TIME);
        sqlString.append("=0, ");
        sqlString.append(DBHelper.TB_HAS_DELETED);
        sqlString.append("=1 where ");
        sqlString.append(key);
        sqlString.append("=?");

        DBHelper helper = new DBHelper(mContext);
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            // 执行更新操作
            db.execSQL(sqlString.toString(), new String[]{value});
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen())
                db.close();
        }
    }

    public static void clearDBData(Context mContext) {
        DBHelper helper = new DBHelper(mContext);
        helper.deleteDatabase();
    }

    /*
     * 本地更新数据库，已经同步过的标记为未同步，所以_remark3恒为0
     */
    public static void updateAccount(Context mContext, BillBean account) {
        // Single-bill form of updateAccounts; the bill's createTime selects the row.
        ArrayList<BillBean> accountList = new ArrayList<>(1);
        accountList.add(account);
        updateAccounts(mContext, accountList);
    }

    /*
     * 本地更新数据库，已经同步过的标记为未同步
     */
    public static void updateAccounts(Context mContext, ArrayList<BillBean> accountList) {
        DBHelper dbHelper = new DBHelper(mContext);
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values;
            // Each bill overwrites the row that has its createTime. A bill with no matching row
            // changes nothing, because update does not insert. Upload time is reset to 0 so the
            // change counts as unsynced again.
            for (BillBean accountBean : accountList) {
                values = new ContentValues();
                values.put(DBHelper.TB_CREATE_TIME, accountBean.createTime);
                values.put(DBHelper.TB_LAST_MODIFY_TIME, accountBean.lastModifyTime);
                values.put(DBHelper.TB_ACCOUNT_TIME, accountBean.accountTime);
                values.put(DBHelper.TB_SHOW_TIME, accountBean.showTime);
                values.put(DBHelper.TB_MONEY, accountBean.money);
                values.put(DBHelper.TB_DESCRIPTION, accountBean.description);
                values.put(DBHelper.TB_TAG, accountBean.tag);
                values.put(DBHelper.TB_ACCOUNT_NAME, accountBean.accountName);
                values.put(DBHelper.TB_HAS_DELETED, accountBean.hasDeleted);
                values.put(DBHelper.TB_SERVICE_UPLOAD_TIME, 0);

                // 执行更新操作
                db.update(DBHelper.TB_NAME, values, DBHelper.TB_CREATE_TIME + "=?",
                        new String[]{String.valueOf(accountBean.createTime)});
            }
        } catch (SQLiteException e) {
            // A SQLite error empties the caller's list as the failure signal. Updates already made
            // stay in place.
            accountList.clear();
        } finally {
            if (db != null && db.isOpen())
                db.close();
        }
    }

    /**
     * 更新所有的满足条件的账本
     */
    public static void updateAllAccount(Context mContext, String key, String valueFrom,
            String valueTo, String withOutTag) {
        // Replaces one value with another in a single column across all rows. For example, key
        // TB_ACCOUNT_NAME with valueFrom "A" and valueTo "B" moves every bill of A to B, stamping
        // each with the current time and upload time 0.
        StringBuilder sqlString = new StringBuilder("update ");
        sqlString.append(DBHelper.TB_NAME);
        sqlString.append(" set ");
        sqlString.append(key);
        sqlString.append("=? , ");
        sqlString.append(DBHelper.TB_SERVICE_UPLOAD_TIME);
        sqlString.append("=0 , ");
        sqlString.append(DBHelper.TB_LAST_MODIFY_TIME);
        sqlString.append("=? where ");
        sqlString.append(key);

        // The bind order follows the placeholders: new value, modify time, old value, then the
        // excluded tag when one is given. With withOutTag null no tag filter is added.
        String[] bindArgs;
        if (withOutTag != null) {
            sqlString.append("=? and ");
            sqlString.append(DBHelper.TB_TAG);
            sqlString.append("!=?");
            bindArgs = new String[]{valueTo, String.valueOf(System.currentTimeMillis()), valueFrom,
                    withOutTag};
        } else {
            sqlString.append("=?");
            bindArgs = new String[]{valueTo, String.valueOf(System.currentTimeMillis()), valueFrom,};
        }

        DBHelper helper = new DBHelper(mContext);
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            // 执行更新操作
            db.execSQL(sqlString.toString(), bindArgs);
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen())
                db.close();
        }
    }

    /*
     * 根据createTime判断是否已经存在在本地数据库中，如果存在，则根据lastModifyTime判断是否更新，否则插入
     * _remark3字段置0
     * 另外：在这个过程中不改变SyncResultBean中updateNum和addNum的值
     */
    public static void updateOrSaveAccountList(Context mContext, ArrayList<BillBean> accountList) {
        DBHelper dbHelper = new DBHelper(mContext);
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values;
            // createTime is the identity of a bill here. Each bill is looked up by it, then either
            // updated or inserted.
            for (BillBean accountBean : accountList) {
                values = new ContentValues();
                values.put(DBHelper.TB_CREATE_TIME, accountBean.createTime);
                values.put(DBHelper.TB_LAST_MODIFY_TIME, accountBean.lastModifyTime);
                values.put(DBHelper.TB_ACCOUNT_TIME, accountBean.accountTime);
                values.put(DBHelper.TB_SHOW_TIME, accountBean.showTime);
                values.put(DBHelper.TB_MONEY, accountBean.money);
                values.put(DBHelper.TB_DESCRIPTION, accountBean.description);
                values.put(DBHelper.TB_TAG, accountBean.tag);
                values.put(DBHelper.TB_ACCOUNT_NAME, accountBean.accountName);
                values.put(DBHelper.TB_HAS_DELETED, accountBean.hasDeleted);
                values.put(DBHelper.TB_SERVICE_UPLOAD_TIME, 0);

                //根据创建时间来判断是否是一个，如果是一个，就更新，否则，插入
                c = db.query(DBHelper.TB_NAME, null,
                        DBHelper.TB_CREATE_TIME + " = ?",
                        new String[]{String.valueOf(accountBean.createTime)}, null, null, null);
                if (c.moveToFirst()) {
                    // 判断最后一次修改时间，如果新的不小于旧的，则更新
                    long tempTime = c.getLong(c.getColumnIndex(DBHelper.TB_LAST_MODIFY_TIME));
                    // With a stored time of 100, an incoming 100 or 150 overwrites the row and an
                    // incoming 90 leaves it unchanged.
                    if (tempTime <= accountBean.lastModifyTime) {
                        // 执行更新操作
                        db.update(DBHelper.TB_NAME, values,
                                DBHelper.TB_CREATE_TIME + " = ?",
                                new String[]{String.valueOf(accountBean.createTime)});
                    }
                } else {
                    // 执行插入操作
                    db.insert(DBHelper.TB_NAME, DBHelper.TB_ID, values);
                }
                // The cursor is closed on every pass because c is reassigned on the next pass.
                // finally only handles the last cursor, or one left open by an error.
                if (!c.isClosed()) c.close();
            }
        } catch (SQLiteException e) {
            // Clearing the list tells callers such as saveAccountList that the merge failed. Rows
            // written before the error remain.
            accountList.clear();
        } finally {
            if (c != null && !c.isClosed()) c.close();
            if (db != null && db.isOpen())
                db.close();
        }
    }

    /*
     * 从服务器同步数据到本地
     * 根据createTime判断是否已经存在在本地数据库中，如果存在，则根据lastModifyTime判断哪个新更新哪个
     * 注意在这个过程中要根据是否更新增加数据来处理SyncResultBean中updateNum和addNum的值
     */
    public static void updateOrSaveServerBillList(Context mContext,
            ArrayList<ServerBillBean> serverBillList, SyncResultBean syncResult) {
        DBHelper dbHelper = new DBHelper(mContext);
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values;
            // Unlike the local write paths, this stores the server's serviceUploadTime instead of
            // 0.
            for (ServerBillBean serverBill : serverBillList) {
                values = new ContentValues();
                values.put(DBHelper.TB_CREATE_TIME, serverBill.createTime);
                values.put(DBHelper.TB_LAST_MODIFY_TIME, serverBill.lastModifyTime);
                values.put(DBHelper.TB_ACCOUNT_TIME, serverBill.accountTime);
                values.put(DBHelper.TB_SHOW_TIME, serverBill.showTime);
                values.put(DBHelper.TB_MONEY, serverBill.money);
                values.put(DBHelper.TB_DESCRIPTION, serverBill.description);
                values.put(DBHelper.TB_TAG, serverBill.tag);
                values.put(DBHelper.TB_ACCOUNT_NAME, serverBill.accountName);
                values.put(DBHelper.TB_HAS_DELETED, serverBill.hasDeleted);
                values.put(DBHelper.TB_SERVICE_UPLOAD_TIME, serverBill.serviceUploadTime);

                //根据创建时间来判断是否是一个，如果是一个，就更新，否则，插入
                c = db.query(DBHelper.TB_NAME, null,
                        DBHelper.TB_CREATE_TIME + " = ?",
                        new String[]{String.valueOf(serverBill.createTime)}, null, null, null);
                // With a stored time of 100: server 150 updates the row and counts one update;
                // server 100 rewrites it without counting, taking the server's upload time; server
                // 90 leaves the local row in place.
                if (c.moveToFirst()) {
                    long tempTime = c.getLong(c.getColumnIndex(DBHelper.TB_LAST_MODIFY_TIME));
                    // 判断最后一次修改时间，如果新的大，则更新
                    if (tempTime < serverBill.lastModifyTime) {
                        // 执行更新操作
                        db.update(DBHelper.TB_NAME, values,
                                DBHelper.TB_CREATE_TIME + " = ?",
                                new String[]{String.valueOf(serverBill.createTime)});
                        syncResult.updateNum++;
                    } else if (tempTime == serverBill.lastModifyTime) {
                        db.update(DBHelper.TB_NAME, values,
                                DBHelper.TB_CREATE_TIME + " = ?",
                                new String[]{String.valueOf(serverBill.createTime)});
                    }
                } else {
                    // 执行插入操作
                    db.insert(DBHelper.TB_NAME, DBHelper.TB_ID, values);
                    // Only inserts count toward addNum.
                    syncResult.addNum++;
                }
                if (!c.isClosed()) c.close();
            }
        } catch (SQLiteException e) {
            // The list is cleared on error. Counters already raised for earlier bills are not
            // rolled back.
            serverBillList.clear();
        } finally {
            if (c != null && !c.isClosed()) c.close();
            if (db != null && db.isOpen())
                db.close();
        }
    }
}
