package com.ixbemex.bee2bee;

import android.app.Activity;
import android.content.Intent;

import com.ixbemex.xmlparser.XmlNodeBase;

import java.io.File;

/** 
 * basket module
 *
 */
public class BBBasket extends BBBasketBase {

    private static final String DB_FILE_EXTENSION = ".sqlite";
    private static final String FILES_DIRECTORY = "/data/com.ixbemex.pestalozzi.android/files";

 	/**
     * Creates database object
     * @return database object
     */

	protected BBBasketDataBase getDataBase() {
        BBBasketDB db;
        db = new BBBasketDB();
        // The database file name is the module name plus ".sqlite", so each differently named
        // basket gets its own file, and modules with the same name share one.
        db.open(system.getActivity(), getName()+DB_FILE_EXTENSION);

 		return db;
       
    }
       
    /**
     * Returns directory that contains basket files.
     * @return basket files' directory
     */    

	public String getFilesPath() {
		String basketFilePath = null;

		// The path is built as the memory card path, then "/Android", then FILES_DIRECTORY. For
		// example, "/sdcard" becomes
		// "/sdcard/Android/data/com.ixbemex.pestalozzi.android/files". Without a memory card the
		// application path takes the place of the card's "/Android".
		basketFilePath = system.getMemoryCardPath();

		if (basketFilePath == null) {
			basketFilePath = system.getApplicationPath();
		}
		else {
			basketFilePath = basketFilePath + File.separator + "Android";
		}
		
        if (basketFilePath != null){
			basketFilePath = basketFilePath + FILES_DIRECTORY;
		}	

		return basketFilePath;
    }

    /**
     * Shows a form with product's info: image, description, quantity
     * @param item product to display 
     */    

	public void showProductView(BBBasketItem item) {
 		BBSystem systemInstance = BBSystem.getInstance();
        // Kept so that the "send_add_item" port can apply the quantity returned from the product
        // view to this same item.
        lastItem = item;
        Intent intent;
		
      	intent = new Intent(system.getActivity(), BBBasketProductViewActivity.class);
        intent.putExtra("image",item.getImage());
		intent.putExtra("description",item.getDescription());
		intent.putExtra("quantity",item.getQuantity());
		intent.putExtra("unit",item.getUnit());
		intent.putExtra("RES_QUANTITY",systemInstance.getBBResource("RES_QUANTITY"));
		intent.putExtra("command_ok",systemInstance.getNativeResource("command_ok"));
   		intent.putExtra("command_cancel",systemInstance.getNativeResource("command_cancel"));
		
        launchActivityForResult(intent);
    }

    /**
     * Hands the quantity the product view returned to the "send_add_item" port; Cancel changes
     * nothing.
     */
    protected void onActivityResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            XmlNodeBase mess = XmlNodeBase.createXmlNodeWithNameStatic("message");
            mess.setAttribute("dstmodule", getName());
            mess.setAttribute("dstport", "send_add_item");
            mess.setAttributeAsDouble("returned_quantity", data.getDoubleExtra("returned_quantity", 1));
            sendMessage("temp", mess);
        }
    }

   public void queryQuantity(BBBasketItem item) {
    }


	protected void deleteFile(XmlNodeBase file_node) {
   }
}
