/*
 * Shows nodes from a list database in a ListView, with actions to open, delete, delete all and
 * rename items. An action that needs the user's answer records its kind in currentDialog and opens
 * a dialog. onClick then dispatches on that kind. dialogINode, dialogPath, dialogListItem and
 * contextMenuSelectedPosition carry the action's context across to the answer. Data changes pass
 * through invalidateData, and onMeasure applies any updates still pending.
 */
package com.ixbemex.bee2bee;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbemex.utilities.CustomMenu;
import com.ixbemex.xmlparser.XmlNodeBase;

public class BBList extends BBListBase implements com.ixbemex.bee2bee.BBModulePopup.Flags, AdapterView.OnItemClickListener
{
	// dialogs opened by the list itself
	enum ListDialogType
	{
		/**
		 * NONE means no answer is awaited. NOTE is an information dialog whose dismissal only
		 * resets the state to NONE.
		 */
		NONE, ASK_NODE_NAME, NOTE, CONFIRM_DELETE_ITEM, CONFIRM_DELETE_ALL, ASK_NODE_RENAME
	};


	// listview and dialog variables
	ListDataAdapter listAdapter = null;
	/**
	 * Replaced by setListLayoutParams, and used by executeLocalAction to look up items by
	 * position.
	 */
	AbsListView absListView = null;
	protected XmlNodeBase dialogINode = null;
	String dialogPath = null;
	BBListItemBase dialogListItem = null;
	ListDialogType currentDialog = ListDialogType.NONE;
	/**
	 * -1 means no item is selected. buildContextMenu sets it, and executeLocalAction reads it once
	 * and resets it.
	 */
	int contextMenuSelectedPosition = -1;
	
	public BBList()
	{
		super();

		// Registers every local action and the default options: open (also bound to the select
		// key), delete, delete all and rename, each with its native resource text.
		optionsLocals.put("onclick", 0);
		optionsLocals.put("delete", 0);
		optionsLocals.put("delete_all", 0);
		optionsLocals.put("rename", 0);
		optionsDefault.addSubnode(optionsDefault.createXmlNode("<option><menu local=\"onclick\"><text>"+system.getNativeResource("command_open")+"</text></menu></option>"));
		optionsDefault.addSubnode(optionsDefault.createXmlNode("<option><key key=\"select\" local=\"onclick\"/></option>"));
		optionsDefault.addSubnode(optionsDefault.createXmlNode("<option><menu local=\"delete\"><text>"+system.getNativeResource("command_delete")+"</text></menu></option>"));
		optionsDefault.addSubnode(optionsDefault.createXmlNode("<option><menu local=\"delete_all\"><text>"+system.getNativeResource("command_delete_all")+"</text></menu></option>"));
		optionsDefault.addSubnode(optionsDefault.createXmlNode("<option><menu local=\"rename\"><text>"+system.getNativeResource("command_rename")+"</text></menu></option>"));		
	}
	
	@Override
	public BBModule configure(XmlNodeBase configuration)
	{
		super.configure(configuration);

		// Calculate density
		DisplayMetrics outMetrics = new DisplayMetrics();
		system.getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// Icon size is 30 dp converted to pixels, e.g. 60 px at density 2.0. The large graphic
		// style doubles it to 120 px.
		int iconSize = (int) (30f * outMetrics.density);

		// Larger icons for the large graphic style
		if ("single_large_graphic".equals(style))
			iconSize = (int) (60f * outMetrics.density);

		// Create a ListView and make sure it has a context menu
		absListView = new ListView(getContext());
		system.getActivity().registerForContextMenu(absListView);
		
		// Create an empty view for when the list is empty
		TextView emptyView = new TextView(system.getActivity());
		// The view gets a generated id and is added to the activity. The ListView shows it in
		// place of the list while the adapter has no items.
		emptyView.setId(BBModule.getAndroidId());
		emptyView.setText(system.getBBResource("RES_EMPTY"));
		system.getActivity().addContentView(emptyView, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		absListView.setEmptyView(emptyView);
		listAdapter = new ListDataAdapter(this, style, iconSize);
		absListView.setAdapter(listAdapter);
		absListView.setOnItemClickListener(this);
		
		setListLayoutParams(absListView);

		addView(absListView);
		
		return this;
	}
	
	/**
	 * Sizes the list to full width, with a height from calculateListHeight, and places it below
	 * the title.
	 */
	public void setListLayoutParams(AbsListView lv)
	{
		// Adjust the layout to fill the screen
		DisplayMetrics outMetrics = new DisplayMetrics();
		system.getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) generateDefaultLayoutParams();
		lp.width = LayoutParams.FILL_PARENT;
		lp.height = calculateListHeight(outMetrics);
		lp.addRule(RelativeLayout.BELOW, getTitleID());
		lv.setLayoutParams(lp);

		absListView = lv;
	}
	
