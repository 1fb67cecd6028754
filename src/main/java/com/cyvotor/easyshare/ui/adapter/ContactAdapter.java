package com.cyvotor.easyshare.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.entry.ContactEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the phone's contacts, each row with the contact's initial and name.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {
    private List<ContactEntry> contacts = new ArrayList<>();

    /**
     * The entries are copied into the adapter's own list, so later changes to the caller's list do
     * not reach it.
     */
    public ContactAdapter(List<ContactEntry> contacts) {
        this.contacts.addAll(contacts);
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        // There is no header or footer, so a position always maps straight to an index of
        // contacts.
        ContactEntry contact = contacts.get(position);
        holder.initialView.setText(String.valueOf(contact.getInitial()));
        holder.nameView.setText(contact.getDisplayName());
        // The last row hides its divider.
        holder.divider.setVisibility(position == contacts.size() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {
        private TextView initialView;
        private TextView nameView;
        private View divider;

        public ContactViewHolder(View itemView) {
            super(itemView);
            initialView = (TextView) itemView.findViewById(R.id.contact_initial);
            nameView = (TextView) itemView.findViewById(R.id.contact_name);
            // The divider is the view with id line; onBindViewHolder hides it on the last row.
            divider = itemView.findViewById(R.id.line);
        }
    }
}
