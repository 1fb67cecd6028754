/*
 * Shows the contents of one folder in a StorageFilesFragment whose current and root paths are both
 * set from the "folder_path" intent extra. The title starts as the folder's name and is replaced
 * by each path the fragment reports through onPathChanged. Back first steps up inside the fragment
 * and leaves the activity only when the fragment declines.
 */
package com.cyvotor.easyshare.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.activities.base.BaseActivity;
import com.cyvotor.easyshare.ui.fragment.StorageFilesFragment;
import com.cyvotor.easyshare.ui.fragment.base.BaseFragment;

import java.io.File;

public class FolderActivity extends BaseActivity implements View.OnClickListener, StorageFilesFragment.PathListener {

    private TextView titleText;
    private ImageView backButton;
    private String folderPath;
    private StorageFilesFragment filesFragment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder);
        initFolder();
    }

    private void addFragment(BaseFragment fragment, String tag) {
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        // Uses replace rather than add, so the container holds only this one fragment.
        beginTransaction.replace(R.id.folder_container, fragment, tag);
        beginTransaction.commit();
    }

    private void initFolder() {
        if (getIntent() != null) {
            // If the extra is missing, folderPath stays null and new File(null) below throws
            // NullPointerException.
            folderPath = getIntent().getStringExtra("folder_path");
        }
        titleText = (TextView) findViewById(R.id.toolbar_title);
        File file = new File(folderPath);
        // A path that does not exist leaves the title unset, while the fragment is still given
        // that path.
        if (file.exists()) {
            titleText.setText(file.getName());
        }
        this.backButton = (ImageView)findViewById(R.id.back);
        backButton.setOnClickListener(this);
        filesFragment = new StorageFilesFragment();
        filesFragment.setCurrentPath(folderPath);
        filesFragment.setRootPath(folderPath);
        filesFragment.setTitleHidden(true);
        filesFragment.setPathListener(this);
        addFragment(filesFragment, "StorageFilesFragment");
    }

    @Override
    public void onBackPressed() {
        // navigateUp's result decides: when it returns false, or no fragment exists, the activity
        // handles back normally.
        if(filesFragment == null || !filesFragment.navigateUp()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(filesFragment != null) {
            filesFragment.clearPathListener();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.back) {
            onBackPressed();
        }
    }

    @Override
    public void onPathChanged(String path) {
        // Shows the full path reported by the fragment, unlike the initial title, which is only
        // the folder's name.
        if(this.titleText != null) {
            titleText.setText(path);
        }
    }
}
