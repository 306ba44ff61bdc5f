/*
 * Settings menu screen: a list whose titles and descriptions come from two string arrays, where a
 * click at positions 0 to 7 opens a screen or dialog or acts directly. Entry 2 toggles the
 * password, and its title in moreItem is rewritten whenever that state may change: at creation,
 * after the password screen returns and after a reset. The adapter reads both arrays directly, so
 * changing an entry means writing its array slot and calling notifyDataSetChanged.
 */
package cn.evvetra.account;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvetra.account.bean.BillBean;
import cn.evvetra.account.data.AllDataOperation;
import cn.evvetra.account.data.DataSecurity;
import cn.evvetra.account.data.Preference;
import cn.evvetra.account.dialog.AboutDialogFragment;
import cn.evvetra.account.dialog.ResetDialogActivity;
import cn.evvetra.util.tools.AndroidUtil;

public class MoreActivity extends ParentActivity implements ResetDialogActivity.ResetDialogListener {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_listview);
		showBackButton();
		ListView listview = (ListView)findViewById(R.id.list_view);
		this.moreItem = this.getResources().getStringArray(R.array.setting_item);
		// The title of entry 2 follows the stored state: the cancel text when a password is set,
		// the set text otherwise. The switch below relies on the array order matching its
		// positions.
		if(Preference.isSetPassword(this.getApplicationContext())) {
			this.moreItem[2] = this.getString(R.string.string_more_cancel_password);
		} else {
			this.moreItem[2] = this.getString(R.string.string_more_set_password);
		}
		this.moreItemDescription = this.getResources().getStringArray(R.array.setting_item_description);
		this.moreAdapter = new MoreAdapter();
		listview.setAdapter(this.moreAdapter);
		listview.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					Intent manageAccountsIntent = new Intent();
					manageAccountsIntent.setClass(MoreActivity.this, ManageAccountsActivity.class);
					MoreActivity.this.startActivity(manageAccountsIntent);
					break;
				case 1:
					Intent manageTagsIntent = new Intent();
					manageTagsIntent.setClass(MoreActivity.this, ManageTagsActivity.class);
					MoreActivity.this.startActivity(manageTagsIntent);
					break;
				case 2:
					// With a password stored, it is cancelled at once without being asked for and
					// the label flips; otherwise the password screen opens in set mode, and the
					// label is updated in onActivityResult.
					if(Preference.isSetPassword(MoreActivity.this.getApplicationContext())) {
						MoreActivity.this.moreItem[2] = MoreActivity.this.getString(R.string.string_more_set_password);
						Preference.cancelPassword(MoreActivity.this.getApplicationContext());
						MoreActivity.this.moreAdapter.notifyDataSetChanged();
					} else {
						Intent intent = new Intent();
						intent.setClass(MoreActivity.this, PasswordActivity.class);
						intent.putExtra(PasswordActivity.SET_PASSWORD, true);
						MoreActivity.this.startActivityForResult(intent, REQUEST_CODE_SET_PASSWORD);
					}
					break;
				case 3:
					Intent settingIntent = new Intent();
					settingIntent.setClass(MoreActivity.this, SettingActivity.class);
					MoreActivity.this.startActivity(settingIntent);
					break;
				case 4:
					String title = MoreActivity.this.getString(R.string.string_more_dialog_share_software);
					String content = String.format(MoreActivity.this.getString(R.string.string_share_software), MoreActivity.this.getString(R.string.app_name), MoreActivity.this.getString(R.string.official_website));
					AndroidUtil.shareString(MoreActivity.this, title, content);
					break;
				case 5:
					// Opens this package's page in an app store; when no app handles market links,
					// startActivity throws and a toast is shown instead.
					try {
			        	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
			        	MoreActivity.this.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
						Toast.makeText(MoreActivity.this, R.string.toast_not_found_app_market, Toast.LENGTH_SHORT).show();
					}
					break;
				case 6:
					AboutDialogFragment aboutDialog = AboutDialogFragment.newInstance();
					aboutDialog.show(getSupportFragmentManager(), "about_dialog");
					break;
				case 7:
					ResetDialogActivity resetDialogActivity = ResetDialogActivity.newInstance();
					resetDialogActivity.show(getSupportFragmentManager(), "reset_dialog");
					break;
				default:
					break;
				}
			}
		});
	}

	private static final int REQUEST_CODE_SET_PASSWORD = 1;
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(REQUEST_CODE_SET_PASSWORD == requestCode) {
			// The label is re-read from preferences whatever the result code, so a cancelled setup
			// leaves the set-password text in place.
			if(Preference.isSetPassword(this.getApplicationContext())) {
				this.moreItem[2] = this.getString(R.string.string_more_cancel_password);
			} else {
				this.moreItem[2] = this.getString(R.string.string_more_set_password);
			}
			MoreActivity.this.moreAdapter.notifyDataSetChanged();
		}
	}
	
	private MoreAdapter moreAdapter =null;
	private String[] moreItem = null;
	private String[] moreItemDescription = null;
	
	/**
	 * getItem and getItemId return fixed values; the click listener works only with positions.
	 */
	public class MoreAdapter extends BaseAdapter {
		
		class ViewHolder {
	        public TextView textview1;
	        public TextView textview2;
	    }

		private LayoutInflater layoutInflater = null;
		
		public MoreAdapter() {
			layoutInflater = LayoutInflater.from(MoreActivity.this);
		}
		
		@Override
		public int getCount() {
			return moreItem.length;
		}

		@Override
		public BillBean getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
	    	// A row is inflated only when no recycled view is given, and its two text views are
	    	// cached in the tag holder.
	    	if(convertView == null) {
	    		convertView = layoutInflater.inflate(R.layout.item_two_text, parent, false);
	    		holder = new ViewHolder();
	    		holder.textview1 = (TextView)convertView.findViewById(R.id.text1);
	    		holder.textview2 = (TextView)convertView.findViewById(R.id.text2);
	    		convertView.setTag(holder);
	    	} else {
	    		holder = (ViewHolder)convertView.getTag();
	    	}
	    	// Guards positions past moreItem; moreItemDescription is expected to be at least as
	    	// long.
	    	if(position < moreItem.length) {
	    		holder.textview1.setText(moreItem[position]);
	    		holder.textview2.setText(moreItemDescription[position]);
	    	}
			return convertView;
		}

	}

	@Override
	public void onSureResetClick() {
		DataSecurity.resetSoftWare(this);
		AllDataOperation.reloadData(this);
		MoreActivity.this.moreItem[2] = getString(R.string.string_more_set_password);
		MoreActivity.this.moreAdapter.notifyDataSetChanged();
		Toast.makeText(getApplicationContext(), R.string.toast_data_reset_successful, Toast.LENGTH_SHORT).show();
	}
}
