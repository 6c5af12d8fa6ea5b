/*
 * Runs a basket module that turns scanned codes into products, adds them to a basket, places
 * orders and keeps a local product database and files in step with a server. Every request arrives
 * through call, which dispatches on the port name; configure must run first, since it creates the
 * URL builder, the local product list or database, and the range offset used to map scanned codes.
 * A sync starts at request_sync: each "sync" reply chunk is queued to a background BBBasketSync
 * thread, whose parser hands each get, delete and db subnode to getFile, deleteFile or
 * updateDataBase, which then send "file" and "db" requests. The call thread and that thread share
 * state, firstFail, dbUpdateNeeded, lastFile and the queue. "db" replies stream SQL text that
 * appendStatementData runs one line at a time.
 */
package com.ixbemex.bee2bee;

import com.ixbemex.content.CVBeeTaggContent;
import com.ixbemex.content.Content;
import java.math.BigInteger;
import com.ixbemex.xmlparser.XmlNodeBase;
import com.ixbemex.xmlparser.XmlNodeHandler;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

/** 
 * Abstract class for basket module.
 *
 */
public abstract class BBBasketBase extends BBModule implements BBBasketBaseConstants {

    /**
     * Fixed message templates; the add and delete icon messages target the main module's menu, and
     * the popup templates get their text or item subnodes added before sending.
     */
    private static final String BBBASKET_SWITCH_TO_MESSAGE = "<Content dstmodule='system' dstport='navigation'><switch/></Content>";
    private static final String BBBASKET_ADD_ICON_MESSAGE = "<item name='basket' dstmodule='main' dstport='add'><text resid='RES_BASKETS'/><img src='list.png'/><onclick><send><message dstmodule='system' dstport='navigation'><switch to='baskets' /></message></send></onclick></item>";
    private static final String BBBASKET_DELETE_ICON_MESSAGE = "<item name='basket' dstmodule='main' dstport='delete'></item>";
    private static final String BBBASKET_GOTO_MESSAGE = "<Content dstmodule='basket' show='true'/>";
    private static final String BBBASKET_POPUP_MESSAGE = "<message dstmodule='system' dstport='popup'/>";
    private static final String BBBASKET_ITEMS_MESSAGE = "<message dstmodule='system' dstport='popup_items' />";

    /**
     * Bit flags tested against BBBasketItem.getRequest(); call checks only the quantity bit, in
     * item_scanned.
     */
    private static final int REQUEST_NONE = 0;
    private static final int REQUEST_QUANTITY = 1;
    private static final int REQUEST_COMMENTS = 2;

    /**
     * Sync states: SYNC while a sync is running, and FAIL, after which the sync, file and db ports
     * ignore replies until request_sync sets SYNC again.
     */
    private static final int BB_BASKET_STATE_READY = 0;
    private static final int BB_BASKET_STATE_SYNC = 1;
    private static final int BB_BASKET_STATE_FAIL = 2;
    // if given basket is first, add it as an option to main menu
    private static int instancesCounter = 0;

    /**
     * Stays null unless the configuration has an items node with storage "localdb"; request_sync,
     * the db port and title search use it without a null check.
     */
    private BBBasketDataBase database = null;

    protected abstract BBBasketDataBase getDataBase();
    protected abstract String getFilesPath();
    protected abstract void deleteFile(com.ixbemex.xmlparser.XmlNodeBase file_node);
    public abstract void showProductView(BBBasketItem item);
    public abstract void queryQuantity(BBBasketItem item);

    // product info configuration (XML file in XML Content format)
    private XmlNodeBase products = null;
    /**
     * Holds the configuration's requests subnode as given, not a copy.
     */
    private XmlNodeBase requests = null;

    /**
     * Set by the sync thread from a sync reply; the file port stops the progress dialog once a
     * file reply's token equals it and no database update is pending.
     */
    private String lastFile = "";

    private BBBasketSync syncThread = null;
    /**
     * When non-null, scanned hex ids are mapped to product ids using this offset and the shift
     * amount below; see getItemFromMessage.
     */
    private BigInteger rangeoffset = null;

