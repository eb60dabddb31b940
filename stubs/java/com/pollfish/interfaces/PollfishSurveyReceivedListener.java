// Stand-in for the Pollfish SDK's listener (com.pollfish.interfaces.PollfishSurveyReceivedListener),
// implemented by the activity passed to PollFish.customInit.
package com.pollfish.interfaces;

public interface PollfishSurveyReceivedListener
{
	/** Called on the main looper when a survey is available for PollFish.show(). */
	void onPollfishSurveyReceived();
}
