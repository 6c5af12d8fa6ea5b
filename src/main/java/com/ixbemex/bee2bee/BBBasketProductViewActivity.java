/*
 * Shows one basket product on a screen built in code: its image, description, a numeric quantity
 * field with its unit, and OK and Cancel buttons. onCreate first reads the product and label texts
 * from the launching intent's extras into fields, then setupView lays out the views from them. OK,
 * the keyboard's editor action and Cancel all finish the activity. OK and the editor action return
 * RESULT_OK with a "returned_quantity" double added to the launching intent, unless the field is
 * empty; Cancel returns RESULT_CANCELED. Images come from a file path or else the app's assets,
 * and are scaled to at most 120 pixels high.
 */
package com.ixbemex.bee2bee;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An activity that shows a product and lets the user edit its quantity,
 * confirming with OK or leaving with Cancel.
 */
public class BBBasketProductViewActivity extends Activity implements View.OnClickListener 
{
	/**
	 * Used when the intent carries no image; getItemBitmap then finds it in the assets unless a
	 * file of that name exists.
	 */
	private static final String DEFAULT_PRODUCT_IMAGE = "product.png";
	private LinearLayout layout;
	private TextView descriptionView;
	private TextView units;
	private ImageView itemImageView;
	private EditText quantityEdit;
	private Button okButton;
	private Button cancelButton;
	/**
	 * Built from intent extras; only description, image, unit and quantity are filled, and id and
	 * title are empty strings.
	 */
	private BBBasketItem item;
	private String resQuantity;
	private String commandOk;
	private String commandCancel;
	/**
	 * Pixel height to which reduceImage scales taller images down.
	 */
	private static final int OPTIMAL_IMAGE_HEIGHT = 120;
		
