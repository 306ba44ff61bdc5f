/*
 * Shows a pie chart row followed by the bills of a BillsPieBean, flattened tag by tag, with a
 * title at the start of each run of the same tag. Data reaches the adapter through
 * updateData(BillsPieBean), called either from the no-argument form, which reads the host through
 * parentInterface, or from the ParentFragment callback updateData(Object, boolean). refreshAllData
 * rebuilds the display items and pushes the bean to the chart holder when that holder exists;
 * otherwise the holder picks the bean up when it is created. A scroll listener pins the tag title
 * of the first visible bill.
 */
package cn.evvetra.account.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evvetra.account.R;
import cn.evvetra.account.bean.BillBean;
import cn.evvetra.account.bean.BillShowItemBean;
import cn.evvetra.account.bean.BillTagBean;
import cn.evvetra.account.bean.BillsPieBean;
import cn.evvetra.account.data.Preference;
import cn.evvetra.account.util.ConfigData;
import cn.evvetra.account.util.ViewHolderBill;
import cn.evvetra.util.view.ChartPieView;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Shared pie chart screen with a chart row at position 0 followed by bills grouped by tag.
 * The pages of BillsDetailActivity supply the data through updateData(); in ChartPieActivity
 * the host does.
 */
public class ChartPieFragment extends ParentFragment {

	private RecyclerAdapter recyclerAdapter;
	private LinearLayoutManager linearLayoutManager;
	private LinearLayout showTitleLayout;
	private TextView listTitle;

