/*
 * Answers variable lookups with posted-condition counts from a handler, returned as decimal
 * strings.
 */
package COM.TIBCO.hawk.agent.rbengine;

import COM.TIBCO.hawk.util.variables.VariableDictionary;

class
PostedVariableDictionary
implements VariableDictionary
{
    public static String CNAME = PostedVariableDictionary.class.getName();

    PostedConditionHandler pch;
    static final String PREFIX = "Posted.";

    PostedVariableDictionary(PostedConditionHandler pch) {
	if (pch == null)
	    throw new IllegalArgumentException("pch is null");
	this.pch = pch;
    }

    public String getVarValue(String name) {
	if (name == null) return null;
	// If the name contains the prefix, its first seven characters are cut, so "Posted.X" becomes
	// "X".
	if (name.indexOf(PREFIX) != -1)
	    name = name.substring(PREFIX.length());
	return String.valueOf(pch.getPostedConditionValue(name));
    }
}
