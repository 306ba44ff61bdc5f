/*
 * Binds one transfer record to a list row, showing the source and destination accounts, the
 * amount, the remark and the time, and reports taps to a caller's listener. The constructor caches
 * the row's views, the number format from preferences and the placeholder strings. setContent
 * fills the views and stores the record, which the click handler later hands to the listener. Taps
 * are reported only once setOnClickListener has been called, and they carry whichever record was
 * bound at tap time, which is null before the first bind.
 */
package cn.evvetra.account.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.evvetra.account.R;
import cn.evvetra.account.bean.TransferBillBean;
import cn.evvetra.account.data.Preference;

import java.text.DecimalFormat;

public class ViewHolderTransfer extends RecyclerView.ViewHolder {

	/**
	 * Read once at construction, so a later change to the preference does not reach an existing
	 * holder.
	 */
	private DecimalFormat decimalFormat;
	/**
	 * The last bound record, passed to the listener on click.
	 */
	private TransferBillBean transferAccount;

	public TextView transferFrom;
	public TextView transferTo;
	public TextView money;
	public TextView description;
	public TextView time;

	private String noDescription;
	private String defaultAccount;

	public static ViewHolderTransfer newInstance(ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transfer, parent, false);
		return new ViewHolderTransfer(view);
	}

	public ViewHolderTransfer(View itemView) {
		super(itemView);
		transferFrom = (TextView) itemView.findViewById(R.id.text_view_transfer_from);
		transferTo = (TextView) itemView.findViewById(R.id.text_view_transfer_to);
		money = (TextView) itemView.findViewById(R.id.text_view_money);
		description = (TextView) itemView.findViewById(R.id.text_view_description);
		time = (TextView) itemView.findViewById(R.id.text_view_time);

		Context context = itemView.getContext();
		decimalFormat = Preference.getDecimalFormat(context);
		noDescription = context.getString(R.string.default_empty_remark);
		defaultAccount = context.getString(R.string.default_empty_account_name);
	}

	public void setContent(TransferBillBean transferAccount) {
		this.transferAccount = transferAccount;
		// A missing side is made INVISIBLE rather than GONE, so it keeps its space and the row
		// layout stays aligned.
		if (transferAccount.transferFrom == null) {
			transferFrom.setVisibility(View.INVISIBLE);
		} else {
			transferFrom.setVisibility(View.VISIBLE);
			// An account with an empty name shows the default-account placeholder.
			if (TextUtils.isEmpty(transferAccount.transferFrom.accountName)) {
				transferFrom.setText(defaultAccount);
			} else {
				transferFrom.setText(transferAccount.transferFrom.accountName);
			}
		}
		if (transferAccount.transferTo == null) {
			transferTo.setVisibility(View.INVISIBLE);
		} else {
			transferTo.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(transferAccount.transferTo.accountName)) {
				transferTo.setText(defaultAccount);
			} else {
				transferTo.setText(transferAccount.transferTo.accountName);
			}
		}
		// The amount is formatted as returned by getMoney, with no absolute value and no income or
		// outlay label.
		money.setText(TranslateValue.getMoneyString(decimalFormat, transferAccount.getMoney()));

		String descriptionStr = transferAccount.getDescription();
		if (TextUtils.isEmpty(descriptionStr)) {
			description.setText(noDescription);
		} else {
			description.setText(descriptionStr);
		}
		// The time text comes ready-made from the record.
		time.setText(transferAccount.getShowTime());
	}

	/**
	 * Each call replaces the previous row listener. transferAccount is read when the tap happens,
	 * not when the listener is registered.
	 */
	public void setOnClickListener(final ViewHolderClickListener listener) {
		itemView.setClickable(true);
		itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onClickTransfer(transferAccount);
			}
		});
	}

	public interface ViewHolderClickListener {
		void onClickTransfer(TransferBillBean transferBill);
	}
}