    private int shift = 0;

    private int state;

    /**
     * True from request_sync until syncFailed first runs, so each sync round reports one failure
     * at most.
     */
    private boolean firstFail;

    /**
     * Set true at request_sync and updated by the sync thread; false means the last sync chunk had
     * no db step, so the last file reply can close the progress dialog.
     */
    private boolean dbUpdateNeeded;

    // pending, not yet complete SQL statement text
    private StringBuffer buffer;

    private String image;
    private XmlNodeBase notFoundAction;
    private XmlNodeBase foundAction;

    /**
     * Item last shown in the product view; send_add_item applies the returned quantity to it.
     */
    public BBBasketItem lastItem;
    /**
     * Read by sendAddItemMessage to add update_quantity="true"; only item_updated sets it true,
     * and the other item ports reset it.
     */
    public boolean quantityUpdate;

	// url configuration and address building helper class
	private BBBasketUrlBuilder urlBuilder = null;

	/**
	 * The static counter rises with each construction, so the icon checks in configure and destroy
	 * see how many baskets exist.
	 */
	public BBBasketBase() {
		instancesCounter ++;

        image = null;
		notFoundAction = null;
		foundAction = null;
		
        products = null;
        database = null;
		urlBuilder = null;
        requests = null;
        rangeoffset = null;
        // Constructing BBBasketSync starts its thread at once, so each basket has a waiting sync
        // thread from construction on.
        syncThread = new BBBasketSync();
        shift = 0;
	}  
	
	/**
	 * Reads each configuration subnode by name; unknown names are ignored, and a later subnode of
	 * the same name replaces an earlier one's setting.
	 */
	public BBModuleBase configure(XmlNodeBase configuration) {
		super.configure(configuration);

		for (int i = 0; i < configuration.getSubnodeCount(); i++) {
			XmlNodeBase subnode = configuration.getSubnode(i);
			String subnodeName = subnode.getName();

			if (subnodeName.equals("collector")) {
				// The URL builder gets the files directory from the subclass, so getFilesPath must
				// already work when configure runs.
				urlBuilder = new BBBasketUrlBuilder(BBModule.system, subnode, getFilesPath());
			} 
			else if (subnodeName.equals("img")) {
				image = subnode.getAttribute("src");
			} 
			else if (subnodeName.equals("rangeoffset")) {
                // Keeps the previous shift if the attribute is absent; the offset text is read as
                // hexadecimal and throws NumberFormatException if it is not.
                shift = subnode.getAttributeAsIntDef("shift", shift);
                String offset = system.getBBText(subnode);
                rangeoffset = new BigInteger(offset, 16);
			}
            else if (subnodeName.equals("items")) {
                String storage = subnode.getAttribute("storage");
                if (storage != null) {
                    if (storage.equals("localxml")) {
                        // Stores a deep copy, so later changes to the configuration tree do not
                        // alter the product list.
                        products = subnode.deepcopy();
                    }
                    else if (storage.equals("localdb")) {
                        database = getDataBase();
                    }
                }
            }
            else if (subnodeName.equals("requests")) {
                requests = subnode;
            }
		}

        // Only the basket configured while the count is exactly one registers the shared menu
        // icon.
        if (instancesCounter == 1) {
            // if this is first instance, register its icon into main module
            XmlNodeBase mess = XmlNodeBase.createXmlNodeStatic(BBBASKET_ADD_ICON_MESSAGE);
            sendMessage("temp", mess);
        }
		return this;
	}

