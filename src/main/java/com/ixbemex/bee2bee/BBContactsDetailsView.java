/*
 * Builds and fills a scrollable detail screen for one address-book contact. The constructor
 * assembles a fixed header inside contentView, which sits in a ScrollView: photo, logo, save and
 * favorites buttons, name/title/company lines, and a row of three link buttons. setContact later
 * fills the texts, hides link buttons that have no target, and appends one grey box each for
 * phones, emails, URL and address. Each user action is handed to the parent view, cast to
 * BBContactsBase, which answers through the BBContactsView callbacks such as updatePhoto,
 * updateLogo and contactAdded. The constructor must finish before setContact or disableSave, since
 * both use widgets and the lighter button bitmap that it creates.
 */
package com.ixbemex.bee2bee;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbemex.content.AddressBookContent;
import com.ixbemex.content.StringAndProp;
import com.ixbemex.utilities.ImageHelper;

import java.io.IOException;

public class BBContactsDetailsView extends LinearLayout implements BBContactsView {

	private Context mContext;
	/**
	 * Last contact passed to setContact; clickOnSave hands it to the parent and contactUrlSelected
	 * reads its URL, so both need setContact to have run first.
	 */
	private AddressBookContent contact;
	/**
	 * Path from the last updatePhoto call, null until then, and passed as is to addContact when
	 * saving.
	 */
	private String mPhotoUri;
	/**
	 * Vertical column inside the ScrollView: the contact header first, then the item boxes that
	 * setItemBox appends.
	 */
	private LinearLayout contentView;
	/**
	 * Current item boxes, kept so setItemBox can remove the old box from contentView before adding
	 * its replacement.
	 */
	private LinearLayout phonesBox;
	private LinearLayout emailsBox;
	private LinearLayout urlBox;
	private LinearLayout addressBox;
	private ImageView logoImage;
	private ImageView contactImage;
	private Button favoritesButton;
	private Button saveButton;
	private Button twitterButton;
	private Button facebookButton;
	private Button myBlogButton;
	private TextView name;
	private TextView title;
	private TextView company;

	/**
	 * Sizes in dp; configureLayout multiplies all of them except buttonFontSize by the screen
	 * density once, truncating to int. At density 1.5: spacing 8 becomes 12, buttonHeight 40
	 * becomes 60, saveButtonsExtraPadding 3 becomes 4 (4.5 cut down), logoHeight 150 becomes 225.
	 */
	private int spacing = 8;
	private int buttonHeight = 40;
	/**
	 * Not scaled here; setTextSize reads this value as scaled pixels.
	 */
	private int buttonFontSize = 12;
	private int saveButtonsExtraPadding = 3;
	private int logoHeight = 150;
	
	private BBSystem system;

	/**
	 * Lightened copy of the contact button image, made in createContactData and used by
	 * disableSave as the favorites button background.
	 */
	private Bitmap disabledContactButton;

