/*
 * Holds one sample of a rule's data beneath a DataSourceNode and runs the rule's tests against it.
 * The constructor builds one TestNode child per test of the rule. Each onData call stores the
 * sample and hands it to every TestNode child in order. Posted-condition calls are passed up to
 * the parent handler, and getRuleData reads fields of the latest sample.
 */
package COM.TIBCO.hawk.agent.rbengine;

import COM.TIBCO.hawk.config.rbengine.rulebase.Rule;
import COM.TIBCO.hawk.config.rbengine.rulebase.RuleDataContext;
import COM.TIBCO.hawk.config.rbengine.rulebase.Test;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.util.Enumeration;

public
class DataIndexNode
extends RBETreeNode
implements PostedConditionHandler, RuleDataContext
{
    public static String CNAME = DataIndexNode.class.getName();
    public static boolean DEBUG = false;

    Rule rule;

    /**
     * The latest sample passed to onData; null until the first one arrives.
     */
    RBData currentData = null;

    DataIndexNode(String name, RBETreeNode parent, Rule rule,
                        RBEngine rbe, MicroAgentID source)
                        throws RBEngineException {
        super("DataIndex", name, parent);

        this.rule = rule;

        // One TestNode per test, in the rule's order; an RBEngineException from building one
        // aborts construction of this node.
        Test[] tests = rule.getTests();
        for (int i=0; i<tests.length; i++)
            addChild(new TestNode(tests[i].getName(), this, tests[i],
                                  rbe, source, this));
    }

    public void onData(RBData data) {
        // Stored before dispatch, so getRuleData returns this sample while the tests run.
        currentData = data;
        if (DEBUG) Log.debug(CNAME,MsgId.MSG_ID_01,
                "in DataIndexNode.onData() for " + getTreePath()
                + " data: " + data);
        Enumeration e = getChildren().elements();
        while (e.hasMoreElements()) {
            RBETreeNode stn = (RBETreeNode)e.nextElement();
            // Only TestNode children receive the data; children of other types are skipped.
            if (stn instanceof TestNode)
                ((TestNode)stn).runTest(data);
        }
    }

    /**
     * This node keeps no counts of its own; posting and unposting take effect only in the parent
     * chain.
     */
    public void postCondition(String c) {
        if (getParent() instanceof PostedConditionHandler)
            ((PostedConditionHandler)getParent()).postCondition(c);
    }

    public void unpostCondition(String c) {
        if (getParent() instanceof PostedConditionHandler)
            ((PostedConditionHandler)getParent()).unpostCondition(c);
    }

    /**
     * Returns 0 when the parent is not a PostedConditionHandler.
     */
    public int getPostedConditionValue(String c) {
        if (getParent() instanceof PostedConditionHandler)
            return ((PostedConditionHandler)getParent()).
                                getPostedConditionValue(c);
        else
            return 0;
    }

    /**
     * Same result as getPostedConditionValue, under the name the rule data context uses.
     */
    public int getPostedCondition(String c) { return getPostedConditionValue(c); }

    public Object getRuleData(String f) {
        // Returns null before any data has arrived.
        if (currentData == null) return null;
        Object ret = null;
        try {
            ret = currentData.getValue(f);
        }
        catch (RBEngineException rbee) {}
        return ret;
    }
}
