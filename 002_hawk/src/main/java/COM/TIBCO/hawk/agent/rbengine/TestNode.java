/*
 * Evaluates a Boolean test expression each time runTest receives a data sample and turns the
 * results into state changes that drive action nodes. Consecutive true results are counted against
 * a threshold, and reaching it moves the node from false to true. Further true samples give
 * true-to-true transitions, and a clear policy (first false sample, a separate clear test, or a
 * timer) moves the node back to false. Each transition calls evaluate on the child ActionNodes
 * with FT, TT or TF, and a false transition also runs the separate clear actions. The node works
 * only while active: it activates at construction when it has no schedule, and otherwise the
 * scheduler calls inSchedule and outOfSchedule.
 */
package COM.TIBCO.hawk.agent.rbengine;

import COM.TIBCO.hawk.config.rbengine.rulebase.ClearAction;
import COM.TIBCO.hawk.config.rbengine.rulebase.ConsequenceAction;
import COM.TIBCO.hawk.config.rbengine.rulebase.Operator;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException;
import COM.TIBCO.hawk.config.rbengine.rulebase.RuleDataContext;
import COM.TIBCO.hawk.config.rbengine.rulebase.Test;
import COM.TIBCO.hawk.config.rbengine.rulebase.policy.ClearConditionPolicy;
import COM.TIBCO.hawk.config.rbengine.rulebase.policy.ClearOnFirstFalse;
import COM.TIBCO.hawk.config.rbengine.rulebase.policy.ClearTest;
import COM.TIBCO.hawk.config.rbengine.rulebase.policy.ClearTimer;
import COM.TIBCO.hawk.config.rbengine.rulebase.policy.TrueConditionPolicy;
import COM.TIBCO.hawk.config.rbengine.rulebase.policy.TrueCountThreshold;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Hawk RuleBase engine TestNode implementation.
 */
public class TestNode extends RBETreeNode implements Schedulable, PostedConditionHandler, RBTimerCallback {

    public static String CNAME = TestNode.class.getName();
    public static boolean DEBUG = false;

    /**
     * Transition codes passed to ActionNode.evaluate: false to true, true to true, and true to
     * false.
     */
    public static final int FT = 0;
    public static final int TT = 1;
    public static final int TF = 2;

    private Test _test;
    private MicroAgentID _source;
    private RBEngine _rbe;

    private Operator _testExpressionOperator;
    private RuleDataContext _rdc;
    /**
     * Number of consecutive true samples needed before the state turns true; at least 1 after
     * construction.
     */
    private int _trueCountThreshold;
    private boolean _clearOnFirstFalse;
    private Operator _clearOnTest;
    /**
     * Clear timer interval in seconds, since onTimer multiplies it by 1000 against millisecond
     * clocks; 0 means no timer clearing.
     */
    private int _clearOnTimer;
    /**
     * Clear actions are held here instead of as children, so evaluateActions never runs them; only
     * a true-to-false transition does.
     */
    private java.util.Vector _clearActions = null;
    private int _trueTestCounter;

    private boolean _currentTestNodeState;
    private RBTimer _clearTimer;
    /**
     * Time of the last true-to-true transition while a clear timer is used; 0 means there has been
     * none since the last change of state.
     */
    private long _lastTT;
    private boolean _active = false;

