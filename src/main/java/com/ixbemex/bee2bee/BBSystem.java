/*
 * Hosts the single Activity through which all modules are shown and through which their XML
 * messages are routed. onCreate builds the BBCore, loads the locale string and property assets,
 * config.xml and every stored module, then either starts the core or rebuilds the saved view
 * stack. call() serves the system's own ports: navigation, popups, clipboard, dialing, item nodes,
 * module registration, progress and dialog state. A stack of BBModule views drives back
 * navigation, menus and saved state, and switchModule makes its top the content view. Dialogs are
 * shown by staging parameters in fields that onCreateDialog or onPrepareDialog consume and clear,
 * while a count of open dialogs stops and restarts the Detector module.
 */
package com.ixbemex.bee2bee;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;

import com.ixbemex.content.Content;
import com.ixbemex.language.LanguageEngine;
import com.ixbemex.utilities.BBProgressDialog;
import com.ixbemex.utilities.CVLogAndroid;
import com.ixbemex.utilities.ConversionUtil;
import com.ixbemex.utilities.CustomMenu;
import com.ixbemex.utilities.CustomMenuItem;
import com.ixbemex.xmlparser.XmlNodeBase;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

/**
 * Abstract: a subclass supplies getCurrentActivity, used as the context for some dialogs, and
 * toggleConfiguration, which runs after each module switch and each change in the count of open
 * dialogs. Many methods go through the static singleInstance rather than this, so they rely on
 * onCreate having stored the running instance.
 */