	private TextView textHintNoData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_chart_pieview, container, false);

		showTitleLayout = (LinearLayout) view.findViewById(R.id.linear_layout_title);
		listTitle = (TextView) view.findViewById(R.id.text_view_title);
		textHintNoData = (TextView) view.findViewById(R.id.text_view_hint_no_data);

		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

		recyclerAdapter = new RecyclerAdapter(getActivity());
		recyclerView.setAdapter(recyclerAdapter);
		linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Same pinned-title rule as the bill list: position 0 is the chart row and -1
				// means no row, and both hide the title.
				int position = linearLayoutManager.findFirstVisibleItemPosition();
				if (position < 1) {
					showTitleLayout.setVisibility(View.GONE);
				} else {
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
		// Called once the view exists, since updateData needs textHintNoData and the adapter.
		updateData();
	}

	public void updateData(BillsPieBean billsPie) {
		// A null bean leaves the current content and the no-data hint as they are.
		if (billsPie != null) {
			if (billsPie.getBillSize() > 0) {
				textHintNoData.setVisibility(View.GONE);
			} else {
				textHintNoData.setVisibility(View.VISIBLE);
			}
			recyclerAdapter.refreshAllData(billsPie);
		}
	}

	/**
	 * In ChartPieActivity the page takes pie id's data from its host: even ids the outlay pie,
	 * odd ids the income pie. The pages of BillsDetailActivity override this.
	 */
	public void updateData() {
		// Needs arguments holding "id", as set by newInstance, and a host reachable through
		// parentInterface.
		updateData((BillsPieBean) parentInterface.getData(getArguments().getInt("id")));
	}

	public static ChartPieFragment newInstance(int id) {
		ChartPieFragment fragment = new ChartPieFragment();
		Bundle args = new Bundle();
		args.putInt("id", id);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void updateData(Object object, boolean changeAccount) {
		// changeAccount is ignored; every update replaces the whole content.
		updateData((BillsPieBean) object);
	}

	public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private static final int TYPE_CHART = 0;
		private static final int TYPE_ITEM = 1;

		/**
		 * Last bean shown, kept so a chart holder created later can still be filled.
		 */
		private BillsPieBean billsPie;

		/**
		 * True only when the bean names exactly one account; null names count as not single.
		 */
		private boolean isSingleAccount;

		public ViewHolderChart viewHolderChart;

		public ArrayList<BillBean> bills = null;

		public boolean showItemTime = true;

		private ArrayList<BillShowItemBean> showBills = null;

		public DecimalFormat decimalFormat;

		private String noTag;
		private String transferTag;

		public RecyclerAdapter(Context context) {
			bills = new ArrayList<BillBean>();
			this.showBills = new ArrayList<BillShowItemBean>();
			this.showItemTime = Preference.isShowItemTime(context);
			this.decimalFormat = Preference.getDecimalFormat(context);
			this.noTag = context.getString(R.string.default_empty_tag_name);
			this.transferTag = context.getString(R.string.transfer_tag);
		}

		/**
		 * Walks tagList in order, and each tag's bills in order. An empty tag becomes the default
		 * empty-tag name and the transfer marker becomes the transfer label, so the title can
		 * differ from the raw tag. A title is shown only when it differs from the previous bill's
		 * title; e.g. tags food, food, empty, travel give showTitle true, false, true, true.
		 */
		public void refreshAllData(BillsPieBean billsPie) {
			this.billsPie = billsPie;
			showBills.clear();
			isSingleAccount = billsPie.accountNames != null && billsPie.accountNames.length == 1;
			String currentTitle = null;
			ArrayList<BillTagBean> tagList = billsPie.tagList;
			ArrayList<BillBean> bills;
			for (BillTagBean billTag : tagList) {
				bills = billTag.getBillList();
				for (BillBean tempBill : bills) {
					BillShowItemBean billShowItem = new BillShowItemBean();
					showBills.add(billShowItem);
					billShowItem.bill = tempBill;
					if (TextUtils.isEmpty(tempBill.tag)) {
						billShowItem.title = noTag;
					} else if (ConfigData.TAG_TRANSFER.equals(tempBill.tag)) {
						billShowItem.title = transferTag;
					} else {
						billShowItem.title = tempBill.tag;
					}

					// title is never null here, so comparing it with the initial null currentTitle
					// is false for the first bill.
					if (billShowItem.title.equals(currentTitle)) {
						billShowItem.showTitle = false;
					} else {
						billShowItem.showTitle = true;
						currentTitle = billShowItem.title;
					}
				}
			}

			if (viewHolderChart != null) {
				viewHolderChart.setContent(billsPie);
			}
			super.notifyDataSetChanged();
		}

		public String getTitle(int index) {
			BillShowItemBean billShowItem = getItem(index);
			return billShowItem != null ? billShowItem.title : null;
		}

		public BillShowItemBean getItem(int index) {
			// Positions are shifted by one for the chart row: position 1 is showBills[0], and
			// position 0 or anything out of range gives null.
			return index > 0 && index < getItemCount() ? showBills.get(index - 1) : null;
		}

		@Override
		public int getItemCount() {
			return showBills.size() + 1;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			int type = getItemViewType(position);
			switch (type) {
			case TYPE_CHART: // 第一项在创建时已设置内容。
				break;
			case TYPE_ITEM:
				BillShowItemBean bill = getItem(position);
				if (bill != null) {
					ViewHolderBill viewHolder = (ViewHolderBill) holder;
					viewHolder.setContent(bill, showItemTime, isSingleAccount, decimalFormat);
				}
				break;
			}

		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? TYPE_CHART : TYPE_ITEM;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder viewHolder = null;
			// viewType goes back through getItemViewType, so 0 yields the chart row and any other
			// value a bill row.
			switch (getItemViewType(viewType)) {
			case TYPE_CHART:
				viewHolderChart = new ViewHolderChart(
						LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chart_pie, parent, false));
				// The chart row can be created before any data arrives; refreshAllData fills it
				// later through viewHolderChart.
				if (billsPie != null) {
					viewHolderChart.setContent(billsPie);
				}
				viewHolder = viewHolderChart;
				break;
			case TYPE_ITEM:
				viewHolder = ViewHolderBill.newInstance(parent, getChildFragmentManager());
				break;
			}

			return viewHolder;
		}

		public class ViewHolderChart extends RecyclerView.ViewHolder {
			private ChartPieView chartPieView;

			private TextView textOtherInfo;

			public ViewHolderChart(View view) {
				super(view);

				chartPieView = (ChartPieView) view.findViewById(R.id.chart_pie_view);
				textOtherInfo = (TextView) view.findViewById(R.id.text_view_pie_other);
			}

			public void setContent(BillsPieBean billsPie) {
				// A null otherInfo hides the extra line, so text from an earlier bean does not
				// stay visible.
				if (billsPie.otherInfo == null) {
					textOtherInfo.setVisibility(View.GONE);
				} else {
					textOtherInfo.setVisibility(View.VISIBLE);
					textOtherInfo.setText(billsPie.otherInfo);
				}

				// Both branches give the chart the same title, colors, names and values; when
				// isDataOk reports true only a redraw is requested, otherwise a layout pass is
				// requested so the view is measured again with its new data.
				if (chartPieView.isDataOk()) {
					chartPieView.initData(billsPie.chartTitle, billsPie.chartColors, billsPie.chartNames,
							billsPie.chartValues);
					chartPieView.invalidate();
				} else {
					chartPieView.initData(billsPie.chartTitle, billsPie.chartColors, billsPie.chartNames,
							billsPie.chartValues);
					chartPieView.requestLayout();
				}
			}
		}
	}
}
