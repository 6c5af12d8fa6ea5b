/*
 * Callbacks that a contacts screen implements so that loading and saving code can push photos,
 * pictures, contact data and save results into it.
 */
package com.ixbemex.bee2bee;

import com.ixbemex.content.AddressBookContent;

public interface BBContactsView {
	public void updatePhoto (String path);
	public void updateLogo (String logoPath);
    public void addPic(String thumbUrl);
	public void updateImage(String path, int position);
	public void fetchFailed();
	public void setContact (AddressBookContent abc);
	public void contactAdded(boolean ok);
	public void disableSave();

}
