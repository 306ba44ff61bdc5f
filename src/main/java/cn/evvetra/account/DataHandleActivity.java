/*
 * Android screen that lists the data actions (export, import, share, mail template, server, delete
 * all) and runs the one the user taps. A row tap opens a dialog or activity, and the result comes
 * back through the listener callbacks or onActivityResult, which start one of three AsyncTasks.
 * Export and share both call dataExport to write the same CSV file in the root of external
 * storage; share then attaches that file to a send intent. Import picks a path through
 * SelectPathActivity, parses it with dataImport and saves the parsed bills. The task fields are
 * cancelled in onDestroy, and each onPostExecute skips its UI work once cancelled.
 */
package cn.evvetra.account;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvetra.account.bean.BillBean;
import cn.evvetra.account.data.AllDataOperation;
import cn.evvetra.account.data.DBHelper;
import cn.evvetra.account.data.DataSecurity;
import cn.evvetra.account.data.Preference;
import cn.evvetra.account.dialog.DeleteBillDialogFragment;
import cn.evvetra.account.dialog.ListDialogFragment;
import cn.evvetra.account.dialog.ProgressDialogFragment;
import cn.evvetra.account.dialog.TemplateDialogActivity;
import cn.evvetra.account.util.TranslateValue;
import cn.evvetra.util.tools.AndroidUtil;

import com.opencsv.CSVReader;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Implements the three dialog listener interfaces so the dialogs shown from the row clicks deliver
 * their results back to this activity.
 */
