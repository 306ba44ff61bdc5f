/*
 * Drives the backup screen end to end against a local drive server and a local folder: sign in,
 * sync, wipe the install, sign in again and sync the bills back. Setup records five bills through
 * the main screen. page and press idle the main looper so fragment changes and posted work land
 * before anything is checked. bills() gives an ordered text snapshot to compare before and after.
 * Background tasks run inline, so a sync has finished by the time the click that starts it
 * returns.
 */
package cn.evvetra.account;

import static cn.evvetra.account.BillsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.evvetra.account.bean.BillBean;
import cn.evvetra.account.data.AllDataOperation;
import cn.evvetra.account.data.DBOperation;
import cn.evvetra.account.data.DataSecurity;
import cn.evvetra.account.data.Preference;
import cn.evvetra.account.fragment.BaiduYunFragment;
import cn.evvetra.account.fragment.GoogleDriveFragment;
import cn.evvetra.account.fragment.SelectYunPositionFragment;
import cn.evvetra.util.tools.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;

import server.DriveServer;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

	private DriveServer drive;
	private MainActivity main;

	@Before
	public void start() throws Exception {
		// Pages of two make the app follow the list's pages.
		drive = new DriveServer(URI.create(System.getProperty("bookkeeping.drive")).getPort(), 2).start();
		// Empties the local folder the Baidu store writes into, so files from an earlier test do
		// not count in the folder check below.
		FileUtil.removeAllFile(System.getProperty("baidu.pcs.dir"), true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		main = MainActivityTest.start();
		Calendar time = Calendar.getInstance();
		for (int month = 0; month < 5; month++) {
			// Five outlays from 100 to 500 (month 0 gives -100, month 4 gives -500), two months
			// apart and with distinct descriptions, so each row of the snapshot is unique.
			time.set(2026, month * 2, 10);
			MainActivityTest.bill(main, "", -100 * (month + 1), "Trip", "month " + month, time.getTimeInMillis());
		}
	}

	@After
	public void stop() {
		// Stops the server so the next test can bind the same port.
		drive.stop();
	}

	private static Fragment page(BackupActivity screen) {
		shadowOf(Looper.getMainLooper()).idle();
		return screen.getSupportFragmentManager().findFragmentById(R.id.main_scrollview_container);
	}

	private static void press(BackupActivity screen, int button) {
		page(screen).getView().findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ArrayList<String> bills() {
		ArrayList<String> bills = new ArrayList<String>();
		// Creation-time order makes two snapshots comparable item by item; rows tagged tag_init
		// are left out so only the recorded bills count.
		for (BillBean bill : DBOperation.getAllAccountsNoDeleted(main, "_create_time", true)) {
			if (!"tag_init".equals(bill.tag)) {
				bills.add(bill.createTime + " " + bill.money + " " + bill.tag + " " + bill.description);
			}
		}
		return bills;
	}

	/** Empties the install: data, settings and the local backup files. */
	private void emptyInstall() {
		DataSecurity.resetSoftWare(main);
		// Reloads after the reset so the app's loaded data matches the emptied store before the
		// empty check.
		AllDataOperation.reloadData(main);
		assertTrue(bills().isEmpty());
	}

	private BackupActivity loginGoogle() {
		// setup runs create, start and resume; visible attaches the window so clicks reach the
		// views.
		BackupActivity screen = Robolectric.buildActivity(BackupActivity.class).setup().visible().get();
		assertTrue(page(screen) instanceof SelectYunPositionFragment);
		press(screen, R.id.main_backup_button_login_google);
		Fragment google = page(screen);
		assertTrue(google instanceof GoogleDriveFragment);
		Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
		// Answers the account chooser that the screen started for a result, as if that account had
		// been picked.
		shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@mail.example"));
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	@Test
	public void googleDriveLogsInSyncsAndBringsTheBillsBack() {
		ArrayList<String> before = bills();
		BackupActivity screen = loginGoogle();
		View shown = page(screen).getView();
		assertEquals("Google Drive", text(shown, R.id.main_backup_yun_name));
		assertEquals("Account: me@mail.example", text(shown, R.id.main_backup_account_name));
		// Dashes mean no sync has happened yet.
		assertEquals("Last sync: ---", text(shown, R.id.main_backup_last_backuptime));
		assertEquals("me@mail.example", Preference.getYunAccount(main).accountName);

		press(screen, R.id.main_backup_button_sync);
		assertEquals("The backup is synced", ShadowToast.getTextOfLatestToast());
		assertTrue(Preference.getYunAccount(main).lastBackupTime > 0);
		assertTrue(!text(page(screen).getView(), R.id.main_backup_last_backuptime).endsWith("---"));
		// A second sync with nothing changed reports the backup as up to date.
		press(screen, R.id.main_backup_button_sync);
		assertEquals("The backup was already up to date", ShadowToast.getTextOfLatestToast());

		emptyInstall();
		screen = loginGoogle();
		press(screen, R.id.main_backup_button_sync);
		// After the wipe, a new sign-in and sync rebuild exactly the same snapshot.
		assertEquals(before, bills());
		assertEquals(5, AllDataOperation.getAllBills(main, "").size());

		press(screen, R.id.main_backup_button_logout);
		assertTrue(page(screen) instanceof SelectYunPositionFragment);
		// Logout clears the stored account name.
		assertTrue(Preference.getYunAccount(main).accountName == null);
	}

	@Test
	public void baiduCloudLogsInSyncsToItsFolderAndBringsTheBillsBack() {
		ArrayList<String> before = bills();
		ActivityController<BackupActivity> turned = Robolectric.buildActivity(BackupActivity.class).setup().visible();
		BackupActivity screen = turned.get();
		press(screen, R.id.main_backup_button_login_baidu);
		assertTrue(page(screen) instanceof BaiduYunFragment);
		assertEquals("Account: Baidu user", text(page(screen).getView(), R.id.main_backup_account_name));
		assertTrue(Preference.getYunAccount(main).isBaiduAccount());

		press(screen, R.id.main_backup_button_sync);
		assertEquals("The backup is synced", ShadowToast.getTextOfLatestToast());
		File folder = new File(System.getProperty("baidu.pcs.dir"), "apps/Easy_Account");
		assertTrue(folder.listFiles().length >= 3);
		// A turned screen keeps the sign-in and the sync time.
		String token = Preference.getYunAccount(main).accessToken;
		// recreate tears the activity down and rebuilds it; the token is compared across that
		// rebuild.
		turned.recreate();
		assertTrue(!text(page(turned.get()).getView(), R.id.main_backup_last_backuptime).endsWith("---"));
		assertEquals(token, Preference.getYunAccount(main).accessToken);

		emptyInstall();
		screen = Robolectric.buildActivity(BackupActivity.class).setup().visible().get();
		press(screen, R.id.main_backup_button_login_baidu);
		press(screen, R.id.main_backup_button_sync);
		assertEquals(before, bills());

		press(screen, R.id.main_backup_button_logout);
		assertTrue(page(screen) instanceof SelectYunPositionFragment);
		// A fresh screen after logout also opens on the picker, so the logout was stored and not
		// just shown.
		screen = Robolectric.buildActivity(BackupActivity.class).setup().get();
		assertTrue(page(screen) instanceof SelectYunPositionFragment);
	}
}
