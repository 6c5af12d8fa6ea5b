package com.ixbemex.bee2bee;

import com.ixbemex.content.Content;
import com.ixbemex.content.UriContent;
import com.ixbemex.utilities.URLUTF8Encoder;
import com.ixbemex.xmlparser.XmlNodeBase;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Class to simplify the construction of the URLs for order and, 
 * if configured, for synchronization with the server.
 * It needs XML configuration with order and optionally sync, 
 * on the following format:
 *
 * &lt;config&gt; 
 * &lt;order&gt;order url&lt;/order&gt; 
 * &lt;sync type="HttpGet"&gt;sync url&lt;/sync&gt; 
 * &lt;/config&gt;
 *
 */
public class BBBasketUrlBuilder implements BBBasketBaseConstants {
// constants:    
    private static final String HTTP_GET = "HttpGet";
    private static final String HTTP_POST = "DirectHttpPost";
    
    private static final int METHOD_GET = 0;
    private static final int METHOD_POST = 1;

// members:
    BBModuleResourcesBase resources;
    
    String orderUrl;

    int orderType;

    String syncUrl;

    int syncType;
    
    String prefix;
    String filePath;
    
// constructor
    public BBBasketUrlBuilder(BBModuleResourcesBase res, XmlNodeBase collector, String filePath) {
        // Reads the order and sync URLs from the configuration children and builds the query
        // prefix that every request starts with. Children with other names are ignored. A missing
        // order or sync child leaves that URL null.
        this.resources = res;
        int i;
        for (i = 0; i < collector.getSubnodeCount(); i++) {
            XmlNodeBase node = collector.getSubnode(i);
            String name = node.getName();
            if (name.equals("order")) {
                setOrderUrl(node);
            } else if (name.equals("sync")) {
                setSyncUrl(node);
            }
        }
        // create url prefix
        StringBuffer buff = new StringBuffer();
        // The prefix opens the query string, e.g. "?v=<version>&u=<hex id>". The configured order
        // and sync URLs are later put in front of it unchanged, so they are expected to end where
        // a query can begin.
        buff.append("?v=");
        buff.append(resources.getVersionAsString());
        buff.append("&u=");
        // application id as hex string
        buff.append(Content.toHexString(resources.getApplicationId()));
        prefix = buff.toString();
        this.filePath = filePath;
    }

    /**
     * Generates XML representation of request to download given file item
     * @param file XML representation of download item
     * @return XML representation of request to download given file item, or null if the item has no file
     */
    XmlNodeBase getFileUrl(XmlNodeBase file) {
        // Returns null when the item has no "file" attribute. The file name is URL-encoded, but
        // the ct token is appended as it is, and a missing ct appears as the text "null".
        XmlNodeBase response = null;
        String fileName = file.getAttribute("file");
        if (fileName != null) {
            long mils = System.currentTimeMillis();
            
            // 1. url
            String token = file.getAttribute("ct");
            StringBuffer buffer = new StringBuffer();
            buffer.append(prefix);
            // The current time in milliseconds makes each generated URL distinct.
            buffer.append("&t=").append(mils);
            buffer.append("&file=").append(URLUTF8Encoder.encode(fileName));
            buffer.append("&ct=").append(token);
            // The checksum covers only the query built so far. The base URL is inserted afterwards
            // and "&c=" comes last, so neither is part of the checksummed text.
            int checksum = calculateCheckSum(buffer.toString());
            buffer.append("&c=").append(checksum);
            buffer.insert(0, syncUrl);
            UriContent uri = new UriContent(buffer.toString(), null);

            // 2. token
            response = XmlNodeBase.createXmlNodeWithNameStatic("message");
            response.setAttribute("file", fileName);
            response.setAttribute("path", filePath);
            response.setAttribute("token", token);
            response.addSubnode(uri.toXml());
        }
        return response;
    }