    TestNode(String name, RBETreeNode parent, Test test, RBEngine rbe, MicroAgentID source,
            RuleDataContext rdc) throws RBEngineException {
        super("Test", name, parent);

        _test = test;
        _source = source;
        _rbe = rbe;
        _rdc = rdc;

        _testExpressionOperator = _test.getTestExpressionOperator();
        if (_testExpressionOperator == null) {
            throw new RBEngineException("null test expression operator");
        }
        // Only Boolean results are accepted because runTest casts the evaluated value to Boolean.
        if (!_testExpressionOperator.getType().equals(Boolean.class.getName())) {
            throw new RBEngineException("Test expression operator doesn't return Boolean");
        }
        _testExpressionOperator.setRuleDataContext(_rdc);

        TrueConditionPolicy tcp = _test.getTrueConditionPolicy();
        ClearConditionPolicy ccp = _test.getClearConditionPolicy();

        if (tcp instanceof TrueCountThreshold) {
            _trueCountThreshold = ((TrueCountThreshold) tcp).getTrueCountThreshold();

            // Each policy branch sets one clear field, and the checks that follow zero out the
            // others so that runTest and the transitions see a single clear mode.
            if (ccp instanceof ClearOnFirstFalse) {
                _clearOnFirstFalse = true;
            } else if (ccp instanceof ClearTest) {
                _clearOnTest = ((ClearTest) ccp).getTestExpressionOperator();
                if (_clearOnTest == null) {
                    throw new RBEngineException("null clear test expression operator");
                }
                if (!_clearOnTest.getType().equals(Boolean.class.getName())) {
                    throw new RBEngineException("Clear test expression operator doesn't return Boolean");
                }
                _clearOnTest.setRuleDataContext(_rdc);

                _testExpressionOperator = _test.getTestExpressionOperator();
                _testExpressionOperator.setRuleDataContext(_rdc);

            } else if (ccp instanceof ClearTimer) {
                _clearOnTimer = ((ClearTimer) ccp).getTimerInterval();
            } else {
                throw new RBEngineException("Unsupported ClearConditionPolicy: " + ccp);
            }

            // A ClearTimer policy with a zero interval falls back to clearing on the first false
            // sample; with no timer and no clear test, nothing would ever return the state to
            // false.
            if (_clearOnFirstFalse) {
                _clearOnTest = null;
                _clearOnTimer = 0;
            } else if (_clearOnTest != null) {
                _clearOnTimer = 0;
            } else if (_clearOnTimer == 0) {
                // Guard against illegal values
                _clearOnFirstFalse = true;
            }

            // Guard against illegal values
            if (_trueCountThreshold < 1) {
                _trueCountThreshold = 1;
            }
        } else {
            throw new RBEngineException("Unsupported TrueConditionPolicy: " + tcp);
        }

        // Without a schedule the node is live at once; with one, activation waits for the
        // scheduler's inSchedule call.
        if (getSchedule() == null) {
            activate();
        } else {
            _rbe.getScheduler().register(this, getSchedule());
        }
    }

    /**
     * Resets counting and state so each activation starts false with no true samples, then builds
     * fresh action nodes, each with its array index as its id.
     */
    private synchronized void activate() throws RBEngineException {
        if (!_active) {
            _active = true;

            _trueTestCounter = 0;
            _currentTestNodeState = false;
            _clearTimer = null;
            _clearActions = null;

            ClearAction[] tmpClearActions = _test.getClearActions();
            if (tmpClearActions != null && tmpClearActions.length != 0) {
                _clearActions = new java.util.Vector(tmpClearActions.length);
                for (int j = 0; j < tmpClearActions.length; j++) {
                    ClearAction action = tmpClearActions[j];
                    _clearActions.addElement(new ActionNode(Integer.toString(j) /* id */, this, action, _rbe, _source));
                }
            }

            ConsequenceAction[] actions = _test.getConsequenceActions();
            for (int i = 0; i < actions.length; i++) {
                ConsequenceAction action = actions[i];
                addChild(new ActionNode(Integer.toString(i) /* id */, this, action, _rbe, _source));
            }
        } else {
            Log.error(CNAME, MsgId.MSG_ID_01, "Attempted activation of already active node: " + getTreePath());
        }
    }

    /**
     * Destroys any running clear timer, then removes the clear actions and child action nodes with
     * the same reason; counting state is left as is and is reset by the next activate.
     */
    private synchronized void deactivate(String reason) {
        if (_active) {
            if (DEBUG) {
                Log.debug(CNAME, MsgId.MSG_ID_02, "Deactivating " + this.getTreePath() + " Reason: " + reason);
            }

            _active = false;

            if (_clearTimer instanceof RBTimer) {
                _clearTimer.destroy();
                _clearTimer = null;
            }

            if (_clearActions != null) {
                for (Enumeration e = _clearActions.elements(); e.hasMoreElements();) {
                    ((ActionNode) e.nextElement()).removeHint(reason);
                }
                _clearActions = null;
            }

            removeAllChildren(reason);
        }
    }

