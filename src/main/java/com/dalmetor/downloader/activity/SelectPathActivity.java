/*
 * Lets the user browse folders through FolderAdapter and returns the chosen one, with a trailing
 * slash, as the "path_intent" extra under result code 1002. onCreate only asks for storage
 * permission; the folder list and confirm button are set up only when initViews runs, and nothing
 * in this class calls it. Permission results go to WriteStoragePermission, and the denied
 * callbacks only show a toast.
 */
package com.dalmetor.downloader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dalmetor.downloader.adapter.FolderAdapter;
import com.dalmetor.downloaderplay.R;

public class SelectPathActivity extends BaseSettingActivity {
    private FolderAdapter folderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_path);

        // folderAdapter stays null until initViews runs.
        WriteStoragePermission.requestPermission(this); // 首先申请内存权限
    }

    /**
     * Public and not called inside this class; until it runs, the list is empty and confirm has no
     * click listener.
     */
    public void initViews() {
        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String folderPath = folderAdapter.getSelectedPath();
                if (TextUtils.isEmpty(folderPath)){
                    Toast.makeText(SelectPathActivity.this, getResources().getString(R.string.unselect_folder), Toast.LENGTH_SHORT).show();
                } else{
                    // Example: a selected path "/sdcard/Movies" comes back as "/sdcard/Movies/".
                    final String path_end =  folderPath + "/";
                    Intent intent = new Intent();
                    intent.putExtra("path_intent", path_end);
                    setResult(1002, intent);
                    Toast.makeText(SelectPathActivity.this, getResources().getString(R.string.setting_success), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });

        RecyclerView listView = findViewById(R.id.recyclerview);
        listView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        folderAdapter = new FolderAdapter(this);
        listView.setAdapter(folderAdapter);
    }

    @Override
    public void onBackPressed() {
        // While goUp returns true, back moves up a folder instead of closing. The null check
        // covers a back press before initViews has run.
        if (folderAdapter != null && folderAdapter.goUp()){
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the request code and grant results to WriteStoragePermission after the base
        // handling.
        WriteStoragePermission.handlePermissionResult(this, requestCode, grantResults);
    }

    public void onStoragePermissionDenied() {
        // Only shows a toast; the activity stays open without a folder list.
        Toast.makeText(this, R.string.permission_storage_denied, Toast.LENGTH_SHORT).show();
    }

    public void onStoragePermissionNeverAskAgain() {
        Toast.makeText(this, R.string.permission_storage_never_ask_again, Toast.LENGTH_SHORT).show();
    }

    @Override
    public String getPageName() {
        return SelectPathActivity.class.getSimpleName();
    }
}
