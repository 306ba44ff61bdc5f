/*
 * Binds one bill to a list row and opens details when the row is tapped. The factory inflates the
 * row layout. The constructor caches the row's views and loads the placeholder texts and colours
 * once. setContent then fills the views; the overload taking a show-item shows or hides the
 * section header and then delegates to the bill overload. onClick reads the bill stored by the
 * latest setContent, so a row tapped before any bind does nothing. A transfer bill opens the
 * transfer list instead of the detail dialog.
 */
package cn.evvetra.account.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evvetra.account.R;
import cn.evvetra.account.TransferListActivity;
import cn.evvetra.account.bean.BillBean;
import cn.evvetra.account.bean.BillShowItemBean;
import cn.evvetra.account.dialog.DetailDialogActivity;
import cn.evvetra.util.tools.TimeUtil;

import java.text.DecimalFormat;

public class ViewHolderBill extends RecyclerView.ViewHolder implements View.OnClickListener {

	/**
	 * Bill from the most recent setContent call, read by onClick; it stays null until the first
	 * bind.
	 */
	private BillBean bill;
	/**
	 * Supplied by the caller and used only to show the detail dialog.
	 */
	private FragmentManager fragmentManager;

	private LinearLayout linearLayoutTitle;
	private TextView textViewTitle;
	private TextView textViewTime;
	private TextView textViewMoneyType;
	private TextView textViewMoney;
	private TextView textViewDescription;
	private TextView textViewTag;
	private TextView textViewAccount;

	/**
	 * Placeholder texts and money colours are resolved once per holder, so binding a recycled row
	 * needs no resource lookups.
	 */
	private String noDescription;
	private String noTag;
	private String defaultAccount;
	private String stringOutlay;
	private String stringIncome;
	private int colorOutlay;
	private int colorIncome;

	public static ViewHolderBill newInstance(ViewGroup parent, FragmentManager fragmentManager) {
		// attachToRoot is false because RecyclerView attaches the row view itself.
		View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bill, parent, false);
		return new ViewHolderBill(itemview, fragmentManager);
	}

	public ViewHolderBill(View itemView, FragmentManager fragmentManager) {
		super(itemView);
		this.fragmentManager = fragmentManager;
		// The whole row is the click target, and this holder is its listener.
		itemView.setClickable(true);
		itemView.setOnClickListener(this);
		textViewTitle = (TextView) itemView.findViewById(R.id.text_view_title);
		linearLayoutTitle = (LinearLayout) itemView.findViewById(R.id.linear_layout_title);
		textViewTime = (TextView) itemView.findViewById(R.id.text_view_time);
		textViewMoneyType = (TextView) itemView.findViewById(R.id.text_view_money_type);
		textViewMoney = (TextView) itemView.findViewById(R.id.text_view_money);
		textViewDescription = (TextView) itemView.findViewById(R.id.text_view_description);
		textViewTag = (TextView) itemView.findViewById(R.id.text_view_tag);
		textViewAccount = (TextView) itemView.findViewById(R.id.text_view_account);

		Context context = itemView.getContext();
		noDescription = context.getString(R.string.default_empty_remark);
		noTag = context.getString(R.string.default_empty_tag_name);
		defaultAccount = context.getString(R.string.default_empty_account_name);
		stringOutlay = context.getString(R.string.textview_outlay);
		stringIncome = context.getString(R.string.textview_income);
		colorOutlay = context.getResources().getColor(R.color.money_outlay);
		colorIncome = context.getResources().getColor(R.color.money_income);
	}

	public void setContent(BillBean billBean, boolean showItemTime, boolean showAllTime, DecimalFormat decimalFormat) {
		this.bill = billBean;
		// showItemTime toggles the time view. showAllTime picks the full date-and-time format over
		// the date-only one, and further down it also hides the account line.
		if (showItemTime) {
			textViewTime.setVisibility(View.VISIBLE);
			if (showAllTime) {
				textViewTime.setText(TimeUtil.getDateAndTimeString(billBean.accountTime, false));
			} else {
				textViewTime.setText(TimeUtil.getOnlyDateFormatString(billBean.accountTime, true));
			}
		} else {
			textViewTime.setVisibility(View.GONE);
		}
		// The sign picks the label and colour, and both branches print the absolute value. For
		// example, -12.5 shows as outlay 12.5 in the outlay colour. Zero also counts as outlay.
		if (billBean.money <= 0) {
			textViewMoneyType.setText(stringOutlay);
			textViewMoney.setText(TranslateValue.getMoneyString(decimalFormat, Math.abs(billBean.money)));
			textViewMoney.setTextColor(colorOutlay);
		} else {
			textViewMoneyType.setText(stringIncome);
			textViewMoney.setText(TranslateValue.getMoneyString(decimalFormat, Math.abs(billBean.money)));
			textViewMoney.setTextColor(colorIncome);
		}

		String description = billBean.getDescription();
		if (TextUtils.isEmpty(description)) {
			textViewDescription.setText(noDescription);
		} else {
			textViewDescription.setText(description);
		}

		// The empty-tag check comes first, so a transfer bill with an empty tag still shows the
		// placeholder. Other transfers get the fixed transfer label instead of their raw tag.
		if (TextUtils.isEmpty(billBean.tag)) {
			textViewTag.setText(noTag);
		} else if (billBean.isTransferBill()) {
			textViewTag.setText(R.string.transfer_tag);
		} else {
			textViewTag.setText(billBean.tag);
		}

		// With the full time shown the account line is hidden; otherwise it shows the account
		// name, or the placeholder when the name is empty.
		if (showAllTime) {
			textViewAccount.setVisibility(View.GONE);
		} else {
			textViewAccount.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(billBean.accountName)) {
				textViewAccount.setText(defaultAccount);
			} else {
				textViewAccount.setText(billBean.accountName);
			}

		}
	}

	public void setContent(BillShowItemBean billShowItemBean, boolean showItemTime, boolean isShowAllTime,
			DecimalFormat decimalFormat) {
		// Visibility is set in both branches because a recycled holder may still show the previous
		// item's header.
		if (billShowItemBean.showTitle) {
			textViewTitle.setText(billShowItemBean.title);
			linearLayoutTitle.setVisibility(View.VISIBLE);
		} else {
			linearLayoutTitle.setVisibility(View.GONE);
		}
		setContent(billShowItemBean.bill, showItemTime, isShowAllTime, decimalFormat);
	}

	@Override
	public void onClick(View v) {
		if (bill != null) {
			// The transfer list is opened with no extras, so it does not single out this bill.
			if (bill.isTransferBill()) {
				Intent intent = new Intent();
				intent.setClass(v.getContext(), TransferListActivity.class);
				v.getContext().startActivity(intent);
			} else {
				// Non-transfer bills open a dialog built from the bill, shown through the stored
				// fragment manager under the tag detail_dialog.
				DetailDialogActivity detailDialog = DetailDialogActivity.newInstance(bill);
				detailDialog.show(fragmentManager, "detail_dialog");
			}

		}
	}
}
