/*
 * Lists every month from the earliest account record up to the current month, newest first, and
 * reports the chosen month's start and end times to the host activity. newInstance fills two
 * parallel public arrays, the display labels and one timestamp per month. These arrays are not
 * stored in the arguments, so onCreateDialog relies on the instance built by newInstance. A click
 * converts that month's timestamp to month bounds with TimeUtil.
 */
package cn.evvetra.account.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import cn.evvetra.account.R;
import cn.evvetra.account.data.DBOperation;
import cn.evvetra.util.tools.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class SelectMonthDialogFragment extends DialogFragment
{
	public interface SelectMonthDialogListener
	{
		public void onSelectMonthClick(SelectMonthDialogFragment dialogFragment, long startTime, long endTime);
	}

	private SelectMonthDialogListener mListener = null;
	public String[] monthShowTime 				= null;
	/**
	 * This runs parallel to monthShowTime: the same index describes the same month in both arrays.
	 */
	public long[] monthLongTime 				= null;

	public SelectMonthDialogFragment()
	{

	}

	static public SelectMonthDialogFragment newInstance(Context mContext)
	{
		SelectMonthDialogFragment selectMonthDialogFragment	= new SelectMonthDialogFragment();

		Calendar calendar					= Calendar.getInstance();
		ArrayList<String> stringArray		= new ArrayList<String>();
		// This is a scratch buffer with room for 500 months, filled in step with stringArray.
		long[] longArray					= new long[500];

		int curYear							= calendar.get(Calendar.YEAR);
		int curMonth						= calendar.get(Calendar.MONTH);

		long accountTime 					= DBOperation.getEarliestAccountTime(mContext);
		// A result of zero or less skips the loop, and then only the current month is listed.
		if (accountTime > 0)
		{
			calendar.setTimeInMillis(accountTime);
			int year						= calendar.get(Calendar.YEAR);
			int month						= calendar.get(Calendar.MONTH);

			// every month from the earliest account up to (excluding) the current month
			while (year < curYear || month < curMonth)
			{
				// Each month is pinned to day 1 at 01:01:01. Milliseconds keep the value from the
				// current time, because this set call does not clear them.
				calendar.set(year, month, 1, 1, 1, 1);
				long timeRes				= calendar.getTimeInMillis();
				longArray[stringArray.size()] 	= timeRes;
				stringArray.add(TimeUtil.getMonth(timeRes));

				month++;
				if (month > 11)
				{
					month = 0;
					year++;
				}
			}
		}

		// The current month is always appended last, so the list is never empty.
		calendar.set(curYear, curMonth, 1, 1, 1, 1);
		long timeRes			= calendar.getTimeInMillis();
		longArray[stringArray.size()] 	= timeRes;
		stringArray.add(TimeUtil.getMonth(timeRes));

		int arraySize					= stringArray.size();
		selectMonthDialogFragment.monthShowTime = new String[arraySize];
		selectMonthDialogFragment.monthLongTime = new long[arraySize];

		// This reverses the order: the last entry, the current month, lands at index 0. With the
		// four months above, the result is February, January, December, November.
		for (int i = arraySize; i > 0; i--)
		{
			selectMonthDialogFragment.monthShowTime[arraySize - i]	= stringArray.get(i - 1);
			selectMonthDialogFragment.monthLongTime[arraySize - i]	= longArray[i - 1];
		}

		return selectMonthDialogFragment;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mListener = (SelectMonthDialogListener) activity;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder	= new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.button_set_time_by_select_month);
		builder.setItems(monthShowTime, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The 'which' argument contains the index position
				// of the selected item
				long time = monthLongTime[which];
				// The value of which indexes monthLongTime in the same order as the labels shown
				// from monthShowTime.
				mListener.onSelectMonthClick(SelectMonthDialogFragment.this,
						TimeUtil.getMonthStartTime(time),
						TimeUtil.getMonthEndTime(time));
			}
		});
		
		return builder.create();
	}
}