	/**
	 * Dispatches on the port name; ports not matched here go to BBModule.call.
	 */
	public void call(String port, XmlNodeBase message) {
		if (port.equals("item_info")) {
            BBBasketItem item = getItemFromMessage(message);
            if (item != null){
            	String productName = item.getProductName();
            	if (productName != null) 
            		sendSetHintMessage(productName,0,0);
            }
        }
        else if (port.equals("item_scanned")) {
            BBBasketItem item = getItemFromMessage(message);
            if (item != null){
				// Items whose request has the quantity bit set ask for a quantity first; the
				// others go straight into the basket under their added-product name.
				int request = item.getRequest();

                if ((request & REQUEST_QUANTITY) != 0) {
					queryQuantity(item);
                }
				else{
	            	String productName = item.getAddedProductName();
    	        	if (productName != null) {
        	    	    sendSetHintMessage(productName, 0, 0);
            	    	sendAddItemMessage(item, productName);
            		}
            	}
            }
        }
        else if (port.equals("item_details")) {
		    quantityUpdate = false;
            BBBasketItem item = getItemFromMessage(message);
            if (item != null)
                sendItemDetails(item);
        }
        else if (port.equals("item_edit")) {
		    quantityUpdate = false;
            BBBasketItem item = getItemFromMessage(message);
            if (item != null) {
            	// Marks the message's first subnode as addressed to this module before the product
            	// view opens; a message with no subnodes fails here.
            	message.getSubnode(0).setAttribute("to", getName());
                showProductView(item);
            }
        }
        else if (port.equals("item_updated")) {
		    quantityUpdate = true;
            BBBasketItem item = getItemFromMessage(message);
			// Unlike item_edit, this runs without a null check on item.
			message.getSubnode(0).setAttribute("to", getName());
            showProductView(item);
        }
        else if (port.equals("item_show_details")) {
            BBBasketItem item = getItemFromMessage(message);
            quantityUpdate = false;
            if (item != null) {
				// Reuses the incoming message in place, retargeted to basket/update_item and
				// carrying the item id.
				message.setAttribute("dstmodule", "basket");
				message.setAttribute("dstport", "update_item");
  				message.setAttribute("item_id", item.getItemID());
  				sendMessage("temp", message);
  			}
  			else {
                // No product found: show the not-found popup and reset the detector so scanning
                // can go on.
                productNotFound("item_show_details");
                resetCamera("item_show_details");
            }
        }
        else if (port.equals("checkout")) {
            // Sends an empty message on the "all" port; the reply listing basket items arrives
            // back at the "all" case below.
            XmlNodeBase mess = XmlNodeBase.createXmlNodeWithNameStatic("message");
            sendMessage("all", mess);
        }
        else if (port.equals("all")) {

			BBBasketItem item;
			// Local table of item id to total quantity; it hides the products field within this
			// block.
			Hashtable products = new Hashtable();
			
			String itemID;
			
			Double unitQuantity = new Double(1.0);
			
			// Only "item" subnodes holding a "Content" node that converts to a basket item with an
			// id are counted. A quantity of 0 counts as 1, and repeated ids add up: A with 2, then
			// A with 0, gives A = 3.
			for (int i = 0; i < message.getSubnodeCount(); i++) {
                XmlNodeBase item_node = message.getSubnode(i);
                String name = item_node.getName();
				if (name.equals("item")) {
					item_node = item_node.getSubnodeByName("Content");
                    if (item_node != null) {
						item = basketItemFromXml(item_node);
						if (item != null) {
						    itemID = item.getItemID();
						    if (itemID != null) {
							    Double quantity = new Double(item.getQuantity());
							    if (quantity.doubleValue() == 0)
								    quantity = unitQuantity;
							    // handle duplicate products
							    Double existingQuantity = (Double)products.get(itemID);
							    if (existingQuantity == null) {
								    products.put(itemID, quantity);
							    } else {
								    products.put(itemID, new Double(existingQuantity.doubleValue() + quantity.doubleValue()));
							    }
						    }
						}
					}
				}
			}

			// An empty basket sends no order request.
			if (products.size() == 0) return;

            message =  urlBuilder.checkout(products);
            sendMessage("request_order", message);
        }
        else if (port.equals("items")) {
            String title;
            BBBasketItem item = getItemFromMessage(message);
            if (item != null) {
                title = item.getTitle();
                message = getItemsFromTitle(title);
                sendMessage("items", message);
            } else {
                productNotFound("items");
            }
            resetCamera("items");
        }
        else if (port.equals("request_order")) {
        }
        else if (port.equals("request_sync")) {
            // Tells the system a sync has begun, then asks the server for changes since the three
            // stored modified values.
            XmlNodeBase mess = XmlNodeBase.createXmlNodeStatic("<message dstport='sync_started' dstmodule='system' />");
            sendMessage("temp", mess);
            firstFail = true;
            dbUpdateNeeded = true;
            startProgressDialog();
            String dbt = database.getDBModifiedValue();
            String fgt = database.getFileGetModifiedValue();
            String fdt = database.getFileDeleteModifiedValue();
            message = urlBuilder.syncUrl(dbt, fgt, fdt);
            state = BB_BASKET_STATE_SYNC;
            sendMessage("sync", message);
        }
        else if (port.equals("sync")) {
            // Replies received after a failure or stop are ignored until the next request_sync.
            if (state != BB_BASKET_STATE_FAIL) {
                String status = message.getAttribute("status");
                if( status != null) {
                    if (status.equals("step") || status.equals("ok")) {
                        // Queues the chunk for the sync thread, which parses it off this thread.
                        syncThread.addXmlChunck(message);
                    }
                    else if (status.equals("ok")) {
                        syncThread = null;
                        state = BB_BASKET_STATE_READY;
                    }
                    else if (status.equals("failed")) {
                        state = BB_BASKET_STATE_FAIL;
                        syncFailed();
                    }
                }
            }
        }
        else if (port.equals("stop_sync")) {
            // Clears pending work first; the FAIL state then drops replies still in flight.
            stopSync();
            state = BB_BASKET_STATE_FAIL;
        }
        else if (port.equals("file")) {
            if (state != BB_BASKET_STATE_FAIL) {
                String st = message.getAttribute("status");
                if( st != null) {
                    // Stores the returned token as the file-get modified value, so the next sync
                    // starts from it.
                    if (st.equals("ok")) {
                        String fgt = message.getAttribute("token");
                        database.updataFileGetModified(fgt);
                        if (!dbUpdateNeeded && lastFile.equals(fgt))
			    stopProgressDialog();
                    }
                    else if (st.equals("failed")) {
                        state = BB_BASKET_STATE_FAIL;
                        syncFailed();
                    }
                }
            }
        }
        else if (port.equals("db")) {
            if (state != BB_BASKET_STATE_FAIL) {
                String st = message.getAttribute("status");
                if (st != null) {
                    // A "step" carries raw text: the word "ok" in any case ends the sync, and
                    // anything else is SQL to buffer and run.
                    if (st.equals("step")) {
                        Content content;
                        content = new Content(message);
                        if(content != null) {
                            try {
                                String sch = content.getRawBytesAsString();
                                if (sch.equalsIgnoreCase("ok")) {
                                    stopSync();
                                }
                                else {
                                    // A negative code from running SQL ends the sync as failed.
                                    if (appendStatementData(sch) < 0) {
                                        state = BB_BASKET_STATE_FAIL;
                                        syncFailed();
                                    }
                                }
                            } catch (Exception e) {
                                // Decoding errors are printed and the chunk skipped; the state
                                // stays unchanged.
                                e.printStackTrace();
                            }
                        }
                    }
                    else if (st.equals("ok")) {
                        // The database step finished, so partial SQL is dropped and another
                        // request_sync is sent to this module to start a fresh round.
                        stopProgressDialog();
                        buffer = null;
                        restartSync();
                    }
                    else if (st.equals("failed")) {
                        buffer = null;
                        state = BB_BASKET_STATE_FAIL;
                        syncFailed();
                    }
                }
            }
        }
        else if (port.equals("sync_failed")) {
            state = BB_BASKET_STATE_FAIL;
            syncFailed();
        }
        else if (port.equals("register")) {
            // Builds the navigation item: the title text, an empty legend text, an image named
            // after the module, and a Content node whose port "goto:/" plus the name opens this
            // basket.
            XmlNodeBase item = XmlNodeBase.createXmlNodeWithNameStatic("item");
            XmlNodeBase content = XmlNodeBase.createXmlNodeStatic(BBBASKET_GOTO_MESSAGE);
            XmlNodeBase text = XmlNodeBase.createXmlNodeWithNameStatic("text");
            text.setBody(getTitle());
            XmlNodeBase legend = XmlNodeBase.createXmlNodeWithNameStatic("text");
            XmlNodeBase img = XmlNodeBase.createXmlNodeWithNameStatic("img");
            item.setAttribute("name", getName());
            img.setAttribute("src", getName());
            content.setAttribute("dstport", "goto:/" + getName());
            item.addSubnode(text);
            item.addSubnode(legend);
            item.addSubnode(img);
            item.addSubnode(content);
            sendMessage("register", item);
            // Then registers a folder with the basket module under "add:/", titled like the item.
            item = XmlNodeBase.createXmlNodeWithNameStatic("folder");
            text = item.addCreateSubnode("text");
            item.setAttribute("name", getName());
			item.setAttribute("dstmodule", "basket");
			item.setAttribute("dstport", "add:/");

            text.setBody(getTitle());
 			sendMessage("temp", item);
        }
        else if (port.equals("unregister")) {
            // Undoes the folder registration by name through the basket module's "delete:/" port.
            XmlNodeBase item = XmlNodeBase.createXmlNodeWithNameStatic("message");
            item.setAttribute("name", getName());
			item.setAttribute("dstmodule", "basket");
			item.setAttribute("dstport", "delete:/");
            sendMessage("temp", item);
        }
        else if (port.equals("set_order_url")) {
			urlBuilder.setOrderUrl(message);
        }
        else if (port.equals("set_sync_url")) {
			urlBuilder.setSyncUrl(message);
        }
       else if (port.equals("send_add_item")) {
			// Reply from the product view; the quantity is applied to lastItem, which must have
			// been set by an earlier showProductView.
			double quantity = message.getAttributeAsDouble("returned_quantity");
			BBBasketItem item = lastItem;
			item.setQuantity(quantity);
           	String productName = item.getAddedProductName();
			sendSetHintMessage(productName,0,0);
  		    sendAddItemMessage(item, productName);
       }


        else{
			super.call(port, message);
		}
			
	}

