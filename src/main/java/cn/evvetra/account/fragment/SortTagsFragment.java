/*
 * Builds the tag list for the sort screen and saves it again after each drag. newInstance copies
 * the tags from Preference.getTags and skips index 0. saveItems writes them back with an empty
 * string restored at index 0, so the stored array keeps its leading slot. It also clears the
 * selected tag. Page start and end are reported to MobclickAgent.
 */
package cn.evvetra.account.fragment;

import android.content.Context;

import cn.evvetra.account.data.Preference;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 标签排序界面
 * 
 * @ClassName: SortTagsFragment
 * @Description: 标签排序界面
 * 
 */
public class SortTagsFragment extends SortItemFragment {
	public static SortTagsFragment newInstance(Context context) {
		final ArrayList<String> tagsArrayList = new ArrayList<String>();
		String[] tagsArray = Preference.getTags(context, true);

		// i starts at 1, so the first stored entry never reaches the sort list. Example: stored
		// ["", "A", "B"] gives the list ["A", "B"].
		for (int i = 1, length = tagsArray.length; i < length; i++) {
			tagsArrayList.add(tagsArray[i]);
		}

		SortTagsFragment fragment = new SortTagsFragment();
		fragment.setArguments(SortItemFragment.getBundle(tagsArrayList));
		return fragment;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SortTagsFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SortTagsFragment");
	}

	@Override
	protected void saveItems() {
		final int length = itemsAdapter.getCount();
		// The selected tag is cleared before the new order is written.
		Preference.saveSelectTag(getActivity(), "");
		// Example: 3 sorted tags give an array of 4, with the leading slot filled at index 0 and
		// the tags at 1 to 3.
		final String[] saveTags = new String[length + 1];

		saveTags[0] = "";
		for (int i = 0; i < length; i++) {
			saveTags[i + 1] = itemsAdapter.getItem(i);
		}
		Preference.saveArrayTags(getActivity(), saveTags);
	}

}