    /**
     * Used when the node is removed: drops the scheduler registration made in the constructor,
     * then deactivates.
     */
    public void removeHint(String reason) {
        if (DEBUG) {
            Log.debug(CNAME, MsgId.MSG_ID_03, " in TestNode.remove() for " + this.getTreePath());
        }

        if (getSchedule() != null) {
            _rbe.getScheduler().deregister(this, getSchedule());
        }

        deactivate(reason);
    }

    public void inSchedule() throws RBEngineException {
        Log.info(CNAME, MsgId.MSG_ID_04, "In Schedule " + getSchedule() + " for node " + getTreePath());
        activate();
    }

    public void outOfSchedule() {
        Log.info(CNAME, MsgId.MSG_ID_05, "Out of Schedule " + getSchedule() + " for node " + getTreePath());
        deactivate("Test out of schedule: " + getSchedule());
    }

    private String getSchedule() {
        return _test.getSchedule();
    }

    public synchronized void runTest(RBData data) {
        if (!_active) {
            return;
        }

        if (DEBUG) {
            Log.debug(CNAME, MsgId.MSG_ID_06, " in TestNode.runTest() for " + this.getTreePath()
                    + " data: " + data);
        }

        // An evaluation error skips the sample entirely, leaving the true counter and the state
        // unchanged.
        boolean testResult = false;
        try {
            testResult = ((Boolean) _testExpressionOperator.evaluate()).booleanValue();
        } catch (OperatorException tee) {
            Log.error(CNAME, MsgId.MSG_ID_07, " can't evaluate test:"
                    + tee.getMessage() + ", At:" + this.getTreePath());
            return;
        }

        if (testResult) {
            // Every true sample at or past the threshold calls setTestNodeState. With a threshold
            // of 3, samples T and T do nothing, the third T gives an FT transition, and a fourth
            // gives TT with the count at 4.
            if (++_trueTestCounter >= _trueCountThreshold) {
                setTestNodeState(true /* newState */,
                        "test has evaluated TRUE"
                        + (_trueCountThreshold > 1 ? " for " + _trueTestCounter + " consecutive data samples" : ""),
                        data);
            }
        } else {
            // Any false sample restarts the consecutive count. With a clear timer, a false sample
            // alone does not clear the state; onTimer does.
            _trueTestCounter = 0;

            if (_currentTestNodeState) {
                if (_clearOnFirstFalse) {
                    setTestNodeState(false /* newState */,
                            "test evaluated to FALSE",
                            data);
                } else if (_clearOnTest != null) {
                    // A clear test that fails to evaluate leaves this false, so the state stays
                    // true.
                    boolean clearTestResult = false;
                    try {
                        clearTestResult = ((Boolean) _clearOnTest.evaluate()).booleanValue();
                    } catch (OperatorException tee) {
                        Log.error(CNAME, MsgId.MSG_ID_08, " can't evaluate test:"
                                + tee.getMessage() + ", At:" + this.getTreePath());
                    }
                    if (clearTestResult) {
                        setTestNodeState(false /* newState */,
                                "clear test was TRUE",
                                data);
                    }
                }
            }
        }
    }

    /**
     * Picks the transition from the old and new state; false to false does nothing. The state is
     * stored after the transition, so the handlers still see the old value.
     */
    private synchronized void setTestNodeState(boolean newState, String reason, RBData data) {
        if ((!_currentTestNodeState) && newState) {
            stateTransitionFT(reason, data);
        } else if (_currentTestNodeState && newState) {
            stateTransitionTT(reason, data);
        } else if (_currentTestNodeState && (!newState)) {
            stateTransitionTF(reason, data);
        }

        _currentTestNodeState = newState;
    }

    private void stateTransitionFT(String reason, RBData data) {
        if (DEBUG) {
            Log.debug(CNAME, MsgId.MSG_ID_09, "F->T state transition for " + this.getTreePath() + " REASON: " + reason);
        }

        // Starts a new clear timer at each false-to-true change, replacing any old one; _lastTT is
        // zeroed so that expiry clears the state unless a later true sample arrives.
        if (_clearOnTimer != 0) {
            _lastTT = 0;

            if (_clearTimer instanceof RBTimer) {
                _clearTimer.destroy();
                _clearTimer = null;
            }
            try {
                _clearTimer = new RBTimer(_rbe, this, _clearOnTimer, null);
            } catch (RBTimerException rbte) {
                Log.error(CNAME, MsgId.MSG_ID_10, "Couldn't launch clear timer: " + rbte.toString());
            }
        }

        evaluateActions(FT, reason, data);
    }