    /**
     * Drops queued chunks and partial SQL, and wakes the sync thread so it sees the empty queue.
     */
    private void stopSync() {
        syncThread.removeAll();
        buffer = null;
        stopProgressDialog();
    }


    /**
     * Sends a reset to the detector module from the given source port.
     */
    private void resetCamera(String srcport) {
        XmlNodeBase mess  = XmlNodeBase.createXmlNodeWithNameStatic("message");
        mess.setAttribute("dstmodule", "detector");
        mess.setAttribute("dstport","reset");
        sendMessage(srcport, mess);
    }

    /**
     * Shows the system popup with the product-not-found resource text, sent from the given port.
     */
    private void productNotFound(String srcport) {
        XmlNodeBase mess  = XmlNodeBase.createXmlNodeStatic(BBBASKET_POPUP_MESSAGE);
        mess.addCreateSubnode("text", system.getBBResource("RES_PRODUCT_NOT_FOUND"));
	    sendMessage(srcport, mess);
    }

    /**
     * Sends request_sync back to this module, so a new sync round runs through call.
     */
    private void restartSync() {
        XmlNodeBase mess = XmlNodeBase.createXmlNodeStatic("<message dstport='request_sync' />");
        mess.setAttribute("dstmodule", getName());
        sendMessage("temp", mess);
    }

