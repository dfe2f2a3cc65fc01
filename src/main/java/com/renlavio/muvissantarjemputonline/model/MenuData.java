package com.renlavio.muvissantarjemputonline.model;

public class MenuData
{
	public final String title;

	public MenuData(String title)
	{
		this.title = title;
	}
}