    private void stateTransitionTT(String reason, RBData data) {
        if (DEBUG) {
            Log.debug(CNAME, MsgId.MSG_ID_11, "T->T state transition for " + this.getTreePath() + " REASON: " + reason);
        }

        if (_clearOnTimer != 0) {
            // Each true sample while in the true state pushes the clear deadline out, because
            // onTimer measures the remaining time from this moment.
            _lastTT = System.currentTimeMillis();
        }

        evaluateActions(TT, reason, data);
    }

    private void stateTransitionTF(String reason, RBData data) {
        if (DEBUG) {
            Log.debug(CNAME, MsgId.MSG_ID_12, "T->F state transition for " + this.getTreePath() + " REASON: " + reason);
        }

        _trueTestCounter = 0;

        if (_clearOnTimer != 0) {
            _lastTT = 0;
        }

        // Consequence children get the TF code first, then the clear actions run with the same
        // code and data.
        evaluateActions(TF, reason, data);

        if (_clearActions != null) {
            Object ca;
            for (Enumeration e = _clearActions.elements(); e.hasMoreElements();) {
                if (((ca = e.nextElement()) instanceof ActionNode)) {
                    try {
                        ((ActionNode) ca).evaluate(TF, reason, data);
                    } catch (RBEngineException rbee) {
                        Log.error(CNAME, MsgId.MSG_ID_13, "Unable to evaluate action: "
                                + ca.toString() + ", " + rbee.getMessage());
                    }
                } else {
                    Log.error(CNAME, MsgId.MSG_ID_14, "clear action is not of type ActionNode"
                            + ca.getClass().getName());
                }
            }
        }
    }

    /**
     * Only children that are ActionNodes are run, and each failure is logged without stopping the
     * rest.
     */
    private void evaluateActions(int transitionType, String reason, RBData data) {
        RBETreeNode stn;
        for (Enumeration e = getChildren().elements(); e.hasMoreElements();) {
            if ((stn = (RBETreeNode) e.nextElement()) instanceof ActionNode) {
                try {
                    ((ActionNode) stn).evaluate(transitionType, reason, data);
                } catch (RBEngineException rbee) {
                    Log.error(CNAME, MsgId.MSG_ID_15, "Unable to evaluate action: "
                            + stn.toString() + ", " + rbee.getMessage());
                }
            }
        }
    }

    public void onTimer(RBTimer timer) {
        // A timer that fires after deactivation is discarded without changing state.
        if (!_active) {
            timer.destroy();
            _clearTimer = null;
            return;
        }

        synchronized (this) {
            if (_lastTT != 0) {
                // Time left before clearing, counted from the last true sample. With a 60-second
                // interval and the last true sample 20000 ms ago, extendTime is 40000 and the
                // timer is reset to 40.0 seconds instead of clearing.
                long extendTime = (_clearOnTimer * 1000) - (System.currentTimeMillis() - _lastTT);
                if (extendTime > 0) {
                    try {
                        timer.resetInterval(((double) extendTime) / 1000);
                        return;
                    } catch (RBTimerException te) {
                        te.printStackTrace();
                        Log.error(CNAME, MsgId.MSG_ID_16, "Unable to reset timer: " + te.toString());
                    }
                }
            }

            // Reached when no true sample followed, when the full interval has passed, or when the
            // reset failed; the node then clears with null data.
            timer.destroy();
            _clearTimer = null;

            setTestNodeState(false, "clear timer expired", null);
        }
    }

    /**
     * Posted condition calls pass up to the parent when it handles them; getPostedConditionValue
     * returns 0 when it does not.
     */
    public void postCondition(String c) {
        if (getParent() instanceof PostedConditionHandler) {
            ((PostedConditionHandler) getParent()).postCondition(c);
        }
    }

    public void unpostCondition(String c) {
        if (getParent() instanceof PostedConditionHandler) {
            ((PostedConditionHandler) getParent()).unpostCondition(c);
        }
    }

    public int getPostedConditionValue(String c) {
        if (getParent() instanceof PostedConditionHandler) {
            return ((PostedConditionHandler) getParent()).getPostedConditionValue(c);
        }
        return 0;
    }
}
