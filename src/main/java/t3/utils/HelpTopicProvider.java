package t3.utils;

/**
 * A tab that names the documentation page its help button opens.
 */
public interface HelpTopicProvider
{
	HelpPage getHelpTopic();
}
