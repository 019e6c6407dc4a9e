package com.telroren.util;

import java.awt.Color;
import java.util.StringTokenizer;

/**
 * Few handful method to manipulate colors in various formats
 */
public abstract class ColorToolkit
{
	/**
	 * create a color from its string representation
	 * @param s	String representation (Format #RRGGBB[AA], RGB:  %d,%d,%d or RGBA %d,%d,%d,%d (CSS like))
	 * @return	the awt color
	 */
	public static Color getColor(String s)
	 {
		Color        c = null;

		if(s != null)
		 {
			if(s.startsWith("#"))
			 {
				int	rgb=Integer.decode(s.substring(0,7)).intValue();
				int	alpha=255;
				if(s.length()>7)
				{
					alpha=Integer.decode("#"+s.substring(7,9)).intValue();
				}
				// This moves alpha into the top byte: "#FF000080" gives 0x80FF0000. For alpha
				// above 0x7F the int wraps negative, which still keeps the right bit pattern.
				alpha=alpha*0x1000000;
				c=new Color(rgb+alpha,true);
			 }
			else
			{
				// Three or four decimal components, each 0..255. Fewer than three throws
				// NoSuchElementException, and spaces around a number make parseInt throw.
				StringTokenizer stok=new StringTokenizer(s,",");
				int r=Integer.parseInt(stok.nextToken());
				int g=Integer.parseInt(stok.nextToken());
				int b=Integer.parseInt(stok.nextToken());
				if(stok.hasMoreTokens())
				 {
					int a=Integer.parseInt(stok.nextToken());
					c = new Color(r,g,b,a);
				 }
				else
				 {
					c = new Color(r,g,b);
				 }
			}
		 }


		return (c);
	 }
}
