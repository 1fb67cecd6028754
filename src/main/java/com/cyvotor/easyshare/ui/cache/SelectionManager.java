/*
 * Keeps the process-wide list of FileEntry objects the user has picked and tells registered
 * listeners after changes. select, deselect, selectAll, deselectAll and resetSelection edit the
 * list and then call onSelectionChanged on every listener in registration order. clearSelection
 * empties it silently. Listeners stay registered until clearListeners.
 */
package com.cyvotor.easyshare.ui.cache;

import com.cyvotor.easyshare.ui.entry.FileEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户手动文件选择
 */
public class SelectionManager {
    private List<FileEntry> selected = new ArrayList<>();
    private List<SelectionListener> listeners = new ArrayList<>();

    private SelectionManager() {

    }

    public void select(FileEntry entry) {
        // There is no duplicate check. Selecting the same entry twice stores two copies and the
        // count becomes 2.
        selected.add(entry);
        if (listeners.size() > 0) {
            for (SelectionListener listener : listeners) {
                listener.onSelectionChanged();
            }
        }
    }


    public void deselect(FileEntry entry) {
        // List.remove drops only the first equal entry, so after a double select one copy remains
        // and the count is 1.
        selected.remove(entry);
        if (listeners.size() > 0) {
            for (SelectionListener listener : listeners) {
                listener.onSelectionChanged();
            }
        }
    }

    public void selectAll(List<? extends FileEntry> fileEntries) {
        selected.addAll(fileEntries);
        if (listeners.size() > 0) {
            for (SelectionListener listener : listeners) {
                listener.onSelectionChanged();
            }
        }
    }

    public void deselectAll(List<? extends FileEntry> fileEntries) {
         // removeAll drops every equal entry, so a double-selected entry leaves completely.
         selected.removeAll(fileEntries);
        if (listeners.size() > 0) {
            for (SelectionListener listener : listeners) {
                listener.onSelectionChanged();
            }
        }
    }

    public List<FileEntry> getSelected() {
        // Returns a copy, so callers cannot change the selection through it.
        return new ArrayList<>(selected);
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public void clearSelection() {
        // Unlike resetSelection, this does not notify listeners.
        selected.clear();
    }

    private volatile static SelectionManager instance;

    public static SelectionManager getInstance() {
        if (instance == null) {
            synchronized (SelectionManager.class) {
                if (instance == null) {
                    instance = new SelectionManager();
                }
            }
        }
        return instance;
    }

    public interface SelectionListener {
        void onSelectionChanged();
    }

    public void addListener(SelectionListener listener) {
        listeners.add(listener);
    }

    public void resetSelection() {
        selected.clear();

        if (listeners.size() > 0) {
            for (SelectionListener listener : listeners) {
                listener.onSelectionChanged();
            }
        }
    }

    public void clearListeners() {
        listeners.clear();
    }
}
