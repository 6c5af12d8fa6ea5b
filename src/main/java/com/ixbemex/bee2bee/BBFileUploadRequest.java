/*
 * Post request that also records the name of a file to upload and an optional directory for it.
 * Both values come either from constructor arguments or from the "file" and "path" attributes of
 * an XML request node. The six-argument constructor passes a null path to the seven-argument one.
 * The two accessors return the stored values unchanged.
 */
package com.ixbemex.bee2bee;

import com.ixbemex.xmlparser.XmlNodeBase;

public class BBFileUploadRequest extends BBPostRequest
{
	String uploadFileName;
	String uploadFilePath;
	
	protected BBFileUploadRequest()
	{
		super();
		uploadFileName = null;
		uploadFilePath = null;
	}
	
	public BBFileUploadRequest(String uri_in, String sourceModule_in, String sourcePort_in, String token_in, String fileName_in, String contentType_in)
	{
		this(uri_in, sourceModule_in, sourcePort_in, token_in, fileName_in, null, contentType_in);
	}
	
	public BBFileUploadRequest(String uri_in, String sourceModule_in, String sourcePort_in, String token_in, String fileName_in, String filePath_in, String contentType_in)
	{
		super(uri_in, sourceModule_in, sourcePort_in, token_in, contentType_in);
		uploadFileName = fileName_in;
		uploadFilePath = filePath_in;
	}

	public BBFileUploadRequest(XmlNodeBase uploadNode)
	{
		super(uploadNode);
		uploadFileName = uploadNode.getAttribute("file");
		uploadFilePath = uploadNode.getAttribute("path");
	}
	
	
	public String fileUploadName()
	{
		return uploadFileName;
	}
	
	public String fileUploadPath()
	{
		return uploadFilePath;
	}
}
