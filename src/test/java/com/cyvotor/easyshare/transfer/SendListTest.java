package com.cyvotor.easyshare.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.cyvotor.easyshare.ui.adapter.TransferListAdapter;
import com.cyvotor.easyshare.ui.adapter.data.AdapterItem;
import com.cyvotor.easyshare.ui.entry.DocumentEntry;
import com.cyvotor.easyshare.ui.presenter.SendPresenter;
import com.cyvotor.easyshare.ui.view.customview.CircleProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The send screen's list with its presenter, joined as SendActivity joins them: a batch added to
 * the list later, and files that are cancelled or fail on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class SendListTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final DocumentEntry notes = new DocumentEntry(0, "/sdcard/Documents/notes.pdf", "notes.pdf", 70_001, 1, 0);
    private final DocumentEntry report = new DocumentEntry(1, "/sdcard/Documents/report.doc", "report.doc", 1_000, 1, 0);
    private final DocumentEntry slides = new DocumentEntry(2, "/sdcard/Documents/slides.ppt", "slides.ppt", 2_000, 1, 0);
    private final TransferListAdapter adapter = new TransferListAdapter(context,
            Arrays.asList(new AdapterItem(2, null, notes)), new RecyclerView(context));

    @Test
    public void aBatchAddedLaterIsInsertedWhole() {
        List<int[]> inserted = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(new int[]{positionStart, itemCount});
            }
        });
        adapter.appendItems(Arrays.asList(new AdapterItem(2, null, report), new AdapterItem(2, null, slides)));
        assertEquals(1, inserted.size());
        assertArrayEquals(new int[]{1, 2}, inserted.get(0));
    }

    @Test
    public void aCancelledFileShowsAsCancelledAndAFailedOneAsFailed() {
        adapter.appendItems(Arrays.asList(new AdapterItem(2, null, report)));
        SendPresenter presenter = new SendPresenter(context, adapter);
        presenter.onEntryCancelled(notes);
        presenter.onEntryFailed(report);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CircleProgressBar.ProgressState.Cancel, adapter.getItems().get(0).state);
        assertEquals(CircleProgressBar.ProgressState.Error, adapter.getItems().get(1).state);
    }
}
