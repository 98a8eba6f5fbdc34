/*
 * Runs on the show timer's thread and passes the display work to the SWT UI thread through
 * asyncExec, because widgets may only be touched on that thread.
 */
package t3.utils.nps;

import java.util.TimerTask;

import org.eclipse.swt.widgets.Display;

class ShowSurveyTask extends TimerTask
{
    final NpsSurveyManager manager;
    
    ShowSurveyTask( NpsSurveyManager manager )
    {
        this.manager = manager;
    }
    
    @Override
    public void run()
    {
		// asyncExec returns at once, so the timer thread never waits for the UI.
		Display.getDefault().asyncExec( new ShowSurveyAction( this ) );
    }
}
