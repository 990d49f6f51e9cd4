/*
 * Lets the user browse folders under external storage and tick one of them as the chosen path.
 * loadFolder lists a directory's subfolders in sorted order, clears all ticks, and through
 * splitName sets currentPath to that directory. Tapping a row descends into that folder, goUp
 * climbs back toward the storage root, and getSelectedPath returns the ticked folder's full path.
 * Tick state lives in checkedStates, keyed by row position, and selectedPosition holds the last
 * row whose box was clicked.
 */
package com.dalmetor.downloader.adapter;

import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalmetor.downloaderplay.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

/**
 * 文件夹列表Adapter，只保留文件夹，不包括文件。
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

    private final File rootDir = Environment.getExternalStorageDirectory();

    /**
     * Sorted bare names of the subfolders of currentPath, without their parent path.
     */
    private List<String> folderNames = new ArrayList<>();

    /**
     * loadFolder puts an entry for every row index from 0 to size minus 1, so the Boolean read in
     * onBindViewHolder always finds a value to unbox.
     */
    private HashMap<Integer,Boolean> checkedStates = new HashMap<>();

    /**
     * -1 means no box has been checked in the folder shown.
     */
    private int selectedPosition = -1;

    /**
     * Full path of the ticked folder. It is null after a reload and an empty string after the user
     * unticks.
     */
    private String selectedPath;

    /**
     * Set as a side effect of splitName, and shortened by goUp.
     */
    private String currentPath;

    /**
     * Lower bound that goUp will not climb past.
     */
    private final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();

    private Context context;

    public FolderAdapter(Context context) {
        this.context = context;
        loadFolder(rootDir);
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_select_path, parent, false);
        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FolderViewHolder holder, final int position) {
        holder.nameText.setText(folderNames.get(position));
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the ticked row again unticks it; clicking any other row unticks the old
                // one and ticks the new one. For example, with row 2 ticked, clicking row 5
                // unticks 2, ticks 5 and sets selectedPath to currentPath plus "/" plus row 5's
                // name.
                if (selectedPosition == position && checkedStates.get(selectedPosition)) {
                    checkedStates.put(position, false);
                    selectedPath = "";
                } else {
                    if (selectedPosition != -1) {
                        checkedStates.put(selectedPosition, false);
                    }
                    checkedStates.put(position, true);
                    selectedPath = currentPath + "/" + folderNames.get(position);
                }
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Descending replaces the whole list. A folder that cannot be read or has no
                // subfolders leaves the current list in place.
                File selectedFile = new File(currentPath + "/" + folderNames.get(position));
                loadFolder(selectedFile);
            }
        });
        // The box state is always taken from checkedStates, so a recycled row shows the tick for
        // its new position.
        holder.checkBox.setChecked(checkedStates.get(position));
    }

    @Override
    public int getItemCount() {
        return folderNames == null ? 0 : folderNames.size();
    }

    // 刷新文件夹列表
    private void loadFolder(File fFile) {
        File[] files = fFile.listFiles();
        // 无法读取的目录返回null
        if (files == null) {
            return;
        }
        TreeSet<String> ts = new TreeSet<>();
        for (File file : files) {
            if (file.isDirectory()) {
                ts.add(splitName(file.getAbsolutePath()));
            }
        }
        // An empty folder also returns here, so the list, the ticks and currentPath all stay on
        // the previous folder.
        if (ts.size() == 0) {
            return;
        }
        folderNames.clear();
        checkedStates.clear();
        selectedPosition = -1;
        selectedPath = null;
        folderNames.addAll(ts);
        for (int i = 0; i < folderNames.size(); i++) {
            checkedStates.put(i, false);
        }
        notifyDataSetChanged();
    }

    private String splitName(String pathName) {
        // For example, /storage/emulated/0/Music sets currentPath to /storage/emulated/0 and
        // returns Music. All folders in one listing share a parent, so after the loop currentPath
        // is that parent.
        int index = pathName.lastIndexOf("/");
        currentPath = pathName.substring(0, index);
        return pathName.substring(index + 1, pathName.length());
    }

    // 返回上一层目录
    public boolean goUp() {
        // Drops the last segment. Once the path would be shorter than rootPath, it returns false
        // without reloading, and currentPath stays at the root.
        int index = currentPath.lastIndexOf("/");
        if (index < rootPath.length()) {
            return false;
        } else {
            currentPath = currentPath.substring(0, index);
            // reload lists currentPath again, and the splitName calls it makes leave currentPath
            // at that same directory.
            reload();
            return true;
        }
    }

    // 返回选中的路径
    public String getSelectedPath() {
        return this.selectedPath;
    }

    private void reload() {
        loadFolder(new File(currentPath));
    }

    static class FolderViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        CheckBox checkBox;

        FolderViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }

}