    /**
     * Called from the sync thread when a chunk has no subnodes, meaning nothing remains to sync.
     */
    private void syncSuccess() {
        XmlNodeBase mess = XmlNodeBase.createXmlNodeStatic("<message dstport='sync_success' dstmodule='system' />");
        sendMessage("temp", mess);
        stopProgressDialog();
    }

    /**
     * Only the first failure of a round clears the queue and buffer, notifies the system and
     * closes the dialog; later ones do nothing until request_sync sets firstFail again.
     */
    private void syncFailed() {
        if (firstFail) {
            syncThread.removeAll();
            buffer = null;
            XmlNodeBase mess = XmlNodeBase.createXmlNodeStatic("<message dstport='sync_failed' dstmodule='system' />");
            sendMessage("temp", mess);
            stopProgressDialog();
            firstFail = false;
        }
    }
	
	/**
	 * Closes any open database and lowers the shared count; the last basket destroyed removes the
	 * main menu icon.
	 */
	public void destroy() {
        if (database != null)
            database.close();
		instancesCounter --;
		
		if (instancesCounter == 0) {
			// this is last instance, remove its icon
            XmlNodeBase mess = XmlNodeBase.createXmlNodeStatic(BBBASKET_DELETE_ICON_MESSAGE);
            sendMessage("temp", mess);
		}
	}

