/*
 * Shows a contact's links as a list, or a centered notice when the contact has none. The links
 * Vector is shared with BBContactsListAdapter, so setContact refills it in place and calls
 * notifyDataSetChanged. A tap reports the row position to the parent BBContactsBase through
 * executeLink, and the other BBContactsView callbacks do nothing here.
 */
package com.ixbemex.bee2bee;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbemex.content.AddressBookContent;

import java.util.Vector;

public class BBContactsLinksView extends LinearLayout implements BBContactsView {
	
	private Context mContext;
	/**
	 * List margin in dp, scaled by density in configureLayout; at density 2 it becomes 20 px.
	 */
	private int margin = 10;
	
	private Vector links;
	BBContactsListAdapter listAdapter;
	private BBSystem system;

	public BBContactsLinksView(Context context) {
		super(context);
		system = BBSystem.getInstance();
		mContext = context;
		configureLayout();
		links = new Vector();
		this.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		
		android.widget.LinearLayout.LayoutParams lp = new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		lp.setMargins(margin, margin, margin, margin);
		
		ListView list = new ListView(context);
		list.setLayoutParams(lp);
		listAdapter = new BBContactsListAdapter(mContext, links);
		list.setAdapter(listAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				linkSelected(position);
			}
		});
		this.addView(list);
	}
	
	private void configureLayout() {
		float den = mContext.getResources().getDisplayMetrics().density;
		margin *= den;
	}

	
	/**
	 * The parent must be a BBContactsBase; the position is the row index in links, which follows
	 * the order of contact.getLinks().
	 */
	protected void linkSelected(int index) {
		BBContactsBase baseInstance = (BBContactsBase) getParent();
		baseInstance.executeLink(index);
	}

	@Override
	public void addPic(String uri) {
		
	}

	@Override
	public void fetchFailed() {
		
	}

	@Override
	public void setContact(AddressBookContent contact) {
		if (contact.getLinks() != null) {
					
			// Clears and refills the same Vector object the adapter holds, so the adapter sees the
			// new links after notifyDataSetChanged.
			links.clear();
			listAdapter.notifyDataSetChanged();
			
			for(int i = 0; i < contact.getLinks().length; i++)
			{
				links.add(contact.getLinks()[i]);
				listAdapter.notifyDataSetChanged();
	
			}
			
		}
		else
		{
			// Without links, the list itself is removed and a centered label takes its place.
			this.removeAllViews();
			TextView noLinksLabel = new TextView(mContext);
			this.setGravity(Gravity.CENTER);
			noLinksLabel.setGravity(Gravity.CENTER);
			noLinksLabel.setText(
					system.getNativeResource("label_bbcontacts_no_links") );
			this.addView(noLinksLabel);
		}
	}

	@Override
	public void updateLogo(String uri) {
		
	}

	@Override
	public void updatePhoto(String uri) {
		
	}

	@Override
	public void contactAdded(boolean success) {
		
		
	}

	@Override
	public void updateImage(String path, int index) {
		
	}

	@Override
	public void disableSave() {
		
	}

}
