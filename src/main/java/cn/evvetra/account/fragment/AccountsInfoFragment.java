/*
 * Shows one card per account in a vertical list, each with a computed balance, the opening amount,
 * income, outlay and transfer totals, and three buttons that open AccountDetailActivity for that
 * account in general, monthly or all-bills mode. The RecyclerView is built in code in
 * onCreateView, and on every onStart the account list is reloaded from AllDataOperation and handed
 * to the inner adapter, which may reorder it before binding. The options menu opens account
 * management or the transfer list. Page start and end are reported to analytics in onResume and
 * onPause.
 */
package cn.evvetra.account.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.evvetra.account.AccountDetailActivity;
import cn.evvetra.account.ManageAccountsActivity;
import cn.evvetra.account.R;
import cn.evvetra.account.TransferListActivity;
import cn.evvetra.account.bean.AccountInfoBean;
import cn.evvetra.account.data.AllDataOperation;
import cn.evvetra.account.data.Preference;
import cn.evvetra.account.util.TranslateValue;

import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AccountsInfoFragment extends Fragment {

	/**
	 * Created in onCreateView, which the fragment lifecycle runs before onStart fills it with
	 * data.
	 */
	private RecyclerAdapter recyclerAdapter;

	public static AccountsInfoFragment newInstance() {
		return new AccountsInfoFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, the items inflated in onCreateOptionsMenu are never offered to the host's
		// action bar.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// No layout file is inflated: the RecyclerView itself is the whole view, so it is created
		// and configured here.
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		RecyclerView recyclerView = new RecyclerView(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		// The number format is read only when the view is created, so a changed format preference
		// shows only after the view is rebuilt.
		recyclerAdapter = new RecyclerAdapter(Preference.getDecimalFormat(getActivity()));
		recyclerView.setAdapter(recyclerAdapter);
		return recyclerView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloading on each start makes changes made in the activities opened from the menu or
		// from the card buttons appear on return.
		recyclerAdapter.setContent(AllDataOperation.getAccountsInfo(getActivity()));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page span under the same name that onResume starts, so each visible
		// span is paired.
		MobclickAgent.onPageEnd("AccountsInfoFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AccountsInfoFragment");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_accounts_info, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts true so both handled items report the event as consumed; only other items take
		// the superclass result.
		boolean flag = true;
		Intent intent = new Intent();
		switch (item.getItemId()) {
		case R.id.menu_manage_account:
			intent.setClass(getActivity(), ManageAccountsActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_transfer:
			intent.setClass(getActivity(), TransferListActivity.class);
			startActivity(intent);
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}

	/**
	 * Keeps the list it is given, not a copy, and binds each entry with one shared number format.
	 */
	private class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private ArrayList<AccountInfoBean> accountInfoList;

		private DecimalFormat decimalFormat;

		public RecyclerAdapter(DecimalFormat decimalFormat) {

			this.decimalFormat = decimalFormat;
		}

		/**
		 * Expects a non-null list, and a non-null selected-account name once there are five or
		 * more entries. With five or more, the selected account is moved to index 1 of the passed
		 * list itself; e.g. [A, B, C, D, E] with D selected becomes [A, D, B, C, E]. Four or fewer
		 * keep their given order.
		 */
		public void setContent(ArrayList<AccountInfoBean> accountInfoList) {
			this.accountInfoList = accountInfoList;
			if (this.accountInfoList.size() > 4) {
				String selectedAccountName = Preference.getSelectAccount(getActivity());
				AccountInfoBean selectedAccount = null;
				for (AccountInfoBean accountInfoBean : accountInfoList) {
					// Matches by stored account name; the first match wins.
					if (selectedAccountName.equals(accountInfoBean.accountName)) {
						selectedAccount = accountInfoBean;
						break;
					}
				}
				if (selectedAccount != null) {
					// Remove and then insert keeps the size unchanged; an account already at index
					// 1 stays there, and one at index 0 swaps with its neighbour, e.g. A selected
					// turns [A, B, C, D, E] into [B, A, C, D, E].
					accountInfoList.remove(selectedAccount);
					accountInfoList.add(1, selectedAccount);
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public int getItemCount() {
			// Zero before the first setContent, so the list can lay out with no data.
			return accountInfoList != null ? accountInfoList.size() : 0;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Skips positions past the end of the current list.
			if (accountInfoList.size() > position) {
				AccountInfoBean accountInfo = accountInfoList.get(position);
				// The cast holds because onCreateViewHolder creates only this holder type.
				ViewHolderAccountInfo viewHolder = (ViewHolderAccountInfo) holder;
				viewHolder.setContent(accountInfo, decimalFormat);
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Passing false leaves attaching the row to RecyclerView.
			View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account_info, parent,
					false);
			return new ViewHolderAccountInfo(convertView);
		}

		/**
		 * One account card; it remembers the bean it last showed so binding the same object again
		 * costs nothing.
		 */
		private class ViewHolderAccountInfo extends RecyclerView.ViewHolder {

			private TextView accountName;
			private TextView accountBalance;
			private TextView accountInit;
			// 收入
			private TextView accountIncome;
			// 支出
			private TextView accountOutlay;
			// 转入
			private TextView accountTransferIn;
			// 转出
			private TextView accountTransferOut;

			private View viewGeneral;

			private View viewMonthlyGeneral;

			private View viewAllBills;

			/**
			 * Last bound bean, compared by identity in setContent.
			 */
			private AccountInfoBean accountInfo;

			public ViewHolderAccountInfo(View itemView) {
				super(itemView);
				accountName = (TextView) itemView.findViewById(R.id.text_view_account_name);
				accountBalance = (TextView) itemView.findViewById(R.id.text_view_balance);
				accountInit = (TextView) itemView.findViewById(R.id.text_view_init);
				accountIncome = (TextView) itemView.findViewById(R.id.text_view_all_income);
				accountOutlay = (TextView) itemView.findViewById(R.id.text_view_all_outlay);
				accountTransferIn = (TextView) itemView.findViewById(R.id.text_view_all_transfer_in);
				accountTransferOut = (TextView) itemView.findViewById(R.id.text_view_all_transfer_out);

				viewGeneral = itemView.findViewById(R.id.action_view_general);
				viewMonthlyGeneral = itemView.findViewById(R.id.action_view_monthly_general);
				viewAllBills = itemView.findViewById(R.id.action_view_all_bills);
			}

			public void setContent(AccountInfoBean accountInfo, DecimalFormat decimalFormat) {
				// Identity check: binding the same bean object again does nothing, so fields
				// changed in place on that object are not redrawn until a different object is
				// bound.
				if (this.accountInfo != accountInfo) {
					this.accountInfo = accountInfo;
					accountName.setText(TranslateValue.getReadAccount(getActivity(), accountInfo.accountName));
					// The balance is derived, not stored: opening + transfers in + income −
					// transfers out − outlay; e.g. 100 + 20 + 50 − 30 − 40 = 100.
					accountBalance.setText(TranslateValue.getMoneyString(decimalFormat, accountInfo.accountInit
							+ accountInfo.transferIn + accountInfo.income - accountInfo.transferOut
							- accountInfo.outlay));
					accountInit.setText(TranslateValue.getMoneyString(decimalFormat, accountInfo.accountInit));
					// 收入
					accountIncome.setText(TranslateValue.getMoneyString(decimalFormat, accountInfo.income));
					// 支出
					accountOutlay.setText(TranslateValue.getMoneyString(decimalFormat, accountInfo.outlay));
					// 转入
					accountTransferIn.setText(TranslateValue.getMoneyString(decimalFormat, accountInfo.transferIn));
					// 转出
					accountTransferOut.setText(TranslateValue.getMoneyString(decimalFormat, accountInfo.transferOut));

					// Listeners are replaced for each new bean, and each captures this call's
					// bean, so a recycled card opens the account it currently shows.
					viewGeneral.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(getActivity(), AccountDetailActivity.class);
							// The three buttons differ only in the detail mode passed under
							// KEY_TYPE.
							intent.putExtra(AccountDetailActivity.KEY_TYPE, AccountDetailActivity.TYPE_GENERAL);
							intent.putExtra(AccountDetailActivity.KEY_ACCOUNT_NAME, accountInfo.accountName);
							startActivity(intent);
						}
					});

					viewMonthlyGeneral.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(getActivity(), AccountDetailActivity.class);
							intent.putExtra(AccountDetailActivity.KEY_TYPE, AccountDetailActivity.TYPE_MONTHLY_GENERAL);
							intent.putExtra(AccountDetailActivity.KEY_ACCOUNT_NAME, accountInfo.accountName);
							startActivity(intent);
						}
					});

					viewAllBills.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(getActivity(), AccountDetailActivity.class);
							intent.putExtra(AccountDetailActivity.KEY_TYPE, AccountDetailActivity.TYPE_ALL_BILLS);
							intent.putExtra(AccountDetailActivity.KEY_ACCOUNT_NAME, accountInfo.accountName);
							startActivity(intent);
						}
					});
				}
			}

		}

	}

}
