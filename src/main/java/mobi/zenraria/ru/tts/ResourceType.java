/*
 * Tells SpeechBinder.loadResources which engine loader to call for each resource name.
 */
package mobi.zenraria.ru.tts;

enum ResourceType 
{
	USER_DICTIONARY,
	RULE_SET
}
