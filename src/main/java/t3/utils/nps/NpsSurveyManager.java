/*
 * Decides whether to show a score survey notification, shows it after a delay, and submits the
 * chosen score through the license server client. scheduleSurvey checks the license, the stored
 * refusal and the server-side score state, then queues a ShowSurveyTask on showTimer. The
 * notification sends a score to handleScore, or a close to onSurveyClosed. Failed submissions are
 * retried through RetrySubmitTask on rescheduleTimer. The score, shown, refusal and failure fields
 * are static, so they are shared across instances and outlive a license swap through initialize.
 */
package t3.utils.nps;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.TestOnly;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.common.license.LicenseEdition;
import t3.common.license.client.LicenseServerClient;
import t3.common.license.client.NotLoggedInException;
import t3.utils.AppPaths;
import t3.utils.LicenseChecker;
import t3.utils.gui.dialogs.notifications.DialogHelper;
import t3.utils.gui.dialogs.notifications.DialogType;
import t3.utils.properties.ManagedPropertyStore;

public class NpsSurveyManager {
    private static NpsSurveyManager instance;
    private TimerTask surveyTask;
    /**
     * Daemon timers, so a pending survey or retry never keeps the JVM running on its own.
     */
    private Timer showTimer = new Timer("NPSSurveyManager - show NPS timer", true);
    private Timer rescheduleTimer = new Timer("NPSSurveyManager - reschedule timer", true);
    private final LicenseServerClient npsApi;
    private final ManagedPropertyStore preferences;
    /**
     * null until the server has answered, or after a failed read; true once a score is known to be
     * given.
     */
    private static Boolean lastScore = null;
    private static boolean surveyShown = false;
    /**
     * Cache of the persisted refusal flag; null means the store has not been read yet.
     */
    private static Boolean refusedSurvey = null;
    /**
     * Counts failed submissions across retries; submitScore stops scheduling retries once it
     * passes 20.
     */
    private static int submitFailures = 0;
    private LicenseEdition license;

    private NpsSurveyManager( LicenseEdition license, ManagedPropertyStore preferences )
    {
        this.license = license;
        this.npsApi = new LicenseServerClient();
        this.preferences = preferences;
    }
    
    private static ManagedPropertyStore createPreferences(File settingsFile)
    {
        return ManagedPropertyStore.openFileCached(1024, settingsFile);
    }
    
    /**
     * Created lazily on the first call, with preferences kept in the "nps.settings" file under the
     * application paths; later calls return the same object.
     */
    public static NpsSurveyManager getInstance()
    {
        if (instance == null)
        {
            instance = new NpsSurveyManager(LicenseChecker.getLicenseEdition(), createPreferences(AppPaths.resolve("nps.settings").toFile()));
        }
        
        return instance;
    }
	
    /*
    Use this method as the entrypoint to set the instance for tests
	 */
    @TestOnly
    public static NpsSurveyManager initialize(LicenseEdition license, ManagedPropertyStore preferences )
    {
    	// An existing instance keeps its preferences and client; only its license is replaced.
    	if (instance == null)
		{
			instance = new NpsSurveyManager( license, preferences );
		}
    	else
		{
			instance.license = license;
		}
        return instance;
    }

    public void scheduleSurvey()
    {
        if (!this.license.isValid()) 
		{
			return;
		}
		if (this.hasRefusedSurvey())
		{
			// refused -> don't schedule a survey
			return;
		}
		
		// The first call may query the server; a failed query leaves null, so nothing is scheduled
		// and the next call asks again.
		Boolean score = this.getLastScore();
		// Only an explicit false from the server, meaning no score yet, gets past this check.
		if (score == null || score || surveyShown)
		{
			// score unknown, already given or survey already shown -> don't schedule a survey
			return;
		}

		// Set before the delay, so a second call during the 10 seconds queues no second survey.
		surveyShown = true;
		
		// A cancelled Timer rejects new tasks, so it is replaced before the new task is scheduled.
		if (this.surveyTask != null)
		{
			this.showTimer.cancel();
			this.showTimer.purge();
			this.showTimer = new Timer("NPSSurveyManager - show NPS timer", true);
		}
		this.surveyTask = new ShowSurveyTask(this);
		this.showTimer.schedule(this.surveyTask, 10_000);
    }

