/*
 * Shows the strings passed in as arguments in a drag-to-sort list and, after each move, asks the
 * subclass to save the new order. A subclass builds its arguments with getBundle, onCreate reads
 * the list back from the "items" key, and onCreateView wraps that same list in an ArrayAdapter, so
 * moves made through the adapter also reorder itemList. drop moves one entry and then calls
 * saveItems, which reads the order back from itemsAdapter.
 */
package cn.evvetra.account.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import cn.evvetra.account.R;
import cn.evvetra.util.view.DragSortController;
import cn.evvetra.util.view.DragSortListView;

import java.util.ArrayList;

public abstract class SortItemFragment extends Fragment implements DragSortListView.DropListener {

	private ArrayList<String> itemList;
	protected ArrayAdapter<String> itemsAdapter;

	/**
	 * The "items" key must match the key onCreate reads back.
	 */
	protected static Bundle getBundle(ArrayList<String> itemArray) {
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("items", itemArray);
		return bundle;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment must be given arguments before it is created; without them getArguments()
		// returns null and this line throws.
		itemList = getArguments().getStringArrayList("items");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DragSortListView dragSortListView = (DragSortListView) inflater.inflate(R.layout.fragment_sort_item,
				container, false);

		// The adapter is built on itemList itself, so the order saveItems reads from itemsAdapter
		// is the order shown on screen.
		itemsAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_drag_sort, R.id.text_view, itemList);
		dragSortListView.setAdapter(itemsAdapter);

		/* 拖动排序 */
		DragSortController mController = new DragSortController(dragSortListView);
		mController.setDragHandleId(R.id.image_view_drag_handle);
		mController.setRemoveEnabled(false);
		mController.setRemoveMode(1);
		mController.setSortEnabled(true);
		mController.setBackgroundColor(Color.WHITE);
		mController.setDragInitMode(0);
		
		dragSortListView.setFloatViewManager(mController);
		dragSortListView.setOnTouchListener(mController);
		dragSortListView.setDragEnabled(true);
		dragSortListView.setDropListener(this);

		return dragSortListView;
	}

	@Override
	public void drop(int from, int to) {
		// Example: dropping from 3 to 1 removes the item at 3 and inserts it at 1. When the
		// positions are equal, nothing changes and nothing is saved.
		if (from != to) {
			String item = itemsAdapter.getItem(from);
			itemsAdapter.remove(item);
			itemsAdapter.insert(item, to);

			saveItems();
		}
	}

	/**
	 * 保存账单标签或者账户的排序结果
	 */
	protected abstract void saveItems();
}
