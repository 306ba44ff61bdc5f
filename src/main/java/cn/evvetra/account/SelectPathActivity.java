/*
 * Lets the user browse external storage and return a chosen path in the INTENT_PATH_KEY result
 * extra. The PATH_TYPE extra picks the mode. "file" passes FileBean the flags for csv-suffixed
 * files only and hides the select-current button. Any other value passes the directories-only flag
 * and makes that button return the folder being shown. The first listing is built off the main
 * thread by ScanFileTask behind a progress dialog, and later moves up or into folders rebuild the
 * listing on the click thread. The FileAdapter holds the current FileBean, which the list, the
 * item clicks and the button all read.
 */
package cn.evvetra.account;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.evvetra.account.bean.FileBean;
import cn.evvetra.account.dialog.ProgressDialogFragment;

import java.io.File;
import java.util.ArrayList;

public class SelectPathActivity extends ParentActivity implements AdapterView.OnItemClickListener {

    /**
     * Result extra key; its value is an absolute path from File.getAbsolutePath.
     */
    public static final String INTENT_PATH_KEY = "path";

    /**
     * Extra and saved-state key for the mode; only PATH_TYPE_VALUE_FILE is told apart, and every
     * other value, including null, means directory selection.
     */
    public static final String PATH_TYPE = "type";

    public static final String PATH_TYPE_VALUE_FILE = "file";

    private String type;

    /**
     * Set to false in init and not changed elsewhere here, so hidden files are never requested
     * from FileBean.
     */
    private boolean showHideFile;

    /**
     * 是否仅显示指定类型文件（以文件后缀决定）
     */
    private boolean onlyShowSpecialFile;

    /**
     * 指定类型文件后缀名
     */
    private ArrayList<String> specialFileSuffixs;

    /**
     * 是否仅显示文件夹
     */
    private boolean onlyShowDirectory;

    private ListView fileListView;

    private FileAdapter fileAdapter;

