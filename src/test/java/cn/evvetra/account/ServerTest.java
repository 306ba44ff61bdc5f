/*
 * Robolectric tests that run the app against a local BookkeepingServer. They cover registering and
 * logging in on AccountServerActivity, changing a forgotten password with a key the server writes
 * to its log, syncing bills both ways and checking for a new version. Before each test the server
 * starts and MainActivity starts with AsyncTasks run inline, and after each test the server stops.
 * The helpers idle the main looper, find the current page fragment in R.id.content, type into its
 * fields and press its buttons. The server's output is kept in memory so a test can read the
 * mailed key from it.
 */
package cn.evvetra.account;

import static cn.evvetra.account.BillsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.evvetra.account.bean.BillBean;
import cn.evvetra.account.bean.GsonUser;
import cn.evvetra.account.bean.ServerBillBean;
import cn.evvetra.account.data.AllDataOperation;
import cn.evvetra.account.data.DBOperation;
import cn.evvetra.account.data.Preference;
import cn.evvetra.account.data.SyncAccountData;
import cn.evvetra.account.fragment.AccountFragment;
import cn.evvetra.account.fragment.ForgetPasswordFragment;
import cn.evvetra.account.fragment.LoginFragment;
import cn.evvetra.account.fragment.RegisterFragment;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.BookkeepingServer;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {

	/**
	 * A new server is started for each test.
	 */
	private BookkeepingServer server;
	/**
	 * Collects the server's output, flushed on each write, which is where the mailed key appears.
	 */
	private final ByteArrayOutputStream log = new ByteArrayOutputStream();
	/**
	 * Started before each test and used as the Context for reading Preference and the database.
	 */
	private MainActivity main;

	@Before
	public void startServer() throws Exception {
		// Takes the port from the URI in the bookkeeping.server system property.
		server = new BookkeepingServer(URI.create(System.getProperty("bookkeeping.server")).getPort(),
				new PrintStream(log, true)).start();
		// Set before MainActivity starts so its startup tasks and every later request run inline.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		main = MainActivityTest.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Builds a new screen on each call. Which page it opens on depends on whether a user is stored
	 * in Preference.
	 */
	private static AccountServerActivity account() {
		return Robolectric.buildActivity(AccountServerActivity.class).setup().visible().get();
	}

	/**
	 * Idles first so a pending page switch is committed before the lookup.
	 */
	private static Fragment page(AccountServerActivity screen) {
		shadowOf(Looper.getMainLooper()).idle();
		return screen.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private static void type(AccountServerActivity screen, int field, String text) {
		((EditText) page(screen).getView().findViewById(field)).setText(text);
	}

	private static void press(AccountServerActivity screen, int button) {
		page(screen).getView().findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Fills both fields on the login page and submits. On success the page becomes
	 * AccountFragment; otherwise a toast shows and the login page stays.
	 */
	private static void login(AccountServerActivity screen, String email, String password) {
		type(screen, R.id.edit_text_account_email, email);
		type(screen, R.id.edit_text_account_password, password);
		press(screen, R.id.button_account_login);
	}

	/**
	 * Uses a new screen, switches to the register page and types the same password twice. It
	 * returns the screen, which shows AccountFragment once the server accepts the registration.
	 */
	private static AccountServerActivity register(String email, String password) {
		AccountServerActivity screen = account();
		press(screen, R.id.text_view_register_free);
		type(screen, R.id.edit_text_account_email, email);
		type(screen, R.id.edit_text_account_password, password);
		type(screen, R.id.edit_text_account_repassword, password);
		press(screen, R.id.button_account_register);
		return screen;
	}

	@Test
	public void theDataScreenOpensTheServerAccountAndRegisteringLogsIn() {
		DataHandleActivity data = Robolectric.buildActivity(DataHandleActivity.class).setup().get();
		((ListView) data.findViewById(R.id.list_view)).performItemClick(null, 4, 4);
		assertEquals(AccountServerActivity.class.getName(), shadowOf(data).getNextStartedActivity().getComponent().getClassName());

		AccountServerActivity screen = account();
		assertTrue(page(screen) instanceof LoginFragment);
		press(screen, R.id.text_view_register_free);
		assertTrue(page(screen) instanceof RegisterFragment);
		// Each row holds an email, a password, the repeated password and the toast expected for
		// that form. For example, "short" has 5 characters and breaks the 6 to 16 rule.
		String[][] refused = {{"me@home", "secret1", "secret1", "Not a valid email"},
				{"me@home.example", "short", "short", "The password must have 6 to 16 characters"},
				{"me@home.example", "secret1", "secret2", "The two passwords differ"}};
		for (String[] form : refused) {
			type(screen, R.id.edit_text_account_email, form[0]);
			type(screen, R.id.edit_text_account_password, form[1]);
			type(screen, R.id.edit_text_account_repassword, form[2]);
			press(screen, R.id.button_account_register);
			assertEquals(form[3], ShadowToast.getTextOfLatestToast());
		}
		// Removes the active network to get the No network toast, then restores the saved info so
		// the same form goes through.
		ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo connected = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		// The last form left "secret2" in the repeat field, so it is made to match.
		type(screen, R.id.edit_text_account_repassword, "secret1");
		press(screen, R.id.button_account_register);
		assertEquals("No network", ShadowToast.getTextOfLatestToast());
		shadowOf(network).setActiveNetworkInfo(connected);
		press(screen, R.id.button_account_register);
		assertTrue(page(screen) instanceof AccountFragment);
		assertEquals("me@home.example", text(page(screen).getView(), R.id.text_view_account_name));
		assertEquals("me@home.example", Preference.getGsonUser(main).userName);
	}

	@Test
	public void loginShowsTheServersErrorOrTheAccount() {
		// Registering logs the user in. Clearing the stored user makes the next screen open on the
		// login page.
		register("me@home.example", "secret1");
		Preference.clearGsonUser(main);
		AccountServerActivity screen = account();
		login(screen, "me@home.example", "secret2");
		assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());
		assertTrue(page(screen) instanceof LoginFragment);
		login(screen, "me@home.example", "secret1");
		assertTrue(page(screen) instanceof AccountFragment);

		// Logging out removes the stored user as well as the page.
		press(screen, R.id.text_view_account_logout);
		assertTrue(page(screen) instanceof LoginFragment);
		assertEquals(null, Preference.getGsonUser(main));
	}

	@Test
	public void aReplyArrivingAfterTheScreenTurnedIsDropped() {
		register("me@home.example", "secret1");
		Preference.clearGsonUser(main);
		// The login page, then the register page, each turned while its request runs.
		int[][] pages = {{0, R.id.button_account_login}, {R.id.text_view_register_free, R.id.button_account_register}};
		for (int[] form : pages) {
			ActivityController<AccountServerActivity> turned = Robolectric.buildActivity(AccountServerActivity.class).setup().visible();
			if (form[0] != 0) {
				press(turned.get(), form[0]);
			}
			type(turned.get(), R.id.edit_text_account_email, form[0] == 0 ? "me@home.example" : "you@home.example");
			type(turned.get(), R.id.edit_text_account_password, "secret1");
			if (form[0] != 0) {
				type(turned.get(), R.id.edit_text_account_repassword, "secret1");
			}
			ArrayList<Runnable> requests = new ArrayList<Runnable>();
			// Holds the request, presses submit and recreates the activity. The request then runs
			// and idles so its reply reaches a screen that no longer exists. The test passes if
			// nothing throws, and the inline executor is restored for the next pass.
			ShadowPausedAsyncTask.overrideExecutor(requests::add);
			press(turned.get(), form[1]);
			turned.recreate();
			requests.forEach(Runnable::run);
			shadowOf(Looper.getMainLooper()).idle();
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		}
	}

	@Test
	public void aForgottenPasswordIsChangedWithTheMailedKey() {
		register("me@home.example", "secret1");
		Preference.clearGsonUser(main);
		AccountServerActivity screen = account();
		press(screen, R.id.text_view_forget_password);
		assertTrue(page(screen) instanceof ForgetPasswordFragment);
		type(screen, R.id.edit_text_account_email, "me@home.example");
		press(screen, R.id.button_request_captcha);
		assertEquals("The key was sent to your mail", text(page(screen).getView(), R.id.text_view_account_info));
		// The server writes the key mail to its log. The pattern takes the 6 word characters after
		// the fixed text, and the log is the failure message if none is found.
		Matcher mail = Pattern.compile("me@home.example: your key to change the password is (\\w{6})").matcher(log.toString());
		assertTrue(log.toString(), mail.find());
		type(screen, R.id.edit_text_account_captcha, mail.group(1));
		type(screen, R.id.edit_text_new_password, "secret9");
		press(screen, R.id.button_modify_password);
		assertTrue(page(screen) instanceof AccountFragment);

		// After the change, the old password is refused and the new one logs in.
		press(screen, R.id.text_view_account_logout);
		login(screen, "me@home.example", "secret1");
		assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());
		login(screen, "me@home.example", "secret9");
		assertTrue(page(screen) instanceof AccountFragment);
	}

	/**
	 * Builds a bill as another device would upload it, with the creation, change and bill times
	 * all equal. It uses the empty account name and money in hundredths.
	 */
	private static ServerBillBean otherDevicesBill(long createTime, long money) {
		ServerBillBean bill = new ServerBillBean();
		bill.createTime = createTime;
		bill.lastModifyTime = createTime;
		bill.accountTime = createTime;
		bill.money = money;
		bill.accountName = "";
		bill.tag = "Food";
		bill.description = "from the tablet";
		return bill;
	}

	@Test
	public void syncUploadsThisDevicesBillsAndDownloadsTheOthers() throws Exception {
		AccountServerActivity screen = register("me@home.example", "secret1");
		GsonUser user = Preference.getGsonUser(main);
		ArrayList<ServerBillBean> tablet = new ArrayList<ServerBillBean>();
		// Two bills one second apart: an outlay of 7 and an income of 9.
		tablet.add(otherDevicesBill(1000000000000L, -700));
		tablet.add(otherDevicesBill(1000000001000L, 900));
		// Uploads them directly with the registered user, so the server holds them before this
		// device syncs.
		new SyncAccountData((MyApplication) main.getApplication(), user).uploadAccountData(tablet);
		// Leaves one local bill unsynced for the sync to upload.
		BillsTest.record(main, "3", false, "phone");

		press(screen, R.id.button_account_sync);
		View page = page(screen).getView();
		// The uploaded count is masked because it depends on which local bills were unsynced. The
		// two server bills are added and none are updated.
		assertEquals("Updated 0, added 2, uploaded 0", text(page, R.id.text_view_account_sync_result).replaceAll("uploaded \\d+", "uploaded 0"));
		// The last sync line must show a time, not the placeholder dashes.
		assertTrue(text(page, R.id.text_view_last_backup_time).startsWith("Last sync: ") && !text(page, R.id.text_view_last_backup_time).endsWith("---"));
		assertTrue(SyncAccountData.getAllUnsyncAccountList(main).isEmpty());
		int tabletBills = 0;
		// Counts local, not deleted bills that came from the server. Exactly two means nothing was
		// added twice.
		for (BillBean bill : DBOperation.getAllAccountsNoDeleted(main)) {
			tabletBills += "from the tablet".equals(bill.description) ? 1 : 0;
		}
		assertEquals(2, tabletBills);

	}

	@Test
	public void theStartDownloadsAndTheExitUploads() throws Exception {
		register("me@home.example", "secret1");
		GsonUser user = Preference.getGsonUser(main);
		ArrayList<ServerBillBean> tablet = new ArrayList<ServerBillBean>();
		tablet.add(otherDevicesBill(1000000000000L, -700));
		new SyncAccountData((MyApplication) main.getApplication(), user).uploadAccountData(tablet);
		((MyApplication) main.getApplication()).preparatoryWork = null;
		MainActivityTest.start();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("from the tablet", AllDataOperation.getAllBills(main, "").get(0).description);

		BillsTest.record(main, "3", false, "phone");
		// The bill just recorded is the last entry in the unsynced list.
		ArrayList<ServerBillBean> unsynced = SyncAccountData.getAllUnsyncAccountList(main);
		assertEquals("phone", unsynced.get(unsynced.size() - 1).description);
		// Destroying MainActivity queues a SyncService start. The test builds the service from
		// that intent and handles it, after which nothing is left unsynced.
		Robolectric.buildActivity(MainActivity.class).setup().destroy();
		Robolectric.buildIntentService(SyncService.class, shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedService()).create().handleIntent();
		assertTrue(SyncAccountData.getAllUnsyncAccountList(main).isEmpty());
	}

	@Test
	public void aNewerVersionIsCheckedForAndShownAtTheNextStart() {
		// The server will offer versionCode 7 as an enforced update.
		JsonObject version = new JsonObject();
		version.addProperty("versionCode", 7);
		version.addProperty("versionName", "7.0");
		version.addProperty("title", "Version 7.0");
		version.addProperty("content", "Charts by year");
		version.addProperty("downloadUrl", "https://bookkeeping.example/7.apk");
		version.addProperty("isEnforce", true);
		server.addVersion(version);
		// The last check was four days ago, so one is due.
		cn.evvetra.account.bean.VersionBean checked = Preference.getVersionInfo(main);
		// Four days in milliseconds (4 × 24 × 3600 × 1000 = 345,600,000). The L suffix makes the
		// final multiplication long.
		checked.checkTime = System.currentTimeMillis() - 4 * 24 * 3600 * 1000L;
		Preference.saveVersionInfo(main, checked);
		((MyApplication) main.getApplication()).preparatoryWork = null;
		// The first start fetches and stores versionCode 7. The second start shows the dialog, and
		// accepting an enforced update finishes MainActivity.
		MainActivityTest.start();
		assertEquals(7, Preference.getVersionInfo(main).versionCode);
		MainActivity next = MainActivityTest.start();
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment update = (DialogFragment) next.getSupportFragmentManager().findFragmentByTag("version_dialog");
		((AlertDialog) update.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(next.isFinishing());
	}
}