	/**
	 * The item listeners pass the clicked view's id on as the item index; setItemBox gives each
	 * row its position i together with the listener.
	 */
	private OnClickListener addressListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			contactAddressSelected(v.getId());
		}
	};
	
	private OnClickListener urlListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			contactUrlSelected(v.getId());
		}
	};
	
	private OnClickListener emailListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			contactEmailSelected(v.getId());
		}
	};
	
	/**
	 * Phone rows open a two-choice dialog instead of acting at once: choice 0 places a call and
	 * choice 1 sends an SMS, both using the row's view id as the number index.
	 */
	private OnClickListener phoneListener = new OnClickListener() 
	{
		public void onClick(View v) 
		{          
	        final CharSequence[] items = {system.getNativeResource("label_bbcontacts_call"), 
	        		system.getNativeResource("label_bbcontacts_send_sms")};

	        // The dialog is built on the tab host activity instance rather than on mContext.
	        AlertDialog.Builder builder = new AlertDialog.Builder(BBContactsTabHostActivity.getInstance());
	        builder.setTitle(system.getNativeResource("label_bbcontacts_call_send_title"));
	        builder.setItems(items, new DialogInterface.OnClickListener() 
	        {
	            public void onClick(DialogInterface dialog, int item) 
	            {
	                switch ( item )
	                {
	                    case 0:
	                    	contactPhoneSelected(v.getId());
	                    	break;
	                    case 1:
	                    	contactSmsSelected(v.getId());
	                    	break;

	                }
	            }
	        });
	        AlertDialog alert = builder.create();
	        alert.show();

	    }
	};

	public BBContactsDetailsView(Context context) {
		super(context);
		system = BBSystem.getInstance();
		mContext = context;
		// Any exception while building, such as a missing asset, is only printed; because the
		// ScrollView is added last, the view is then left without content.
		try {
			// Must run first, because every size read below comes from the fields it scales.
			configureLayout();
			setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT));
			setBackgroundColor(Color.WHITE);
			contentView = new LinearLayout(mContext);

			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			contentView.setLayoutParams(lp);
			contentView.setBackgroundColor(Color.WHITE);
			contentView.setOrientation(LinearLayout.VERTICAL);

			LinearLayout contactBox = createContactBox();
			contentView.addView(contactBox);

			ScrollView scroll = new ScrollView(mContext);
			// Stretches contentView to the viewport height when the content is shorter than the
			// screen.
			scroll.setFillViewport(true);
			scroll.addView(contentView);
			addView(scroll);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {

		super.onScrollChanged(l, t, oldl, oldt);

	}

	private void configureLayout() {
		float den = mContext.getResources().getDisplayMetrics().density;
		spacing *= den;
		buttonHeight *= den;
		saveButtonsExtraPadding *= den;
		logoHeight *= den;

	}

	/**
	 * Wraps the non-null item rows in a grey vertical box with side margins of spacing and half
	 * spacing above and below; an array holding only nulls yields an empty box.
	 */
	private LinearLayout createItemsBox(BBContactItem[] items) {
		LinearLayout itemsBox = new LinearLayout(mContext);
		android.widget.LinearLayout.LayoutParams itemBoxLp = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		itemBoxLp.setMargins(spacing, spacing / 2, spacing, spacing / 2);
		itemsBox.setLayoutParams(itemBoxLp);
		itemsBox.setBackgroundColor(Color.rgb(200, 200, 200));
		itemsBox.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < items.length; i++) {
			// entries without text were left empty by setItemBox
			if (items[i] != null) {
				itemsBox.addView(items[i]);
			}
		}
		return itemsBox;
	}

	/**
	 * Header block: the photo/data row above the three link buttons, offset from the top by
	 * spacing.
	 */
	private LinearLayout createContactBox() throws IOException {

		LinearLayout contactBox = new LinearLayout(mContext);

		android.widget.LinearLayout.LayoutParams lp = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp.setMargins(0, spacing, 0, 0);
		contactBox.setLayoutParams(lp);
		contactBox.setOrientation(LinearLayout.VERTICAL);
		LinearLayout dataRow = createDataRow();
		LinearLayout buttonsRow = createButtonsRow();

		contactBox.addView(dataRow);
		contactBox.addView(buttonsRow);
		return contactBox;
	}

	private LinearLayout createButtonsRow() {
		LinearLayout buttonsRow = new LinearLayout(mContext);
		android.widget.LinearLayout.LayoutParams buttonsRowLp = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		buttonsRowLp.setMargins(spacing / 2, 0, spacing / 2, spacing);
		buttonsRow.setOrientation(LinearLayout.HORIZONTAL);
		buttonsRow.setLayoutParams(buttonsRowLp);
		// With a weight sum of 3 and each button weighted 1, the twitter, facebook and blog
		// buttons split the row into equal thirds.
		buttonsRow.setWeightSum(3.0f);

		// This one LayoutParams object is shared by all three buttons, so any change to it affects
		// each of them.
		LinearLayout.LayoutParams buttonLp = new LayoutParams(
				LayoutParams.FILL_PARENT, buttonHeight, 1.0f);
		buttonLp.setMargins(spacing / 4, 0, spacing / 4, 0);

		twitterButton = new Button(mContext);
		twitterButton.setLayoutParams(buttonLp);
		twitterButton.setText(
				system.getNativeResource("label_bbcontacts_twitter"));
		twitterButton.setTextSize(buttonFontSize);
		twitterButton.setTypeface(null, Typeface.BOLD);
		
		twitterButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickOnTwitter();
			}
		});

		facebookButton = new Button(mContext);
		facebookButton.setLayoutParams(buttonLp);
		facebookButton.setText(system.getNativeResource("label_bbcontacts_facebook"));
		facebookButton.setTextSize(buttonFontSize);
		facebookButton.setTypeface(null, Typeface.BOLD);
		
		facebookButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickOnFacebook();
			}
		});

		myBlogButton = new Button(mContext);
		myBlogButton.setLayoutParams(buttonLp);
		myBlogButton.setText(system.getNativeResource("label_bbcontacts_blog"));
		myBlogButton.setTextSize(buttonFontSize);
		myBlogButton.setTypeface(null, Typeface.BOLD);
		myBlogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickOnBlog();
			}
		});

		buttonsRow.addView(twitterButton);
		buttonsRow.addView(facebookButton);
		buttonsRow.addView(myBlogButton);

		return buttonsRow;
	}

	/**
	 * Photo on the left with weight 0.6 and the data column on the right with weight 0.4, in one
	 * horizontal row.
	 */
	private LinearLayout createDataRow() throws IOException {
		LinearLayout dataRow = new LinearLayout(mContext);
		dataRow.setOrientation(LinearLayout.HORIZONTAL);
		dataRow.setWeightSum(1.0f);
		contactImage = createContactImage();
		LinearLayout contactData = createContactData();
		dataRow.addView(contactImage);
		dataRow.addView(contactData);
		return dataRow;
	}

	private LinearLayout createContactData() throws IOException {
		LinearLayout contactData = new LinearLayout(mContext);
		contactData.setOrientation(LinearLayout.VERTICAL);

		LayoutParams contactDataLp = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0.4f);
		contactDataLp.setMargins(spacing / 2, spacing, spacing, spacing);
		contactData.setLayoutParams(contactDataLp);
		// A weight sum of 4 splits the column height into logo row 1, save buttons 1 and texts 2,
		// so a 400 px column gives them 100, 100 and 200 px.
		contactData.setWeightSum(4.0f);

		LinearLayout logoImageContainer = createLogoImage();

		LinearLayout saveButtons = new LinearLayout(mContext);
		LayoutParams saveButtonsLp = new LayoutParams(
				LayoutParams.FILL_PARENT, 0, 1.0f);
		
		// Throws IOException if the asset cannot be opened, which the constructor catches.
		Bitmap contactButton = BitmapFactory.decodeStream(mContext.getAssets().open("contactbutton.png"));
		
		// Made here so that disableSave can swap it in later without decoding the asset again.
		disabledContactButton = ImageHelper.getLighterBitmap(contactButton);
		
		// The save and favorites buttons share this one drawable.
		BitmapDrawable contactButtonDrawable = new BitmapDrawable(contactButton);

		saveButtons.setOrientation(LinearLayout.HORIZONTAL);
		saveButtons.setLayoutParams(saveButtonsLp);
		saveButtons.setGravity(Gravity.CENTER);
		saveButtons.setWeightSum(1.0f);

		saveButton = new Button(mContext);
		saveButton.setBackgroundDrawable(contactButtonDrawable);
		LayoutParams saveButtonLp = new LayoutParams(
				LayoutParams.FILL_PARENT, buttonHeight, 0.5f);
		saveButtonLp.setMargins(0, 0, spacing / 2, 0);
		saveButton.setLayoutParams(saveButtonLp);
		saveButton.setText(
				system.getNativeResource("label_bbcontacts_save_in_contacts") );
		saveButton.setTextColor(Color.WHITE);
		saveButton.setTextSize(buttonFontSize);
		saveButton.setTypeface(null, Typeface.BOLD);
		// Bottom padding adds the extra amount to spacing, for example 12 + 4 = 16 px at density
		// 1.5; the favorites button uses the same padding.
		saveButton.setPadding(spacing, spacing, spacing, spacing
				+ saveButtonsExtraPadding);
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickOnSave();
			}
		});
		
		favoritesButton = new Button(mContext);
		LayoutParams favoritesButtonLp = new LayoutParams(
				LayoutParams.FILL_PARENT, buttonHeight, 0.5f);
		favoritesButtonLp.setMargins(spacing / 2, 0, 0, 0);
		favoritesButton.setLayoutParams(favoritesButtonLp);
		favoritesButton.setBackgroundDrawable(contactButtonDrawable);
		favoritesButton.setText(
				system.getNativeResource(
						"label_bbcontacts_save_in_favorites") );
		favoritesButton.setTextColor(Color.WHITE);
		favoritesButton.setTextSize(buttonFontSize);
		favoritesButton.setTypeface(null, Typeface.BOLD);
		favoritesButton.setPadding(spacing, spacing, spacing, spacing
				+ saveButtonsExtraPadding);
		favoritesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickOnAddToFavorites();
			}
		});

		saveButtons.addView(saveButton);
		saveButtons.addView(favoritesButton);

		LinearLayout texts = new LinearLayout(mContext);
		LayoutParams textsLp = new LayoutParams(
				LayoutParams.FILL_PARENT, 0, 2.0f);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setLayoutParams(textsLp);

		// The three lines start blank; setContact fills them, and setText leaves a line unchanged
		// when its value is null.
		name = new TextView(mContext);
		setMarquee(name);
		name.setTypeface(null, Typeface.BOLD);
		name.setText("");
		name.setTextColor(Color.BLACK);
		title = new TextView(mContext);
		setMarquee(title);
		title.setText("");
		title.setTextColor(Color.BLACK);
		company = new TextView(mContext);
		setMarquee(company);
		company.setText("");
		company.setTextColor(Color.BLACK);

		texts.addView(name);
		texts.addView(title);
		texts.addView(company);

		contactData.addView(logoImageContainer);
		contactData.addView(saveButtons);
		contactData.addView(texts);
		return contactData;
	}

	/**
	 * Makes the text single-line and scrolls it sideways when it is too long: setSelected lets the
	 * marquee run, and a repeat limit of -1 keeps it looping.
	 */
	private void setMarquee(TextView textView) {
		textView.setSelected(true);
		textView.setSingleLine();
		textView.setMarqueeRepeatLimit(-1);
		textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		textView.setHorizontallyScrolling(true);

	}

	/**
	 * Logo row: a white spacer ImageView with weight 0.75, then logoImage with weight 0.25, which
	 * updateLogo fills later.
	 */
	private LinearLayout createLogoImage() throws IOException {
		LinearLayout logoImageContainer = new LinearLayout(mContext);
		LayoutParams logoImageContainerLp = new LayoutParams(
				LayoutParams.FILL_PARENT, 0, 1.0f);
		logoImageContainerLp.setMargins(0, 0, 0, spacing / 2);
		logoImageContainer.setOrientation(LinearLayout.HORIZONTAL);
		logoImageContainer.setWeightSum(1.0f);
		logoImageContainer.setLayoutParams(logoImageContainerLp);
		ImageView whiteSpace = new ImageView(mContext);
		LinearLayout.LayoutParams whiteSpaceLp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.75f);
		whiteSpace.setBackgroundColor(Color.WHITE);
		whiteSpace.setLayoutParams(whiteSpaceLp);
		logoImage = new ImageView(mContext);
		logoImage.setBackgroundColor(Color.WHITE);
		LayoutParams logoLp = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0.25f);
		logoImage.setLayoutParams(logoLp);
		logoImageContainer.addView(whiteSpace);
		logoImageContainer.addView(logoImage);
		return logoImageContainer;
	}

	/**
	 * Shows a placeholder asset with corners rounded by 20 until updatePhoto replaces it; the
	 * height is the scaled logoHeight.
	 */
	private ImageView createContactImage() throws IOException {
		ImageView contactImage = new ImageView(mContext);
		Bitmap contactBitmap = ImageHelper.getRoundedCornerBitmap(BitmapFactory.decodeStream(mContext
				.getAssets().open("fakecontactpic.png")), 20);
		contactImage.setImageBitmap(contactBitmap);
		LayoutParams contactImageLp = new LayoutParams(
				LayoutParams.FILL_PARENT, logoHeight, 0.6f);
		contactImageLp.setMargins(spacing, spacing, spacing / 2, spacing);
		contactImage.setPadding(0, 0, 0, 0);
		contactImage.setLayoutParams(contactImageLp);
		return contactImage;
	}

	/**
	 * These action methods all hand off to the parent view, which must be a BBContactsBase or the
	 * cast throws ClassCastException. The URL handler ignores its index and routes the contact's
	 * single URL.
	 */
	protected void contactUrlSelected(int urlIndex) {
		BBContactsBase baseInstance = (BBContactsBase) getParent();
		baseInstance.routeUrl(contact.getURL());
	}
	
	protected void contactEmailSelected(int emailIndex) {
		BBContactsBase baseInstance = (BBContactsBase) getParent();
		baseInstance.routeEmail(emailIndex);
	}

	/**
	 * The index is not passed on; routeAddress is called without it.
	 */
	protected void contactAddressSelected(int addressIndex) {
		BBContactsBase baseInstance = (BBContactsBase) getParent();
		baseInstance.routeAddress();
	}

	protected void contactPhoneSelected(int phoneIndex) {
		BBContactsBase baseInstance = (BBContactsBase) getParent();
		baseInstance.routeCall(phoneIndex);
	}
	
	protected void contactSmsSelected(int smsIndex) {
		BBContactsBase baseInstance = (BBContactsBase) getParent();
		baseInstance.routeSms(smsIndex);
	}

	/**
	 * Sends the contact with mPhotoUri, which stays null unless updatePhoto ran before.
	 */
	protected void clickOnSave() {
		BBContactsBase baseInstance = (BBContactsBase) getParent();
		baseInstance.addContact(contact, mPhotoUri);
	}

	protected void clickOnShow() {
		BBContactsBase baseInstance = (BBContactsBase) getParent();
		baseInstance.showContact();
	}

	protected void clickOnAddToFavorites() {
		BBContactsBase baseInstance = (BBContactsBase) getParent();
		baseInstance.routeContact();
	}

	protected void clickOnBlog() {
		BBContactsBase baseInstance = (BBContactsBase) getParent();
		baseInstance.executeBlog();

	}

	protected void clickOnFacebook() {
		BBContactsBase baseInstance = (BBContactsBase) getParent();
		baseInstance.executeFacebook();
	}

	protected void clickOnTwitter() {
		BBContactsBase baseInstance = (BBContactsBase) getParent();
		baseInstance.executeTwitter();
	}
	
	protected void clickUpdate() {
		BBContactsBase baseInstance = (BBContactsBase) getParent();
		baseInstance.updateContact();
	}

	/**
	 * Shows the button only when a link exists; INVISIBLE keeps its third of the row, so the other
	 * buttons do not shift.
	 */
	private void setButton(Button button, String link) {
		if (link == null) {
			button.setVisibility(View.INVISIBLE);
		} else {
			button.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A null value is ignored, so the previous text stays.
	 */
	private void setText(TextView textView, String s) {
		if (s != null) {
			textView.setText(s);
		}
	}

	@Override
	public void addPic(String uri) {

	}

	@Override
	public void fetchFailed() {

	}

	@Override
	public void setContact(AddressBookContent contact) {

		// Stored first so that later save and URL taps act on this contact.
		this.contact = contact;

		// For any id other than -1, disableSave runs, which greys out only the favorites button
		// and leaves the save button enabled.
		if(contact.getId() != -1)
		{
			disableSave();
		}
		
		if (contact.getName(0) != null) {
			setText(name, contact.getName(0));
		}
		if (contact.getTitle() != null) {
			setText(title, contact.getTitle());
		}
		if (contact.getOrg() != null) {
			setText(company, contact.getOrg());
		}

		setButton(twitterButton, contact.getTwitter());
		setButton(facebookButton, contact.getFacebook());
		setButton(myBlogButton, contact.getBlog());

		if (contact.getPhoneNumbers() != null) {
			// Phones get one label per number from the parent's createPhoneProjection; emails, URL
			// and address pass a single label, which setItemBox repeats for every item.
			phonesBox = setItemBox(phonesBox, contact.getPhoneNumbers(),
					((BBContactsBase) getParent()).createPhoneProjection(
							contact.getPhoneNumbers()), 
					phoneListener);
		}
		if (contact.getEmails() != null) {
			emailsBox = setItemBox(emailsBox, contact.getEmails(), new String[] {
					system.getNativeResource("label_bbcontacts_email") 
					}, 
					emailListener);
		}
		if (contact.getURL() != null) {
			// URL and address are single values, wrapped in one-element arrays so they can go
			// through setItemBox.
			urlBox = setItemBox(urlBox, new StringAndProp[] { new StringAndProp(
					contact.getURL()) }, new String[] {
							system.getNativeResource("label_bbcontacts_url") 
							}, 
							urlListener);
		}
		if (contact.getAddress(AddressBookContent.AddressType.ALL_ADDRESS_FIELDS) != null) {
			addressBox = setItemBox(addressBox, new StringAndProp[] { new StringAndProp(
					contact.getAddress(AddressBookContent.AddressType.ALL_ADDRESS_FIELDS)) }, new String[] {
							system.getNativeResource("label_bbcontacts_address") 
							}, 
							addressListener);
		}

	}

	/**
	 * Builds one BBContactItem for each entry that has text, removes any earlier box from
	 * contentView, and returns the new box for the caller to store. A one-element projection
	 * labels every entry; otherwise entry i takes projection[i]. Example: two emails with a
	 * projection of {label} give two rows, both labelled label, with indexes 0 and 1. A null items
	 * array leaves itemBox as it was.
	 */
	private LinearLayout setItemBox(LinearLayout itemBox,
			StringAndProp[] items, String[] projection, OnClickListener listener) {
		if (items != null) {
			BBContactItem[] contactItems = new BBContactItem[items.length];
			for (int i = 0; i < items.length; i++) {
				// An entry with null text leaves a null slot, which createItemsBox skips; i still
				// counts it, so the remaining rows keep their original indexes.
				if (items[i].string != null) {
					String projectionStr;
					if (projection.length == 1) {
						projectionStr = projection[0];
					} else {
						projectionStr = projection[i];
					}
					contactItems[i] = new BBContactItem(mContext, projectionStr,
							items[i].string, listener, i, spacing);
				}
			}
			// Removing the old box first keeps a second setContact from stacking duplicate boxes;
			// the new box goes to the end of contentView.
			if (itemBox != null) {
				contentView.removeView(itemBox);
			}
			itemBox = createItemsBox(contactItems);

			contentView.addView(itemBox);
		}
		return itemBox;
	}

	@Override
	public void updateLogo(String uri) {
		Bitmap logoBitmap = BitmapFactory.decodeFile(uri);
		logoImage.setImageBitmap(logoBitmap);

	}

	@Override
	public void updatePhoto(String uri) {
		// Stored before decoding so that a later save uses this photo path.
		mPhotoUri = uri;
		// Same rounding radius of 20 as the placeholder set in createContactImage.
		Bitmap contactBitmap = ImageHelper.getRoundedCornerBitmap(BitmapFactory.decodeFile(uri), 20);
		contactImage.setImageBitmap(contactBitmap);

	}

	@Override
	public void contactAdded(boolean success) {
		if (success) {
			Toast.makeText(mContext,
					system.getNativeResource("label_bbcontacts_contact_add_success"),
					Toast.LENGTH_SHORT).show();
			// After a successful add, the save button becomes a show button: both its text and its
			// listener are replaced, so further taps call clickOnShow.
			saveButton.setText(
					system.getNativeResource("label_bbcontacts_contact_show"));
			saveButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clickOnShow();
				}
			});
		} else {
			Toast.makeText(mContext, system.getNativeResource("label_bbcontacts_contact_add_failed"),
					Toast.LENGTH_SHORT).show();
		}

	}
	@Override
	public void updateImage(String path, int index) {
		
	}
	/**
	 * Disables only the favorites button and swaps in the lighter bitmap as its background; needs
	 * the constructor to have created both.
	 */
	@Override
	public void disableSave() {
		favoritesButton.setEnabled(false);
		favoritesButton.setBackgroundDrawable(new BitmapDrawable(disabledContactButton));
		
	}

}