	public void onSurveyClosed()
    {
		surveyShown = false;
		// Closing without a score counts as a refusal. If handleScore ran first, lastScore is
		// already true and no refusal is stored.
		if (lastScore == null || !lastScore)
		{
			this.refuseSurvey();
		}
    }
    
    public void refuseSurvey()
    {
		// Persisting keeps the refusal across restarts, and the static cache spares
		// hasRefusedSurvey a reread.
		this.preferences.setBoolean("userRefusedToAnswerSurvey", true);
		this.preferences.persist();
		refusedSurvey = true;
    }
    
    public Boolean isSurveyShown()
    {
    	return surveyShown;
    }
    
    final void handleScore(int score)
    {
    	// Scores fall into three bands: 0–6, 7–8 and 9–10. For example, 7 fails the first test,
    	// passes score <= 8 and gets the second message.
    	surveyShown = false;
    	this.submitScore(score);
		
		String textMessage;
		String website = "https://www.product.example/feedback/";
		String websiteTag = "<a href=\"" + website + "\">feedback form </a>";
		
		if(score <= 6)
		{
			// unsatisfied
			textMessage = "We're sorry to hear that. Please let us know how we can improve your experience on our " + websiteTag;
		}
		else if(score <= 8)
		{
			// passive
			textMessage = "Thank you for your feedback! You can let us know about anything we can improve on our " + websiteTag;
		}
		else
		{
			// satisfied
			textMessage = "We're glad you're having a positive experience. If there's anything we can improve, please let us know on our " + websiteTag;
		}
		
		DialogHelper.INSTANCE.showMessage(AppWindow.getShell(), DialogType.INFO, textMessage);
    }
    
    public void clearRefusal()
    {
    	// Only the persisted flag is cleared here; resetSurvey also clears the static
    	// refusedSurvey cache.
    	if (this.preferences.getBoolean("userRefusedToAnswerSurvey", false))
		{
			this.preferences.remove("userRefusedToAnswerSurvey");
			this.preferences.persist();
		}
    }
    
    public void resetSurvey()
    {
    	this.clearRefusal();
    	lastScore = null;
    	refusedSurvey = null;
    	if (this.surveyTask != null)
		{
			this.showTimer.cancel();
			this.showTimer.purge();
		}
    	// Cancelling rescheduleTimer drops any retries that are still pending.
    	if (submitFailures > 0)
    	{
    		submitFailures = 0;
    		// A cancelled timer rejects new tasks, so a fresh one replaces it for later retries.
    		this.rescheduleTimer.cancel();
    		this.rescheduleTimer.purge();
    		this.rescheduleTimer = new Timer("NPSSurveyManager - reschedule timer", true);
    	}
    }
    
    public Boolean getLastScore()
    {
    	if (lastScore == null)
    	{
	    	try
	    	{
	    		lastScore = npsApi.isScoreSubmitted();
	    	} 
	    	catch (Exception e) 
	    	{
	    		// only logged, not shown to the user
	    		Logger.error("Exception while reading NPS score: " + e.getMessage()); 
	    	}	
    	}
    	return lastScore;
    }
    
    public Boolean hasRefusedSurvey()
    {
    	if (refusedSurvey == null)
		{
			refusedSurvey = Boolean.valueOf(this.preferences.getBoolean("userRefusedToAnswerSurvey", false));
		}
		return refusedSurvey;
    }
    
    final void submitScore(int score)
	{
		try
		{			
			// Set before the request, so scheduleSurvey treats the score as given even if the
			// submission then throws.
			lastScore = true;
			npsApi.submitScore(score);
		}
		catch (NotLoggedInException notLoggedIn)
		{
			// user is not logged in
			Logger.error("User is not logged in while submitting NPS survey");
		}
		catch (Exception e)
		{
			Logger.error("Exception while submitting NPS score: " + e.getMessage());
			submitFailures++;
			// Each failure schedules a retry 300_000 ms (5 minutes) later. A retry that fails
			// comes back here and counts again, so at most 20 retries are scheduled.
			if (submitFailures <= 20)
			{
				this.rescheduleTimer.schedule(new RetrySubmitTask(this, score), 300_000);
			}
		}
	}
}