	@Override
	/**
	 * creates the product view activity.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		// Must run before setupView, which reads item, resQuantity and the button labels.
		getIntentData();
		
		super.onCreate(savedInstanceState);
		
		layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		setupView();
		setContentView(layout);
	}
	
	@Override
	/**
	 * Called by the system when the device configuration changes while your activity is running.
	 * In our case the configuration is the keyboard availability.
	 * @param newConfig new configuration to switch to.
	 */
	public void onConfigurationChanged(Configuration newConfig) 
	{
        // Forces landscape while a hardware keyboard is exposed and portrait when it is hidden;
        // Android calls this only for configuration changes the manifest declares the activity
        // handles.
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO)
        {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } 
        else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES)
        {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onConfigurationChanged(newConfig);
    }
	/**
	 * Set the activity components (image, quantity, "ok", "cancel") to the correct postion.
	 * Image and description are placed vertically when in portrait mode and horizontally
	 * otherwise.
	 */
	private void setupView()
	{
		Configuration config = getResources().getConfiguration();
		int orientation = config.orientation;
		
		Display screenDisplay = getWindowManager().getDefaultDisplay();
		int screenWidth = screenDisplay.getWidth();
		int screenHeight = screenDisplay.getHeight();
		// The shorter screen side sizes the widgets, so a 480 by 800 screen gives a 240-pixel
		// quantity field and 160-pixel buttons.
		int screenSize = screenWidth < screenHeight ? screenWidth : screenHeight;

		DisplayMetrics displayMetrix = new DisplayMetrics();
		screenDisplay.getMetrics(displayMetrix);
		// Padding scales with density: 60 times density, then divided by 5 in integer math, so
		// density 1.5 gives 90 / 5 = 18 pixels and density 1 gives 12.
		int padding = (int)(60 * displayMetrix.density) / 5;
		
		LinearLayout itemLayout = new LinearLayout(this);
		// Puts the image above the description in portrait and beside it otherwise; the choice is
		// made once, from the orientation at creation.
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
			itemLayout.setOrientation(LinearLayout.VERTICAL);
		else		
			itemLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		itemImageView = new ImageView(this);
		try 
		{
			String imageName = item.getImage();
			itemImageView.setImageBitmap(getItemBitmap(imageName == null ? DEFAULT_PRODUCT_IMAGE : imageName));
			itemImageView.setPadding(padding, padding, padding, padding);
			itemImageView.setMaxWidth(screenSize);
			} 
		catch (IOException e)
		{
			// An unreadable image only leaves the image view empty; the rest of the screen is
			// still built.
			e.printStackTrace();
		}
	
		descriptionView = new TextView(this);
		descriptionView.setText(item.getDescription());
		descriptionView.setGravity(Gravity.CENTER);
		descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		descriptionView.setPadding(padding, padding, padding, padding);
			
		itemLayout.addView(itemImageView);
		itemLayout.addView(descriptionView);
		
		layout.addView(itemLayout);
		LinearLayout quantityLayout = new LinearLayout(this);
		quantityLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView quantityLabel = new TextView(this);
		quantityLabel.setPadding(padding, padding, padding, padding);
		quantityLabel.setText(resQuantity);
		
		quantityEdit = new EditText(this);
        quantityEdit.setWidth(screenSize / 2);
        // Shows only the whole part of the quantity, so 2.7 appears as 2.
        quantityEdit.setText(Integer.toString((int)item.getQuantity()));
        // The number class without decimal or sign flags accepts digits only, so parseDouble later
        // reads a whole number.
        quantityEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        quantityEdit.setSingleLine(true);
        quantityEdit.setSelectAllOnFocus(true);
        quantityEdit.setPadding(padding, padding, padding, padding);
        quantityEdit.setOnEditorActionListener(new OnEditorActionListener() 
        {
			@Override
			/**
			 * Handles the IME action: stores the quantity and finishes the editor,
			 * as the OK button does.
			 */
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Runs for any editor action and stores the quantity exactly as OK does before
				// closing.
				addOrUpdateItem();
				finish();
				return false;
			}
		});
        units = new TextView(this);
        units.setText(item.getUnit());
        units.setPadding(padding, padding, padding, padding);
        
        quantityLayout.addView(quantityLabel);
        quantityLayout.addView(quantityEdit);
        quantityLayout.addView(units);
        quantityLayout.setGravity(Gravity.CENTER);
        layout.addView(quantityLayout);
		
        LinearLayout buttonsLayout = new LinearLayout(this);
		okButton = new Button(this);
		okButton.setText(commandOk);
		okButton.setWidth(screenSize / 3);
		okButton.setPadding(padding, padding, padding, padding);
		okButton.setOnClickListener(this);
		
		cancelButton = new Button(this);
		cancelButton.setText(commandCancel);
		cancelButton.setPadding(padding, padding, padding, padding);
		cancelButton.setWidth(screenSize / 3);
		cancelButton.setOnClickListener(this);
		
		buttonsLayout.setPadding(0, padding * 2, 0, 0 );
		buttonsLayout.setGravity(Gravity.CENTER);
		buttonsLayout.addView(okButton);
		buttonsLayout.addView(cancelButton);
		layout.addView(buttonsLayout);				
	}

    /**
     * Returns the image from the file path, or from the assets if no such file exists.
     * @param imageUrl Image path
     * @return image as bitmap
     * @throws IOException if the file can't be accessed
     */
	protected Bitmap getItemBitmap(String imageUrl) throws IOException
	{
		Bitmap image = null;
		// The same string is tried first as a file path and, if no such file exists, as a name
		// inside the app's assets.
		File imageFile = new File(imageUrl);
		if (imageFile.exists())			
		{
			// try-with-resources closes the stream once decoding is done, including when it
			// throws.
			try (FileInputStream fis = new FileInputStream(imageFile)) {
				image = BitmapFactory.decodeStream(fis);
			}
		}
		else
		{
			try (InputStream is = this.getAssets().open(imageUrl)) {
				image = BitmapFactory.decodeStream(is);
			}
		}			
		return reduceImage(image);
	}
	
	/** 
	 * Shrinks an image that is taller than the optimal height.
	 * @param image Item image to reduce.
	 * @return image with optimal height.
	 */
	private Bitmap reduceImage(Bitmap image)
	{
		int orgWidth = image.getWidth();
		int orgHeight = image.getHeight();
		int reducedBy = 0;
		Bitmap resizedImage = image;
		
		// Images at or below 120 pixels are returned as the same object, unscaled.
		if (orgHeight > OPTIMAL_IMAGE_HEIGHT )
		{
			// For 300 by 240, reducedBy is 120, newWidth is 300 - 300*120/240 = 150 and newHeight
			// is 120, so both scales are 0.5; integer division can make the scales differ
			// slightly, as 100 by 130 gives width 93 and a 0.93 versus 0.923 scale.
			reducedBy = orgHeight - OPTIMAL_IMAGE_HEIGHT;
			// The width shrinks by the same share as the height.
			int newWidth = orgWidth - orgWidth * reducedBy / orgHeight;
			int newHeight = orgHeight - reducedBy;

			float scaleWidth = ((float)newWidth)/orgWidth;
			float scaleHeight = ((float)newHeight)/orgHeight;

			// create matrix for the manipulation
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			// Scales the full source rectangle through the matrix into a new bitmap of about
			// newWidth by newHeight.
			resizedImage = Bitmap.createBitmap(image, 0, 0, orgWidth, orgHeight, matrix, false);
		}
		return resizedImage;
	}
	
	/**
	 * Gets the intent data of an activity (item to add or edit the quantity).
	 */
	private void getIntentData()
	{
		Intent intent = getIntent();
		// A missing quantity extra defaults to 1.0; id and title are empty strings and request and
		// modified are 0, since only the displayed fields come from the intent.
		item = new BBBasketItem("", "", intent.getStringExtra("description"), intent.getStringExtra("image"), intent.getStringExtra("unit"), 0, intent.getDoubleExtra("quantity", 1.0), 0);
		resQuantity = intent.getStringExtra("RES_QUANTITY");
		
		commandOk = intent.getStringExtra("command_ok");
		commandCancel = intent.getStringExtra("command_cancel");
	}
		
	private void addOrUpdateItem() 
	{
		Intent intent = getIntent();
		// An empty field changes nothing, as Cancel does.
		if (quantityEdit.getText().length() == 0) {
			setResult(RESULT_CANCELED);
			return;
		}
		// Writes onto the launching intent, so the caller gets back its own extras plus
		// returned_quantity; for example, text "3" gives 3.0.
		intent.putExtra("returned_quantity",  Double.parseDouble(quantityEdit.getText().toString()));
		setResult(RESULT_OK, intent);
	}

	@Override
	/**
	 *	Performs an action when a button is pressed.
	 *	@param v Checks only v.equals(Button) 
	 *  In this class there are only 2 buttons (Ok and Cancel) that this method responds to.
	 */
	public void onClick(View v) 
	{
		// Only the OK and Cancel buttons register this listener, and every click ends the activity
		// after its result is set.
		if (v.equals(okButton))
			addOrUpdateItem();
		else if (v.equals(cancelButton))
			setResult(RESULT_CANCELED);
		finish();
	}
}
