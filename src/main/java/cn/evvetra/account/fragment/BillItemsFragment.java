/*
 * Lists the bills held by the host BillsDetailActivity under a balance row, grouping consecutive
 * bills of the same day under one date title. updateData takes the host's bill list into the
 * adapter and has it rebuild its display items; it runs once when the view is created and can be
 * called again later. A scroll listener keeps a pinned title showing the date group of the first
 * visible bill.
 */
package cn.evvetra.account.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evvetra.account.BillsDetailActivity;
import cn.evvetra.account.R;
import cn.evvetra.account.bean.BillBean;
import cn.evvetra.account.bean.BillShowItemBean;
import cn.evvetra.account.data.Preference;
import cn.evvetra.account.util.ViewHolderBalance;
import cn.evvetra.account.util.ViewHolderBill;
import cn.evvetra.util.tools.TimeUtil;

import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class BillItemsFragment extends Fragment {

	private RecyclerAdapter recyclerAdapter;
	/**
	 * Kept as a field so the scroll listener can ask which row is first visible.
	 */
	private LinearLayoutManager linearLayoutManager;
	private LinearLayout showTitleLayout;
	private TextView listTitle;

	private TextView textHintNoData;

	public static BillItemsFragment newInstance() {
		return new BillItemsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_bill_items, container, false);

		textHintNoData = (TextView) view.findViewById(R.id.text_view_hint_no_data);

		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

		showTitleLayout = (LinearLayout) view.findViewById(R.id.linear_layout_title);
		listTitle = (TextView) view.findViewById(R.id.text_view_title);

		recyclerAdapter = new RecyclerAdapter(getActivity());
		recyclerView.setAdapter(recyclerAdapter);
		linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				int position = linearLayoutManager.findFirstVisibleItemPosition();
				// Position 0 is the balance row and -1 means no row is visible, so both hide the
				// pinned title.
				if (position < 1) {
					showTitleLayout.setVisibility(View.GONE);
				} else {
					// getTitle gives the date group of that bill, so the pinned header follows
					// whichever group sits at the top of the list.
					String title = recyclerAdapter.getTitle(position);
					if (title != null) {
						showTitleLayout.setVisibility(View.VISIBLE);
						listTitle.setText(title);
					} else {
						showTitleLayout.setVisibility(View.GONE);
					}
				}
			}
		});
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after onCreateView, so the adapter and hint view exist before updateData touches
		// them.
		updateData();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BillItemsFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BillItemsFragment");
	}

	public void updateData() {
		// Null when the fragment is detached, in which case nothing is refreshed; the cast
		// requires the host to be a BillsDetailActivity.
		BillsDetailActivity billsDetailActivity = (BillsDetailActivity) getActivity();
		if (billsDetailActivity != null) {
			// Shares the host's list object rather than copying it.
			recyclerAdapter.bills = billsDetailActivity.allBills;
			if (recyclerAdapter.bills.size() > 0) {
				textHintNoData.setVisibility(View.GONE);
			} else {
				textHintNoData.setVisibility(View.VISIBLE);
			}
			recyclerAdapter.refreshAllData();
		}
	}

	public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private static final int TYPE_BALANCE = 0;
		private static final int TYPE_ITEM = 1;

		/**
		 * Kept so refreshAllData can update the header directly, since onBindViewHolder leaves
		 * position 0 alone.
		 */
		public ViewHolderBalance viewHolderBalance;

		/**
		 * Only its length is read here, to tell each bill row whether exactly one account exists.
		 */
		public String[] accountsArray = null;

		public ArrayList<BillBean> bills = null;

		public boolean showItemTime = true;
		// 显示账单的列表，同一日期的账单只在第一项显示标题
		private ArrayList<BillShowItemBean> showBills = null;

		public DecimalFormat decimalFormat;

		public RecyclerAdapter(Context context) {
			bills = new ArrayList<BillBean>();
			this.showBills = new ArrayList<BillShowItemBean>();
			this.showItemTime = Preference.isShowItemTime(context);
			this.accountsArray = Preference.getAccounts(context);
			this.decimalFormat = Preference.getDecimalFormat(context);
		}

		/**
		 * Rebuilds the display items from bills in their given order. A bill starts a new title
		 * only when its date string differs from the bill before it, so a day that is not adjacent
		 * in the list gets a title each time it appears; e.g. dates X, X, Y, X give showTitle
		 * true, false, true, true. Every item's title holds its group's date, which the pinned
		 * header reads.
		 */
		public void refreshAllData() {
			showBills.clear();
			String currentTitle = null;
			for (BillBean tempBill : bills) {
				BillShowItemBean billShowItem = new BillShowItemBean();
				showBills.add(billShowItem);
				billShowItem.bill = tempBill;
				billShowItem.showDate = TimeUtil.getOnlyDateFormatString(tempBill.accountTime, false);
				billShowItem.showTime = TimeUtil.getOnlyTimeFormatString(tempBill.accountTime);
				// The first bill compares against a null currentTitle, so equals returns false and
				// it always shows a title.
				if (billShowItem.showDate.equals(currentTitle)) {
					billShowItem.showTitle = false;
				} else {
					billShowItem.showTitle = true;
					currentTitle = billShowItem.showDate;
				}
				billShowItem.title = currentTitle;
			}

			// The header may not exist yet; in that case it receives showBills when it is created.
			if (viewHolderBalance != null) {
				viewHolderBalance.setContent(showBills);
			}
			super.notifyDataSetChanged();
		}

		public String getTitle(int index) {
			BillShowItemBean billShowItem = getItem(index);
			return billShowItem != null ? billShowItem.title : null;
		}

		public BillShowItemBean getItem(int index) {
			// Positions are shifted by one for the header: position 1 is showBills[0], and
			// position 0 or anything out of range gives null.
			return index > 0 && index < getItemCount() ? showBills.get(index - 1) : null;
		}

		@Override
		public int getItemCount() {
			// Always at least one, for the balance row, even when there are no bills.
			return showBills.size() + 1;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			int type = getItemViewType(position);
			switch (type) {
			case TYPE_BALANCE: // 第一项在创建时已设置内容。
				break;
			case TYPE_ITEM:
				BillShowItemBean bill = getItem(position);
				if (bill != null) {
					ViewHolderBill viewHolder = (ViewHolderBill) holder;
					viewHolder.setContent(bill, showItemTime, accountsArray.length == 1, decimalFormat);
				}
				break;
			}

		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? TYPE_BALANCE : TYPE_ITEM;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder viewHolder = null;
			// viewType is fed back through getItemViewType, which maps 0 to the balance row and
			// any other value to a bill row, matching the two type codes.
			switch (getItemViewType(viewType)) {
			case TYPE_BALANCE:
				viewHolderBalance = ViewHolderBalance.newInstance(parent);
				viewHolderBalance.setContent(showBills);
				viewHolder = viewHolderBalance;
				break;
			case TYPE_ITEM:
				viewHolder = ViewHolderBill.newInstance(parent, getChildFragmentManager());
				break;
			}

			return viewHolder;
		}
	}
}
