/*
 * A fragment showing two buttons that forwards each tap to its host activity through
 * OnClickItemListener, so the host must implement that interface before the fragment is attached.
 */
package cn.evvetra.account.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.evvetra.account.R;

public class SelectYunPositionFragment extends Fragment {

    public static SelectYunPositionFragment newInstance() {
        SelectYunPositionFragment theFragment = new SelectYunPositionFragment();
        return theFragment;
    }

    public interface OnClickItemListener {
        void onClickGoogleItem();

        void onClickBaiduItem();
    }

    private OnClickItemListener onClickItemListener = null;

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the host activity does not implement the
        // interface; the stored reference is what both button handlers call.
        onClickItemListener = (OnClickItemListener)activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false lets the fragment framework attach the view itself, while the container
        // still supplies layout parameters.
        View theView = inflater.inflate(R.layout.fragment_select_yun_position, container, false);
        theView.findViewById(R.id.main_backup_button_login_google).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickItemListener.onClickGoogleItem();
            }
        });

        theView.findViewById(R.id.main_backup_button_login_baidu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickItemListener.onClickBaiduItem();
            }
        });
        return theView;
    }
}
