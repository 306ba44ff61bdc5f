/*
 * Lists all saved transfers in a RecyclerView and sends the user on to add, view, edit or delete
 * them. reloadData takes the full list from AllDataOperation on each onStart and after a delete,
 * passes it to the inner RecyclerAdapter, and shows or hides the no-data hint. Tapping a row opens
 * a detail dialog, and its modify and delete callbacks come back here. Modify and the add menu
 * item start TransferActivity; a confirmed delete removes the record and reloads.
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

import cn.evvetra.account.R;
import cn.evvetra.account.TransferActivity;
import cn.evvetra.account.bean.TransferBillBean;
import cn.evvetra.account.data.AllDataOperation;
import cn.evvetra.account.dialog.DeleteTransferDialogFragment;
import cn.evvetra.account.dialog.DetailTransferDialogFragment;
import cn.evvetra.account.util.ViewHolderTransfer;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class TransferListFragment extends Fragment implements DetailTransferDialogFragment.DetailDialogListener,
		DeleteTransferDialogFragment.DeleteTransferDialogListener {

	/**
	 * Created in onCreateView, so reloadData must not run before the view exists; calling it from
	 * onStart keeps that order.
	 */
	protected RecyclerAdapter recyclerAdapter;
	private TextView textHintNoData;

	public static TransferListFragment newInstance() {
		return new TransferListFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_transfer_list, container, false);

		textHintNoData = (TextView) view.findViewById(R.id.text_view_hint_no_data);
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

		recyclerAdapter = new RecyclerAdapter();
		recyclerView.setAdapter(recyclerAdapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloading on every onStart means that, after returning from TransferActivity, the list
		// shows transfers added or edited there.
		reloadData();
	}

	public void reloadData() {
		recyclerAdapter.refreshAllData(AllDataOperation.getAllTransferAccounts(getActivity()));

		// The hint is visible only while the adapter holds no rows.
		if (recyclerAdapter.getItemCount() == 0) {
			textHintNoData.setVisibility(View.VISIBLE);
		} else {
			textHintNoData.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TransferListFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TransferListFragment");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_transfer_list, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean selected = true;

		switch (item.getItemId()) {
		case R.id.menu_add:
			// No transfer extra is attached here, unlike in onModifyClick.
			Intent intent = new Intent();
			intent.setClass(getActivity(), TransferActivity.class);
			startActivity(intent);
			break;
		default:
			selected = false;
		}
		return selected;
	}

	@Override
	public void onModifyClick(TransferBillBean transferAccount) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), TransferActivity.class);
		// The chosen transfer travels to TransferActivity as an extra under the activity's key.
		intent.putExtra(TransferActivity.KEY_ACCOUNT_TRANSFER_ACCOUNT, transferAccount);
		startActivity(intent);
	}

	@Override
	public void onDeleteClick(TransferBillBean transferAccount) {
		DeleteTransferDialogFragment transferDialogFragment = DeleteTransferDialogFragment.newInstance(transferAccount);
		transferDialogFragment.setTargetFragment(this, 0);
		// The confirmed choice comes back through onSureDeleteTransferClick below.
		transferDialogFragment.show(getChildFragmentManager(), "delete_dialog");
	}

	@Override
	public void onSureDeleteTransferClick(TransferBillBean transferAccount) {
		AllDataOperation.deleteTransferAccount(getActivity(), transferAccount);
		// A reload is needed here because deleting does not trigger onStart again.
		reloadData();
	}

	/**
	 * RecyclerView 适配器
	 */
	public class RecyclerAdapter extends RecyclerView.Adapter<ViewHolderTransfer>
			implements ViewHolderTransfer.ViewHolderClickListener {
		/**
		 * Replaced as a whole by refreshAllData, never edited in place here.
		 */
		public ArrayList<TransferBillBean> allTransferAccounts = new ArrayList<TransferBillBean>();

		public void refreshAllData(ArrayList<TransferBillBean> allTransferAccounts) {
			// A null list is ignored and the old rows stay. Passing the list already held skips
			// notifyDataSetChanged.
			if (this.allTransferAccounts != allTransferAccounts && allTransferAccounts != null) {
				this.allTransferAccounts = allTransferAccounts;
				notifyDataSetChanged();
			}
		}

		@Override
		public int getItemCount() {
			return allTransferAccounts.size();
		}

		@Override
		public void onBindViewHolder(ViewHolderTransfer holder, int position) {
			// A position outside the list binds nothing.
			if (position < 0 || position >= allTransferAccounts.size())
				return;

			TransferBillBean transferBillBean = allTransferAccounts.get(position);
			// A null entry skips both setContent and the click listener setup.
			if (transferBillBean != null) {
				holder.setContent(transferBillBean);
				// The adapter itself handles row clicks through onClickTransfer.
				holder.setOnClickListener(this);
			}
		}

		@Override
		public ViewHolderTransfer onCreateViewHolder(ViewGroup parent, int viewType) {
			return ViewHolderTransfer.newInstance(parent);
		}

		@Override
		public void onClickTransfer(TransferBillBean transferAccount) {
			// A null transfer opens no dialog.
			if (transferAccount != null) {
				DetailTransferDialogFragment detailTransferDialogFragment = DetailTransferDialogFragment
						.newInstance(transferAccount);
				// Inside the inner class, plain this would be the adapter, so the outer fragment
				// is named explicitly as the dialog's target.
				detailTransferDialogFragment.setTargetFragment(TransferListFragment.this, 0);
				detailTransferDialogFragment.show(getChildFragmentManager(), "detail_dialog");
			}
		}

	}

}
