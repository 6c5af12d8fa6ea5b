/*
 * Writes response data to a temporary file in a target directory and gives the file its final name
 * once the data is complete. appendData may be called any number of times, and finish must follow.
 * On the first appendData call the directory, the temporary file and the output stream are
 * created. Each call writes its bytes and flushes them. finish closes the stream and renames the
 * temporary file to the final name. If the rename fails, the temporary file is deleted when the
 * process exits.
 */
package com.ixbemex.bee2bee;

import android.util.Log;

import com.ixbemex.content.UriContent;
import com.ixbemex.xmlparser.XmlNodeBase;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BBFileRequest extends BBRequest
{
	private String filePath = null;
	private String fileName = null;
	/**
	 * Timestamped so that repeated requests for the same name do not share a temp file, e.g.
	 * "report.xml" becomes "report.xml12345.temp".
	 */
	private String tempFileName = null;
	private OutputStream tempOutputStream = null;
	private static final String TEMP_FILE_EXTENSION = ".temp";

	protected BBFileRequest()
	{
		super();
	}

	public BBFileRequest(String uri_in, String sourceModule_in, String sourcePort_in, String token_in, String fileName_in)
	{
		super(uri_in, sourceModule_in, sourcePort_in, token_in);
		responseContent = new UriContent(fileName_in, null);
		tempFileName = fileName_in + System.currentTimeMillis() + TEMP_FILE_EXTENSION;  
		
		fileName = fileName_in;
		// Without a given path the file goes to the application's path.
		filePath = BBSystem.getInstance().getApplicationPath();
		tempOutputStream = null;
	}
	
	public BBFileRequest(String uri_in, String sourceModule_in, String sourcePort_in, String token_in, String fileName_in, String path_in)
	{
		this(uri_in, sourceModule_in, sourcePort_in, token_in, fileName_in);
		// this(...) has already set the application path, so the given path replaces it here.
		filePath = path_in;
	}

	public BBFileRequest(XmlNodeBase requestNode)
	{
		super(requestNode);
		fileName = requestNode.getAttribute("file");
		filePath = requestNode.getAttribute("path");
		responseContent = new UriContent(fileName, null);
		tempFileName = fileName + System.currentTimeMillis() + TEMP_FILE_EXTENSION;
		tempOutputStream = null;
	}
	
	@Override
	public void appendData(byte[] data, int len) throws Exception
	{
		File pathFile = null;
		// The stream is opened lazily, so a request that never receives data creates no directory
		// and no file.
		if(tempOutputStream == null)
		{
			pathFile = new File(filePath);
			// A path that exists but is not a directory makes mkdirs fail, so this throws.
			if(!pathFile.exists() || !pathFile.isDirectory())
				if(!pathFile.mkdirs())
					throw new Exception("Unable to create path");
			File tmpFile = resolveInPath(pathFile, tempFileName);
			if(!tmpFile.exists())
				tmpFile.createNewFile();
			tempOutputStream = new BufferedOutputStream(new FileOutputStream(tmpFile));
		}
		tempOutputStream.write(data, 0, len);
		tempOutputStream.flush();
	}
	
	@Override
	public void finish()
	{
		// If appendData was never called, there is no stream to close and no temporary file to
		// rename.
		if(tempOutputStream != null)
		{
			try
			{
				tempOutputStream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		File pathFile = new File(filePath);
		if(pathFile.exists())
		{
			File origianlFile;
			File newFile;
			try
			{
				origianlFile = resolveInPath(pathFile, tempFileName);
				newFile = resolveInPath(pathFile, fileName);
			}
			catch (IOException e)
			{
				Log.e("BBFileRequest.finish", "invalid file name");
				return;
			}
			if(origianlFile.exists())
			{
				if(!origianlFile.renameTo(newFile))
				{
					Log.e("BBFileRequest.finish", "rename fail");
					origianlFile.deleteOnExit();
				}
			}
		}
	}

	/**
	 * Returns dir/name, but throws when the canonical path of the result does not lie inside dir,
	 * for example for a name such as "../x". The separator is appended so that a sibling directory
	 * like "/a/bc" does not match the base "/a/b".
	 */
	private static File resolveInPath(File dir, String name) throws IOException
	{
		File child = new File(dir, name);
		String base = dir.getCanonicalPath();
		if(!base.endsWith(File.separator))
			base += File.separator;
		if(!child.getCanonicalPath().startsWith(base))
			throw new IOException("Invalid file name");
		return child;
	}
}