	/**
	 * Returns FILL_PARENT unless the custom menu is in use. In that case it returns the screen
	 * height minus the menu, task bar and title heights, e.g. 800 - 100 - 50 - 60 = 590 px.
	 */
	private int calculateListHeight(DisplayMetrics metrics_in)
	{
		BBSystem system = BBSystem.getInstance();
		int h = LayoutParams.FILL_PARENT;
		getResources().getConfiguration();
		if (system.usingCustomMenu())
		{
			int	height = metrics_in.heightPixels;
				height -= CustomMenu.getMenuHeight(getContext());
			height -= system.getTaskBarHeight();
			height -= getTitleHeight();
			h = height;
		}
		return h;
	}
	
	@Override
	public void destroy()
	{
		if(db != null)
			((BBListDB)db).close();
	}

	@Override
	protected void executeLocalAction(String localID_in)
	{
		// Delete all needs no item. The other actions work only on a position chosen through the
		// context menu, and resetting that position keeps a later options-menu action from reusing
		// it.
		if("delete_all".equals(localID_in))
		{
			currentDialog = ListDialogType.CONFIRM_DELETE_ALL;
			dialog(system.getNativeResource("msg_delete"), system.getNativeResource("msg_delete_all"), 0, DIALOG_QUERY_YN);
		}
		else if(contextMenuSelectedPosition != -1)
		{
			dialogListItem = (BBListItemBase) absListView.getItemAtPosition(contextMenuSelectedPosition);
			contextMenuSelectedPosition = -1;

			if("delete".equals(localID_in))
			{
				currentDialog = ListDialogType.CONFIRM_DELETE_ITEM;
				dialog(system.getNativeResource("msg_delete"), dialogListItem.name, 0, DIALOG_QUERY_YN);
			}
			else if("onclick".equals(localID_in))
			{
				// Open shows no dialog, so the pending item is cleared before the option runs.
				BBListItemBase tempListItem = dialogListItem;
				dialogListItem = null;
				executeOption(tempListItem.itemCode, tempListItem.data, tempListItem.inodeID);
			}
			else if("rename".equals(localID_in))
			{
				currentDialog = ListDialogType.ASK_NODE_RENAME;
				dialog(system.getNativeResource("msg_insert_name"), dialogListItem.name, 50, DIALOG_QUERY_TEXT);
			}
		}
	}
	
	@Override
	public boolean buildMenu(Menu menu_in)
	{
		// The local actions are rebuilt for each menu, so the base shows only what this item
		// allows. A context menu gets open, delete and rename as permitted, and the options menu
		// gets only delete all.
		optionsLocals.clear();
		
		if(menu_in instanceof ContextMenu)
		{
			if(allowOpenning())
				optionsLocals.put("onclick", 0);
			if(allowDelete())
				optionsLocals.put("delete", 0);
			if(isEditable())
				optionsLocals.put("rename", 0);
		}
		else if(allowDelete())
			optionsLocals.put("delete_all", 0);	//only with menu buttons

		return super.buildMenu(menu_in);
	}
	
	@Override
	public boolean buildContextMenu(ContextMenu menu_in, ContextMenu.ContextMenuInfo menuinfo_in)
	{
		// Records the long-pressed position. The return value reports whether any action was
		// added.
		contextMenuSelectedPosition = ((AdapterView.AdapterContextMenuInfo) menuinfo_in).position;
		buildMenu(menu_in);
		return menu_in.hasVisibleItems();
	}

	@Override
	protected BBListDBBase getDataBase()
	{
		// Creates and opens the database on first use. destroy closes it.
		if(db == null)
		{
			db = new BBListDB();
			((BBListDB)db).open(this);
		}
		return db;
	}

	@Override
	protected void invalidateData()
	{
		// Rebuilds the list at once while it is on screen, before the adapter reloads its data, so
		// the list view never lays out a count it was not told of. Off screen the list view hears
		// nothing, so the rebuild waits for the next measure.
		super.invalidateData();
		if(listAdapter != null && getWindowToken() != null)
		{
			updateCurrentINode();
			listAdapter.invalidateData();
		}
	}

