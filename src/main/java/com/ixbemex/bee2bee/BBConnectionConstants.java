/*
 * Shared string names for the connection module: the ports it receives on and answers through, the
 * XML attribute names used in its messages, and the status values those messages can carry.
 * BBConnection implements this interface, so the names are visible there unqualified. Its call
 * method still compares port names as string literals, so renaming a value here does not change
 * its routing.
 */
package com.ixbemex.bee2bee;

public interface BBConnectionConstants extends BBModuleBaseConstants   {
    String BBCONNECTION_DEFAULT_CONTENT_TYPE = "text/plain";
    String BBCONNECTION_MODULE_PORT_POST = "post";
    String BBCONNECTION_MODULE_PORT_RESPONSE = "response";
    String BBCONNECTION_MODULE_PORT_REQUEST_RAW = "request_raw";
    String BBCONNECTION_MODULE_PORT_CANCEL = "cancel";
    String BBCONNECTION_MODULE_PORT_UPLOAD = "upload";
    String BBCONNECTION_PORT_REQUEST = "request";
    String BBCONNECTION_MODULE_PORT_STATUS = "status";
    String BBCONNECTION_XML_ATTR_STATUS = "status";
    String BBCONNECTION_XML_ATTR_TIMEOUT = "timeout";
    String BBCONNECTION_XML_ATTR_FILE = "file";
    String BBCONNECTION_XML_ATTR_FILE_PATH = "path";
    String BBCONNECTION_XML_ATTR_ERROR = "error";
    String BBCONNECTION_XML_ATTR_ERROR_CODE = "error_code";
    String BBCONNECTION_XML_ATTR_ALWAYS_ON = "always_on";
    String BBCONNECTION_XML_ATTR_CONTENT_TYPE = "content_type";
    String BBCONNECTION_XML_STATUS_EXECUTING="executing";
    String BBCONNECTION_XML_STATUS_OK="ok";
    String BBCONNECTION_XML_STATUS_FAILED="failed";
    String BBCONNECTION_XML_STATUS_STEP ="step";
    String BBCONNECTION_XML_STATUS_UNKNOWN="unknown";
    String BBCONNECTION_XML_STATUS_NO_MORE_REQUESTS="no_more_requests";
    String BBCONNECTION_XML_STATUS_STOP_EXECUTING="stop_executing";
    String BBCONNECTION_XML_STATUS_CANCEL="cancel";
    String BBCONNECTION_XML_STATUS_CONNECTED="connected";
    String BBCONNECTION_XML_STATUS_DISCONNECTED="disconnected";
}
