package com.ixbemex.bee2bee;

import com.ixbemex.xmlparser.XmlNodeBase;

/**
 * A post request that also carries the name and optional directory of a file to upload.
 */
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
	
	public BBFileUploadRequest(String groupID_in, String inodeID_in, String sourceID_in, String destinationID_in, String fileName_in, String contentType_in)
	{
		// With this constructor the upload path stays null.
		this(groupID_in, inodeID_in, sourceID_in, destinationID_in, fileName_in, null, contentType_in);
	}
	
	public BBFileUploadRequest(String groupID_in, String inodeID_in, String sourceID_in, String destinationID_in, String fileName_in, String filePath_in, String contentType_in)
	{
		super(groupID_in, inodeID_in, sourceID_in, destinationID_in, contentType_in);
		uploadFileName = fileName_in;
		uploadFilePath = filePath_in;
	}

	public BBFileUploadRequest(XmlNodeBase uploadNode)
	{
		super(uploadNode);
		// Read from the "file" and "path" attributes of the request node.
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
