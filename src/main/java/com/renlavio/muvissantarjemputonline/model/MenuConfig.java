/*
 * Has no fields; MainActivity passes a fresh one to the menu.
 */
package com.renlavio.muvissantarjemputonline.model;

public class MenuConfig implements java.io.Serializable
{
}
