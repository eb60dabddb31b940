/*
 * Loads typefaces from the app's "fonts/" asset folder, caching each by path so that each asset is
 * read only once while it loads successfully. Also maps external font names and alignment words to
 * those asset file names and to Gravity flags.
 */
package com.meldavo.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;

import java.util.Hashtable;

public class FontsUtil {

	private static final String TAG = "Typefaces";
	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();
	public static String PT_SANS_CAPTION = "PTC55F.ttf";
	public static String PT_SANS_CAPTION_BOLD = "PTC75F.ttf";
	public static String PT_SANS_NARROW = "PTN57F.ttf";
	public static String PT_SANS_NARROW_BOLD = "PTN77F.ttf";
	public static String PT_SANS = "PTS55F.ttf";
	public static String PT_SANS_ITALIC = "PTS56F.ttf";
	public static String PT_SANS_BOLD = "PTS75F.ttf";
	public static String PT_SANS_BOLD_ITALIC = "PTS76F.ttf";
	public static String HELVETICA = "Helvetica.otf";
	public static String HELVETICA_BOLD = "Helvetica-Bold.otf";
	public static String HELVETICA_ITALIC = "Helvetica-Oblique.ttf";
			
	/**
	 * The lookup runs under a lock on the cache, so concurrent callers create each typeface at
	 * most once. "PTS55F.ttf" is stored under "fonts/PTS55F.ttf". A failed load returns null and
	 * caches nothing, so a later call tries again.
	 */
	public static Typeface setFontFace(Context context,String sFontName) {
		String name = "fonts/" + sFontName;
		synchronized (cache) {
			if (!cache.containsKey(name)) {
				Typeface t = null;
				try {
				t = Typeface.createFromAsset(context.getAssets(), name);
				} catch (Exception e) {
					FunctionsHelper.Log((byte) 1, TAG + ":Could not get typeface: " + name,
							e);
					return null;
				}
				cache.put(name, t);
			}
			return cache.get(name);
		}
	}

	/**
	 * Matching is exact and case-sensitive, and sFont must not be null. Light maps to regular
	 * Helvetica and BoldItalic to the oblique face. Any unmatched name falls back to PT_SANS.
	 */
	public static String mapFontName(String sFont) {
		if ( sFont.equals("PTSans-Bold") ) 
			return PT_SANS_BOLD;
		else if ( sFont.equals("PTSans-Italic") )
			return PT_SANS_ITALIC;
		else if ( sFont.equals("PTSans-BoldItalic") )
			return PT_SANS_BOLD_ITALIC;
		else if ( sFont.equals("PTSans-Narrow") )
			return PT_SANS_NARROW;
		else if ( sFont.equals("PTSansNarrowBold") )  // pt_sans_narrow_bold
			return PT_SANS_NARROW_BOLD;
		else if ( sFont.equals("PTSans-Caption") )
			return PT_SANS_CAPTION;
		else if ( sFont.equals("PTSans-CaptionBold") )
			return PT_SANS_CAPTION_BOLD;
		else if ( sFont.equals("HelveticaNeue") )
			return HELVETICA;
		else if ( sFont.equals("HelveticaNeue-Bold") )
			return HELVETICA_BOLD;
		else if ( sFont.equals("HelveticaNeue-Italic") )
			return HELVETICA_ITALIC;
		else if ( sFont.equals("HelveticaNeue-Light") )
			return HELVETICA;
		else if ( sFont.equals("HelveticaNeue-BoldItalic") )
			return HELVETICA_ITALIC;
		else if ( sFont.equals("Helvetica") )
			return HELVETICA;
		else if ( sFont.equals("Helvetica-Bold") )
			return HELVETICA_BOLD;
		else if ( sFont.equals("Helvetica-Oblique") )
			return HELVETICA_ITALIC;
		else
			return PT_SANS;
	}

	/**
	 * Only lowercase "right" and "left" match. Anything else, including "center", centers on both
	 * axes.
	 */
	public static int mapAlignmentName(String sAlign) {
		if ( sAlign.equals("right") )
			return Gravity.RIGHT;
		else if ( sAlign.equals("left") )
			return Gravity.LEFT;
		return Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
 	}
	
	
}
