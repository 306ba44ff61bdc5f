/*
 * Exercises the data screen and the automatic backup. Setup mounts external storage, runs
 * background tasks inline and fills the store with an opening balance for Bank, an outlay whose
 * description holds a comma and quotes, an income, a transfer and one bill deleted straight away.
 * Exports and restores must therefore carry CSV quoting and soft-deleted rows. storedBills joins
 * every field of every stored bill, deleted ones included, in creation order, and the round-trip
 * tests compare that snapshot before and after. The action and pickAccount helpers tap list
 * entries by position and then idle or flush pending transactions, so dialogs and tasks have run
 * before the checks.
 */
package cn.evvetra.account;

import static cn.evvetra.account.BillsTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.evvetra.account.bean.BillBean;
import cn.evvetra.account.data.AllDataOperation;
import cn.evvetra.account.data.DBOperation;
import cn.evvetra.account.data.DataSecurity;
import cn.evvetra.account.data.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

	private MainActivity main;
	private File root;

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = Environment.getExternalStorageDirectory();
		// The storage root is created so the export can write Bookkeeping.csv into it.
		root.mkdirs();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		main = MainActivityTest.start();
		AllDataOperation.addInitAccount(main, "Bank", 10000);
		BillsTest.record(main, "12.5", false, "lunch, \"hot\"");
		BillsTest.record(main, "300", true, "pay");
		AllDataOperation.addNewTransferAccount(main, 2000, "", "Bank", System.currentTimeMillis(), "");
		BillsTest.record(main, "1", false, "gone");
		// The first of today's modified bills is deleted, leaving a soft-deleted row in the store.
		AllDataOperation.deleteOneNormalAccount(main, AllDataOperation.getTodayModifyAccounts(main).get(0));
	}

	private static DataHandleActivity screen() {
		return Robolectric.buildActivity(DataHandleActivity.class).setup().visible().get();
	}

	private static void action(DataHandleActivity screen, int position) {
		ListView actions = (ListView) screen.findViewById(R.id.list_view);
		// No row view is needed; the position doubles as the item id.
		actions.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog shown(FragmentActivity screen, String tag) {
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	/** Picks an entry of the account list that export and share show, then lets the task end. */
	private static void pickAccount(DataHandleActivity screen, int position) {
		AlertDialog accounts = null;
		// Keeps the dialog of the last fragment in the manager, the account list just shown; every
		// fragment there is read as a DialogFragment.
		for (android.support.v4.app.Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
			accounts = (AlertDialog) ((DialogFragment) fragment).getDialog();
		}
		accounts.getListView().performItemClick(null, position, position);
		// Flushing the transactions lets the export progress dialog be found before the task's
		// result is handled.
		screen.getSupportFragmentManager().executePendingTransactions();
	}

	private ArrayList<String> storedBills() {
		ArrayList<String> bills = new ArrayList<String>();
		for (BillBean bill : DBOperation.getAllAccounts(main, null, "_create_time", true)) {
			bills.add(bill.createTime + "|" + bill.lastModifyTime + "|" + bill.accountTime + "|" + bill.money + "|"
					+ bill.tag + "|" + bill.accountName + "|" + bill.description + "|" + bill.hasDeleted);
		}
		return bills;
	}

	@Test
	public void theDataScreenListsItsSixActions() {
		ListView actions = (ListView) screen().findViewById(R.id.list_view);
		actions.measure(0, 0);
		actions.layout(0, 0, 480, 3000);
		// Six entries; the tests use 0 export, 1 import, 2 share, 3 mail template and 5 delete
		// all.
		assertEquals(6, actions.getCount());
		assertEquals("Export to CSV", text(actions.getChildAt(0), R.id.text1));
		assertEquals("Delete every bill; accounts and tags stay", text(actions.getChildAt(5), R.id.text2));
	}

	@Test
	public void exportWritesEveryBillAndImportBringsThemBackIntoAnEmptyInstall() throws Exception {
		ArrayList<String> before = storedBills();
		DataHandleActivity screen = screen();
		action(screen, 0);
		pickAccount(screen, 0);
		assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("export_progress"));
		shadowOf(Looper.getMainLooper()).idle();
		// The progress dialog stays up until the looper idles, after which the finished task shows
		// its toast.
		assertEquals("The bills were exported", ShadowToast.getTextOfLatestToast());
		File csv = new File(root, "Bookkeeping.csv");
		byte[] bytes = Files.readAllBytes(csv.toPath());
		assertArrayEquals(new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}, new byte[] {bytes[0], bytes[1], bytes[2]});
		// The file must start with the three bytes checked above; substring(1) drops the first
		// decoded character before the lines are split.
		String[] lines = new String(bytes, Charset.forName("UTF-8")).substring(1).split("\n");
		// The header line has ten columns.
		assertEquals(10, lines[0].split(",").length);
		// One header line plus one line per stored bill, deleted ones included.
		assertEquals(before.size() + 1, lines.length);

		DataSecurity.resetSoftWare(main);
		AllDataOperation.reloadData(main);
		// After the reset and reload the store lists no bills.
		assertTrue(AllDataOperation.getAllBills(main, null).isEmpty());

		screen = screen();
		action(screen, 1);
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		// Import starts the file picker for a result, and the picker is built from that same
		// intent.
		ActivityController<SelectPathActivity> selector = Robolectric.buildActivity(SelectPathActivity.class, pick).setup();
		shadowOf(Looper.getMainLooper()).idle();
		ListView files = (ListView) selector.get().findViewById(R.id.list_view_file_select);
		int position = -1;
		for (int i = 0; i < files.getCount(); i++) {
			// Finds the export by its shown name; position stays -1 if it is missing.
			position = "Bookkeeping.csv".equals(name(files, i)) ? i : position;
		}
		files.performItemClick(null, position, position);
		assertEquals(Activity.RESULT_OK, shadowOf(selector.get()).getResultCode());
		// The picker's result is handed back to the data screen, which imports the chosen file.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(selector.get()).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("The bills were imported", ShadowToast.getTextOfLatestToast());
		assertEquals(before, storedBills());
		assertArrayEquals(new String[] {"", "Bank"}, Preference.getAccounts(main));
		// The import restores every field, the account list and three bills for the default
		// account.
		assertEquals(3, AllDataOperation.getAllBills(main, "").size());
	}

	private static int icon(ListView files, int position) {
		return shadowOf(((ImageView) files.getChildAt(position).findViewById(R.id.image_view_icon)).getDrawable())
				.getCreatedFromResId();
	}

	private static String name(ListView files, int position) {
		return ((cn.evvetra.account.bean.FileBean) files.getAdapter().getItem(position)).getShowName();
	}

	@Test
	public void theFileSelectorBrowsesFoldersAndCsvFilesAndImportRefusesOtherShapes() throws Exception {
		File folder = new File(root, "bills");
		folder.mkdirs();
		File bad = new File(folder, "bad.csv");
		FileOutputStream out = new FileOutputStream(bad);
		// Three columns where the export has ten, so this file has the wrong shape for import.
		out.write("a,b,c\n1,2,3\n".getBytes("UTF-8"));
		out.close();
		// A text file beside it checks that the picker shows only folders and CSV files.
		new File(folder, "notes.txt").createNewFile();

		DataHandleActivity screen = screen();
		action(screen, 1);
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		SelectPathActivity selector = Robolectric.buildActivity(SelectPathActivity.class, pick).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView files = (ListView) selector.findViewById(R.id.list_view_file_select);
		files.measure(0, 0);
		files.layout(0, 0, 480, 3000);
		int bills = -1;
		for (int i = 0; i < files.getCount(); i++) {
			bills = "bills".equals(name(files, i)) ? i : bills;
		}
		// Only bad.csv counts toward the folder's item count; notes.txt is not counted.
		assertEquals("1 items", text(files.getChildAt(bills), R.id.text_view_info));
		files.performItemClick(null, bills, bills);
		files.measure(0, 0);
		files.layout(0, 0, 480, 3000);
		// Inside the folder the list holds the parent entry and bad.csv; notes.txt is not listed.
		assertEquals(2, files.getCount());
		assertEquals("..", name(files, 0));
		assertEquals("bad.csv", name(files, 1));
		// "a,b,c\n1,2,3\n" is 5 + 1 + 5 + 1 = 12 bytes.
		assertEquals("12 B", text(files.getChildAt(1), R.id.text_view_info));
		assertEquals(R.drawable.thum_file_csv, icon(files, 1));
		// The parent entry goes back up, where the folder sits at its old position with the folder
		// icon.
		files.performItemClick(null, 0, 0);
		files.measure(0, 0);
		files.layout(0, 0, 480, 3000);
		assertEquals("bills", name(files, bills));
		assertEquals(R.drawable.thum_folder, icon(files, bills));
		// Reopening the folder and picking bad.csv returns it as the result; the import then
		// refuses it.
		files.performItemClick(null, bills, bills);
		files.performItemClick(null, 1, 1);
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("The file could not be imported", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareMailsTheExportWithTheTemplate() {
		DataHandleActivity screen = screen();
		action(screen, 3);
		AlertDialog template = shown(screen, "template_dialog");
		// The subject field starts with a default value.
		assertEquals("Bookkeeping", ((TextView) template.findViewById(R.id.dialog_template_subject)).getText().toString());
		((EditText) template.findViewById(R.id.dialog_template_receiver)).setText("me@home.example");
		((EditText) template.findViewById(R.id.dialog_template_subject)).setText("My bills");
		((EditText) template.findViewById(R.id.dialog_template_body)).setText("Here they are");
		MainActivityTest.ok(template);
		// Confirming stores receiver, subject and body in that order.
		assertArrayEquals(new String[] {"me@home.example", "My bills", "Here they are"}, Preference.getTemplate(screen));

		action(screen, 2);
		// Picks the third account entry; the share then sends the exported file.
		pickAccount(screen, 2);
		shadowOf(Looper.getMainLooper()).idle();
		Intent mail = shadowOf(screen).getNextStartedActivity();
		// Other activities may be started first, so started intents are skipped until the send
		// intent.
		while (!Intent.ACTION_SEND.equals(mail.getAction())) {
			mail = shadowOf(screen).getNextStartedActivity();
		}
		assertArrayEquals(new String[] {"me@home.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("My bills", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Here they are", mail.getStringExtra(Intent.EXTRA_TEXT));
		// The attachment is the same file that export writes.
		assertEquals(Uri.fromFile(new File(root, "Bookkeeping.csv")), mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void deleteAllAsksThenEmptiesTheApp() {
		DataHandleActivity screen = screen();
		action(screen, 5);
		AlertDialog ask = shown(screen, "delete_dialog");
		// Delete all asks first, and its message opens with the question.
		assertTrue(((TextView) ask.findViewById(android.R.id.message)).getText().toString().startsWith("Delete all data?"));
		MainActivityTest.ok(ask);
		assertEquals("All data was deleted", ShadowToast.getTextOfLatestToast());
		assertTrue(AllDataOperation.getAllBills(screen, null).isEmpty());
		// A main screen can start again after the wipe and shows no bills modified today.
		assertTrue(MainActivityTest.start() != null && AllDataOperation.getTodayModifyAccounts(screen).isEmpty());
	}

	@Test
	public void theDatabaseAndSettingsAreBackedUpAtExitAndRestoredAtStart() {
		// A setting value of 3, checked again after the restore.
		Preference.saveFirstDayOfWeek(main, 3);
		ArrayList<String> before = storedBills();
		main.finish();
		// Finishing and destroying a main screen starts SyncService, which is taken from the
		// started services.
		Robolectric.buildActivity(MainActivity.class).setup().destroy();
		Application app = RuntimeEnvironment.getApplication();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(SyncService.class.getName(), service.getComponent().getClassName());
		// The IntentService is run by hand: created, then given the intent.
		Robolectric.buildIntentService(SyncService.class, service).create().handleIntent();
		// The database copy lands in backup/account.db under the app's external files folder.
		assertTrue(new File(app.getExternalFilesDir(null), "backup/account.db").exists());

		app.deleteDatabase("account.db");
		Preference.saveFirstDayOfWeek(main, 0);
		// Deleting the database and saving 0 means only a restore can bring back the bills and the
		// 3.
		assertTrue(!app.getDatabasePath("account.db").exists());
		// Starting the main screen restores both from the backup.
		MainActivityTest.start();
		assertEquals(before, storedBills());
		assertEquals(3, Preference.getFirstDayOfWeek(main));
	}
}