    /**
     * Generates XML representation of request to update a database
     * @param db XML representation of the database
     * @param dbt Database token
     * @return XML representation of request to update database, or null if the database has no name
     */
    XmlNodeBase updateDBUrl(XmlNodeBase db, String dbt) {
        // Returns null when the database has no "name". Neither name nor dbt is URL-encoded, so
        // both are expected to hold URL-safe characters.
        XmlNodeBase response = null;
        String name = db.getAttribute("name");
        if (name != null) {
            long mils = System.currentTimeMillis();
            
            // url
            StringBuffer buffer = new StringBuffer();
            buffer.append(prefix);
            buffer.append("&t=").append(mils);
            buffer.append("&dbt=").append(dbt);
            buffer.append("&db=").append(name);
            int checksum = calculateCheckSum(buffer.toString());
            buffer.append("&c=").append(checksum);
            buffer.insert(0, syncUrl);
            UriContent uri = new UriContent(buffer.toString(), null);

            // tokens
            response = XmlNodeBase.createXmlNodeWithNameStatic("message");
            response.setAttribute("token", dbt);
            response.setAttributeAsBool("chunks", true);
            // 180000 ms is three minutes, used for both the socket and the connection timeout.
            response.setAttributeAsInt("socket_timeout", 180000);
            response.setAttributeAsInt("connection_timeout", 180000);
            response.addSubnode(uri.toXml());
        }
        return response;
    }

    /**
     * Generates XML representation of request to synchronize databases and file groups
     * @param dbt Database token
     * @param fgt File group token
     * @param fdt File description token
     * @return XML representation of request to synchronize databases and file groups
     */
    XmlNodeBase syncUrl(String dbt, String fgt, String fdt) {
        // Unlike the other builders this always returns a message. Null tokens appear as the text
        // "null" in the query.
        long mils = System.currentTimeMillis();
        
        // url
        StringBuffer buffer = new StringBuffer();
        buffer.append(prefix);
        buffer.append("&t=").append(mils);
        buffer.append("&dbt=").append(dbt);
        buffer.append("&fgt=").append(fgt);
        buffer.append("&fdt=").append(fdt);
        int checksum = calculateCheckSum(buffer.toString());
        buffer.append("&c=").append(checksum);
        buffer.insert(0, syncUrl);
        UriContent uri = new UriContent(buffer.toString(), null);

        // message
        XmlNodeBase response = XmlNodeBase.createXmlNodeWithNameStatic("message");
        response.addSubnode(uri.toXml());
        return response;
    }
    
    private int calculateCheckSum(String text) {
        // checksum is not computed, always 0
        return 0;
    }
    
    /**
     * Generates XML representation of request to checkout items in the hashtable
     * @param items Hashtable of items using item id as key and quantity as value
     * @return XML representation of request to checkout items
     */
    XmlNodeBase checkout(Hashtable items) {
        UriContent uri;
        // Any type but DirectHttpPost builds a GET URL with the items in the query. POST hands the
        // table to UriContent unchanged, without prefix, timestamp or checksum.
        if (orderType != METHOD_POST) {
            StringBuffer products = new StringBuffer();
            Enumeration keys = items.keys();
            // Each id and each quantity is followed by "%09", an encoded tab, so {A=2, B=1} can
            // give "A%092%09B%091%09". The order follows the Hashtable enumeration, not insertion,
            // and an empty table gives an empty p value.
            while(keys.hasMoreElements()) {
                Object key = keys.nextElement();
                products.append(key.toString()).append("%09");
                products.append(items.get(key).toString()).append("%09");
            }

            StringBuffer buffer = new StringBuffer();
            buffer.append(prefix);
            buffer.append("&t=").append(System.currentTimeMillis());
            buffer.append("&p=").append(products.toString());
            int checksum = calculateCheckSum(buffer.toString());
            buffer.append("&c=").append(checksum);
            buffer.insert(0, orderUrl);
            uri = new UriContent(buffer.toString(), null);
        } else {
            uri = new UriContent(orderUrl, null, items);
        }

        XmlNodeBase response = XmlNodeBase.createXmlNodeWithNameStatic("message");
        response.addSubnode(uri.toXml());
        return response;
    }

    void setOrderUrl(XmlNodeBase order) {
        // The URL text is the first child, resolved through getBBText. A missing type attribute
        // counts as HttpGet, and any type other than DirectHttpPost, compared ignoring case,
        // selects GET.
        orderUrl = resources.getBBText(order.getSubnode(0));
        if (order.getAttributeDef("type", HTTP_GET).equalsIgnoreCase(HTTP_POST)) {
            orderType = METHOD_POST;
        } else {
            orderType = METHOD_GET;
        }
    }

    void setSyncUrl(XmlNodeBase sync) {
        // Same rules as setOrderUrl.
        syncUrl = resources.getBBText(sync.getSubnode(0));
        if (sync.getAttributeDef("type", HTTP_GET).equalsIgnoreCase(HTTP_POST)) {
            syncType = METHOD_POST;
        } else {
            syncType = METHOD_GET;
        }
    }
}
