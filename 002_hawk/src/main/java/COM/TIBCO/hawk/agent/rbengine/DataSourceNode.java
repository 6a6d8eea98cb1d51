/*
 * Receives a rule's subscription results, queues them, and later turns each one into DataIndexNode
 * children that run the rule's tests. onData only appends to dataVector, with a size cap and a
 * slow-consumer warning. processData drains the queue oldest first. Composite results go to a
 * single child named by the prefix alone. Tabular results map each row to a child named from its
 * index fields, and children are reused, created and pruned to match the table. Posted conditions
 * are counted in a local PCTable and also forwarded to the parent.
 */
package COM.TIBCO.hawk.agent.rbengine;

import COM.TIBCO.hawk.config.rbengine.rulebase.Rule;
import COM.TIBCO.hawk.talon.CompositeData;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.TabularData;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public
class DataSourceNode
extends RBETreeNode
implements PostedConditionHandler
{
    public static String CNAME = DataSourceNode.class.getName();

    public static boolean DEBUG = false;
    /**
     * onData accepts a result while the queue holds at most 1200 entries, so the queue can reach
     * 1201 before further results are dropped.
     */
    static final int MAX_DATA_ELEMENTS = 1200;
    static final String DATA_INDEXNAME_PREFIX = "_";

    /**
     * Stays 0 until processData first runs, which suppresses the slow-consumer warning until then.
     */
    private long lastDataProcessedTime = 0L;
    private long lastDataReceivedTime = 0L;
    /**
     * Pending results in arrival order: onData appends and processData removes from the front.
     */
    Vector dataVector = new Vector(4,4);

    Rule rule;
    RBEngine rbe;
    MicroAgentID source;
    String rbName;
    MethodSubscription sub;

    /**
     * Counts of the conditions posted through this node.
     */
    private PCTable pctable;

    DataSourceNode(String name, RBETreeNode parent, Rule rule,
                        RBEngine rbe, MicroAgentID source)
    {
        super("DataSource", name, parent);

        this.rule = rule;
        this.rbe = rbe;
        this.source = source;

        pctable = new PCTable();

        // find the name of the ruleBase that contains this Rule
        for (RBETreeNode n = this; n != null; n = n.getParent()) {
            if (n.getNodeType().equals("RuleBase")) {
                this.rbName = n.getNodeName();
            }
            if (n.getNodeType().equals("Rule")) {
                this.sub = ((RuleNode)n).getResolvedSubscription();
            }
        }
    }

    public void onData(MicroAgentData data) {
        // Recorded on every arrival, including results dropped below, so the lag in the error
        // message is current.
        lastDataReceivedTime = System.currentTimeMillis();

        if (DEBUG) Log.debug(CNAME,MsgId.MSG_ID_06,
                "in DataSourceNode.onData() for " + getTreePath()
                + " data: " + data);
        // Warn only when work is pending, processing has run before, and the gap exceeds 60 whole
        // seconds. With integer division, a 60,900 ms gap gives 60 and does not warn, while 61,000
        // ms gives 61 and does.
        if (dataVector.size() > 0
                && lastDataProcessedTime != 0
                && (lastDataReceivedTime - lastDataProcessedTime)/1000> 60)
        {
            Log.warning(CNAME,MsgId.MSG_ID_07, "Slow consumer "+getTreePath()
                    +" data has not been processed since "
                    + new Date(lastDataProcessedTime).toString());
        }
        // Overflowing results are logged and discarded; the last figure in the message is the
        // seconds since processData last ran.
        if (dataVector.size() > MAX_DATA_ELEMENTS) {
            Log.error(CNAME,MsgId.MSG_ID_01, "MAX_DATA_ELEMENTS exceeded, discarding data for rule "
                    + rule.getName()+" "+(lastDataReceivedTime - lastDataProcessedTime)/1000);
        } else {
            dataVector.addElement(data);
        }
    }

    public void processData() {
       if (DEBUG) Log.debug(CNAME,MsgId.MSG_ID_08,
                "in DataSourceNode.processData() for " + getTreePath());
       // Stamped before draining begins, so a long drain already counts as recent processing to
       // onData.
       lastDataProcessedTime = System.currentTimeMillis();
       while (dataVector.isEmpty() == false) {
            MicroAgentData mad = (MicroAgentData)dataVector.elementAt(0);
            dataVector.removeElementAt(0);
            Object data = mad.getData();
            // A result with no data removes every DataIndexNode child, discarding the per-row
            // state built from earlier results.
            if (data == null) {
                // rule data source could not get any data from source.
                // If any DataIndexNodes exist, they can no longer be valid,
                // so destroy them.
                Enumeration childrenEnum = getChildren().elements();
                while (childrenEnum.hasMoreElements()) {
                    RBETreeNode child = (RBETreeNode)childrenEnum.nextElement();
                    if (child instanceof DataIndexNode) {
                        removeChild(child, "Rule received null data, status cannot be determined");
                    }
                }
                continue;
            }

            // process incoming data only when it exists
            RBETreeNode child;
            if (data instanceof CompositeData) {
                // The engine is told about the raw result before the children run their tests;
                // null data and unknown types skip this call.
                this.rbe.onRuleData(rbName, rule.getName(), sub, mad);

                boolean foundChild = false;
                Enumeration childrenEnum = getChildren().elements();
                while (childrenEnum.hasMoreElements()) {
                    child = (RBETreeNode)childrenEnum.nextElement();
                    if (child instanceof DataIndexNode) {
                        // A composite result owns exactly one child, named by the prefix alone;
                        // any other DataIndexNode is treated as stale and removed.
                        if (child.getNodeName().equals(DATA_INDEXNAME_PREFIX) == true) {
                            foundChild = true;
                            ((DataIndexNode)child).onData(new RBData(((CompositeData)data).getDataElements()));
                        } else {
                            // The topology is inconsistent so fix it by removing the offending node
                            Log.error(CNAME,MsgId.MSG_ID_02,"removing orphaned child at "+getTreePath());
                            removeChild(child, "Invalid node");
                        }
                    }
                }
                // No child exists yet, for example on the first result or after a null result
                // removed it: build one and deliver the same data.
                if (! foundChild) {
                    try {
                        child = new DataIndexNode(DATA_INDEXNAME_PREFIX,
                                            this, rule, rbe,
                                            source);
                        addChild(child);
                        ((DataIndexNode)child).onData(
                                new RBData(((CompositeData)data).getDataElements()));
                    }
                    catch (RBEngineException sne) {
                        Log.error(CNAME,MsgId.MSG_ID_03," can't create child: "
                                    + sne.getMessage() + " at " + getTreePath());
                    }
                }
            }
            else if (data instanceof TabularData) {
                /* For each row of data, create a DataIndexNode
                 * and pass the data to the DataIndexNode.
                 *
                 * DataIndexNodes for rows that are yielded by
                 * TabularData that has already been seen
                 * are reused. Similarly, DataIndexNodes
                 * will be removed if the data no longer exists.
                 *
                 * The lookup of these nodes is done via the getChild()
                 * method of RBETreeNode.
                 */

                this.rbe.onRuleData(rbName, rule.getName(), sub, mad);

                // A snapshot of the children taken before any are added. Each child matched by a
                // row is struck off, so whatever remains belongs to rows that vanished; children
                // created in this pass are never pruned.
                Vector /* <RBETreeNode> */ allChildren = new Vector(getChildren().size());
                Enumeration e = getChildren().elements();
                while (e.hasMoreElements())
                    allChildren.addElement(e.nextElement());

                String[] indexFields = ((TabularData)data).getIndexNames();
                DataElement[][] table = ((TabularData)data).getAllDataElements();
                // A null table is treated as empty, which prunes every row child below.
                if (table == null)
                    table = new DataElement[0][0];
                for (int i = 0; i < table.length; i++) {
                    RBData rbd = new RBData(table[i]);
                    // The child name is the prefix followed by name:value for each index field,
                    // with no separator. For example, fields pid and port with values 42 and 80
                    // give "_pid:42port:80", and a missing field contributes "null".
                    StringBuffer sb = new StringBuffer(DATA_INDEXNAME_PREFIX);
                for (int j = 0; j < indexFields.length; j++) {
                        String sval;
                        try {
                            sval = rbd.getValue(indexFields[j]).toString();
                        }
                        catch (RBEngineException rbee) {
                            sval = "null";
                        }
                        sb.append(indexFields[j] + ":" + sval);
                    }

                    String index = sb.toString();
                    // Rows with equal index values share one child, which ends up holding the data
                    // of the last such row.
                    child = getChild("DataIndex", index);
                    if (child == null) {
                        try {
                            child = new DataIndexNode(index,
                                        this, rule, rbe,
                                        source);
                            addChild(child);
                        }
                        catch (RBEngineException rbe) {
                            Log.error(CNAME,MsgId.MSG_ID_04," can't create child: "
                                        + rbe.getMessage() + " at "
                                        + getTreePath());
                            // Skip the row, so no tests run for it in this pass.
                            continue;
                        }
                    }
                    else
                        allChildren.removeElement(child);
                    ((DataIndexNode)child).onData(rbd);
                }

                /* remove data index nodes that no longer exist */
                if (allChildren.size() != 0) {
                    // Only DataIndexNode children are pruned; children of other types in the
                    // snapshot stay.
                    Enumeration ac = allChildren.elements();
                    while (ac.hasMoreElements()) {
                        RBETreeNode stn = (RBETreeNode)ac.nextElement();
                        if (stn instanceof DataIndexNode)
                            removeChild(stn, "Row index: "+ stn.getNodeName()+" was dropped from tabular data");
                    }
                }


            }
            else { // data is neither CompositeData nor TabularData
                // The result is dropped after logging.
                Log.error(CNAME,MsgId.MSG_ID_05,
                        "invalid data type received at " + getTreePath());
            }
        }

    }

    /**
     * Count the condition locally and forward it, so ancestors count it too.
     */
    public void postCondition(String c) {
        pctable.post(c);
        if (getParent() instanceof PostedConditionHandler)
            ((PostedConditionHandler)getParent()).postCondition(c);
    }

    public void unpostCondition(String c) {
        pctable.unpost(c);
        if (getParent() instanceof PostedConditionHandler)
            ((PostedConditionHandler)getParent()).unpostCondition(c);
    }

    /**
     * The local count takes precedence once the condition has been posted here, even after it
     * drops back to 0. Otherwise the parent is asked, and 0 is returned at the top of the chain.
     */
    public int getPostedConditionValue(String c) {
        Integer v = pctable.get(c);
        if (v != null)
            return v.intValue();
        else if (getParent() instanceof PostedConditionHandler)
            return ((PostedConditionHandler)getParent()).getPostedConditionValue(c);
        else
            return 0;
    }
}