    /**
     * Get all products with given title
     * @param title Title pattern to search for in database
     * @return Message containing list of products. Each product is stored in seperate node.
     */
    private XmlNodeBase getItemsFromTitle(String title) {
        // Each matching item becomes one subnode of the popup_items message, in the order the
        // database returns them.
        XmlNodeBase message = XmlNodeBase.createXmlNodeStatic(BBBASKET_ITEMS_MESSAGE);
        Vector vec = database.getBasketItemsWithTitle(title, getFilesPath());
        for (int i = 0; i < vec.size(); i++) {
			message.addSubnode(((BBBasketItem)(vec.elementAt(i))).toXml());
        }
        return message;
    }

    /**
     * Retrieves product information from XML document.
     * @param message XML document to retrieve productm XML node and uid from.
     * @return product in basket or null if no product with given uid found in basket
     */    
    BBBasketItem getItemFromMessage(XmlNodeBase message) {
        Content content;
        BBBasketItem item = null;

        // Only CVBeeTagg content is looked up by code; a message that is not content at all is
        // read as a serialized item if its type says so, and other content types give null.
        content = Content.factoryCreate(message);
        if (content != null && content instanceof CVBeeTaggContent) {
			CVBeeTaggContent ct = (CVBeeTaggContent)content;
			String uid = Content.toHexString(ct.getRawBytes());
			if (uid != null)  { 

                    // map scanned item's id to real id, first, if needed
                    BigInteger scannedId;
                    // Maps the scanned id: with hex uid "1F4" (500), offset "64" (100) and shift
                    // 2, (500 - 100) >> 2 = 100, plus 1 gives "101". The result is decimal, unlike
                    // the hex uid.
                    if(rangeoffset != null) {
                        scannedId = new BigInteger(uid, 16);
                        BigInteger realId = scannedId.subtract(rangeoffset);
                        BigInteger unity = new BigInteger("1");

                        uid = realId.shiftRight(shift).add(unity).toString();
                    }
                    
                    // Every product is checked, so when several share a codebinary the last match
                    // wins.
                    if (products != null) {
                        int count = products.getSubnodeCount();
                        for (int i = 0; i < count; i++) {
                            XmlNodeBase prod = products.getSubnode(i);                            
                            String codebinary = prod.getAttribute("codebinary");
                            if (codebinary == null) continue;
                            if (uid.equals(codebinary)) {                            
                                item = basketItemFromXml(prod);
                            }
                        }
                    }

                    // The database is searched only when the local XML list gave no match.
                    if ((item == null) && (database != null))
                        item = database.getBasketItemWithID(uid, getFilesPath());
            }
        } else if (content == null) {
            if (message.getAttribute("type").equals("BBBasketItem"))
				item = new BBBasketItem(message);
        }
      
        return item;
    }

    void sendItemDetails(BBBasketItem item) {
        XmlNodeBase message;
        message = item.toXml();
        sendMessage("item_details", message);
    }

