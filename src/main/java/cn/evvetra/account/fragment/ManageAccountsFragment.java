/*
 * Shows every initial account from AllDataOperation.getAllInitAccounts in a list whose rows carry
 * edit and delete buttons, and routes adding, editing and deleting through dialog fragments that
 * call back into this fragment as their target. Each callback writes the change through
 * AllDataOperation and then calls refreshData, which hands the freshly read list to the adapter
 * and redraws it. The adapter is built in onCreateView, so refreshData, the click handlers and the
 * callbacks all need the view to exist first.
 */
package cn.evvetra.account.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvetra.account.R;
import cn.evvetra.account.SortActivity;
import cn.evvetra.account.bean.BillBean;
import cn.evvetra.account.data.AllDataOperation;
import cn.evvetra.account.data.Preference;
import cn.evvetra.account.dialog.AddOrEditAccountDialogFragment;
import cn.evvetra.account.dialog.DeleteAccountDialogFragment;
import cn.evvetra.account.util.TranslateValue;

import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ManageAccountsFragment extends Fragment implements
		AddOrEditAccountDialogFragment.AccountEditDialogListener, DeleteAccountDialogFragment.DeleteAccountDialogListener {

	/**
	 * Null until onCreateView runs; refreshData, onDeleteClick and onAccountAddOkClick dereference
	 * it without a check.
	 */
	private ItemAdapter accountAdapter;

	public static ManageAccountsFragment newInstance() {
		return new ManageAccountsFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag onCreateOptionsMenu is never called, and the add and sort items would
		// not appear.
		setHasOptionsMenu(true);
		getActivity().setTitle(R.string.app_activity_manage_account);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.main_listview, container,
                false);
        // Rows are not clickable as a whole; only the edit and delete buttons inside each row
        // react to taps.
        listView.setItemsCanFocus(false);
        listView.setClickable(false);
        
        accountAdapter = new ItemAdapter(getActivity());
        listView.setAdapter(accountAdapter);

        return listView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
        // Reading here rather than in onCreateView reloads the accounts every time the fragment
        // comes back into view, for example on return from SortActivity.
        refreshData();
	}
	
    @Override
    public void onPause() {
        super.onPause();
        // Page end in onPause pairs with page start in onResume, so each visible span is reported
        // once.
        MobclickAgent.onPageEnd("ManageAccountsFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ManageAccountsFragment");
    }
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_manage_accounts, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			case R.id.menu_add:
				// A null account is passed for adding, while onEditClick passes the row's account;
				// being the target fragment lets the dialog reach the listener methods below.
				AddOrEditAccountDialogFragment addAccountDialog = AddOrEditAccountDialogFragment.newInstance(null);
	        	addAccountDialog.setTargetFragment(this, 0);
	    		addAccountDialog.show(getChildFragmentManager(), "add_account_dialog");
				result = true;
			break;
			case R.id.menu_sort:
				Intent intent = new Intent();
				intent.setClass(getActivity(), SortActivity.class);
				// The type extra tells SortActivity to order accounts rather than tags.
				intent.putExtra(SortActivity.KEY_TYPE, SortActivity.VALUE_TYPE_ACCOUNTS);
				startActivity(intent);
				result = true;
			break;
			default:
				result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

    /**
     * Holds the account list and binds each account to a row; setContent swaps the list in, and
     * getPosition finds an account by name for the duplicate check in onAccountAddOkClick.
     */
    public class ItemAdapter extends BaseAdapter {

    	/**
    	 * Read once in the constructor, so a changed format preference only shows once
    	 * onCreateView builds a new adapter.
    	 */
    	private DecimalFormat decimalFormat;
    	private ArrayList<BillBean> initAccountList;
        private LayoutInflater inflater;
        
        public ItemAdapter(Context context) {
        	inflater = LayoutInflater.from(context);
        	initAccountList = new ArrayList<BillBean>();
        	decimalFormat = Preference.getDecimalFormat(context);
        }

        public void setContent(ArrayList<BillBean> initAccountList) {
			// The identity check skips a redraw when the very same list object is passed again; a
			// null list empties the current one in place, so the field itself never becomes null
			// and getCount stays safe.
			if (this.initAccountList != initAccountList) {
				if (initAccountList == null) {
					this.initAccountList.clear();
				} else {
					this.initAccountList = initAccountList;
				}
				notifyDataSetChanged();
			}
		}
        
        /**
         * Linear scan comparing the stored accountName, not the translated display text, and
         * returning the first match; for names [Cash, Bank], "Bank" gives 1 and "Card" gives -1.
         */
        public int getPosition(String name) {
        	int result = 0;
        	for (BillBean account:initAccountList) {
        		if (account.accountName.equals(name)) {
        			return result;
        		}
        		result++;
        	}
        	return -1;
        }

        @Override
        public int getCount() {
            return initAccountList.size();
        }

        @Override
        public BillBean getItem(int i) {
            // An index past the end yields null instead of throwing, and getView then leaves the
            // row unbound.
            return initAccountList.size() > i ? initAccountList.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids change whenever the order changes.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Views are inflated and looked up only for a fresh row; a recycled row reuses the
            // holder stored in its tag.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_manage_account, viewGroup, false);
                holder.deleteButton = (ImageButton) view.findViewById(R.id.image_button_delete_item);
                holder.editButton = (ImageButton) view.findViewById(R.id.image_button_edit_item);
                holder.accountName = (TextView) view.findViewById(R.id.text_view_account_name);
                holder.accountInitMoney = (TextView) view.findViewById(R.id.text_view_account_init_money);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            
            final BillBean accountInit = getItem(i);
            if (accountInit != null) {
            	// The name shown goes through TranslateValue.getReadAccount, while the raw
            	// accountName is what the callbacks and getPosition work with.
            	holder.accountName.setText(TranslateValue.getReadAccount(getActivity(), accountInit.accountName));
            	holder.accountInitMoney.setText(getString(R.string.textview_init_money, TranslateValue.getMoneyString(decimalFormat, accountInit.money)));
            	
                // Listeners are set again on every bind because a recycled row would otherwise
                // still act on the account it showed before.
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	onDeleteClick(accountInit);
                    }
                });
                
                holder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	onEditClick(accountInit);
                    }
                });
            }
            
            return view;
        }

        private class ViewHolder {
            public ImageButton deleteButton;
            public ImageButton editButton;
            public TextView accountName;
            public TextView accountInitMoney;
        }

    }

	public void onDeleteClick(BillBean initAccount) {
		// The last remaining account cannot be deleted
		if (accountAdapter.getCount()>1) {
			// The dialog receives the whole account and reports the user's choice back through
			// onSureDeleteAccountClick.
			DeleteAccountDialogFragment deleteAccountDialog = DeleteAccountDialogFragment.newInstance(initAccount);
			deleteAccountDialog.setTargetFragment(this, 0);
			deleteAccountDialog.show(getChildFragmentManager(), "delete_account_dialog");
		} else {
			Toast.makeText(getActivity(), R.string.toast_only_account_can_not_delete, Toast.LENGTH_LONG).show();
		}
	}

	public void onEditClick(BillBean initAccount) {
		AddOrEditAccountDialogFragment editAccountDialog = AddOrEditAccountDialogFragment.newInstance(initAccount);
    	editAccountDialog.setTargetFragment(this, 0);
		editAccountDialog.show(getChildFragmentManager(), "edit_account_dialog");
	}

	@Override
	public void onAccountEditOkClick(BillBean oldInitAccount,
			BillBean newInitAccount) {
		// A null new account shows a toast; an edit that arrives without the original account is
		// ignored.
		if (newInitAccount != null) {
			if (oldInitAccount != null) {
	        	AllDataOperation.modifyInitAccount(getActivity(), oldInitAccount, newInitAccount);
	        	refreshData();
			}
    	} else {
    		Toast.makeText(getActivity(), R.string.toast_account_is_null, Toast.LENGTH_SHORT).show();
    	}
	}

	@Override
	public void onAccountAddOkClick(String newInitAccountName, long money) {
		if (newInitAccountName != null) {
			// The duplicate check runs against the names currently loaded in the adapter and
			// matches exactly, case included.
			int id = accountAdapter.getPosition(newInitAccountName);
			if (id<0) {
				AllDataOperation.addInitAccount(getActivity(), newInitAccountName, money);
				refreshData();
			} else {
				Toast.makeText(getActivity(), R.string.toast_account_already_exists, Toast.LENGTH_SHORT).show();
			}
    	} else {
    		Toast.makeText(getActivity(), R.string.toast_account_is_null, Toast.LENGTH_SHORT).show();
    	}
	}

	@Override
	public void onSureDeleteAccountClick(BillBean deletingAccount, boolean deleteBills) {
        // deleteBills comes straight from the dialog and is passed on unchanged to
        // AllDataOperation.
        AllDataOperation.deleteInitAccount(getActivity(), deletingAccount.accountName, deleteBills);
		refreshData();
	}

	public void refreshData() {
		// The full account list is read anew each time; setContent then replaces the adapter's
		// list and redraws.
		accountAdapter.setContent(AllDataOperation.getAllInitAccounts(getActivity()));
	}
}
