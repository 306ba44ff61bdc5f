/*
 * Lists the user's tags read from Preference, in rows with edit and delete buttons, and handles
 * adding, renaming and deleting through dialogs that call back into this fragment as their target.
 * Changes are first applied to the adapter's list in place, after which saveTags writes the whole
 * list back to Preference, so the order on screen is the order saved. Renames and deletes also
 * pass the old and new names to AllDataOperation.updateAccountTag. onStart rebuilds the list from
 * Preference every time the fragment is shown.
 */
package cn.evvetra.account.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import cn.evvetra.account.data.AllDataOperation;
import cn.evvetra.account.data.Preference;
import cn.evvetra.account.dialog.AddOrEditTagDialogFragment;
import cn.evvetra.account.dialog.DeleteTagDialogFragment;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ManageTagsFragment extends Fragment implements
		AddOrEditTagDialogFragment.TagEditDialogListener, DeleteTagDialogFragment.DeleteTagDialogListener {

	/**
	 * Built in onCreateView, but its list stays null until onStart calls setContent; getCount and
	 * getItem tolerate that, while insert, add, remove and getPosition need onStart to have run.
	 */
	protected ItemAdapter itemsAdapter;
	
	public static ManageTagsFragment newInstance() {
		return new ManageTagsFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		getActivity().setTitle(R.string.app_activity_manage_tag);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.main_listview, container,
                false);
        listView.setItemsCanFocus(false);
        listView.setClickable(false);
        
        itemsAdapter = new ItemAdapter(getActivity());
        listView.setAdapter(itemsAdapter);

        return listView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		ArrayList<String> itemList = new ArrayList<String>();
    	String[] tagsArray = Preference.getTags(getActivity(), true);
    	// Index 0 holds the empty tag, which is not listed
    	for (int i=1, len=tagsArray.length; i<len; i++) {
    		itemList.add(tagsArray[i]);
    	}
		// setContent only stores the list, so the redraw has to be requested here.
		itemsAdapter.setContent(itemList);
    	itemsAdapter.notifyDataSetChanged();
	}
	
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ManageTagsFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ManageTagsFragment");
    }
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_manage_tags, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			case R.id.menu_add:
				// The title resource chooses the add wording, and the null name marks a new tag;
				// onEditClick passes the modify title and the current name.
				AddOrEditTagDialogFragment addTagDialog = AddOrEditTagDialogFragment.newInstance(R.string.dialog_title_add_tag, null);
	        	addTagDialog.setTargetFragment(this, 0);
	    		addTagDialog.show(getChildFragmentManager(), "add_tag_dialog");
				result = true;
			break;
			case R.id.menu_sort:
				Intent intent = new Intent();
				intent.setClass(getActivity(), SortActivity.class);
				// The type extra tells SortActivity to order tags rather than accounts.
				intent.putExtra(SortActivity.KEY_TYPE, SortActivity.VALUE_TYPE_TAGS);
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
     * Wraps a list of names that the fragment changes through insert, add and remove; none of
     * these redraw, so each caller notifies afterwards.
     */
    public class ItemAdapter extends BaseAdapter {

    	private ArrayList<String> itemNames;
        private LayoutInflater inflater;
        
        public ItemAdapter(Context context) {
        	inflater = LayoutInflater.from(context);
        }

        /**
         * Keeps the caller's list reference itself, so later add, insert and remove calls change
         * that same list.
         */
        public void setContent(ArrayList<String> itemNames) {
			this.itemNames = itemNames;
		}
        
        public void insert(String itemName, int idx) {
        	itemNames.add(idx, itemName);
        }
        
        public void add(String itemName) {
        	itemNames.add(itemName);
        }
        
        public void remove(String itemName) {
        	// Removes only the first equal string; a name not in the list leaves it unchanged.
        	itemNames.remove(itemName);
        }
        
        public int getPosition(String name) {
        	// Uses equals, giving -1 when the name is absent; both add and rename rely on this for
        	// their duplicate checks.
        	return itemNames.indexOf(name);
        }

        @Override
        public int getCount() {
            // Guards against the null list that exists between onCreateView and onStart.
            return itemNames != null?itemNames.size():0;
        }

        @Override
        public String getItem(int i) {
            return itemNames != null && itemNames.size() > i ? itemNames.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_manage_tag, viewGroup, false);
                holder.deleteButton = (ImageButton) view.findViewById(R.id.image_button_delete_item);
                holder.editButton = (ImageButton) view.findViewById(R.id.image_button_edit_item);
                holder.itemName = (TextView) view.findViewById(R.id.text_view_item_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            
            final String name = getItem(i);
            if (name != null) {
            	holder.itemName.setText(name);
            	
                // Listeners are set again on every bind so a recycled row acts on the name it now
                // shows.
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	onDeleteClick(name);
                    }
                });
                
                holder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	onEditClick(name);
                    }
                });
            } else {
            	view = null;
            }
            
            return view;
        }

        private class ViewHolder {
            public ImageButton deleteButton;
            public ImageButton editButton;
            public TextView itemName;
        }

    }

	public void onDeleteClick(String itemName) {
		DeleteTagDialogFragment deleteTagDialog = DeleteTagDialogFragment.newInstance(itemName);
    	deleteTagDialog.setTargetFragment(this, 0);
		deleteTagDialog.show(getChildFragmentManager(), "tag_add_dialog");
	}

	public void onEditClick(String itemName) {
		AddOrEditTagDialogFragment editTagDialog = AddOrEditTagDialogFragment.newInstance(R.string.dialog_title_modify_tag, itemName);
		editTagDialog.setTargetFragment(this, 0);
		editTagDialog.show(getChildFragmentManager(), "tag_edit_dialog");
	}

	@Override
	public void onTagEditOkClick(String oldTagName, String newTagName) {
    	// An empty new name shows a toast; an empty old name, an old name not in the list, or an
    	// unchanged name does nothing.
    	if (!TextUtils.isEmpty(newTagName)) {
    		if (!TextUtils.isEmpty(oldTagName)) {
	    		// The old position is kept so the renamed tag takes its place: for [Food, Trip,
	    		// Work], renaming Trip to Travel removes Trip to give [Food, Work], finds no
	    		// Travel, and inserts at 1 to give [Food, Travel, Work].
	    		int posi = itemsAdapter.getPosition(oldTagName);
	    		if (posi>=0 && !newTagName.equals(oldTagName)) {
	    			itemsAdapter.remove(oldTagName);
	    			// If the new name already exists, the old tag is merged into it
	    			int id = itemsAdapter.getPosition(newTagName);
	    			if (id<0) {
	    				itemsAdapter.insert(newTagName, posi);
	    			}
	    			// The data update runs for both the plain rename and the merge case.
	    			AllDataOperation.updateAccountTag(getActivity(),oldTagName, newTagName);
	    			saveTags();
	    			itemsAdapter.notifyDataSetChanged();
	    		}
    		}
    	} else {
    		Toast.makeText(getActivity(), R.string.toast_tag_is_null, Toast.LENGTH_SHORT).show();
    	}
	}

	@Override
	public void onTagAddOkClick(String newString) {
    	if (!TextUtils.isEmpty(newString)) {
			int id = itemsAdapter.getPosition(newString);
			// A name already in the list is dropped without any message.
			if (id<0) {
				itemsAdapter.add(newString);
				
				saveTags();
		    	itemsAdapter.notifyDataSetChanged();
			}
    	} else {
    		Toast.makeText(getActivity(), R.string.toast_tag_is_null, Toast.LENGTH_SHORT).show();
    	}
	}

	@Override
	public void onSureDeleteTagClick(String deletingTagName) {
		// Removing first means saveTags writes the list without the deleted tag; the stored data
		// is then given the empty string as its new tag.
		itemsAdapter.remove(deletingTagName);
    	itemsAdapter.notifyDataSetChanged();
    	
    	AllDataOperation.updateAccountTag(getActivity(),deletingTagName, "");
		saveTags();
	}
	
	private void saveTags() {
		// Each save resets the stored selected tag to the empty string, so a selection cannot
		// point at a tag that was just renamed or removed.
		Preference.saveSelectTag(getActivity(), "");
		int len = itemsAdapter.getCount();
    	// Slot 0 keeps the empty tag ahead of the user's tags
    	String[] tagsArray = new String[len+1];
    	tagsArray[0] = "";
    	for (int i=0; i<len; i++) {
    		// Adapter items shift up by one: [Food, Travel] is saved as ["", Food, Travel], the
    		// layout onStart reads back.
    		tagsArray[i+1] = itemsAdapter.getItem(i);
    	}
    	Preference.saveArrayTags(getActivity(), tagsArray);
	}
}