    void sendSetHintMessage(String text, int color, int bgColor) {
        XmlNodeBase message;
       	message = XmlNodeBase.createXmlNodeWithNameStatic("message");
       	message.setBody(text);
    }
    
    /**
     * Builds an item entry named by the item id, holding the product name, an image (the item's
     * own or "product.png") and the full item XML, sent on the item_scanned port.
     */
    void sendAddItemMessage(BBBasketItem item, String productName){
        XmlNodeBase message;
        message = XmlNodeBase.createXmlNodeWithNameStatic("item");
        XmlNodeBase text = XmlNodeBase.createXmlNodeWithNameStatic("text");
        text.setBody(productName);
        XmlNodeBase img = XmlNodeBase.createXmlNodeWithNameStatic("img");
        if(item.getImage() != null)
            img.setAttribute("src", item.getImage());
        else
            img.setAttribute("src", "product.png");
        message.setAttribute("name", item.getItemID());
		if(quantityUpdate)
		    message.setAttributeAsBool("update_quantity", true);
        message.addSubnode(text);
        message.addSubnode(img);
        message.addSubnode(item.toXml());
        sendMessage("item_scanned", message);
         
    }
    
    
    /**
     * The quantity must be integer text; "2.5" makes Integer.parseInt throw NumberFormatException
     * before anything is sent.
     */
    public void quantityEntered(BBBasketItem item, String quantity)
    {
		item.setQuantity(Integer.parseInt(quantity));
		String productName = item.getAddedProductName();
		if (productName != null) {
    	    sendSetHintMessage(productName, 0, 0);
   	    	sendAddItemMessage(item, productName);
        }
	}
    
    
    /**
     * Converts xml node to BBBasketItem.
     * @param message XML node to convert. Its "type" attribute must be "BBBasketItem".
     * @return basket item, or null if the node is not a basket item
     */
    public BBBasketItem basketItemFromXml(XmlNodeBase message) { 
        // The node must carry a "type" attribute; any value other than "BBBasketItem" gives null.
        BBBasketItem item = null;
        if (message.getAttribute("type").equals("BBBasketItem"))
            item = new BBBasketItem(message);
        return item;
    }

    /**
     * Buffers SQL text and executes the buffered script each time a line break is reached.
     * @param data SQL text chunk
     * @return error code
     */
    protected int appendStatementData(String data) {
        // Adds text up to the first newline to the buffer; on reaching a newline it runs the
        // buffer and recurses on the rest. "A;\nB" runs "A;" and keeps "B", and a later chunk
        // "C;\n" then runs "BC;". A non-zero error stops the recursion and the rest of the chunk
        // is dropped.
        int error = 0;
        int len = data.length();
        int i = 0;
        if (buffer == null)
            buffer = new StringBuffer();
        while (i < len && data.charAt(i) != '\n')
            i++;
        buffer.append(data.substring(0, i));
        if (i != len) {
            error = database.executeSqlScript(buffer.toString());
            buffer.delete(0, buffer.length());
            if (error == 0)
                error = appendStatementData(data.substring(i + 1));
        }
        return error;
    }
	
	protected void getFile(XmlNodeBase get_node) {

        // A null URL from the builder means no file request is sent.
        XmlNodeBase file = urlBuilder.getFileUrl(get_node);
        if (file != null)
            sendMessage("file", file);
    }
	
	protected void updateDataBase(XmlNodeBase db_node) {
        // Sends the current database modified value with the db node, so the server can return
        // only newer statements.
        XmlNodeBase database_update = urlBuilder.updateDBUrl(db_node, database.getDBModifiedValue());
        if (database_update != null) {
            sendMessage("db", database_update);
        }
    }
    
	/**
	 * Worker thread that parses queued sync chunks; it is also the parser's handler, so each
	 * finished subnode is acted on while parsing.
	 */
	protected class BBBasketSync extends Thread implements XmlNodeHandler {

        /**
         * Vector methods are synchronized, so call's thread and this thread can add and remove
         * chunks; the monitor on this object is used only for wait and notify.
         */
        private Vector queue = new Vector();

