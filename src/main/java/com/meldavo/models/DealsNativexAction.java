/*
 * Parses the "data" object of an action's JSON into the layout of an offer screen: flags and
 * strings, an overall size, an overlay duration, and positioned parts such as images, a button,
 * two labels and a list of hot spots. construct first lets the base Action read its share, then
 * fills each field only when its key is present, so absent keys keep the defaults from the field
 * declarations. The nested Component type reads x, y, width and height, and its subclasses add
 * their own keys on top of that. Callers read the parsed values through the getters after
 * construct returns.
 */
package com.meldavo.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealsNativexAction extends Action
{
	/**
	 * The string fields start as empty strings rather than null, so their getters never return
	 * null when the JSON omits a key; fields without an initializer stay 0, 0.0 or null.
	 */
	private String msConext = "";
	private String msCurrency = "";
	private boolean mbModal = false;
	private String mszImageUrl = "";
	private int mnWidth;
	private int mnHeight;
	private OvelayImage mOverlayImage;
	private Component mAppImage;
	private OvelayImage mCloseButton;
	private Label mTitle;
	private Label mInstruction;
	private AppButton mAppButton;
	/**
	 * Stays null when "hot_spots" is absent but becomes an empty list when the array is present
	 * and empty, so callers must handle both.
	 */
	private ArrayList<HotSpot> maSpots = null;
	private double mfOverlayDuration;
	
	@Override
	public Action construct(String sName, JSONObject oJson)
	{
		 super.construct(sName, oJson);
		 
		 try
		 {
			 // getJSONObject throws when "data" is missing, which jumps to the catch and leaves
			 // every field below at its default.
			 JSONObject oData = oJson.getJSONObject("data");
			 
			 if(oData.has("context"))
			 {
				 msConext = oData.getString("context");
			 }
			 
			 if(oData.has("currency"))
			 {
				 msCurrency = oData.getString("currency");
			 }  
			 
			 if(oData.has("modal"))
			 {
				 mbModal = oData.getBoolean("modal");
			 } 
			 
			 if(oData.has("image_url"))
			 {
				 mszImageUrl = oData.getString("image_url");
			 } 
			 
			 // All keys are read in this order inside one try block, so a value of the wrong type,
			 // such as a non-numeric "width", throws and skips every key after it, including all
			 // the parts and hot spots.
			 if(oData.has("width"))
			 {
				 mnWidth = oData.getInt("width");
			 } 
			 
			 if(oData.has("height"))
			 {
				 mnHeight = oData.getInt("height");
			 } 
			 
			 if(oData.has("overlay_duration"))
			 {
				 mfOverlayDuration = oData.getDouble("overlay_duration");
			 } 
			 
			 if(oData.has("overlay_image"))
			 {
				 mOverlayImage = new OvelayImage(oData.getJSONObject("overlay_image"));
			 }
			 
			 if(oData.has("app_button"))
			 {
				 mAppButton = new AppButton(oData.getJSONObject("app_button"));
			 }
			 
			 if(oData.has("app_image"))
			 {
				 // The app image is a bare Component, so it carries only position and size, with
				 // no image URL.
				 mAppImage = new Component(oData.getJSONObject("app_image"));
			 }
			 
			 if(oData.has("close_button"))
			 {
				 mCloseButton = new OvelayImage(oData.getJSONObject("close_button"));
			 }  
			 
			 if(oData.has("title_label"))
			 {
				 mTitle = new Label(oData.getJSONObject("title_label"));
			 }  

			 if(oData.has("instruction_label"))
			 {
				 mInstruction = new Label(oData.getJSONObject("instruction_label"));
			 }  
			 if(oData.has("hot_spots")) 
			 {
				 JSONArray aSpots = oData.getJSONArray("hot_spots");
				 // The list exists before the loop runs, so if a spot fails part-way, the spots
				 // already added remain in it.
				 maSpots = new ArrayList<HotSpot>();
				 for(int j = 0; j < aSpots.length(); j++)
				 {
					JSONObject spotObj = aSpots.getJSONObject(j);
					String slink = "";
					String s2ndlink = "";
					String sTargetAction = "";
					String sImg = "";
					
					if(spotObj.has("image_url"))
					{
						sImg = spotObj.getString("image_url");
					}
					
					if(spotObj.has("link_url"))
					{
						slink = spotObj.getString("link_url");
					}
					
					if(spotObj.has("secondary_link_url"))
					{
						s2ndlink = spotObj.getString("secondary_link_url");
					}
					
					if(spotObj.has("target_action"))
					{
						sTargetAction = spotObj.getString("target_action");
					}
					
					// x, y, width and height are required on each spot: getLong throws when one is
					// missing, ending the loop at that spot, while the four strings fall back to
					// empty strings.
					maSpots.add(new HotSpot(spotObj.getLong("x"), spotObj.getLong("y"), spotObj.getLong("width"), spotObj.getLong("height"), sImg, 
							slink, 
							s2ndlink, 
							sTargetAction));   
				 }
			 }
		 }
		 catch(JSONException e)
		 {
			 // Errors are only printed, so a caller gets no signal that parsing stopped early.
			 e.printStackTrace();
		 } 
		 
		 // Returns null, not this; the parsed values are reached through the object construct was
		 // called on.
		 return null;
	}

	public String getContext()
	{
		return msConext;
	}
	
	public String getCurrency()
	{
		return msCurrency;
	}
	
	public boolean isModal()
	{
		return mbModal;
	}
	
	public String getImgUrl()
	{
		return mszImageUrl;
	}
	
	public int getWidth()
	{
		return mnWidth;
	}
	
	public int getHeight()
	{
		return mnHeight;
	}
	
	public double getOverlayDuration()
	{
		return mfOverlayDuration;
	}
	
	public OvelayImage getCloseBtn()
	{
		return mCloseButton;
	}
	
	public Component getAppImage()
	{
		return mAppImage;
	}
	
	public Label getIitleLabel()
	{
		return mTitle;
	}
	
	public Label getDescLabel()
	{
		return mInstruction;
	}
	
	public AppButton getAppBtn()
	{
		return mAppButton;
	}
	
	public OvelayImage getOverlayImage()
	{
		return mOverlayImage;
	}
	
	public ArrayList<HotSpot> getHotSpots() 
	{
		return maSpots;
	}
	
	/**
	 * Non-static inner class, so each instance needs an enclosing DealsNativexAction, as construct
	 * supplies. Each of the four values stays 0 when its key is absent.
	 */
	public class Component
	{
		protected int mnX;
		protected int mnY;
		protected int mnWidth;
		protected int mnHeight;
		
		public Component(JSONObject obj)
		{
			try
			{
				if(obj.has("x"))
				{
					mnX = obj.getInt("x");
				}
				
				if(obj.has("y"))
				{
					mnY = obj.getInt("y");
				}
				
				if(obj.has("width"))
				{
					mnWidth = obj.getInt("width");
				}
				
				if(obj.has("height"))
				{
					mnHeight = obj.getInt("height");
				}
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			} 
		}
		
		public int getX()
		{
			return mnX;
		}
		
		public int getY()
		{
			return mnY;
		}
		
		public int getWidth()
		{
			return mnWidth;
		}
		
		public int getHeight()
		{
			return mnHeight;
		}
	}
	
	/**
	 * Adds an image URL to the position and size; construct uses it for both the overlay image and
	 * the close button.
	 */
	public class OvelayImage extends Component
	{
		private String mszImageUrl = "";
		
		public OvelayImage(JSONObject obj)
		{
			super(obj);
			
			try
			{
				if(obj.has("image_url"))
				{
					mszImageUrl = obj.getString("image_url");
				}
			}
			catch(JSONException e)
			{
				e.printStackTrace(); 
			}
		} 
		
		public String getImgUrl()
		{
			return mszImageUrl;
		}
	}
	
	/**
	 * Reads its text style from "text_color", "text_font" and "text_size", unlike Label's shorter
	 * keys; text, color and font stay null and size stays 0 when missing.
	 */
	public class AppButton extends Component
	{
		private String mszImageUrl = "";
		private String msText;
		private String msColor;
		private String msFont;
		private int mnSize;
		
		public AppButton(JSONObject obj)
		{
			super(obj);
			try
			{
				if(obj.has("image_url"))
				{
					mszImageUrl = obj.getString("image_url");
				}
				
				if(obj.has("text"))
				{
					msText = obj.getString("text");
				}
				
				if(obj.has("text_color"))
				{
					msColor = obj.getString("text_color");
				}
				
				if(obj.has("text_font"))
				{
					msFont = obj.getString("text_font");
				}
				
				if(obj.has("text_size"))
				{
					mnSize = obj.getInt("text_size");
				}
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			} 
		}
		
		public String getImgUrl()
		{
			return mszImageUrl;
		}

		public String getText()
		{
			return msText;
		}

		public String getColor()
		{
			return msColor;
		}
		
		public String getFont()
		{
			return msFont;
		}
		
		public int getSize()
		{
			return mnSize;
		}
	}
	
	/**
	 * Reads style from "color", "font", "size" and "alignment"; any missing string stays null and
	 * size stays 0. construct uses it for the title and instruction labels returned by
	 * getIitleLabel and getDescLabel.
	 */
	public class Label extends Component
	{
		private String msColor;
		private String msFont;
		private int mnSize;
		private String msAlign;
		
		public Label(JSONObject obj)
		{
			super(obj);
			
			try
			{
				if(obj.has("color"))
				{
					msColor = obj.getString("color");
				}
			
				if(obj.has("font"))
				{
					msFont = obj.getString("font");
				}
				
				if(obj.has("size"))
				{
					mnSize = obj.getInt("size");
				}
			
				if(obj.has("alignment"))
				{
					msAlign = obj.getString("alignment");
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		public String getAlignment()
		{
			return msAlign;
		}

		public String getColor()
		{
			return msColor;
		}
		
		public String getFont()
		{
			return msFont;
		}
		
		public int getSize()
		{
			return mnSize;
		}
	}
}
