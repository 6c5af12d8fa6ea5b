/*
 * A vertical layout that puts a horizontal Gallery of image paths on top and a centred area below
 * it for one full-size image. The gallery's list is the imageRef Vector, which it shares with
 * BBContactsImageAdapter; addPic appends a path and notifies the adapter, and updateImage shows a
 * full image. Thumbnail clicks and gallery loading are handed to the parent BBContactsBase, so
 * this view has to sit directly inside one. mGalleryLoaded makes clickOnGallery load only once,
 * until refreshGallery clears it.
 */
package com.ixbemex.bee2bee;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbemex.content.AddressBookContent;

import java.util.Vector;

public class BBContactsPicturesView extends LinearLayout implements BBContactsView {

	/**
	 * Given in density-independent units and scaled to pixels by configureLayout; the compound
	 * assignment truncates, so a density of 1.5 gives 75 and 1.33 gives 66.
	 */
	private int progressBarDim = 50;
	private ImageView image;
	private LinearLayout imageLayout;
	private String mCurrentImagePath;
	private boolean mGalleryLoaded;
	private AddressBookContent contact;
	private Context mContext;
	private Vector imageRef;
	BBContactsImageAdapter adapter;
	private BBSystem system = BBSystem.getInstance();
	
	public BBContactsPicturesView(Context context) {
		super(context);
		mContext = context;
		// Must come after mContext is set, because configureLayout reads the display density from
		// it.
		configureLayout();
		imageRef = new Vector();
		setOrientation(VERTICAL);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

	    image = new ImageView (context);
	    imageLayout = new LinearLayout(context);
	    imageLayout.setLayoutParams(new LinearLayout.LayoutParams(
	            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	    imageLayout.setGravity(Gravity.CENTER);
	    
	    Gallery gallery = new Gallery(context);
	    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    gallery.setLayoutParams(lp);
        // The adapter reads the same Vector, so changes to imageRef appear once
        // notifyDataSetChanged is called.
        adapter = new BBContactsImageAdapter(mContext, imageRef);
	    gallery.setAdapter(adapter);
	    gallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	       public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	    	   clickOnImage(position);
	       }
	    });
        addView(gallery);
        addView(imageLayout);
	}

	private void configureLayout() {
		float density = mContext.getResources().getDisplayMetrics().density;
		
		progressBarDim *= density;
	}
	
	protected void clickOnImage(int position) {
		// The cast fails unless the parent is a BBContactsBase, and a detached view has a null
		// parent.
		BBContactsBase base = (BBContactsBase)this.getParent();
		base.loadFullImage(position);
	}

	public void refreshGallery () {
		mGalleryLoaded = false;
		clearGallery();
	}
	
	public void clickOnGallery() {
        // contact must already be set by setContact. The old paths are cleared before the parent
        // reloads the gallery, and when the contact has pictures the first one is opened at full
        // size.
        if (!mGalleryLoaded) {
        	imageRef.clear();
        	adapter.notifyDataSetChanged();
        	BBContactsBase base = (BBContactsBase)this.getParent();
        	base.loadGallery();
            if (contact.getPics()!= null) {
        	    clickOnImage(0);
            }
        	mGalleryLoaded = true;
        }
	}

	public void addPic(String actualuri) {
		imageRef.add(actualuri);
		adapter.notifyDataSetChanged();
	}

	public void fetchFailed() {
	}

	public void setContact(AddressBookContent contact) {
		// With pictures, the contact is kept and the gallery loads; without them, the gallery and
		// the image area are removed and a localized label is shown in their place.
		if (contact.getPics() != null) {
			this.contact = contact;
			clickOnGallery();
		} else {
			removeAllViews();
			TextView tv = new TextView(mContext);
			this.setGravity(Gravity.CENTER);
			tv.setGravity(Gravity.CENTER);
			tv.setText(system.getNativeResource("label_bbcontacts_no_pics"));
			addView(tv);
		}
	}

	public void updateLogo(String path) {
	}

	public void updatePhoto(String path) {
	}

	public void clearGallery () {
		imageRef.clear();
		adapter.notifyDataSetChanged();
	}

	public void updateImage(String path, int position) {
		// decodeFile returns null for an unreadable file, which leaves the ImageView empty.
		image.setImageBitmap(BitmapFactory.decodeFile(path));
		// The same ImageView shows each full picture; it is added only once.
		if (image.getParent() == null)
			imageLayout.addView(image);
		mCurrentImagePath = path;
	}

	public void disableSave() {
	}

	public void contactAdded(boolean contactAdded) {
	}
}
