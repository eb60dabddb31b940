// Stand-in for the Pollfish SDK's listener (com.pollfish.interfaces.PollfishSurveyCompletedListener),
// implemented by the activity passed to PollFish.customInit.
package com.pollfish.interfaces;

public interface PollfishSurveyCompletedListener
{
	/** Called on the main looper after the shown survey was completed; the survey is used up. */
	void onPollfishSurveyCompleted();
}
