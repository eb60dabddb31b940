// Stand-in for the NativeX SDK's ad description (com.nativex.monetization.mraid.AdInfo).
package com.nativex.monetization.mraid;

public class AdInfo
{
	private final String msPlacement;

	public AdInfo(String placement)
	{
		msPlacement = placement;
	}

	public String getPlacement()
	{
		return msPlacement;
	}
}