	@Override
	protected int addINode(XmlNodeBase iNode_in, String condition_in)
	{
		// A node without a "text" subnode is not stored yet. It is kept together with its
		// condition, the user is asked for a name, and -1 is returned. onClick adds the node once
		// the name arrives.
		if(iNode_in == null)
			return -1;

		/* no name yet: ask the user for one first */
		if(iNode_in.getSubnodeByName("text") == null)
		{
			dialogINode = iNode_in;
			dialogPath = condition_in;
			currentDialog = ListDialogType.ASK_NODE_NAME;
			String msg = getDialogMessage(dialogINode);
			dialog(system.getNativeResource("msg_insert_name"), msg, 50, DIALOG_QUERY_TEXT);
			return -1;
		}
		else // otherwise create db node
		{
			return addINode(iNode_in, condition_in, getRootID(condition_in));
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		BBListItemBase item = (BBListItemBase)view.getTag();
		executeOption(item.itemCode, item.data, item.inodeID);
	}
	
	@Override
	public void onClick(DialogInterface dia_in, int button_in)
	{
		
		// BUTTON1 is the positive button. A negative answer changes nothing, apart from resetting
		// the state in the cases that do so.
		AlertDialog dia = (AlertDialog)dia_in;
		switch(currentDialog)
		{
			case ASK_NODE_NAME:
				if(button_in == DialogInterface.BUTTON1)
				{
					TextView textView = (TextView) dia.findViewById(popup.getDialogQueryTextViewID()); 
					// Adds the typed name as a "text" subnode, so the call to addINode below takes
					// its storing branch. The field is cleared so that the next prompt starts
					// empty.
					XmlNodeBase text = dialogINode.createXmlNode();
					text.setName("text");
					text.setBody(textView.getText().toString());
					textView.setText("");
					dialogINode.addSubnode(text);

					addINode(dialogINode, dialogPath);
					dialogINode.removeSubnode(currentINode.inodeID);

					// NOTE is set before the information dialog opens, so dismissing it returns
					// the state to NONE.
					currentDialog = ListDialogType.NOTE;
					dialog(system.getNativeResource("msg_saved"), null, 0, DIALOG_INFO);

					// The id of the new item is read from the last element of currentINodes and
					// reported.
					int id = ((BBListItemBase) this.currentINodes.lastElement()).inodeID;
					reportSaved(id);
					invalidateData();
				}
				break;
			case NOTE:
				currentDialog = ListDialogType.NONE;
				break;
			case CONFIRM_DELETE_ITEM:
				if(button_in == DialogInterface.BUTTON1)
				{
					// Removes the item from the database first, then from the in-memory list.
					db.deleteINode(dialogListItem.inodeID, dialogListItem.parentID);
					deleteINode(dialogListItem, dialogPath);
					invalidateData();
				}
				currentDialog = ListDialogType.NONE;
				break;
			case CONFIRM_DELETE_ALL:
				if(button_in == DialogInterface.BUTTON1)
				{
					deleteAllINodes(currentINode.inodeID);
				}
				currentDialog = ListDialogType.NONE;
				break;
			case ASK_NODE_RENAME:
				if(button_in == DialogInterface.BUTTON1)
				{
					TextView textView = (TextView) dia.findViewById(popup.getDialogQueryTextViewID()); 
					dialogListItem.name = textView.getText().toString();
					// Unless duplication is allowed, names must be unique under the same parent; a
					// taken name changes nothing.
					if((properties & ALLOW_DUPLICATION) == 0)
					{
						if(db.nameExists(dialogListItem.name, dialogListItem.parentID))
						{
							currentDialog = ListDialogType.NOTE;
							dialog(system.getNativeResource("msg_already_in_use"), null, 0, DIALOG_INFO);
							invalidateData();
							break;
						}
						else
							updateINode(dialogListItem);
					}
					else
						updateINode(dialogListItem);
					currentDialog = ListDialogType.NOTE;
					dialog(system.getNativeResource("msg_updated"), null, 0, DIALOG_INFO);
					invalidateData();
				}
				break;
			default:
				currentDialog = ListDialogType.NONE;
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Pending data changes are applied, and the list told, before the children are measured.
		if(updateNeeded)
		{
			updateCurrentINode();
			listAdapter.invalidateData();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
