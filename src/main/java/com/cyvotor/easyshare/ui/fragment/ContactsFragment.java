/*
 * Shows contacts in a vertical list inside the explore screen, with a title bar and a back button.
 * A ContactsPresenter is created in onCreate and asked to load when the view is built. Contacts
 * arrive through setContacts, which builds a ContactAdapter and keeps it in a field. onRefresh
 * attaches that stored adapter again, so a recreated view shows the last contacts. Back first pops
 * the ContactsFragmentStack kept by FragmentStack before falling back to the base handling.
 */
package com.cyvotor.easyshare.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.adapter.ContactAdapter;
import com.cyvotor.easyshare.ui.entry.ContactEntry;
import com.cyvotor.easyshare.ui.fragment.base.BaseFragment;
import com.cyvotor.easyshare.ui.fragment.stack.FragmentStack;
import com.cyvotor.easyshare.ui.presenter.ContactsPresenter;
import com.cyvotor.easyshare.ui.view.ContactsView;

import java.util.List;

@SuppressLint("ValidFragment")
public class ContactsFragment extends BaseFragment implements ContactsView ,View.OnClickListener {
    private TextView titleView;
    private ImageView backButton;
    private LinearLayoutManager layoutManager;
    /**
     * Kept across view recreation; stays null until setContacts receives a non-empty list.
     */
    private ContactAdapter contactAdapter;
    private ContactsPresenter presenter;

    public ContactsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before onCreateView calls load on it.
        presenter = new ContactsPresenter(getContext(), this);
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        presenter.load();
        View view = inflater.inflate(R.layout.fragment_recycler_file_list, container, false);
        initViews(view);
        // contactAdapter is still null here unless setContacts ran first; setting a null adapter leaves
        // the list empty.
        onRefresh();
        return view;
    }

    private void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.doc_title);
        emptyView = view.findViewById(R.id.view_empty);

        String[] titles = getContext().getResources().getStringArray(R.array.array_files);
        // Index 3 of array_files is the contacts title, the same position ExplorePagerFragment's
        // grid uses to open this fragment.
        titleView.setText(titles[3]);

        backButton = (ImageView) view.findViewById(R.id.doc_back);
        // The back button shares the system back path through onClick.
        backButton.setOnClickListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_list);

        layoutManager = new LinearLayoutManager(getContext());
        // we need linear style..
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public boolean onBackPressed() {
        // If a fragment is popped from this fragment's stack, back was consumed and false is
        // returned.
        if (FragmentStack.popFragment("ContactsFragmentStack", getChildFragmentManager())) {
            return false;
        }
        return super.onBackPressed();
    }

    @Override
    public void onRefresh() {
        registerObserver();

        // Re-attaches the stored adapter to the current recyclerView.
        recyclerView.setAdapter(contactAdapter);
    }

    @Override
    public void onClick(View view) {
        onBackPressed();
    }

    @Override
    public void setContacts(List<ContactEntry> contacts) {
        // A null or empty list shows the empty view and leaves any earlier adapter in place.
        if (contacts == null || contacts.size() == 0) {
            setEmptyViewVisible(true);
            return;
        }

        // Each non-empty list creates a new adapter rather than updating the old one.
        contactAdapter = new ContactAdapter(contacts);
        recyclerView.setAdapter(contactAdapter);
    }

    private void registerObserver() {

    }

    @Override
    public void onLoadStarted() {

    }

    @Override
    public void onLoadFinished() {

    }
}