        XmlNodeBase syncNode;

        boolean isDone;

        public BBBasketSync() {
            reset();
            isDone = false;
            this.start();
        }

        /**
         * Notifying under the lock wakes run so it rechecks the queue.
         */
        public void removeAll() {
            queue.removeAllElements();
            synchronized (this) {
                this.notify();
            }
        }

        public void addXmlChunck(XmlNodeBase chunck) {
            queue.addElement(chunck);
            synchronized (this) {
                this.notify();
            }
        }

        /**
         * Starts a new empty parse root with this object as its handler; called at start and after
         * each finished top-level node.
         */
        protected void reset() {
            syncNode = XmlNodeBase.createXmlNodeStatic();
            syncNode.setHandler(this);
        }

        /**
         * Waits while the queue is empty and otherwise takes the oldest chunk, so chunks are
         * handled in arrival order.
         */
        public void run() {
            while(!isDone) {
                if (queue.isEmpty()) {
                    synchronized (this) {
                        try {
                            // Checked again under the lock, so a chunk added after the first check
                            // is not waited past.
                            if (queue.isEmpty())
                                this.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    XmlNodeBase chunck = (XmlNodeBase)queue.firstElement();
                    queue.removeElementAt(0);

                    Content content;
                    content = new Content(chunck);
                    if(content != null) {
                        try {
                            String sch = content.getRawBytesAsString();
                            if (sch != null) {
                                // Parsing drives the handler callbacks below; the text is then
                                // parsed again into node2 only to check its subnodes.
                                syncNode.parse(sch);
                                XmlNodeBase node2 = XmlNodeBase.createXmlNodeStatic(sch);
                                if (node2.getSubnodeCount() == 0)
                                    syncSuccess();
                                else if (node2.getSubnodeCount() > 0) {
                                    // With no db step, the last subnode's "ct" value becomes
                                    // lastFile; with a db step it comes from the second-last
                                    // subnode, and only when there are at least two.
                                    if (node2.getSubnodeByName("db") == null) {
                                        dbUpdateNeeded = false;
                                        lastFile = node2.getSubnode(node2.getSubnodeCount() - 1).getAttribute("ct");
                                    }
                                    else {
                                        dbUpdateNeeded = true;
                                        if (node2.getSubnodeCount() > 1)
                                            lastFile = node2.getSubnode(node2.getSubnodeCount() - 2).getAttribute("ct");
                                    }
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            // A decoding error ends the round as failed.
                            stopProgressDialog();
                            syncFailed();
                        }
                    }
                }
            }
            isDone = false;
        }

        public int HandleXmlNodeCreate(XmlNodeBase node, boolean moreData) {
            return 0;
        }
        public int HandleXmlNodeFinish(XmlNodeBase node) {
            reset();
            return 0;
        }
        /**
         * Runs get, delete or db work for each finished subnode, then removes the first subnode
         * from the parent so the parsed tree does not grow during a long sync.
         */
        public int HandleXmlSubnodeFinish(XmlNodeBase parent, XmlNodeBase node) {
            String nodeName = node.getName();

            if (nodeName.equals("get")) {
                getFile(node);
            }
            else if (nodeName.equals("delete")) {
                deleteFile(node);
            }
            else if (nodeName.equals("db")) {
                updateDataBase(node);
            }
            parent.removeSubnode(0);

            return 0;
        }

    }

    /**
     * sends message to stop progress dialog
     */
    private void stopProgressDialog() {
        // Both dialog helpers send to the system module from the "temp" port.
        XmlNodeBase mess = XmlNodeBase.createXmlNodeStatic("<message dstport='stop_progress_dialog' dstmodule='system' />");
        sendMessage("temp", mess);
    }

    /**
     * sends message to start progress dialog
     */
    private void startProgressDialog() {
        XmlNodeBase mess = XmlNodeBase.createXmlNodeStatic("<message dstport='start_progress_dialog' dstmodule='system' />");
        sendMessage("temp", mess);
    }
}