    /**
     * Root of the first scan, set in init to the external storage directory.
     */
    private File initDirectory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_select_path);
        showBackButton();
        if (savedInstanceState == null) {
            type = getIntent().getStringExtra(PATH_TYPE);
        } else {
            type = savedInstanceState.getString(PATH_TYPE);
        }
        // init must run before the mode branch below, because it resets the filter flags that the
        // branch then sets; running it afterwards would undo them.
        init();
        Button selectCurrentPath = (Button) findViewById(R.id.button_select_current_path);
        if (PATH_TYPE_VALUE_FILE.equals(type)) {
            onlyShowSpecialFile = true;
            specialFileSuffixs = new ArrayList<>();
            specialFileSuffixs.add("csv");
            selectCurrentPath.setVisibility(View.GONE);
        } else {
            onlyShowDirectory = true;
            selectCurrentPath.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Returns the absolute path of the directory the adapter currently shows,
                    // which changes as the user navigates.
                    intent.putExtra(INTENT_PATH_KEY, fileAdapter.fileBean.getFile().getAbsolutePath());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
        fileListView = (ListView) findViewById(R.id.list_view_file_select);
        fileAdapter = new FileAdapter();
        fileListView.setAdapter(fileAdapter);
        fileListView.setOnItemClickListener(this);
        // The first listing is scanned in the background; until it finishes, the adapter holds no
        // FileBean and shows no rows.
        new ScanFileTask().execute(new FileBean(initDirectory));
    }

    private void init() {
        showHideFile = false;
        onlyShowDirectory = false;
        onlyShowSpecialFile = false;
        specialFileSuffixs = null;
        initDirectory = Environment.getExternalStorageDirectory();
    }

    /**
     * Nothing is restored: a recreated instance reports RESULT_CANCELED and closes, and super is
     * not called.
     */
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        /* 不恢复实例状态，直接取消并关闭 */
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putString(PATH_TYPE, type);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item is ignored, so a click on such a row does nothing.
        FileBean currentFileBean = fileAdapter.getItem(position);
        if (currentFileBean != null) {
            // The father-directory row navigates up by wrapping the parent of its file; ordinary
            // directories are opened by wrapping their own file.
            if (currentFileBean.isFatherDirectory()) {
                FileBean fileBean = new FileBean(currentFileBean.getFile().getParentFile());
                // Unlike the first scan, this initChildren call runs synchronously on the UI
                // thread with the same filter flags.
                fileBean.initChildren(showHideFile, onlyShowSpecialFile, specialFileSuffixs, onlyShowDirectory);
                fileAdapter.setCurrentDirectory(fileBean);
            } else if (currentFileBean.isDirectory()) {
                FileBean fileBean = new FileBean(currentFileBean.getFile());
                fileBean.initChildren(showHideFile, onlyShowSpecialFile, specialFileSuffixs, onlyShowDirectory);
                fileAdapter.setCurrentDirectory(fileBean);
            } else {
                // 文件，直接返回
                Intent intent = new Intent();
                intent.putExtra(INTENT_PATH_KEY, currentFileBean.getFile().getAbsolutePath());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    private class ScanFileTask extends AsyncTask<FileBean, Void, FileBean> {

        private ProgressDialogFragment progressDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialogFragment.newInstance();
            progressDialog.show(getSupportFragmentManager(), "import_progress");
        }

        @Override
        protected FileBean doInBackground(FileBean... params) {
            // Only the first argument is scanned; with no arguments the result is null, and
            // getCount then reports zero rows.
            if (params.length > 0) {
                params[0].initChildren(showHideFile, onlyShowSpecialFile, specialFileSuffixs, onlyShowDirectory);
                return params[0];
            }
            return null;
        }

        @Override
        protected void onPostExecute(FileBean fileBean) {
            // dismissAllowingStateLoss avoids the exception that dismiss would throw if the
            // activity's state was already saved when the scan finishes.
            progressDialog.dismissAllowingStateLoss();
            fileAdapter.setCurrentDirectory(fileBean);
        }
    }

    public class FileAdapter extends BaseAdapter {

        private FileBean fileBean = null;

        /**
         * Replaces the listing and scrolls back to the top, so a newly opened folder does not keep
         * the old scroll position.
         */
        public void setCurrentDirectory(FileBean fileBean) {
            this.fileBean = fileBean;
            fileListView.setSelection(0);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null FileBean, before the first scan completes, yields an empty list instead of a
            // failing call.
            return fileBean == null ? 0 : fileBean.getShowListCount();
        }

        @Override
        public FileBean getItem(int position) {
            return fileBean.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled row views through the ViewHolder stored as the view tag, so the child
         * views are looked up only once per inflated row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_select, parent, false);
                viewHolder.imageViewIcon = (ImageView) convertView.findViewById(R.id.image_view_icon);
                viewHolder.textViewName = (TextView) convertView.findViewById(R.id.text_view_name);
                viewHolder.textViewInfo = (TextView) convertView.findViewById(R.id.text_view_info);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            FileBean temp = getItem(position);
            viewHolder.imageViewIcon.setImageResource(temp.getIconId());
            viewHolder.textViewName.setText(temp.getShowName());
            String infoString;
            // The second line depends on the kind of entry: a fixed label for the parent entry,
            // the child count for folders, and the size formatted by Formatter.formatFileSize for
            // files.
            if (temp.isFatherDirectory()) {
                infoString = getString(R.string.file_selector_item_father_directory);
            } else if (temp.isDirectory()) {
                infoString = getString(R.string.file_selector_item_info_directory, temp.getChildrenCount());
            } else {
                infoString = getString(R.string.file_selector_item_info_file, Formatter.formatFileSize(parent.getContext(), temp.getFileSize()));
            }
            viewHolder.textViewInfo.setText(infoString);
            return convertView;
        }

        class ViewHolder {
            public ImageView imageViewIcon;
            private TextView textViewName;
            private TextView textViewInfo;
        }
    }
}