public class DataHandleActivity extends ParentActivity implements
		DeleteBillDialogFragment.DeleteBillDialogListener,
		TemplateDialogActivity.SaveTemplateDialogListener,
		ListDialogFragment.ListDialogListener {
	/**
	 * Export and share open the same ListDialogFragment, so onListItemClick tells them apart only
	 * by these tags.
	 */
	private static final String DIALOG_TAG_EXPORT_DATA = "export_data";
	private static final String DIALOG_TAG_SHARE_DATA = "share_data";
	/**
	 * Parallel arrays read from resources; ActionAdapter shows entry i of both in row i.
	 */
	private String[] dataAction = null;
	private String[] dataActionDescription = null;
	/**
	 * accountsArray holds the stored account names; dialogAccountsArray prepends an "all accounts"
	 * entry, so dialog index = account index + 1.
	 */
	private String[] accountsArray = null;
	private String[] dialogAccountsArray = null;
	/**
	 * Kept so onDestroy can cancel whichever task is still running.
	 */
	private DataImportCSV dataImportCSV = null;
	private DataExportCSV dataExportCSV = null;
	private DataShareCSV dataShareCSV = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_listview);
		showBackButton();

		accountsArray = Preference.getAccounts(this);
		// Example: stored accounts {A, B} give {all-accounts label, readable A, readable B},
		// length 3.
		dialogAccountsArray = new String[accountsArray.length + 1];
		dialogAccountsArray[0] = getString(R.string.default_all_accounts);
		for (int i = 0; i < accountsArray.length; i++) {
			dialogAccountsArray[i + 1] = TranslateValue.getReadAccount(this,
					accountsArray[i]);
		}

		final ListView listview = (ListView) findViewById(R.id.list_view);
		dataAction = getResources().getStringArray(R.array.data_action);
		dataActionDescription = getResources().getStringArray(
				R.array.data_action_description);
		final ActionAdapter oneTwoTextAdapter = new ActionAdapter();
		listview.setAdapter(oneTwoTextAdapter);
		// The switch cases follow the order of R.array.data_action, so reordering that array
		// changes which action each row runs.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent,
					final View view, final int position, final long id) {
				switch (position) {
				// The chosen account is handled in onListItemClick under the export tag.
				case 0: {
					ListDialogFragment exportDialog = ListDialogFragment
							.newInstance(
									R.string.dialog_title_select_account,
									TranslateValue
											.getReadAccountArray(
													DataHandleActivity.this,
													dialogAccountsArray), 0);
					exportDialog.show(getSupportFragmentManager(),
							DIALOG_TAG_EXPORT_DATA);
					break;
				}
				case 1: {
					// Request code 0 is the one onActivityResult treats as the import file picker.
					if (AndroidUtil.isSdcardUsable()) {
						final Intent intent1 = new Intent();
						intent1.setClass(DataHandleActivity.this,
								SelectPathActivity.class);
						intent1.putExtra(SelectPathActivity.PATH_TYPE, SelectPathActivity.PATH_TYPE_VALUE_FILE);
						startActivityForResult(intent1, 0);
					} else {
						Toast.makeText(
								DataHandleActivity.this,
								R.string.file_selector_toast_sd_card_disabled,
								Toast.LENGTH_LONG).show();
					}
					break;
				}
				case 2: {
					ListDialogFragment shareDialog = ListDialogFragment
							.newInstance(
									R.string.dialog_title_select_account,
									TranslateValue
											.getReadAccountArray(
													DataHandleActivity.this,
													dialogAccountsArray), 0);
					shareDialog.show(getSupportFragmentManager(),
							DIALOG_TAG_SHARE_DATA);
					break;
				}
				case 3: {
					// Template entries 0, 1 and 2 are receiver, subject and body, the same order
					// used by saveTemplate and by the share intent.
					String[] template = Preference
							.getTemplate(getApplicationContext());
					TemplateDialogActivity templateDialog = TemplateDialogActivity
							.newInstance(template[0], template[1], template[2]);
					templateDialog.show(getSupportFragmentManager(),
							"template_dialog");
					break;
				}
				case 4: {
					final Intent intent = new Intent();
					intent.setClass(DataHandleActivity.this,
							AccountServerActivity.class);
					startActivity(intent);
					break;
				}
				case 5: {
					// The dialog gets no bill, and onSureDeleteBillClick ignores its bill argument
					// and removes the whole database.
					DeleteBillDialogFragment deleteDialog = DeleteBillDialogFragment
							.newInstance(null);
					deleteDialog.show(getSupportFragmentManager(),
							"delete_dialog");
					break;
				}
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// cancel(true) makes isCancelled() true, so the pending onPostExecute bodies skip their
		// dialog and toast work on the destroyed activity.
		if (dataImportCSV != null) {
			dataImportCSV.cancel(true);
		}
		if (dataExportCSV != null) {
			dataExportCSV.cancel(true);
		}
		if (dataShareCSV != null) {
			dataShareCSV.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onSureDeleteBillClick(DialogFragment dialog,
			BillBean deletingAccount) {
		DBHelper dbHelper = new DBHelper(getApplicationContext());
		// The backup is removed and data reloaded only when the database deletion reports success;
		// otherwise nothing else changes.
		if (dbHelper.deleteDatabase()) {
			DataSecurity.deleteBackUpDB(getApplicationContext());
			AllDataOperation.reloadData(this);
			Toast.makeText(this, R.string.toast_data_deleted_successful,
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, R.string.toast_data_delete_failure,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onSaveTemplateClick(TemplateDialogActivity dialog,
			String receiver, String subject, String body) {
		Preference.saveTemplate(getApplicationContext(), receiver, subject,
				body);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With RESULT_OK the picker is expected to return the chosen path under INTENT_PATH_KEY.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			final String path = data.getStringExtra(SelectPathActivity.INTENT_PATH_KEY);
			// 新的异步任务处理
			dataImportCSV = new DataImportCSV();
			dataImportCSV.execute(path);
		}
	}

	/**
	 * Turns each bill into one CSV row and writes them to "<app_name>.csv" in the external storage
	 * root, replacing any earlier file. Returns true only when every write finishes without an
	 * IOException; returns false at once if the storage root does not exist.
	 */
	private boolean dataExport(final Context context,
			final ArrayList<BillBean> accountList) {
		boolean succeed = false;
		// 把账户列表转化为字符串列表
		ArrayList<String[]> csvDataList = new ArrayList<String[]>(
				accountList.size());
		for (BillBean accountBean : accountList) {
			csvDataList.add(accountBean.getCSVStrings());
		}
		// 导出数据文件
		File root = Environment.getExternalStorageDirectory();
		if (root.exists()) {
			File temp = new File(root, context.getString(R.string.app_name)
					+ ".csv");
			if (temp.exists()) {
				temp.delete();
			}
			FileOutputStream fos = null;
			CSVWriter writeCSV = null;
			try {
				fos = new FileOutputStream(temp);
				// The UTF-8 byte order mark goes first so spreadsheet programs read the file as
				// UTF-8, then the title text, then the rows through the UTF-8 writer.
				byte[] UTF8_BOM = new byte[] { (byte) 0xEF, (byte) 0xBB,
						(byte) 0xBF };
				fos.write(UTF8_BOM);
				String title = context.getString(R.string.csv_title);
				fos.write(title.getBytes());
				writeCSV = new CSVWriter(new OutputStreamWriter(fos,
						Charset.forName("UTF-8")));
				writeCSV.writeAll(csvDataList);
				// Closing here flushes the writer before success is set; the finally block closes
				// again for the error path.
				writeCSV.close();
				succeed = true;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (writeCSV != null) {
						writeCSV.close();
					}
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return succeed;
	}

	/**
	 * Fills accountList from a CSV file and returns whether a known format was read. The first row
	 * is a header whose field count picks the parser: 8 fields use setCSVStringsV1, 9 use V2, 10
	 * use V3. A missing or empty file, or any other header width, returns false.
	 */
	private boolean dataImport(final String dataFile,
			final ArrayList<BillBean> accountList) {
		boolean succeed = false;
		// The list is cleared first so a reused list never mixes old and new bills.
		if (accountList.size() > 0) {
			accountList.clear();
		}
		File file = new File(dataFile);
		if (file.exists() && file.length() > 0) {
			InputStreamReader isr = null;
			CSVReader readCSV = null;
			try {
				isr = new InputStreamReader(new FileInputStream(file),
						Charset.forName("UTF-8"));
				readCSV = new CSVReader(isr);
				// The reader does not strip the byte order mark, so it ends up in the first header
				// field; only the field count is checked, so it does not affect the choice.
				String[] firstLine = readCSV.readNext();
				String[] nextLine = null;
				if (firstLine != null) {
					if (firstLine.length == 8) {
						// Example: a 9-field header sends every following row to setCSVStringsV2
						// until readNext returns null.
						while ((nextLine = readCSV.readNext()) != null) {
							BillBean accountBean = new BillBean();
							accountBean.setCSVStringsV1(nextLine);
							accountList.add(accountBean);
						}
						// Success is set even when the file holds only a header, which gives an
						// empty list.
						succeed = true;
					} else if (firstLine.length == 9) {
						while ((nextLine = readCSV.readNext()) != null) {
							BillBean accountBean = new BillBean();
							accountBean.setCSVStringsV2(nextLine);
							accountList.add(accountBean);
						}
						succeed = true;
					} else if (firstLine.length == 10) {
						while ((nextLine = readCSV.readNext()) != null) {
							BillBean accountBean = new BillBean();
							accountBean.setCSVStringsV3(nextLine);
							accountList.add(accountBean);
						}
						succeed = true;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (readCSV != null) {
						readCSV.close();
					}
					if (isr != null) {
						isr.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return succeed;
	}

	@Override
	public void onListItemClick(ListDialogFragment dialog, int position) {
		// The position is shifted back by one because dialog index 0 is "all accounts". Example:
		// position 0 becomes -1, so execute() runs with no parameters and the task uses a null
		// account; position 2 becomes 1 and exports accountsArray[1].
		if (DIALOG_TAG_EXPORT_DATA.equals(dialog.getTag())) {
			// 新的异步任务处理
			dataExportCSV = new DataExportCSV();
			position--;
			if (position >= 0 && position < accountsArray.length) {
				dataExportCSV.execute(accountsArray[position]);
			} else {
				dataExportCSV.execute();
			}
		} else if (DIALOG_TAG_SHARE_DATA.equals(dialog.getTag())) {
			// 新的异步任务处理
			dataShareCSV = new DataShareCSV();
			position--;
			if (position >= 0 && position < accountsArray.length) {
				dataShareCSV.execute(accountsArray[position]);
			} else {
				dataShareCSV.execute();
			}
		}
	}

	/**
	 * The dialog's single button needs no action here.
	 */
	@Override
	public void onOneButtonClick(ListDialogFragment dialog) {
	}

	/**
	 * Shows one row per entry in dataAction. Rows have no backing item objects, so getItem returns
	 * null and every id is 0.
	 */
	public class ActionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return dataAction.length;
		}

		@Override
		public BillBean getItem(final int position) {
			return null;
		}

		@Override
		public long getItemId(final int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Inflates a new row only when there is no recycled view, and caches its text views in
			// a ViewHolder in the view tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(DataHandleActivity.this)
						.inflate(R.layout.item_two_text, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.textview1 = (TextView) convertView
						.findViewById(R.id.text1);
				viewHolder.textview2 = (TextView) convertView
						.findViewById(R.id.text2);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The description array is expected to be at least as long as dataAction.
			if (position < dataAction.length) {
				viewHolder.textview1.setText(dataAction[position]);
				viewHolder.textview2.setText(dataActionDescription[position]);
			}
			return convertView;
		}

		class ViewHolder {

			public TextView textview2;
			public TextView textview1;
		}
	}

	/**
	 * Shows a progress dialog, loads the bills for one account or for all, writes the CSV through
	 * dataExport, then reports the result with a toast.
	 */
	public class DataExportCSV extends AsyncTask<String, Void, Boolean> {
		private ProgressDialogFragment progressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialogFragment.newInstance();
			progressDialog.show(getSupportFragmentManager(), "export_progress");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// No parameter, as passed for the all-accounts choice, leaves the account name null.
			String accountName = null;
			if (params.length == 1) {
				accountName = params[0];
			}
			ArrayList<BillBean> accountList = AllDataOperation
					.getAllAccountEvenDelete(DataHandleActivity.this,
							accountName);
			return dataExport(DataHandleActivity.this, accountList);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// 判断等待线程是否关闭，如果没有则关闭等待线程
			if (!isCancelled()) {
				// dismissAllowingStateLoss lets the dialog close even when the task finishes after
				// the activity state was saved.
				progressDialog.dismissAllowingStateLoss();
				if (result) {
					Toast.makeText(DataHandleActivity.this,
							R.string.data_export_success, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(DataHandleActivity.this,
							R.string.data_export_fail, Toast.LENGTH_LONG)
							.show();
				}
			}
		}

	}

	/**
	 * Parses the picked file on a background thread and stores the bills only when parsing
	 * succeeds.
	 */
	public class DataImportCSV extends AsyncTask<String, Void, Boolean> {
		private ProgressDialogFragment progressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialogFragment.newInstance();
			progressDialog.show(getSupportFragmentManager(), "import_progress");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;
			// Called without a path, the task reports failure.
			if (params.length > 0) {
				ArrayList<BillBean> accountList = new ArrayList<BillBean>();
				result = dataImport(params[0], accountList);
				// A failed parse never reaches saveImportAccountList, so stored data is left as it
				// was.
				if (result) {
					AllDataOperation.saveImportAccountList(
							DataHandleActivity.this, accountList);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// 判断等待线程是否关闭，如果没有则关闭等待线程
			if (!isCancelled()) {
				progressDialog.dismissAllowingStateLoss();
				if (result) {
					Toast.makeText(DataHandleActivity.this,
							R.string.data_import_success, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(DataHandleActivity.this,
							R.string.data_import_fail, Toast.LENGTH_LONG)
							.show();
				}
			}
		}

	}

	/**
	 * Writes the same CSV as the export task, then offers it to another app through an ACTION_SEND
	 * intent.
	 */
	public class DataShareCSV extends AsyncTask<String, Void, Boolean> {
		private ProgressDialogFragment progressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialogFragment.newInstance();
			progressDialog.show(getSupportFragmentManager(), "share_progress");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String accountName = null;
			if (params.length == 1) {
				accountName = params[0];
			}
			ArrayList<BillBean> accountList = AllDataOperation
					.getAllAccountEvenDelete(DataHandleActivity.this,
							accountName);
			return dataExport(DataHandleActivity.this, accountList);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// 判断等待线程是否关闭，如果没有则关闭等待线程
			if (!isCancelled()) {
				progressDialog.dismissAllowingStateLoss();
				if (result) {
					String[] template = Preference
							.getTemplate(getApplicationContext());
					// Rebuilds the path the same way dataExport does, so both must keep the same
					// file name.
					File root = Environment.getExternalStorageDirectory();
					File attachment = new File(root, getString(R.string.app_name) + ".csv");
					// A missing file, or one of 10 bytes or fewer, is reported as an export
					// failure instead of being sent.
					if (attachment.exists() && attachment.length() > 10) {
						Intent intent = new Intent(Intent.ACTION_SEND);
						// The recipient is added only when the template has one, so an empty
						// receiver leaves the address for the user to fill in.
						if(!TextUtils.isEmpty(template[0])){
							intent.putExtra(Intent.EXTRA_EMAIL, new String[] { template[0] });
						}
						intent.putExtra(Intent.EXTRA_SUBJECT, template[1]);
						intent.putExtra(Intent.EXTRA_TEXT, template[2]);
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachment));
						// The MIME type comes from the attachment's file extension.
						if (attachment.getName().endsWith(".gz")) {
							intent.setType("application/x-gzip"); // 压缩文件
						} else if (attachment.getName().endsWith(".txt")) {
							intent.setType("text/plain"); // 文本文件
						} else {
							intent.setType("application/octet-stream"); // 其他的均使用二进制数据流
						}
						// When no installed app handles the send intent, a toast replaces the
						// crash.
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(getApplicationContext(),
									R.string.toast_prompt_not_find_this_activity,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(DataHandleActivity.this,
								R.string.data_export_fail, Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(DataHandleActivity.this,
							R.string.data_export_fail, Toast.LENGTH_LONG)
							.show();
				}
			}
		}

	}

}
