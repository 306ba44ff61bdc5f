/*
 * Synchronises local bills with a server over HTTP. downloadAccountData pulls bills newer than the
 * latest locally known time in pages and passes them to AllDataOperation to save.
 * uploadAccountData sends unsynced bills in batches of ten and stamps each uploaded row with the
 * time the server returns. The static helpers query the local database: getAllUnsyncAccountList
 * picks the rows to upload, getLatestSyncTime gives the download starting point and
 * clearServiceUploadTime marks every row as unsynced. A server code of 2 marks the user's login as
 * failed and stores that through Preference.
 */
package cn.evvetra.account.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import cn.evvetra.account.MyApplication;
import cn.evvetra.account.R;
import cn.evvetra.account.bean.GsonResultListBean;
import cn.evvetra.account.bean.GsonResultLongBean;
import cn.evvetra.account.bean.GsonUser;
import cn.evvetra.account.bean.ServerBillBean;
import cn.evvetra.account.bean.SyncResultBean;
import cn.evvetra.account.util.ConfigData;
import cn.evvetra.account.util.Utils;
import cn.evvetra.util.net.NameValuePair;
import cn.evvetra.util.net.SimpleHttpRunnable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SyncAccountData {
	private static final String TAG = "SyncAccountData";
	private MyApplication myApplication = null;
	private GsonUser user;
	private String language;
	private Gson gson;
	/**
	 * Filled in as a sync runs: errorString on the first failure, uploadNum once per bill stamped,
	 * plus whatever saveImportServerBillList records. It is not reset between calls.
	 */
	public SyncResultBean syncResult;
	
	public SyncAccountData(MyApplication context,GsonUser user){
		this.myApplication = context;
		this.user = user;
		this.gson = new Gson();
		this.syncResult = new SyncResultBean();
		// Read once here and sent with every request.
		this.language = context.getResources().getString(R.string.language);
	}
	
	public String getUserToken(){
		return user.token;
	}
	
	/**
	 * Returns false on the first failed request or error response and leaves the reason in
	 * syncResult.errorString.
	 */
	public boolean downloadAccountData() throws JsonSyntaxException{
		boolean ok = true;
		long latestSyncTime = getLatestSyncTime(myApplication);
		Type downloadListType = new TypeToken<GsonResultListBean<ServerBillBean>>() {}.getType();
		ArrayList<ServerBillBean> allList = new ArrayList<>();
		// Each pass asks for bills after latestSyncTime, and a full page of 20 asks again. With 45
		// new bills the requests return 20, 20 and 5, and all 45 are saved together after the
		// third.
		while(true){
			SimpleHttpRunnable httpRunnable = new SimpleHttpRunnable(ConfigData.URL_GET_ACCOUNTS);
			httpRunnable.addGetList(new NameValuePair(ConfigData.URL_PARAM_KEY_TOKEN,user.token));
			httpRunnable.addGetList(new NameValuePair(ConfigData.URL_PARAM_KEY_LAST_SYNC_TIME,String.valueOf(latestSyncTime)));
			httpRunnable.addGetList(new NameValuePair(ConfigData.URL_PARAM_KEY_LANGUAGE,language));
			httpRunnable.run();
			if(!httpRunnable.isOk()){
				// A timeout gets its own message and isn't reported; any other failure is reported
				// with the URL, response code and body.
				if(httpRunnable.isTimeOut()){
					syncResult.errorString=myApplication.getString(R.string.toast_error_network_timeout);
				}else{
					syncResult.errorString = myApplication.getString(R.string.toast_response_code_error);
					Utils.reportError(myApplication, httpRunnable.fullUrlString,
							httpRunnable.responseCode, httpRunnable.resString);
				}
				ok=false;
				break;
			}
			GsonResultListBean<ServerBillBean> resultList =
						gson.fromJson(httpRunnable.resString, downloadListType);
			if(resultList.code == 0){
				if(resultList.data != null && resultList.data.size()>0){
					// The next request starts after the last item of this page.
					latestSyncTime = resultList.data.get(resultList.data.size()-1).serviceUploadTime;
					allList.addAll(resultList.data);
				}
				if(resultList.data != null && resultList.data.size()==20){
					// 下载数量为20，继续下载
					continue;
				}
				
				// Saving happens once, after the final page; if a later page fails, the pages
				// already collected are dropped without being saved.
				if(allList.size()>0){
					AllDataOperation.saveImportServerBillList(myApplication, allList, syncResult);
				}
			} else if(resultList.code == 2){
				userLoginInfoError();
				syncResult.errorString = resultList.error;
				ok=false;
				break;
			} else {
				syncResult.errorString = resultList.error;
				Utils.reportError(myApplication, httpRunnable.fullUrlString,
						httpRunnable.responseCode, httpRunnable.resString);
				ok=false;
				break;
			}
			// Reached after a short or empty page, so the loop ends with ok still true.
			break;
		}
		return ok;
	}
	
	/**
	 * Stops at the first failed batch; batches sent before it are already stamped in the database
	 * and stay so.
	 */
	public boolean uploadAccountData(ArrayList<ServerBillBean> allUnsyncAccounts) throws JsonSyntaxException {
		boolean ok = true;
		if(allUnsyncAccounts.size()>0){
			Type uploadListType = new TypeToken<ArrayList<ServerBillBean>>() {}.getType();
			// upload in batches of 10
			int startPosition = 0;
			int endPosition = 10;
			if(endPosition>allUnsyncAccounts.size()) endPosition = allUnsyncAccounts.size();
			// With 25 bills the ranges are [0,10), [10,20) and [20,25); then both ends become 25
			// and the loop stops. An empty list skips the loop and returns true.
			while(endPosition>startPosition){
				// subList is a view of the caller's list, not a copy.
				List<ServerBillBean> uploadAccounts = allUnsyncAccounts.subList(startPosition, endPosition);
				String gsonString = gson.toJson(uploadAccounts, uploadListType);
				SimpleHttpRunnable httpRunnable = new SimpleHttpRunnable(
						ConfigData.URL_UPLOAD_ACCOUNTS);
				httpRunnable.addPostList(new NameValuePair(ConfigData.URL_PARAM_KEY_TOKEN,user.token));
				httpRunnable.addPostList(new NameValuePair(ConfigData.URL_PARAM_KEY_DATA,gsonString));
				httpRunnable.addGetList(new NameValuePair(ConfigData.URL_PARAM_KEY_LANGUAGE,language));
				httpRunnable.run();
				if(httpRunnable.isOk()){
					GsonResultLongBean resultLong =
							gson.fromJson(httpRunnable.resString, GsonResultLongBean.class);
					if(resultLong.code == 0){
						// Every bill in the batch gets the one time the server returned.
						updateAccountListServiceUploadTime(uploadAccounts, resultLong.data);
					} else if(resultLong.code == 2){
						userLoginInfoError();
						syncResult.errorString = resultLong.error;
						ok = false;
						break;
					} else {
						syncResult.errorString = resultLong.error;
						Utils.reportError(myApplication, httpRunnable.fullUrlString,
								httpRunnable.responseCode, httpRunnable.resString);
						ok = false;
						break;
					}
				} else {
					ok = false;
					syncResult.errorString = myApplication.getString(httpRunnable.isTimeOut()
							? R.string.toast_error_network_timeout : R.string.toast_response_code_error);
					Utils.reportError(myApplication, httpRunnable.fullUrlString,
							httpRunnable.responseCode, httpRunnable.resString);
					break;
				}
				startPosition = endPosition;
				endPosition += 10;
				if(endPosition>allUnsyncAccounts.size()) endPosition = allUnsyncAccounts.size();
			}
		}
		return ok;
	}
	
	/**
	 * Sets the flag on the in-memory user and writes the whole user back, keeping its name and
	 * token.
	 */
	private void userLoginInfoError(){
		user.loginError = true;
		Preference.saveGsonUser(myApplication, user);
	}
	
	/**
	 * Rows are matched by create time. One ContentValues is reused because it holds the same value
	 * for every row. uploadNum rises once per bill, whether or not a row matched.
	 */
	private void updateAccountListServiceUploadTime(List<ServerBillBean> accountList, long serviceUploadTime){
		DBHelper dbHelper = new DBHelper(myApplication);
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			for(ServerBillBean accountBean : accountList){
				values.put(DBHelper.TB_SERVICE_UPLOAD_TIME, serviceUploadTime);
				db.update(DBHelper.TB_NAME, values, DBHelper.TB_CREATE_TIME + " = ?",
						new String[] { String.valueOf(accountBean.createTime) });
				syncResult.uploadNum++;
			}
		} catch (SQLiteException e) {
			accountList.clear();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
	
	/**
	 * Bills whose upload time is 0 or null have no server time yet. The list comes back empty when
	 * the query fails.
	 */
	public static ArrayList<ServerBillBean> getAllUnsyncAccountList(Context context){
		StringBuilder sqlString = new StringBuilder();
		sqlString.append("select * from ");
		sqlString.append(DBHelper.TB_NAME);
		sqlString.append(" where ");
		sqlString.append(DBHelper.TB_SERVICE_UPLOAD_TIME);
		sqlString.append(" = 0 or ");
		sqlString.append(DBHelper.TB_SERVICE_UPLOAD_TIME);
		sqlString.append(" is null ");
		
		sqlString.append(" order by ");
		sqlString.append(DBHelper.TB_SERVICE_UPLOAD_TIME);
		sqlString.append(" asc");
		
		ArrayList<ServerBillBean> accountList = new ArrayList<>();
		DBHelper helper = new DBHelper(context);
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = helper.getReadableDatabase();
			c = db.rawQuery(sqlString.toString(), null);
			if (c.moveToFirst()) {
				do {
					ServerBillBean accountBean = new ServerBillBean();
					accountBean.createTime = c.getLong(c.getColumnIndex(DBHelper.TB_CREATE_TIME));
					accountBean.lastModifyTime = c.getLong(c.getColumnIndex(DBHelper.TB_LAST_MODIFY_TIME));
					accountBean.accountTime = c.getLong(c.getColumnIndex(DBHelper.TB_ACCOUNT_TIME));
					accountBean.showTime = c.getString(c.getColumnIndex(DBHelper.TB_SHOW_TIME));
					accountBean.money = c.getLong(c.getColumnIndex(DBHelper.TB_MONEY));
					accountBean.description = c.getString(c.getColumnIndex(DBHelper.TB_DESCRIPTION));
					accountBean.tag = c.getString(c.getColumnIndex(DBHelper.TB_TAG));
					accountBean.accountName = c.getString(c.getColumnIndex(DBHelper.TB_ACCOUNT_NAME));
					accountBean.hasDeleted = c.getInt(c.getColumnIndex(DBHelper.TB_HAS_DELETED)) == 1;
					accountBean.serviceUploadTime = c.getLong(c.getColumnIndex(DBHelper.TB_SERVICE_UPLOAD_TIME));
					accountList.add(accountBean);
				} while (c.moveToNext());
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return accountList;
	}
	
	public static long getLatestSyncTime(Context context) {
		// Takes the largest value in that column of that table; on a query error the result stays
		// 0.
		String sqlString = "select max(_remark3) from account";
		long latestSyncTime = 0;
		DBHelper helper = new DBHelper(context);
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = helper.getReadableDatabase();
			c = db.rawQuery(sqlString, null);
			if (c.moveToFirst()) {
				latestSyncTime = c.getLong(0);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return latestSyncTime;
	}

	/**
	 * Sets the upload time of every row to 0, so getAllUnsyncAccountList then returns all of them
	 * and the next upload sends everything again.
	 */
	public static void clearServiceUploadTime(Context context){
		StringBuilder sqlString = new StringBuilder();
		sqlString.append("update ");
		sqlString.append(DBHelper.TB_NAME);
		sqlString.append(" set ");
		sqlString.append(DBHelper.TB_SERVICE_UPLOAD_TIME);
		sqlString.append("=0");
		
		DBHelper helper = new DBHelper(context);
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			db.execSQL(sqlString.toString());
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
}
