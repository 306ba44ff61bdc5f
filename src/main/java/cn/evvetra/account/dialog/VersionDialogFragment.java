/*
 * Shows an update notice built from a VersionBean passed in the arguments, using the bean's title
 * and content. The download button opens the bean's URL with whatever app can view it, and shows a
 * toast if none can. When the update is enforced, both buttons finish the host activity. Otherwise
 * the second button marks the version as ignored and saves it through Preference. Back presses and
 * outside touches do not cancel the dialog, so the user must pick one of the two buttons.
 */
package cn.evvetra.account.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import cn.evvetra.account.R;
import cn.evvetra.account.bean.VersionBean;
import cn.evvetra.account.data.Preference;

public class VersionDialogFragment extends DialogFragment {
    private static final String KEY_EXTRA_VERSION = "extra_version";

    public static VersionDialogFragment newInstance(VersionBean version) {
        VersionDialogFragment frag = new VersionDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_EXTRA_VERSION, version);
        frag.setArguments(bundle);
        return frag;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Cancelability is set on the fragment as well as on the builder, because the
        // DialogFragment applies its own setting to the dialog it shows.
        this.setCancelable(false);
        final VersionBean version = getArguments().getParcelable(KEY_EXTRA_VERSION);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(version.content);
        builder.setTitle(version.title);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.version_dialog_download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse(version.downloadUrl);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    // With no activity that can handle the intent, startActivity throws; catching
                    // it shows a toast instead of crashing.
                    startActivity(it);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), R.string.toast_no_chrome_no_download, Toast.LENGTH_LONG).show();
                }
                // An enforced update leaves the app for the download.
                if (version.isEnforce) {
                    getActivity().finish();
                }

            }
        });
        // The enforced case offers cancel, which leaves the host activity; the optional case
        // offers ignore, which keeps it open.
        if (version.isEnforce) {
            builder.setNegativeButton(R.string.version_dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            });
        } else {
            builder.setNegativeButton(R.string.version_dialog_ignore, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The flag is set on the bean before saving, so the stored version info
                    // records that this version was dismissed by choice.
                    version.ignore = true;
                    Preference.saveVersionInfo(getActivity(), version);
                }
            });

        }
        return builder.create();
    }
}
