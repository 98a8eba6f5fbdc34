/*
 * A timer task that hands a stored score back to submitScore, which may schedule a further retry
 * if this attempt fails.
 */
package t3.utils.nps;

import java.util.TimerTask;

class RetrySubmitTask extends TimerTask
{
    final int score;
    final NpsSurveyManager manager;
    
    RetrySubmitTask(NpsSurveyManager manager, int score)
    {
        this.manager = manager;
        this.score = score;
    }

    @Override
    public void run()
    {
		manager.submitScore(this.score);
    }
}
