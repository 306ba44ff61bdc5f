/*
 * Lists one account's bills in a RecyclerView under a balance header, filtered by a day-aligned
 * time range, a description keyword and a tag. The date buttons, the date dialog callback, the
 * search button, the keyboard search action and the tag spinner all write filter fields on the
 * inner adapter, then call refreshAllData and scroll back to the top. refreshAllData rebuilds the
 * shown rows and the header. updateData is handed the full bill list from outside. The time range
 * starts unbounded and is snapped to the days of the shown bills on the first refresh that finds
 * any, while a floating title above the list tracks the date group of the first visible bill.
 */
package cn.evvetra.account.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.evvetra.account.BillsDetailActivity;
import cn.evvetra.account.R;
import cn.evvetra.account.bean.BillBean;
import cn.evvetra.account.bean.BillShowItemBean;
import cn.evvetra.account.bean.BillsCollectionBean;
import cn.evvetra.account.data.Preference;
import cn.evvetra.account.dialog.DatePickerDialogFragment;
import cn.evvetra.account.util.ViewHolderBalance;
import cn.evvetra.account.util.ViewHolderBill;
import cn.evvetra.util.tools.AndroidUtil;
import cn.evvetra.util.tools.TimeUtil;

import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class AccountBillsFragment extends AccountDetailParentFragment
		implements View.OnClickListener, DatePickerDialogFragment.DateDialogListener {
	/**
	 * Fragment tags given to the two date dialogs; onSureDateSet reads the tag back to tell
	 * whether the start or the end date was picked.
	 */
	public static final String TAG_STARTING_DATE = "starting_date_dialog";
	public static final String TAG_ENDING_DATE = "ending_date_dialog";
	private RecyclerAdapter billsAdapter;
	private RecyclerView recyclerView;
	private TextView textHintNoData;
	private TextView textTimeInterval;
	private Spinner spinnerTagsFilter;
	private EditText editKeyWord;
	private LinearLayout showTitleLayout;
	private TextView listTitle;
	private LinearLayoutManager linearLayoutManager;
	/**
	 * Adapter whose position 0 is always the balance header and whose positions 1..n are the
	 * filtered bills in showBills, so item position p maps to showBills index p - 1. The filter
	 * fields are public and are set directly by the outer fragment before refreshAllData is
	 * called.
	 */
	public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
			implements ViewHolderBalance.ViewHolderClickListener {
		private static final int TYPE_BALANCE = 0;
		private static final int TYPE_ITEM = 1;
		/**
		 * Kept so refreshAllData can push new totals into the header already on screen; null until
		 * the header is first created.
		 */
		public ViewHolderBalance viewHolderBalance;
        public String[] accountsArray = null;
		public String[] tagsArray = null;
		/**
		 * Full unfiltered list, replaced by updateData; showBills is derived from it and changes
		 * only on refreshAllData.
		 */
		public ArrayList<BillBean> bills = null;
        public boolean showItemTime = true;
		private ArrayList<BillShowItemBean> showBills = null;
		private String noDescription;
		/**
		 * Filter range in epoch milliseconds, start inclusive and end exclusive; Long.MIN_VALUE
		 * and Long.MAX_VALUE mean the bound is not set yet.
		 */
		public long startingTime;
		public long endingTime;
		/**
		 * Exact tag to match, or null for any tag.
		 */
		public String tagFilter;
		/**
		 * Trimmed search text; refreshAllData describes how it is matched against descriptions.
		 */
		public String keyWord;
		public DecimalFormat decimalFormat;

		public RecyclerAdapter(Context context) {
			// Placeholder text for bills without a description; a keyword equal to it is treated
			// as a search for such bills.
			noDescription = context.getString(R.string.default_empty_remark);
			bills = new ArrayList<>();
			startingTime = Long.MIN_VALUE;
			endingTime = Long.MAX_VALUE;
			tagFilter = null;
			keyWord = "";
			showBills = new ArrayList<>();
			showItemTime = Preference.isShowItemTime(context);
            accountsArray = Preference.getAccounts(context);
			tagsArray = Preference.getTags(context, true);
			decimalFormat = Preference.getDecimalFormat(context);
		}

		/**
		 * 刷新所有要显示的数据
		 */
		public void refreshAllData() {
			// Walks bills in order and keeps those inside the time range that pass the keyword and
			// tag filters. currentTitle holds the date of the previous kept bill, so a row gets
			// showTitle only when its date differs: kept bills at 20:00 and 9:00 on one day, then
			// 23:00 the day before, give titles on the first and third rows only.
			showBills.clear();
			String currentTitle = null;
			// By operator precedence the keyword test reads: an empty keyword passes; a keyword
			// equal to noDescription passes only bills with an empty description; any other
			// keyword passes only bills whose non-empty description contains it. The end test is
			// strict because endingTime is the first millisecond after the range.
			for (BillBean tempBill : bills) {
				// 描述关键字过滤
				if (tempBill.accountTime >= startingTime
						&& tempBill.accountTime < endingTime
						&& (TextUtils.isEmpty(keyWord)
						|| (!noDescription.equals(keyWord)
						|| TextUtils.isEmpty(tempBill.description))
						&& (TextUtils.isEmpty(tempBill.description)
						? noDescription.equals(keyWord)
						: tempBill.description.contains(keyWord)))
						&& (tagFilter == null || tagFilter.equals(tempBill.tag))) {
					BillShowItemBean tempShowBill = new BillShowItemBean();
					showBills.add(tempShowBill);
					tempShowBill.bill = tempBill;
					tempShowBill.showDate = TimeUtil.getOnlyDateFormatString(
							tempBill.accountTime, false);
					tempShowBill.showTime = TimeUtil.getOnlyTimeFormatString(
							tempBill.accountTime);
					if (tempShowBill.showDate.equals(currentTitle)) {
						tempShowBill.showTitle = false;
					} else {
						tempShowBill.showTitle = true;
						currentTitle = tempShowBill.showDate;
					}
					// Every row, title or not, carries its group's date, so the scroll listener
					// can show it for whichever row is first visible.
					tempShowBill.title = currentTitle;
				}
			}
			// While either bound is still unset, the range is snapped to whole days from the last
			// shown bill's time to the first's; a single bill at 15:20 gives 0:00 that day to 0:00
			// the next day. The startingTime and endingTime read here are the adapter fields just
			// updated, and the 1000 ms back-off keeps the displayed end date on the last included
			// day.
			if ((startingTime == Long.MIN_VALUE || endingTime == Long.MAX_VALUE)
					&& showBills.size() > 0) {
				setTimeInterval(showBills.get(showBills.size() - 1).bill.accountTime,
						showBills.get(0).bill.accountTime);
				setShowTime(startingTime, endingTime - 1000L);
			}
			// The header holder exists only once the RecyclerView has created it.
			if (viewHolderBalance != null) {
				viewHolderBalance.setContent(showBills);
			}
			super.notifyDataSetChanged();
		}

		/**
		 * [startingTime, endingTime] 到 [startingTime 当天 0:00:00.000, endingTime 后一天 0:00:00.000) 的转换
		 */
		public void setTimeInterval(long startingTime, long endingTime) {
			// Both bounds are moved to local midnight with the default Calendar, and one day of
			// 86400000 ms is added to the end to make it exclusive. For example, 8:15 and 21:40 on
			// the same day become 0:00 that day and 0:00 the next day.
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(startingTime);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			this.startingTime = calendar.getTimeInMillis();
			calendar.setTimeInMillis(endingTime);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			this.endingTime = calendar.getTimeInMillis() + 86400000L;
		}

		/**
		 * Date title of the row at an adapter position, or null for the header or an out-of-range
		 * position.
		 */
		public String getTitle(int position) {
			BillShowItemBean billShowItem = getItem(position);
			return billShowItem != null ? billShowItem.title : null;
		}

		/**
		 * Position 0 is the header, so bills start at showBills index position - 1; returns null
		 * for 0 and for any position past the end.
		 */
		public BillShowItemBean getItem(int position) {
			return position > 0 && position < getItemCount() ?
					showBills.get(position - 1) : null;
		}

		/**
		 * Collects the BillBean of each shown row, in shown order, for passing on to the detail
		 * screen.
		 */
		public ArrayList<BillBean> getAllShowingBills() {
			ArrayList<BillBean> bills = new ArrayList<>();
			for (BillShowItemBean temp : showBills) {
				bills.add(temp.bill);
			}
			return bills;
		}

		@Override
		public int getItemCount() {
			// One extra slot for the balance header, so an empty result still shows the header.
			return showBills.size() + 1;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Only bill rows are bound here; the header's content is set when it is created and on
			// every refresh.
			int type = getItemViewType(position);
			switch (type) {
				case TYPE_ITEM:
					BillShowItemBean bill = getItem(position);
					if (bill != null) {
						ViewHolderBill viewHolder = (ViewHolderBill) holder;
						// The third argument is true exactly when one account is configured.
						viewHolder.setContent(bill, showItemTime, accountsArray.length == 1, decimalFormat);
					}
					break;
			}
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return TYPE_BALANCE;
			} else {
				return TYPE_ITEM;
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder viewHolder = null;
			// viewType is fed back through getItemViewType as if it were a position; 0 maps to
			// TYPE_BALANCE and 1 to TYPE_ITEM only while TYPE_BALANCE is 0 and getItemViewType
			// returns TYPE_BALANCE for position 0 alone.
			switch (getItemViewType(viewType)) {
				case TYPE_BALANCE:
					// Stores the new header so refreshAllData can update it, and fills it with the
					// current rows right away.
					viewHolderBalance = ViewHolderBalance.newInstance(parent);
					viewHolderBalance.setOnClickListener(this);
					viewHolderBalance.setContent(showBills);
					viewHolder = viewHolderBalance;
					break;
				case TYPE_ITEM:
					viewHolder = ViewHolderBill.newInstance(parent,
							getChildFragmentManager());
					break;
			}
			return viewHolder;
		}

		@Override
		public void onClickBalance(BillsCollectionBean billsCollectionBean) {
			// Opens the detail screen with this account name and only the bills passing the
			// current filters.
			Intent intent = new Intent();
			intent.setClass(getActivity(), BillsDetailActivity.class);
			intent.putExtra(BillsDetailActivity.INTENT_KEY_ACCOUNT_NAME, accountName);
			intent.putParcelableArrayListExtra(BillsDetailActivity.INTENT_KEY_ACCOUNT_LIST,
					billsAdapter.getAllShowingBills());
			startActivity(intent);
		}
	}

	/**
	 * Stores the account name through the parent's getBundle, so
	 * AccountDetailParentFragment.onCreate can read it back.
	 */
	public static AccountBillsFragment newInstance(String accountName) {
		AccountBillsFragment accountBillsFragment = new AccountBillsFragment();
		accountBillsFragment.setArguments(getBundle(accountName));
		return accountBillsFragment;
	}

	public AccountBillsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_account_bills,
				container, false);
		textTimeInterval = (TextView) rootView.findViewById(R.id.text_view_time_interval);
		rootView.findViewById(R.id.button_set_starting_time).setOnClickListener(this);
		rootView.findViewById(R.id.button_set_ending_time).setOnClickListener(this);
		editKeyWord = (EditText) rootView.findViewById(R.id.edit_text_description_key_word);
		spinnerTagsFilter = (Spinner) rootView.findViewById(R.id.spinner_tag_filter);
		rootView.findViewById(R.id.button_search).setOnClickListener(this);
		// Spinner position 0 means all tags; position p from 1 to tagsArray.length filters on
		// tagsArray[p - 1], matching the entries built in setFilterTagSpinner.
		spinnerTagsFilter.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position >= 1 && position <= billsAdapter.tagsArray.length) {
					billsAdapter.tagFilter = billsAdapter.tagsArray[position - 1];
				} else {
					// position == 0, 显示全部标签的账单
					billsAdapter.tagFilter = null;
				}
				billsAdapter.refreshAllData();
				recyclerView.scrollToPosition(0);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// The keyboard's search action does the same as the search button: it takes the trimmed
		// keyword, hides the keyboard, refreshes and scrolls to the top.
		editKeyWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// Moving focus to the interval text takes it out of the edit field before the
					// keyboard is closed.
					textTimeInterval.requestFocus();
					AndroidUtil.closeKeyboard(getActivity());
					billsAdapter.keyWord = editKeyWord.getEditableText().toString().trim();
					billsAdapter.refreshAllData();
					recyclerView.scrollToPosition(0);
					// Returning true consumes the search action; other actions fall through to
					// default handling.
					return true;
				}
				return false;
			}
		});
		textHintNoData = (TextView) rootView.findViewById(R.id.text_view_hint_no_data);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
		showTitleLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_title);
		listTitle = (TextView) rootView.findViewById(R.id.text_view_title);
		// The adapter reads accounts, tags, number format and the show-time option from Preference
		// once, here, when the view is created.
		billsAdapter = new RecyclerAdapter(getActivity());
		recyclerView.setAdapter(billsAdapter);
		linearLayoutManager = new LinearLayoutManager(getActivity(),
				LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(linearLayoutManager);
		// 设置滚动监听器, 动态显示 title
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// findFirstVisibleItemPosition gives 0 for the header and -1 when nothing is
				// visible, and both hide the floating title. Otherwise the title is the date group
				// of the first visible bill.
				int position = linearLayoutManager.findFirstVisibleItemPosition();
				if (position < 1) {
					showTitleLayout.setVisibility(View.GONE);
				} else {
					String title = billsAdapter.getTitle(position);
					if (title != null) {
						showTitleLayout.setVisibility(View.VISIBLE);
						listTitle.setText(title);
					} else {
						showTitleLayout.setVisibility(View.GONE);
					}
				}
			}
		});
		return rootView;
	}

	@Override
	protected String getTitleString() {
		return getString(R.string.action_view_all_bills);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AccountBillsFragment"); //统计页面
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AccountBillsFragment"); //统计页面
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_set_starting_time: {
				Calendar calendar = Calendar.getInstance();
				// The dialog opens on the current start day, using Calendar's 0-based month, which
				// is the same form onSureDateSet passes back to Calendar.set.
				calendar.setTimeInMillis(billsAdapter.startingTime);
				DatePickerDialogFragment startingDateDialog = DatePickerDialogFragment.newInstance(
						R.string.dialog_title_set_starting_time,
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				startingDateDialog.setTargetFragment(this, 0);
				startingDateDialog.show(getChildFragmentManager(), TAG_STARTING_DATE);
			}
			break;
			case R.id.button_set_ending_time: {
				Calendar calendar = Calendar.getInstance();
				// endingTime is the exclusive next-day midnight, so stepping back 1000 ms lands on
				// the last included day; an end at 0:00 gives 23:59:59 of the day before.
				calendar.setTimeInMillis(billsAdapter.endingTime - 1000L);
				DatePickerDialogFragment endingDateDialog = DatePickerDialogFragment.newInstance(
						R.string.dialog_title_set_ending_time,
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				endingDateDialog.setTargetFragment(this, 0);
				endingDateDialog.show(getChildFragmentManager(), TAG_ENDING_DATE);
			}
			break;
			case R.id.button_search:
				textTimeInterval.requestFocus();
				AndroidUtil.closeKeyboard(getActivity());
				billsAdapter.keyWord = editKeyWord.getEditableText().toString().trim();
				billsAdapter.refreshAllData();
				recyclerView.scrollToPosition(0);
				break;
		}
	}

	/**
	 * Rebuilds the spinner entries as the all-tags label, then the empty-tag label in place of
	 * tagsArray[0], then tagsArray[1..] one slot up, so entry p + 1 stands for tagsArray[p]. It
	 * then selects the entry for tagFilter, or all tags when the filter is null or no longer in
	 * tagsArray.
	 */
	private void setFilterTagSpinner() {
		String[] tempTagsArray = new String[billsAdapter.tagsArray.length + 1];
		tempTagsArray[0] = getString(R.string.default_all_tags); // 全部
		tempTagsArray[1] = getString(R.string.default_empty_tag_name); // 空标签
		for (int i = 1; i < billsAdapter.tagsArray.length; ++i) {
			tempTagsArray[i + 1] = billsAdapter.tagsArray[i];
		}
		ArrayAdapter<CharSequence> filterByAdapter = new ArrayAdapter<CharSequence>(getActivity(),
				R.layout.spinner_checked_text_view, tempTagsArray);
		filterByAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTagsFilter.setAdapter(filterByAdapter);
		int i;
		if (billsAdapter.tagFilter != null) {
			for (i = 0; i < billsAdapter.tagsArray.length; ++i) {
				if (billsAdapter.tagFilter.equals(billsAdapter.tagsArray[i])) {
					spinnerTagsFilter.setSelection(i + 1);
					break;
				}
			}
			// i reaches tagsArray.length only when the loop found no match.
			if (i >= billsAdapter.tagsArray.length) {
				spinnerTagsFilter.setSelection(0);
			}
		} else {
			spinnerTagsFilter.setSelection(0);
		}
	}

	@Override
	public void onSureDateSet(DatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
		// Turns the picked day into local midnight. A start date becomes the inclusive start, and
		// an end date becomes the next midnight so the picked day itself is included. The dialog's
		// fragment tag tells the two apart.
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		if (TAG_STARTING_DATE.equals(dialog.getTag())) {
			changeTimeInterval(true, calendar.getTimeInMillis());
		} else if (TAG_ENDING_DATE.equals(dialog.getTag())) {
			changeTimeInterval(false, calendar.getTimeInMillis() + 86400000L);
		}
	}

	/**
	 * Sets one bound and, if needed, pushes the other so the range stays at least one day long;
	 * picking a start after the current end moves the end to one day after the new start. It then
	 * updates the shown range, refreshes and scrolls to the top.
	 */
	public void changeTimeInterval(boolean setStartingTime, long newTimeInterval) {
		if (setStartingTime) {
			billsAdapter.startingTime = newTimeInterval;
			if (newTimeInterval + 86400000L > billsAdapter.endingTime) {
				billsAdapter.endingTime = newTimeInterval + 86400000L;
			}
		} else {
			billsAdapter.endingTime = newTimeInterval;
			if (newTimeInterval - 86400000L < billsAdapter.startingTime) {
				billsAdapter.startingTime = newTimeInterval - 86400000L;
			}
		}
		setShowTime(billsAdapter.startingTime, billsAdapter.endingTime - 1000L);
		billsAdapter.refreshAllData();
		recyclerView.scrollToPosition(0);
	}

	/**
	 * Shows the range as two dates. Callers pass endingTime - 1000, so the second date is the last
	 * included day. Nothing is shown while the start is still Long.MIN_VALUE.
	 */
	private void setShowTime(long startingTime, long endingTime) {
		if (startingTime != Long.MIN_VALUE) {
			textTimeInterval.setText(TimeUtil.getOnlyDateFormatString(startingTime,
					false) + " ~ " + TimeUtil.getOnlyDateFormatString(endingTime, false));
		}
	}

	/**
	 * The adapter keeps the list passed in. For a non-empty list, refreshAllData is not called
	 * here; rows are rebuilt when the spinner reports the selection made in setFilterTagSpinner.
	 * Restoring keyWord into the edit field keeps the text and the active filter in step.
	 */
	public void updateData(ArrayList<BillBean> bills) {
		billsAdapter.bills = bills;
		if (billsAdapter.bills.size() > 0) {
			textHintNoData.setVisibility(View.GONE);
			setShowTime(billsAdapter.startingTime, billsAdapter.endingTime - 1000L);
			setFilterTagSpinner();
			editKeyWord.setText(billsAdapter.keyWord);
		} else {
			// An empty list still refreshes, so rows left from an earlier list are cleared.
			textHintNoData.setVisibility(View.VISIBLE);
			billsAdapter.refreshAllData();
		}
	}
}
