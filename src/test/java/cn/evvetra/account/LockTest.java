/*
 * Tests the pattern lock under Robolectric. It covers setting a pattern from MoreActivity, which
 * needs at least four dots drawn twice alike, and the start check in MainActivity, which asks
 * PasswordActivity for a result and reacts to a right pattern, a wrong one and a back press. It
 * also covers cancelling the pattern from the same MoreActivity item. draw turns cell numbers into
 * one touch stroke over the laid-out grid, and passwordItem re-lays the settings list so its third
 * row shows the current label.
 */
package cn.evvetra.account;

import static cn.evvetra.account.BillsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cn.evvetra.account.data.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LockTest {

	/** Draws through the cells, numbered 0 to 8 row by row, with one finger stroke. */
	static void draw(Activity screen, int... cells) {
		// The grid must already be laid out, which setup().visible() gives; with zero size every
		// point would land at 0,0.
		View grid = screen.findViewById(R.id.lock_pattern_view_lock_pattern);
		// Cells are squares of a third of the shorter side, and the 3x3 block is centred in the
		// grid.
		float size = Math.min(grid.getWidth(), grid.getHeight()) / 3f;
		long now = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			// Column is cell % 3 and row is cell / 3. For a 300x300 grid, cell 5 is column 2, row
			// 1, so its centre is x = 0 + 100 * 2.5 = 250 and y = 100 * 1.5 = 150.
			float x = (grid.getWidth() - size * 3) / 2 + size * (cells[i] % 3 + 0.5f);
			float y = (grid.getHeight() - size * 3) / 2 + size * (cells[i] / 3 + 0.5f);
			// Every event shares the down time, and event times step by 1 ms: the first cell is a
			// DOWN, later cells are MOVEs, and an UP at the last point one millisecond on ends the
			// stroke.
			grid.dispatchTouchEvent(MotionEvent.obtain(now, now + i, i == 0 ? MotionEvent.ACTION_DOWN
					: MotionEvent.ACTION_MOVE, x, y, 0));
			if (i == cells.length - 1) {
				grid.dispatchTouchEvent(MotionEvent.obtain(now, now + i + 1, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
	}

	private static String info(Activity screen) {
		return text(screen.getWindow().getDecorView(), R.id.text_view_lock_info);
	}

	private static View passwordItem(Activity more) {
		ListView items = (ListView) more.findViewById(R.id.list_view);
		// measure(0, 0) passes UNSPECIFIED specs; the explicit layout then creates the rows, and
		// index 2 is the password entry whose label the tests read.
		items.measure(0, 0);
		items.layout(0, 0, 480, 2000);
		return items.getChildAt(2);
	}

	@Test
	public void thePatternIsSetByDrawingItTwice() {
		ActivityController<MoreActivity> controller = Robolectric.buildActivity(MoreActivity.class).setup().visible();
		MoreActivity more = controller.get();
		ListView items = (ListView) more.findViewById(R.id.list_view);
		// With no pattern set, the password entry starts PasswordActivity for a result with
		// SET_PASSWORD true.
		items.performItemClick(passwordItem(more), 2, 2);
		Intent request = shadowOf(more).getNextStartedActivityForResult().intent;
		assertTrue(request.getBooleanExtra(PasswordActivity.SET_PASSWORD, false));

		Activity lock = Robolectric.buildActivity(PasswordActivity.class, request).setup().visible().get();
		// Three dots are refused. Four dots ask for a repeat, and a different repeat starts over
		// without storing anything.
		draw(lock, 0, 1, 2);
		assertEquals("Join at least four dots", info(lock));
		draw(lock, 0, 1, 2, 5);
		assertEquals("Draw the pattern again", info(lock));
		draw(lock, 0, 1, 2, 4);
		assertEquals("The two patterns differ; draw a new one", info(lock));
		assertTrue(!Preference.isSetPassword(lock));
		// The same four-dot pattern drawn twice finishes with RESULT_OK and stores a 64-character
		// value.
		draw(lock, 0, 1, 2, 5);
		draw(lock, 0, 1, 2, 5);
		assertTrue(lock.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
		assertTrue(Preference.isSetPassword(lock));
		assertEquals(64, Preference.getSetPassword(lock).length());

		// Handing the result back to MoreActivity switches the entry's label to cancelling.
		shadowOf(more).receiveResult(request, Activity.RESULT_OK, null);
		assertEquals("Cancel the password", text(passwordItem(more), R.id.text1));
	}

	@Test
	public void aSetPatternGuardsTheStartAndCanBeCancelled() {
		Activity setter = Robolectric.buildActivity(PasswordActivity.class,
				new Intent().putExtra(PasswordActivity.SET_PASSWORD, true)).setup().visible().get();
		// Stores the five-dot pattern 6,3,0,1,2 directly, without going through MoreActivity.
		draw(setter, 6, 3, 0, 1, 2);
		draw(setter, 6, 3, 0, 1, 2);

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
		MainActivity main = controller.get();
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(PasswordActivity.class.getName(), request.getComponent().getClassName());
		// MainActivity is paused and stopped as it would be under the lock screen, then restarted
		// before the result arrives.
		controller.pause().stop();
		Activity lock = Robolectric.buildActivity(PasswordActivity.class, request).setup().visible().get();
		// A wrong pattern keeps the lock open, and the stored one closes it.
		draw(lock, 0, 1, 2, 5);
		assertEquals("Wrong pattern, try again", info(lock));
		assertTrue(!lock.isFinishing());
		draw(lock, 6, 3, 0, 1, 2);
		assertTrue(lock.isFinishing());

		// After a successful result, MainActivity neither asks again nor finishes.
		controller.restart();
		shadowOf(main).receiveResult(request, shadowOf(lock).getResultCode(), null);
		controller.resume();
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		assertTrue(!main.isFinishing());

		ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup().visible();
		Intent second = shadowOf(again.get()).getNextStartedActivityForResult().intent;
		Activity backed = Robolectric.buildActivity(PasswordActivity.class, second).setup().visible().get();
		// Backing out of the lock returns a result that makes the guarded MainActivity finish.
		backed.onBackPressed();
		again.pause().stop().restart();
		shadowOf(again.get()).receiveResult(second, shadowOf(backed).getResultCode(), null);
		assertTrue(again.get().isFinishing());

		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().visible().get();
		// Started activities are recorded app-wide: forget the earlier ones.
		while (shadowOf(more).getNextStartedActivity() != null) {
		}
		((ListView) more.findViewById(R.id.list_view)).performItemClick(passwordItem(more), 2, 2);
		// With a pattern set, the password entry clears it on the spot: the label returns to
		// setting, the stored value becomes empty and no activity is started.
		assertEquals("Set a password", text(passwordItem(more), R.id.text1));
		assertEquals("", Preference.getSetPassword(more));
		assertNull(shadowOf(more).getNextStartedActivity());
		// A fresh MainActivity no longer opens the lock.
		MainActivity unlocked = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		assertNull(shadowOf(unlocked).getNextStartedActivity());
	}
}
