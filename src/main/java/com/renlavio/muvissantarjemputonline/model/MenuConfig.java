package com.renlavio.muvissantarjemputonline.model;

public class MenuConfig
{
}
