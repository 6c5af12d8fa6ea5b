/*
 * Checked exception that carries only a message string.
 */
package com.ixbemex.bee2bee;

public class BBException extends Exception
{
	public BBException(String msg_in)
	{
		super(msg_in);
	}
}
