/*
 * A plain value holder for one menu entry. Each constructor sets only one of idObject and id, so
 * the other keeps its default of null or 0.
 */
package com.ixbemex.utilities;

/**
 * One entry of the CustomMenu: the caption it shows and what identifies it when picked, either
 * an object (a module option's action node) or a number.
 */
public class CustomMenuItem
{
	private String caption;
	private Object idObject;
	/**
	 * This is 0 for an item built with an object, so a caller must know which constructor made the
	 * item.
	 */
	private int id;

	public CustomMenuItem(String caption, Object idObject)
	{
		this.caption = caption;
		this.idObject = idObject;
	}

	public CustomMenuItem(String caption, int id)
	{
		this.caption = caption;
		this.id = id;
	}

	public String getCaption()
	{
		return caption;
	}

	public int getId()
	{
		return id;
	}

	public Object getIdObject()
	{
		return idObject;
	}
}
