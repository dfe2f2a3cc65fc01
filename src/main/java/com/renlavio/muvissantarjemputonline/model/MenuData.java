/*
 * Serializable menu entry holding only a title, set once.
 */
package com.renlavio.muvissantarjemputonline.model;

public class MenuData implements java.io.Serializable
{
	public final String title;

	public MenuData(String title)
	{
		this.title = title;
	}
}
