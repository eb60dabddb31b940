// Stand-in for the Pollfish SDK's listener (com.pollfish.interfaces.PollfishSurveyNotAvailableListener),
// implemented by the activity passed to PollFish.customInit.
package com.pollfish.interfaces;

public interface PollfishSurveyNotAvailableListener
{
	/** Called on the main looper when no survey can be shown. */
	void onPollfishSurveyNotAvailable();
}