public abstract class BBSystem extends Activity implements
		BBModuleBase, BBModuleResources, BBModulePopup, BBModulePopup.Flags,
		View.OnKeyListener, DialogInterface.OnClickListener,
		CustomMenu.OnCustomMenuItemSelectedListener {
	/**
	 * Name of the private SharedPreferences file that holds every /DB/ property, both for reads
	 * and writes.
	 */
	private static final String PROPERTIES_DB_FILE = "properties_db";

	/**
	 * Fixed once per process from BBModule, then given to the EditText of the text-query dialog,
	 * so a click listener can find the typed text by this id.
	 */
	private static final int DIALOG_QUERY_TEXT_VIEWID = BBModule
			.getAndroidId();

	private String name = "none";
	private String moduleName = "System";

	/**
	 * Set by the first onCreate and cleared in onDestroy; getInstance, getActivity, sendMessage
	 * and the name getters all read it, so they return null or fail while no instance is live.
	 */
	private static BBSystem singleInstance = null;

	private boolean useCustomMenu;
	private CustomMenu mMenu;
	private BBModule currentModule;
	private String currentModuleName;

	/**
	 * Used as a counter of open dialogs: each dialogCreated adds one element and each
	 * dialogDismissed removes one. It is created only in configure, so the dialog methods depend
	 * on configure having run.
	 */
	private Vector dialogStates;
	Bundle savedInstanceState = null;
	/**
	 * Maps a request code from startActivityForResult to the module that asked for it, until
	 * onActivityResult delivers the result and drops the entry.
	 */
	Hashtable<Integer, BBModule> resultMap = null;
	/**
	 * Bottom-to-top history of shown modules; the top is the current view and the target of
	 * options and context menus.
	 */
	Stack<BBModule> viewStack = null;
	/**
	 * In-memory values of /Var/ properties, lost with the process, unlike /DB/ values.
	 */
	Hashtable<String, String> varProperties = null;
	LanguageEngine resStrings = null;

	public static final BBSystem getInstance() {
		return singleInstance;
	}
	
	public BBModule getCurrentModule() {
		return this.currentModule;
	}
	
	public String getCurrentModuleName() {
		return this.currentModuleName;
	}

	public final String getModuleName() {
		return singleInstance.moduleName;
	}

	public final String getName() {
		return singleInstance.name;
	}

	public abstract Activity getCurrentActivity();

	/**
	 * Applies the given configuration.
	 * 
	 * @param configuration
	 *            configuration information
	 * @return this instance
	 */
	public BBModuleBase configure(XmlNodeBase configuration) {
		// Writes onto the static instance rather than this, so the settings land on the live
		// activity whichever object configure is called on.
		singleInstance.name = configuration.getAttribute("name");
		singleInstance.useCustomMenu = configuration
				.getAttributeAsBool("custom_menu");
		this.dialogStates = new Vector();
		return singleInstance;
	}

	/**
	 * Calculates device taskbar Height
	 * 
	 * @return taskbar height
	 */
	public int getTaskBarHeight() {
		// Converts a fixed 25 dp to pixels for the current density and truncates: at density 1.5
		// this is 37.5, returned as 37.
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 25, getResources()
						.getDisplayMetrics());
	}

	/**
	 * Get useCustomMenu boolean
	 */
	public boolean usingCustomMenu() {
		return useCustomMenu;
	}

	/**
	 * Get if Phone is currently being used on landscape orientation
	 */
	public boolean phoneIsLandscape() {
		return BBStartupActivity.isLandscape;
	}

	/**
	 * Builds a fresh menu for currentModule, so it must run after that field is set; without the
	 * custom menu flag, mMenu is left as it is.
	 */
	private void createCustomMenu() {
		if (this.useCustomMenu) {
			int availableHeight = -1;
			if (this.phoneIsLandscape()) {
				int h = getScreenActualHeight(this);
				// In landscape this works out to about an eighth of the screen: for h = 800, 800 *
				// 0.75 / 8 = 75, times 8 is 600, 800 - 600 = 200, halved to 100. In portrait -1 is
				// passed.
				availableHeight = (int) (h - (h * 0.75 / 8) * 8) / 2;
			}
			mMenu = new CustomMenu(this, this, 2, 2, availableHeight);
			currentModule.buildCustomMenu(mMenu);
		}
	}

	/**
	 * Reads the height of the default display from the activity's window manager; getDisplayHeight
	 * reads heightPixels from DisplayMetrics instead.
	 */
	public int getScreenActualHeight(Activity a) {
		Display display = ((WindowManager) a.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		return display.getHeight();
	}

	public int getDisplayHeight(Activity a) {
		DisplayMetrics metrics = new DisplayMetrics();
		a.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	/**
	 * For the Detector module the layout follows the hardware keyboard: rotated when it is hidden,
	 * normal when it is out, and nothing shown when the state is undefined. Every other module
	 * gets the normal layout.
	 */
	protected void showCustomMenu() {
		Configuration configuration = getResources().getConfiguration();
		if (this.useCustomMenu && mMenu != null) {
			if (currentModuleName.equals("Detector")) {
				if (configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
					mMenu.showRotated(currentModule);
				} else if (configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
					mMenu.showNormal(currentModule);
				}
			} else {
				mMenu.showNormal(currentModule);
			}
		}
	}

	protected void hideCustomMenu() {
		if (this.useCustomMenu && mMenu != null) {
			mMenu.hide();
		}
	}

	/**
	 * Runs before every dialog shows, since dialog calls it first: it tells the Detector to stop
	 * while that module is current, records one more open dialog and lets the subclass adapt to
	 * the configuration.
	 */
	public void dialogCreated() {
		if (currentModuleName.equals("Detector")) {
			stopDetector();
		}
		this.dialogStates.add(Boolean.valueOf(true));
		this.toggleConfiguration(getResources().getConfiguration());
	}

	/**
	 * Builds a message for the deny_detector port of the detector module and sends it out through
	 * this system's dialog_dismissed port.
	 */
	private void stopDetector() {
		XmlNodeBase denyDetectorMessage = XmlNodeBase
				.createXmlNodeWithNameStatic("message");
		denyDetectorMessage.setAttribute("dstmodule", "detector");
		denyDetectorMessage.setAttribute("dstport", "deny_detector");
		sendMessage("dialog_dismissed", denyDetectorMessage);
	}

	/**
	 * Undoes one dialogCreated: while the Detector is current, each dismissal sends the allow
	 * message, then one entry is removed. A call with nothing recorded changes nothing, so the
	 * count cannot go below zero.
	 */
	public void dialogDismissed() {
		if (!this.dialogStates.isEmpty()) {
			if (currentModuleName.equals("Detector")) {
				startDetector();
			}
			this.dialogStates.remove(this.dialogStates.lastElement());
			this.toggleConfiguration(getResources().getConfiguration());
		}
	}

	/**
	 * Mirror of stopDetector: targets allow_detector and leaves through the dialog_created port.
	 */
	public void startDetector() {
		XmlNodeBase allowDetectorMessage = XmlNodeBase
				.createXmlNodeWithNameStatic("message");
		allowDetectorMessage.setAttribute("dstmodule", "detector");
		allowDetectorMessage.setAttribute("dstport", "allow_detector");
		sendMessage("dialog_created", allowDetectorMessage);
	}

	/**
	 * The name is appended directly to the data directory path, so it must begin with a separator
	 * to form a valid path. The copy goes into an extractedDBs folder on external storage under
	 * the same file name; an IOException is only logged.
	 */
	public void extractDB(String name) {
		File currentDBPath = new File(
				Environment.getDataDirectory() + name);
		File backupDB = new File(
				Environment.getExternalStorageDirectory(), "extractedDBs");
		if (!backupDB.exists()) {
			backupDB.mkdirs();
		}
		File path = new File(backupDB, currentDBPath.getName());
		try {
			path.createNewFile();
			copyFile(currentDBPath, path);
		} catch (IOException e) {
			Log.e("BBBasketDB", e.getMessage(), e);
		}
	}

	/**
	 * Copies the whole source with one transferTo from position 0; the finally block closes both
	 * channels even when the transfer throws.
	 */
	void copyFile(File src, File dst) throws IOException {
		FileChannel inChannel = new FileInputStream(src).getChannel();
		FileChannel outChannel = new FileOutputStream(dst).getChannel();
		try {
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} finally {
			if (inChannel != null)
				inChannel.close();
			if (outChannel != null)
				outChannel.close();
		}
	}

	/**
	 * Called when a message from another module (this includes the active
	 * module itself) is passed to its inports.
	 * 
	 * @param port
	 *            the local port name at which to operate
	 * @param message
	 *            the message
	 */
	public void call(String port, XmlNodeBase message) {
		// The navigation port checks three things in order: a switch of type back, a switch with a
		// to name, and an exit subnode.
		if (port.equals("navigation")) {
			XmlNodeBase config = message.getSubnodeByName("switch");
			if (config != null) {
				/*
				 * Check the type.
				 */
				String type = config.getAttribute("type");
				if (type != null) {
					if (type.equals("back")) {
						// Back pops one view and shows the new top; on the last view it finishes
						// the activity, but still goes on to read the to attribute and the exit
						// subnode.
						if (viewStack.size() > 1) {
							viewStack.pop();
							switchModule(viewStack.peek());
							return;
						} else {
							finish();
						}
					}
				}

				/*
				 * Check the to-name.
				 */
				String switchToName = config.getAttribute("to");
				if (switchToName != null) {
					BBModuleBase module = BBCore.getModule(switchToName);
					if (module != null) {
						if (module instanceof BBModule) {
							// make_base_view empties the history first, so the target then becomes
							// the only view.
							if (config.getAttributeAsBool("make_base_view")) {
								viewStack.clear();
							}
							// A module already anywhere in the stack is neither pushed again nor
							// shown.
							if (!viewStack.contains(module)) {
								viewStack.push((BBModule) module);
								switchModule((BBModule) module);
							}
						}
					}
				}
			}
			if (message.getSubnodeByName("exit") != null) {
				finish();
			}
		} else if (port.equals("popup")) {
			String title = getBBText(message.getSubnodeByName("title"));
			String text = getBBText(message.getSubnodeByName("text"));
			// Title and text may come from resid attributes or node bodies, as getBBText decides.
			singleInstance.dialog(title, text, 0, DIALOG_INFO, singleInstance);
		} else if (port.equals("clipboard")) {
			ClipboardManager cm = (ClipboardManager) this
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// Copies the body to the clipboard, then confirms with an info dialog built from
			// native resources.
			cm.setText(message.getBody());
			String title = this
					.getNativeResource("title_info");
			String text = this
					.getNativeResource("msg_saved_to_clipboard");
			singleInstance.dialog(title, text, 0, DIALOG_INFO, singleInstance);
		} else if (port.equals("system")) {
			// A non-empty call body opens the dialer through ACTION_DIAL with the trimmed number
			// as a tel: URI rather than placing the call; otherwise an about subnode, if present,
			// shows the about dialog.
			String number = message.getSubnodeByNameNN("call").getBody();
			if ((number != null) && number.length() > 0) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + number.trim()));
				startActivity(intent);
			} else {
				XmlNodeBase about = message.getSubnodeByName("about");
				if (about != null) {
					StringBuffer txt = new StringBuffer(getBBResource("RES_APP_NAME")
							+ " " + getBBResource("RES_FOR") + " "
							+ getBBResource("RES_ANDROID") + "\n\n");
					txt.append(getBBResource("RES_VERSION") + " "
							+ getBBProperty("/Sys/@FrameworkVersion") + "\n\n");
					txt.append("ClientID\n "
							+ getBBProperty("/Sys/@ClientID"));
					// group the client id into blocks for readability
					for(int i = 35; i > 0; i-=5){
						// Each insert counts back from the current end, and every new space falls
						// before the tail already split, so the last 35 characters become seven
						// 5-character blocks, each led by a space, provided the ClientID has at
						// least 35 characters. The newline at length - 24 then lands before the
						// last four blocks (4 × 6 = 24), so a 40-character ID shows its first 5
						// characters and three blocks on one line and four blocks on the next.
						txt.insert(txt.length() - i, ' ');
					}
					txt.insert(txt.length() - 24, '\n');
					txt.append("\n\n" + getBBResource("RES_IXBEMEX"));
					dialog(getNativeResource("about_dialog_caption"), txt
									.toString(), 0, DIALOG_INFO, singleInstance);
					return;
				}
			}
		} else if (BBModule.isPort("item", port)) {
			// An item request is answered with a menu-item node: a label copied from subnode 0, an
			// onclick anchored at the subport that sends a copy of subnode 1, plus a resid text
			// and an icon picked from the mimetype. A request without a mimetype gets no reply.
			String mimetype = message.getAttribute("mimetype");
			if (mimetype != null) {
				String subport = BBModule.subportName(port);
				XmlNodeBase item = XmlNodeBase.createXmlNodeWithNameStatic("item");
				XmlNodeBase onclick = XmlNodeBase.createXmlNodeWithNameStatic("onclick");
				item.addSubnode(onclick);
				XmlNodeBase send = XmlNodeBase.createXmlNodeWithNameStatic("send");
				onclick.addSubnode(send);
				XmlNodeBase mess = XmlNodeBase.createXmlNodeWithNameStatic("message");
				send.addSubnode(mess);
				// Precondition: subnode 0 becomes the item's label text, and subnode 1 (below)
				// is the payload sent on click.
				XmlNodeBase text = message.getSubnode(0).deepcopy();
				text.setName("text");
				item.addSubnode(text);
				onclick.setAttribute("anchor", subport);
				String imageSrc = null;
				String textResId = null;
				if (mimetype.equals("text/vnd.ixbemex.uri.tel")) {
					imageSrc = "tel.png";
					textResId = "RES_CV_TEL";
				} else if (mimetype.equals("text/vnd.ixbemex.uri.market")) {
					textResId = "RES_CV_MARKET";
					// The generic market type picks its icon from whichever platform property is
					// set, in this order. In the getBBProperty shown here, segs[2] of these ids is
					// Platform, which matches no /Sys case, so all three return null and no img
					// node is added unless getBBProperty is overridden.
					if (this.getBBProperty("/Sys/Platform/@iOS") != null) {
						imageSrc = "iphonemarket.png";
					} else if (this.getBBProperty("/Sys/Platform/@Android") != null) {
						imageSrc = "androidmarket.png";
					} else if (this.getBBProperty("/Sys/Platform/@SymbianOS") != null) {
						imageSrc = "symbianmarket.png";
					}
				} else if (mimetype.equals("text/vnd.ixbemex.uri.androidmarket")) {
					imageSrc = "androidmarket.png";
					textResId = "RES_CV_ANDROID_MARKET";
				} else if (mimetype.equals("text/vnd.ixbemex.uri.iosmarket")) {
					imageSrc = "iphonemarket.png";
					textResId = "RES_CV_IOS_MARKET";
				} else if (mimetype.equals("text/vnd.ixbemex.uri.symbianmarket")) {
					imageSrc = "symbianmarket.png";
					textResId = "RES_CV_SYMBIAN_MARKET";
				} else if (mimetype.equals("text/plain")) {
					imageSrc = "text.png";
					textResId = "RES_CV_TEXT";
				} else if (mimetype.equals("application/pdf")) {
					imageSrc = "pdf.png";
					textResId = "RES_CV_PDF";
				} else if (mimetype.equals("application/vnd.ms-excel")) {
					imageSrc = "excel.png";
					textResId = "RES_CV_EXCEL";
				} else if (mimetype.equals("application/vnd.ms-word")) {
					imageSrc = "word.png";
					textResId = "RES_CV_WORD";
				} else if (mimetype.equals("application/vnd.ms-powerpoint")) {
					imageSrc = "powerpoint.png";
					textResId = "RES_CV_POWERPOINT";
				} else if (mimetype.equals("video/*")) {
					imageSrc = "video.png";
					textResId = "RES_CV_VIDEO";
				} else if (mimetype.equals("text/html+itunesapp")) {
					imageSrc = "iphonemarket.png";
					textResId = "RES_CV_IOS_MARKET";
				} else if (mimetype.equals("application/vnd.symbian.install")) {
					imageSrc = "symbianmarket.png";
					textResId = "RES_CV_SYMBIAN_MARKET";
				} else {
					// Any other mimetype gets the unknown icon and no resid, so its extra text
					// node carries no resource reference.
					imageSrc = "unknown.png";
				}
				XmlNodeBase tmp = XmlNodeBase.createXmlNodeWithNameStatic("text");
				if (textResId != null) {
					tmp.setAttribute("resid", textResId);
				}
				item.addSubnode(tmp);
				if (imageSrc != null) {
					tmp = XmlNodeBase.createXmlNodeWithNameStatic("img");
					tmp.setAttribute("src", imageSrc);
					item.addSubnode(tmp);
				}
				mess.addSubnode(message.getSubnode(1).deepcopy());
				// The reply leaves through sendMessage on the same port the request came in on.
				sendMessage(port, item);
			}
		} else if (BBModule.isPort("specificitem", port)) {
			// Same item shape with a fixed download label and list icon and no copied label; it
			// goes straight to BBCore.sendMessage instead of being queued through runOnUiThread.
			String mimetype = message.getAttribute("mimetype");
			if (mimetype != null) {
				XmlNodeBase item = XmlNodeBase.createXmlNodeWithNameStatic("item");
				XmlNodeBase text = item.addCreateSubnode("text");
				text.setAttribute("resid", "RES_BASKET_DOWNLOAD");
				XmlNodeBase img = item.addCreateSubnode("img");
				img.setAttribute("src", "list.png");
				XmlNodeBase onclick = item.addCreateSubnode("onclick");
				XmlNodeBase send = onclick.addCreateSubnode("send");
				XmlNodeBase action = send.addCreateSubnode("message");
				String subport = BBModule.subportName(port);
				onclick.setAttribute("anchor", subport);
				action.addSubnode(message.getSubnode(1).deepcopy());
				BBCore
						.sendMessage(getInstance(), port,
								item);
			}
		} else if (port.equals("register")) {
			// The content must parse as an XML module description. Only when BBCore creates the
			// instance are its raw bytes saved as name.bcx in the private modules directory, which
			// onCreate reads back at the next start; the new instance is then told on a port built
			// from this port and its name, and an info dialog confirms. Any exception is only
			// printed, so a failed registration shows nothing to the user.
			Content content = Content.factoryCreate(message);
			if (content != null) {
				try {
					XmlNodeBase node = XmlNodeBase.createXmlNodeStatic(
							content.getRawBytesAsString().trim());
					if (BBCore.createModuleInstance(node)) {
						String instanceName = node.getAttribute("name");
						String fileName = instanceName + ".bcx";
						saveToFile("modules", fileName, content.getRawBytes());
						XmlNodeBase list = XmlNodeBase.createXmlNodeWithNameStatic("message");
						list.setAttribute("dstmodule", instanceName);
						list.setAttribute("dstport", port);
						BBCore.sendMessage(getInstance(), BBModule.buildPortName(
								port, instanceName), list);
						String title = this
								.getNativeResource("title_info");
						this.dialog(title, this.getBBResource("RES_BASKET_DOWNLOADED"), 0,
								DIALOG_INFO, singleInstance);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} else if (port.equals("unregister")) {
			// The done message goes out before the instance is removed; the stored file is deleted
			// only if BBCore reports the removal.
			String instanceName = message.getAttribute("name");
			XmlNodeBase unregisterDone = XmlNodeBase.createXmlNodeWithNameStatic("message");
			unregisterDone.setAttribute("dstmodule", instanceName);
			unregisterDone.setAttribute("dstport", port);
			sendMessage(port, unregisterDone);
			if (BBCore.removeModuleInstance(instanceName)) {
				deleteFile("modules", instanceName + ".bcx");
			}
		} else if (port.equals("start_progress_dialog")) {
			// The progress dialog is made once and reused; the stop port only hides it, so the
			// same object comes back on the next start.
			if (dialog == null) {
				dialog = new BBProgressDialog(this, getBBResource("RES_LOADING"), false);
			}
			dialog.show();
		} else if (port.equals("stop_progress_dialog")) {
			if (dialog != null) {
				dialog.hide();
			}
		} else if (port.startsWith("sync_")) {
			// The basket's sync events go on from here, for the routes that show them.
			sendMessage(port, XmlNodeBase.createXmlNodeWithNameStatic("message"));
		} else if (port.equals("dialog_created")) {
			this.dialogCreated();
		} else if (port.equals("dialog_dismissed")) {
			this.dialogDismissed();
		}
	}

	/**
	 * Called before this module will be removed. This method may modify this
	 * module for the last time, e.g., sending messages to other modules.
	 * 
	 */
	public void destroy() {

	}

	/**
	 * Sends the given message asynchronic into all connected inports.
	 * 
	 * @param srcPort
	 *            the local output port name at which to operate
	 * @param message
	 *            the message
	 */
	protected void sendMessage(String srcPort, XmlNodeBase message) {
		// Always sends as the static instance, whatever object this is.
		singleInstance.sendMessage(singleInstance, srcPort, message);
	}

	public Activity getActivity() {
		return BBSystem.singleInstance;
	}

	public View.OnKeyListener getViewOnKeyListener() {
		return BBSystem.singleInstance;
	}

	/**
	 * Wraps the class in an explicit Intent started from the live instance.
	 */
	public void startActivityForResult(BBModule requestor, Class activity) {
		this.startActivityForResult(requestor, new Intent(singleInstance,
				activity));
	}

	public void startActivityForResult(BBModule requestor, Intent intent) {
		// Request codes come from a static counter that is pre-incremented, so the first request
		// uses 1 and the codes keep rising across activity instances.
		resultMap.put(++activityResultID, requestor);
		BBSystem.this.startActivityForResult(intent, activityResultID);
	}

	public String getCurrentTime() {
		return Calendar.getInstance().getTime().toLocaleString();
	}

	public String getApplicationPath() {
		ApplicationInfo ai = this.getApplicationInfo();
		return ai.dataDir;
	}

	/**
	 * Returns null unless external storage reports MEDIA_MOUNTED; getAvailableStoragePath relies
	 * on that null to fall back to the application data directory.
	 */
	@Override
	public String getMemoryCardPath() {
		String path = null;
		File sdcard = Environment.getExternalStorageDirectory();
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			path = sdcard.getAbsolutePath();
		}
		return path;
	}

	public String getAvailableStoragePath() // allways ends with "/"
	{
		// With a card, a fixed subfolder is appended; without one, dataDir is used. Either way a
		// slash is added at the end.
		String path = this.getMemoryCardPath();
		if (path != null) {
			path += "/Android/data/com.ixbemex.mobileaccessor.android/";
		} else {
			path = this.getApplicationPath();
		}
		return path + "/";
	}

	public void sendMessage(BBModuleBase module, String srcPort,
			XmlNodeBase message) {
		// runOnUiThread queues the sender when called from another thread; on the UI thread
		// Android runs it at once, so delivery there is synchronous.
		runOnUiThread(new AsyncMessageSender(module, srcPort, message));
	}

	/**
	 * Carries one message to BBCore.sendMessage on the UI thread, with sender, port and message
	 * captured at construction.
	 */
	class AsyncMessageSender implements Runnable {
		BBModuleBase module;
		String srcPort;
		XmlNodeBase message;

		AsyncMessageSender(BBModuleBase module, String srcPort,
				XmlNodeBase message) {
			this.module = module;
			this.srcPort = srcPort;
			this.message = message;
		}

		public void run() {
			BBCore.sendMessage(module, srcPort, message);
		}
	}

	/**
	 * Sends the given message synchronic into all connected inports.
	 * 
	 * @param module
	 *            the sender module
	 * @param srcPort
	 *            the local output port name at which to operate
	 * @param message
	 *            the message
	 */
	public void sendSyncMessage(BBModuleBase module, String srcPort,
			XmlNodeBase message) {
		// Delivers on the caller's thread without going through runOnUiThread.
		BBCore.sendMessage(module, srcPort, message);
	}

	public int getDialogQueryTextViewID() {
		return DIALOG_QUERY_TEXT_VIEWID;
	}

	/**
	 * Stages the arguments in fields and calls showDialog with type as the dialog id, so each type
	 * has one cached dialog. Android runs onCreateDialog the first time an id is shown and
	 * onPrepareDialog on every show; both read these fields and then clear them. dialogCreated
	 * runs first, so each call is balanced by a later dismissal.
	 */
	public void dialog(String title, String message, int maxCount, int type,
			DialogInterface.OnClickListener listener) {
		this.dialogCreated();
		dialogTitle = title;
		dialogMessage = message;
		dialogMaxCount = maxCount;
		dialogListener = listener;
		dialogID = type;
		showDialog(type);
	}

	protected AlertDialog dlg;
	protected Context mContext;
	protected String dialogTitle = null;
	protected String dialogMessage = null;
	protected DialogInterface.OnClickListener dialogListener = null;
	protected int dialogID = 0;
	protected int dialogMaxCount = 0;

	/**
	 * Removes the cached dialog for the id, so the next showDialog builds it again, and counts one
	 * dismissal.
	 */
	public final void closeDialog(int id) {
		removeDialog(id);
		this.dialogDismissed();
	}

	/**
	 * Progress dialog shared by the start and stop ports; null until the first start.
	 */
	BBProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedInstanceState = savedInstanceState;
		// Only the first instance initializes; while singleInstance is still set, a later onCreate
		// only stores its saved state and sets no content view.
		if (singleInstance == null) {
			singleInstance = this;
			CVLogAndroid.init("/mnt/sdcard/log.txt", false, false);

			/*
			 * set the instance of this class
			 */
			BBModule.setSystem(this);
			BBModule.setPopup(this);
			BBModuleDeamon.setSystem(this);

			/*
			 * Create the BBCore
			 */
			new BBCore();
			resultMap = new Hashtable<Integer, BBModule>();
			viewStack = new Stack<BBModule>();
			varProperties = new Hashtable<String, String>();

			/*
			 * and read all the resources
			 */
			resStrings = LanguageEngine.getInstance();
			try {
				InputStream resIn = null;
				InputStream propIn = null;
				// If either locale file cannot be opened, both streams are reopened from the
				// English assets: with language de, resources.de and properties.de are tried
				// first, and a missing properties.de sends both to resources.en and properties.en.
				try {
					resIn = getAssets().open(
							"resources."
									+ Resources.getSystem().getConfiguration().locale
											.getLanguage());
					propIn = getAssets().open(
							"properties."
									+ Resources.getSystem().getConfiguration().locale
										.getLanguage());
				} catch (Exception ex) {
					resIn = getAssets().open("resources.en");
					propIn = getAssets().open("properties.en");
				}
				resStrings.LoadMacroResources(resIn);
				resStrings.loadPropertyResources(propIn);

				/*
				 * Read the config.xml
				 */
				InputStream in = getAssets().open("config.xml");
				InputStreamReader xmlReader = new InputStreamReader(
						new BufferedInputStream(in));
				XmlNodeBase doc = XmlNodeBase.createXmlNodeStatic();
				doc.parse(xmlReader);
				BBCore.configCore(doc);

				/*
				 * Read all installed modules.
				 */
				File dir = this.getDir("modules", Context.MODE_PRIVATE);
				// Every file in the private modules directory, such as those saved by the register
				// port, is parsed and handed to BBCore as a module instance.
				File[] moduleFiles = dir.listFiles();
				for (int i = 0; i < moduleFiles.length; i++) {
					xmlReader = new InputStreamReader(
							new BufferedInputStream(new FileInputStream(
									moduleFiles[i])));
					doc = XmlNodeBase.createXmlNodeStatic();
					doc.parse(xmlReader);
					BBCore.createModuleInstance(doc);
				}

				/*
				 * Start the BBCore or restore the saved view stack.
				 */
				if (savedInstanceState == null) {
					// A fresh start hands control to BBCore.
					BBCore.start();
				} else {
					// After recreation, the view stack is rebuilt from the names saved in
					// onSaveInstanceState, bottom first, each resolved with BBCore.getModule, and
					// the last one is shown.
					String[] viewNames = savedInstanceState
							.getStringArray("viewstack");
					for (int i = 0; i < viewNames.length; i++) {
						viewStack
								.add((BBModule) BBCore.getModule(viewNames[i]));
					}
					switchModule(viewStack.lastElement());
				}

			} catch (Exception ex) {
				// Any failure during setup is logged and shown in an error alert built on the live
				// instance.
				Log.v("BBSystem", "init", ex);
				new AlertDialog.Builder(singleInstance).setTitle(
						getBBResource("RES_ERROR")).setMessage(
						ex.toString() + ex.getStackTrace()).setPositiveButton(
						android.R.string.ok, null).show();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Names are stored bottom to top, the same order onCreate adds them back, so the top view
		// stays last.
		List<String> moduleNames = new ArrayList<String>();
		for (int i = 0; i < viewStack.size(); i++) {
			BBModule module = viewStack.get(i);
			moduleNames.add(module.getName());
		}
		outState.putStringArray("viewstack", moduleNames.toArray(new String[0]));
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// Modules are destroyed and the static links cleared, so a later onCreate finds no
		// singleInstance and runs the whole setup again.
		if (useCustomMenu) {
			mMenu.hide();
		}
		BBCore.destroyAll();
		singleInstance = null;
		BBModule.setSystem(null);
		BBModuleDeamon.setSystem(null);
		super.onDestroy();
	}

	private void saveToFile(String path, String fileName, byte[] data)
			throws IOException {
		File dir = this.getDir(path, Context.MODE_PRIVATE);
		File theFile = new File(dir, fileName);
		// The canonical parent of the target must equal the canonical directory, so a name that
		// resolves elsewhere is refused with an IOException before anything is written: for
		// ../x.bcx or a/x.bcx the parent is not modules.
		File parent = theFile.getCanonicalFile().getParentFile();
		if (parent == null || !parent.equals(dir.getCanonicalFile())) {
			throw new IOException("Invalid file name: " + fileName);
		}
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(theFile));
			out.write(data);
			out.flush();
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * Scans the listing and deletes the first entry whose name equals fileName exactly; a missing
	 * file is ignored.
	 */
	private void deleteFile(String path, String fileName) {
		File dir = this.getDir(path, Context.MODE_PRIVATE);
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			File temp = files[i];
			if (temp.getName().equals(fileName)) {
				temp.delete();
				break;
			}
		}
	}

	/**
	 * Implemented by the subclass; called with the current configuration after each module switch
	 * and each change in open dialogs.
	 */
	abstract protected void toggleConfiguration(Configuration newConfig);

	/**
	 * Order matters: currentModule is set first because createCustomMenu and showCustomMenu read
	 * it, the old menu is hidden before the new one is built, and the view is detached from any
	 * previous parent because Android refuses to add a view that already has one.
	 */
	private void switchModule(BBModule module) {
		currentModule = module;
		currentModuleName = module.getModuleName();
		this.hideCustomMenu();
		ViewGroup vg = (ViewGroup) module.getParent();
		if (vg != null) {
			vg.removeAllViews();
		}
		BBSystem.this.setContentView(module);
		this.toggleConfiguration(getResources().getConfiguration());
		BBSystem.this.createCustomMenu();
		// The module learns it became visible through a navigation message addressed to itself
		// with a switch whose to attribute is true.
		module.sendMessage("navigation", XmlNodeBase
				.createXmlNodeStatic("<message dstmodule=\""
				+ module.getName()
				+ "\" dstport=\"navigation\"><switch to=\"true\"/></message>"));
		// Detector and SplashScreen run full screen; every other module clears the flag, so
		// leaving them restores the status bar.
		if (currentModuleName.equals("Detector")
				|| currentModuleName.equals("SplashScreen")) {
			this.setFullScreen(true);
		} else {
			this.setFullScreen(false);
		}
		this.showCustomMenu();
		// For the List module with the custom menu, child 1 of the module is passed as its list
		// view to adjust the layout.
		if (currentModuleName.equals("List") && useCustomMenu) {
			((BBList) currentModule).setListLayoutParams((AbsListView) currentModule
					.getChildAt(1));
		}
	}

	protected boolean allDialogsClosed() {
		return this.dialogStates.isEmpty();
	}

	/**
	 * Sets or clears only FLAG_FULLSCREEN and writes the attributes back, leaving the other window
	 * flags as they were.
	 */
	private void setFullScreen(boolean fullScreen) {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		if (fullScreen) {
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		} else {
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}
		getWindow().setAttributes(attrs);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Unknown request codes are ignored; a matching requestor gets the result once and its
		// entry is removed.
		BBModule requestor = resultMap.get(Integer
				.valueOf(requestCode));
		if (requestor != null) {
			requestor.onActivityResult(resultCode, data);
			resultMap.remove(Integer.valueOf(requestCode));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed in every case: on the last view it finishes the activity, otherwise it
		// pops and shows the new top, the same rule as the navigation port's back switch.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (viewStack.size() > 1) {
					viewStack.pop();
					switchModule(viewStack.peek());
				} else {
					finish();
				}
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public byte getPlatform() {
		return 0x0C;
	}

	public byte getCaptureType() {
		return 1;
	}

	public byte[] getVersion() {
		byte[] bs = new byte[6];
		bs[0] = 4;
		bs[1] = 0;
		bs[2] = 7;
		bs[3] = 0;
		bs[4] = 0;
		bs[5] = this.getPlatform();
		return bs;
	}

	/**
	 * Joins bytes 0, 1, 2, 4 and 3 in that order, leaving out the platform byte.
	 */
	public String getVersionAsString() {
		byte[] version = this.getVersion();
		StringBuffer buffer = new StringBuffer();
		buffer.append(version[0]);
		buffer.append(".");
		buffer.append(version[1]);
		buffer.append(".");
		buffer.append(version[2]);
		buffer.append(".");
		buffer.append(version[4]);
		buffer.append(".");
		buffer.append(version[3]);
		return buffer.toString();
	}

	public byte[] getApplicationId() {
		// The device id is forced to exactly 20 characters: longer ids are cut, shorter ones
		// padded with '*', so 12345 becomes 12345 followed by fifteen '*'. With no id a fixed
		// fallback string is used; the result is its UTF-8 bytes, or null if encoding throws.
		TelephonyManager deviceManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String phoneID = deviceManager.getDeviceId();
		if (phoneID != null && phoneID.length() > 20) {
			phoneID = phoneID.substring(0, 20);
		} else if (phoneID != null) {
			while (phoneID.length() < 20) {
				phoneID += "*";
			}
		}

		byte[] bytes = null;

		try {
			if (phoneID == null) {
				phoneID = "000000000000000";
			}
			bytes = phoneID.getBytes("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}

	public String getBBProperty(String propertyID) {
		// Ids split on /, so /Sys/@ClientID gives an empty first segment, root Sys and key
		// @ClientID; only segs[2] is read as the key. Roots are Str (loaded property resources),
		// Var (memory), DB (SharedPreferences, empty string when unset) and Sys (fixed answers);
		// any other root or unmatched Sys key returns null.
		String[] segs = propertyID.split("/");
		if (segs.length < 2) {
			return null;
		} else if ("Str".equals(segs[1])) {
			return resStrings.getPropertyValueAsString(segs[2]);
		} else if ("Var".equals(segs[1])) {
			return varProperties.get(segs[2]);
		} else if ("DB".equals(segs[1])) {
			SharedPreferences db = getSharedPreferences(PROPERTIES_DB_FILE,
					Context.MODE_PRIVATE);
			return db.getString(segs[2], "");
		} else if ("Sys".equals(segs[1])) {
			if ("Key".equals(segs[2])) {
				return "true";
			}
			if ("imei".equals(segs[2])) {
				TelephonyManager tm = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
				return tm.getDeviceId();
			}
			if ("@LocationSavePossible".equals(segs[2])) {
				return "";
			}
			if ("@HasAppLoaderSplash".equals(segs[2])) {
				return "";
			}
			if ("@VoiceCall".equals(segs[2])) {
				return "true";
			}
			if ("@Sms".equals(segs[2])) {
				return "true";
			}
			if ("@BrowserBookmarkSavePossible".equals(segs[2])) {
				return "true";
			}
			if ("@TouchScreen".equals(segs[2])) {
				return "true";
			}
			if ("@SaveToClipboardPossible".equals(segs[2])) {
				return "true";
			}
			if ("@BackCamera".equals(segs[2])) {
				return "true";
			}
			if ("@FrameworkVersion".equals(segs[2])) {
				byte[] v = getVersion();
				return v[0] + "." + v[1] + "." + v[2] + "." + v[3] + "." + v[4]
						+ "." + v[5];
			}
			if ("@ClientID".equals(segs[2])) {
				return ConversionUtil.byteArrayToHexString(getApplicationId());
			}
		}
		return null;
	}

	public void setBBProperty(String propertyID, String value)
			throws BBException {
		// Only /Var/ and /DB/ ids are writable, and only with a key segment. Any other id with at
		// least two segments throws BBException, while one with fewer, such as an empty string, is
		// ignored. DB writes are committed synchronously.
		String[] segs = propertyID.split("/");
		if (segs.length >= 2) {
			if (propertyID.startsWith("/Var/")) {
				if (segs.length > 2) {
					varProperties.put(segs[2], value);
				}
			} else if (propertyID.startsWith("/DB/")) {
				if (segs.length > 2) {
					SharedPreferences db = getSharedPreferences(PROPERTIES_DB_FILE,
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = db.edit();
					editor.putString(segs[2], value);
					editor.commit();
				}

			} else {
				throw new BBException("Attribute cannot be set");
			}
		}
	}

	public String getBBText(XmlNodeBase textNode) {
		// Falls back in order to the resource named by resid, the node body, then the resid
		// itself, so resid RES_X with no resource and no body returns RES_X.
		if (textNode == null) {
			return null;
		}
		String res = null;
		String resId = textNode.getAttribute("resid");
		if (resId != null) {
			res = getBBResource(resId);
		}
		if (res == null) {
			res = textNode.getBody();
		}
		if (res == null) {
			res = resId;
		}
		return res;
	}

	public String getBBResource(String id) {
		return resStrings.getPropertyValueAsString(id);
	}

	public String getNativeResource(String id) {
		return resStrings.getMacroValueAsString(id);
	}

	/**
	 * Returns -1 for every id.
	 */
	public int r(String id) {
		return -1;
	}

	/**
	 * Rebuilds the options menu from the module on top of the view stack,
	 * unless the custom menu is used.
	 * 
	 * @param menu
	 *            the options menu
	 * @return true if the menu has entries to show
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Without the custom menu, the options menu is cleared and rebuilt from the top view on
		// every opening; it shows if either the framework or the module reports entries.
		if (!useCustomMenu) {
			menu.clear();
			boolean superRet = super.onPrepareOptionsMenu(menu);
			boolean ret = viewStack.peek().buildMenu(menu);
			return superRet || ret;
		} else {
			return super.onPrepareOptionsMenu(menu);
		}
	}

	/**
	 * Passes a selected options menu item to the module on top of the view
	 * stack, unless the custom menu is used.
	 * 
	 * @param item
	 *            the selected item
	 * @return true if the item was handled, false otherwise.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (!useCustomMenu) {
			boolean superRet = super.onOptionsItemSelected(item);
			boolean ret = viewStack.peek().handleMenuItemsSelected(item);
			return superRet || ret;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Builds the context menu from the module on top of the view stack.
	 * 
	 * @param menu
	 *            the context menu builder
	 * @param menuInfo
	 *            information about the view for which the context menu is being
	 *            built.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Cleared after the framework call so only the top module's entries remain.
		menu.clear();
		viewStack.peek().buildContextMenu(menu, menuInfo);
	}

	/**
	 * Passes a selected context menu item to the module on top of the view
	 * stack.
	 * 
	 * @param item
	 *            the selected menu item
	 * @return true if the menu item was handled, false otherwise
	 */
	public boolean onContextItemSelected(MenuItem item) {
		boolean superRet = super.onOptionsItemSelected(item);
		boolean ret = viewStack.peek().handleMenuItemsSelected(item);
		return superRet || ret;
	}

	/**
	 * Builds the dialog for a type on its first show. The text-query and info dialogs use the
	 * subclass activity as context, the others the live instance; every branch reads the fields
	 * staged by dialog.
	 */
	protected Dialog onCreateDialog(final int type) {
		mContext = getCurrentActivity();
		EditText textEntryView;
		switch (type) {
		case DIALOG_QUERY_TEXT:
			textEntryView = new EditText(mContext);
			textEntryView.setId(this.getDialogQueryTextViewID());
			textEntryView
					.setText(dialogMessage == null ? "" : dialogMessage);
			dlg = new AlertDialog.Builder(mContext).setTitle(dialogTitle)
					.setView(textEntryView).setPositiveButton(
							this
									.getNativeResource("command_ok"),
							dialogListener).setNegativeButton(
							this
									.getNativeResource("command_cancel"),
							dialogListener).create();
			break;
		case DIALOG_QUERY_YN:
			dlg = new AlertDialog.Builder(singleInstance).setTitle(dialogTitle)
					.setMessage(dialogMessage).setPositiveButton(
							this
									.getNativeResource("command_ok"),
							dialogListener).setNegativeButton(
							this
									.getNativeResource("command_cancel"),
							dialogListener).create();
			break;
		case DIALOG_INFO:
			dlg = new AlertDialog.Builder(mContext).setTitle(dialogTitle)
					.setMessage(dialogMessage).setPositiveButton(
							this
									.getNativeResource("command_ok"),
							dialogListener).create();
			break;
		default:
			dlg = new AlertDialog.Builder(singleInstance).setTitle(dialogTitle)
					.setMessage(dialogMessage).setPositiveButton(
							this
									.getNativeResource("command_ok"),
							dialogListener).create();
			break;
		}// end switch
		// Clearing dialogID here makes the onPrepareDialog call that Android makes right after
		// creation leave the new dialog as built.
		dialogTitle = null;
		dialogMessage = null;
		dialogMaxCount = 0;
		dialogListener = null;
		dialogID = 0;
		// On dismissal, info, text-query and select-account dialogs are removed so the next show
		// builds them anew; other types stay cached and are refreshed by onPrepareDialog. Every
		// dismissal counts one closed dialog.
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

			public void onDismiss(DialogInterface dialog) {
				if (type == DIALOG_INFO) {
					removeDialog(DIALOG_INFO);
				}
				if (type == DIALOG_QUERY_TEXT) {
					removeDialog(DIALOG_QUERY_TEXT);
				}
				if (type == DIALOG_SELECT_ACCOUNT) {
					removeDialog(DIALOG_SELECT_ACCOUNT);
				}
				BBSystem.this.dialogDismissed();
			}
		});
		return dlg;
	}

	/**
	 * Runs on every show; it applies staged values only when dialog set a non-zero dialogID, then
	 * clears them.
	 */
	protected void onPrepareDialog(int type, Dialog dialog) {
		if (dialog instanceof AlertDialog) {
			if (dialogID != 0) {
				AlertDialog dlg = (AlertDialog) dialog;
				switch (type) {
					case DIALOG_QUERY_TEXT:
						dlg.setTitle(dialogTitle);
						break;
					case DIALOG_QUERY_YN:
						dlg.setTitle(dialogTitle);
						dlg.setMessage(dialogMessage);
						// The cached dialog's buttons answer this call's listener.
						dlg.setButton(DialogInterface.BUTTON_POSITIVE, getNativeResource("command_ok"), dialogListener);
						dlg.setButton(DialogInterface.BUTTON_NEGATIVE, getNativeResource("command_cancel"), dialogListener);
						break;
					case DIALOG_INFO:
						dlg.setTitle(dialogTitle);
						dlg.setMessage(dialogMessage);
						break;
					default:
						dlg.setTitle(dialogTitle);
						break;
				}
				dialogTitle = null;
				dialogMessage = null;
				dialogMaxCount = 0;
				dialogListener = null;
				dialogID = 0;
			}
		}

	}

	/**
	 * Listener for the popups raised by call; clicks need no action, as the dismiss listener does
	 * the bookkeeping.
	 */
	public void onClick(DialogInterface dialog, int button) {
	}

	/**
	 * Source of request codes for startActivityForResult; static, so it persists across activity
	 * instances.
	 */
	private static int activityResultID = 0;

	/**
	 * Custom menu selections go to currentModule by the item's id object.
	 */
	public void onCustomMenuOptionItemSelected(CustomMenuItem selection) {
		currentModule.executeOption(selection.getIdObject());
	}

	/**
	 * Shows the custom menu again when the activity returns to the front; onPause hides it.
	 */
	protected void onResume() {
		this.showCustomMenu();
		super.onResume();
	}

	protected void onPause() {
		this.hideCustomMenu();
		super.onPause();
	}

	/**
	 * Returns false so no key passed through this listener is consumed.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}
}
