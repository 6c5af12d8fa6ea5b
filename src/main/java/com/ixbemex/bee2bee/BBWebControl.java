/*
 * Opens content with an external viewer. On "display_external" or "display_internal", which behave
 * the same, it builds Content from the "Content" subnode of the message. If that content is one of
 * the listed URI-based types, its URI is launched as an ACTION_VIEW intent. Any other content type
 * does nothing, and any other port goes to BBModule.
 */
package com.ixbemex.bee2bee;

import android.content.Intent;
import android.net.Uri;

import com.ixbemex.content.CVUrlManageContent;
import com.ixbemex.content.Content;
import com.ixbemex.content.EmailContent;
import com.ixbemex.content.GeoContent;
import com.ixbemex.content.MarketContent;
import com.ixbemex.content.SmsContent;
import com.ixbemex.content.TelContent;
import com.ixbemex.content.UriContent;
import com.ixbemex.xmlparser.XmlNodeBase;

/**
 * A module for launching external application activities
 */
public class BBWebControl extends BBModule {
	static final String BBWEBCONTROL_PORT_DISPLAY_EXTERNAL				= "display_external";
	static final String BBWEBCONTROL_PORT_DISPLAY_INTERNAL				= "display_internal";

    /**
	 * Construct
	 */
	public BBWebControl() {
	}

    /**
     * Module interface implementation
     * @param port
     * @param data
     */
	public void call(String port, XmlNodeBase data) {
		if (port.equals(BBWEBCONTROL_PORT_DISPLAY_EXTERNAL) || port.equals(BBWEBCONTROL_PORT_DISPLAY_INTERNAL)) {
            Content content = Content.factoryCreate(data.getSubnodeByName("Content"));
			// The branch casts to UriContent, so each listed type has to be a UriContent for the
			// cast to succeed.
			if (content instanceof EmailContent ||
				content instanceof GeoContent ||
				content instanceof SmsContent ||
				content instanceof TelContent ||
                content instanceof MarketContent ||
				content instanceof CVUrlManageContent ||
				content instanceof UriContent){
                UriContent uri = ((UriContent)content);
                launchActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(uri.getUri())));
            }
		} else {
			super.call(port, data);
		}
	}

    /**
     * Launched Activity completion callback
     * @param resultCode
     * @param data
     */
    protected void onActivityResult(int resultCode, Intent data) {
    }

	/**
	 * Module configuration
	 */
    public BBModule configure(XmlNodeBase configuration) {
        super.configure(configuration);
        return this; 
    }

}
