/*
 * Each node keeps the state of one action across the test's transitions: whether the test is true
 * and since when, an escalation timer with the data it will act on, how many times and when the
 * action was last performed, the alert ID it keeps out and the condition it has posted. evaluate
 * is driven by the test, onTimer by the RBTimer, inSchedule and outOfSchedule by the scheduler,
 * suspend and resume by the suspender, and removeHint by the tree. Each of these is synchronized
 * on the node, so they never interleave over that state. Only the general method call in
 * invokeAction leaves the lock, on a thread of its own.
 */
package COM.TIBCO.hawk.agent.rbengine;

import COM.TIBCO.hawk.config.rbengine.rulebase.Action;
import COM.TIBCO.hawk.config.rbengine.rulebase.ConsequenceAction;
import COM.TIBCO.hawk.config.rbengine.rulebase.policy.PerformActionPolicy;
import COM.TIBCO.hawk.config.rbengine.rulebase.policy.PerformAlways;
import COM.TIBCO.hawk.config.rbengine.rulebase.policy.PerformCountOnInterval;
import COM.TIBCO.hawk.config.rbengine.rulebase.policy.PerformOnceOnly;
import COM.TIBCO.hawk.config.rbengine.rulebase.util.AlertHigh;
import COM.TIBCO.hawk.config.rbengine.rulebase.util.AlertLow;
import COM.TIBCO.hawk.config.rbengine.rulebase.util.AlertMedium;
import COM.TIBCO.hawk.config.rbengine.rulebase.util.AlertMessage;
import COM.TIBCO.hawk.config.rbengine.rulebase.util.PostedCondition;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Hawk RuleBase engine ActionNode implementation: performs one consequence or
 * clear action of a test.<P>
 *
 * The test calls evaluate() on its state transitions. A consequence action is
 * performed when the test becomes true, after its escalation time, and again
 * while the test stays true as its perform action policy allows; when the test
 * clears, the alert or posted condition the action raised is cleared. A clear
 * action is performed when the test clears.<P>
 *
 * The RuleBaseEngine's sendAlertMessage and postCondition are done here, in the
 * tree; any other method is invoked on the engine's microagent server after its
 * variables are resolved.
 */
public class ActionNode extends RBETreeNode implements Schedulable, Suspendable, RBTimerCallback {

    public static String CNAME = ActionNode.class.getName();
    /**
     * Static and mutable, so one switch turns on the debug logs of every ActionNode in evaluate,
     * perform and invokeAction.
     */
    public static boolean DEBUG = false;

    /**
     * perform compares the action's microagent name against this to decide whether
     * sendAlertMessage and postCondition are handled in the tree instead of being invoked.
     */
    static final String RBENGINE_MICROAGENT = "COM.TIBCO.hawk.microagent.RuleBaseEngine";

    private Action _action;
    private RBEngine _rbe;
    /**
     * The rule's data source; may be null, in which case invokeAction always looks microagents up
     * by name.
     */
    private MicroAgentID _source;

    // null for a clear action
    private PerformActionPolicy _policy;
    /**
     * Left at 0 for a clear action. For a consequence action, a value above 0 makes the FT
     * transition start an RBTimer instead of performing at once.
     */
    private int _escalationTime;

    /**
     * Starts true, so an action with no schedule, which is never registered with the scheduler, is
     * always in schedule.
     */
    private boolean _inSchedule = true;
    /**
     * Set only by removeHint; afterwards evaluate returns at once and neither onTimer nor resume
     * posts anything.
     */
    private boolean _removed = false;

    /**
     * _conditionTrue, _performCount and _lastPerformTime are reset on each FT transition, so a
     * perform action policy starts over every time the test becomes true.
     */
    private boolean _conditionTrue = false;
    private long _conditionTrueTime = 0;
    private int _performCount = 0;
    private long _lastPerformTime = 0;

    // while escalating, the latest reason and data of the true test
    private RBTimer _escalationTimer = null;
    /**
     * Overwritten on every TT while the escalation timer runs, so the delayed perform acts on the
     * latest reason and data rather than those of the FT.
     */
    private String _pendingReason;
    private RBData _pendingData;

    // the alert this action keeps posted; 0 when none is out
    private long _alertID = 0;
    /**
     * The state and text of the last posted alert are kept so resume can post the same alert
     * again.
     */
    private int _alertState;
    private String _alertText;
    /**
     * True between suspend and resume or clear; while it is set, alerts are neither posted nor
     * cleared on the console side.
     */
    private boolean _suspended = false;

    // the condition this action has posted
    private String _postedCondition = null;

    ActionNode(String id, TestNode parent, Action action, RBEngine rbe, MicroAgentID source)
            throws RBEngineException {
        // The tree path used in the error messages below comes from this super call, so it has to
        // run first.
        super("Action", id, parent);

        _action = action;
        _rbe = rbe;
        _source = source;

        // Every action needs a microagent name, since perform compares and invokes by it.
        if (_action.getMicroAgentName() == null) {
            throw new RBEngineException("Action without microagent name: " + getTreePath());
        }
        // Only a ConsequenceAction gets a policy. A non-null _policy is what evaluate later uses
        // to tell a consequence action from a clear action.
        if (_action instanceof ConsequenceAction) {
            _policy = ((ConsequenceAction) _action).getPerformActionPolicy();
            _escalationTime = ((ConsequenceAction) _action).getEscalationTime();
            // A consequence action with no policy given behaves as PerformOnceOnly: performed once
            // per period of the test being true.
            if (_policy == null) {
                _policy = new PerformOnceOnly();
            }
        }

        // Outside its schedule the action is not performed.
        if (getSchedule() != null) {
            // Registered with the node as the Schedulable, so the scheduler flips _inSchedule
            // through inSchedule and outOfSchedule; removeHint deregisters it with the same
            // schedule string.
            _rbe.getScheduler().register(this, getSchedule());
        }
    }

    private String getSchedule() {
        String schedule = _action.getSchedule();
        // A null or zero-length schedule both count as no schedule, so the constructor and
        // removeHint make the same register and deregister decision.
        return (schedule == null || schedule.length() == 0) ? null : schedule;
    }

    /**
     * The time the test last became true, for ${Internal.ConditionTrueTime}.
     */
    String getConditionTrueTime() {
        // 0 means the test has not become true yet, and the current time is shown instead. TF does
        // not reset the value, so after the test clears the last true time is still reported.
        return new Date(_conditionTrueTime == 0 ? System.currentTimeMillis() : _conditionTrueTime).toString();
    }

    /**
     * Called by the test on a transition: TestNode.FT, TestNode.TT or TestNode.TF.
     */
    synchronized void evaluate(int transitionType, String reason, RBData data) throws RBEngineException {
        // Once removed, late transitions from the test are ignored instead of posting alerts for a
        // node no longer in the tree.
        if (_removed) {
            return;
        }
        if (DEBUG) {
            Log.debug(CNAME, MsgId.MSG_ID_01, "evaluate(" + transitionType + ") for " + getTreePath() + " REASON: " + reason);
        }

        if (_policy == null) {
            // a clear action: performed when the test clears
            if (transitionType == TestNode.TF) {
                // A clear action ignores FT and TT and is not subject to any policy or escalation;
                // it is performed once per TF, within its schedule.
                perform(reason, data);
            }
            return;
        }

        switch (transitionType) {
        case TestNode.FT:
            _conditionTrue = true;
            _conditionTrueTime = System.currentTimeMillis();
            _performCount = 0;
            _lastPerformTime = 0;
            // With escalation, the perform is deferred to onTimer, and TT transitions until then
            // only refresh the pending reason and data.
            if (_escalationTime > 0) {
                _pendingReason = reason;
                _pendingData = data;
                // Any timer left from an earlier FT is destroyed first, so only one escalation is
                // pending; onTimer ignores a timer that is no longer _escalationTimer.
                destroyEscalationTimer();
                try {
                    _escalationTimer = new RBTimer(_rbe, this, _escalationTime, null);
                } catch (RBTimerException rbte) {
                    // The RBTimerException is wrapped so the test sees one exception type from
                    // evaluate.
                    throw new RBEngineException("Couldn't launch escalation timer: " + rbte.toString());
                }
            } else {
                performByPolicy(reason, data);
            }
            break;
        case TestNode.TT:
            // A TT with no FT seen before marks the test true and sets its time, but leaves the
            // perform count as it was.
            if (!_conditionTrue) {
                _conditionTrue = true;
                _conditionTrueTime = System.currentTimeMillis();
            }
            if (_escalationTimer != null) {
                _pendingReason = reason;
                _pendingData = data;
            } else {
                performByPolicy(reason, data);
            }
            break;
        case TestNode.TF:
            _conditionTrue = false;
            // Destroying the timer before clearing means a pending escalation never performs after
            // the test has cleared.
            destroyEscalationTimer();
            clear(reason);
            break;
        default:
            throw new RBEngineException("Unknown transition type: " + transitionType);
        }
    }

    /**
     * The escalation time has passed with the test still true.
     */
    public synchronized void onTimer(RBTimer timer) {
        // The timer is destroyed in every case, since it only serves once; a stale timer, replaced
        // by a newer FT or destroyed by TF or removeHint, then does nothing more.
        timer.destroy();
        if (timer != _escalationTimer) {
            return;
        }
        _escalationTimer = null;
        // onTimer cannot throw the engine exception to its caller, so a failed perform is logged
        // here instead.
        if (_conditionTrue && !_removed) {
            try {
                performByPolicy(_pendingReason, _pendingData);
            } catch (RBEngineException rbee) {
                Log.error(CNAME, MsgId.MSG_ID_02, "Unable to perform action " + getTreePath() + ": " + rbee.getMessage());
            }
        }
        // The pending data is dropped after use so it is not held until the next escalation.
        _pendingData = null;
    }

    private void destroyEscalationTimer() {
        if (_escalationTimer != null) {
            _escalationTimer.destroy();
            _escalationTimer = null;
        }
    }

    /**
     * PerformAlways performs on every call; PerformOnceOnly only while the count is 0; any other
     * policy class is rejected.
     */
    private void performByPolicy(String reason, RBData data) throws RBEngineException {
        if (_policy instanceof PerformAlways) {
            perform(reason, data);
        } else if (_policy instanceof PerformOnceOnly) {
            if (_performCount == 0) {
                perform(reason, data);
            }
        } else if (_policy instanceof PerformCountOnInterval) {
            PerformCountOnInterval p = (PerformCountOnInterval) _policy;
            // Example with count 3 and interval 60: the first call after FT performs at once, a
            // call 30 s later is skipped, a call 61 s after the first performs, and once 3
            // performs are counted nothing more happens until the next FT. The interval is
            // multiplied by 1000L so the milliseconds are computed as a long.
            if (_performCount < p.getCount()
                && (_performCount == 0
                    || System.currentTimeMillis() - _lastPerformTime >= p.getInterval() * 1000L)) {
                perform(reason, data);
            }
        } else {
            throw new RBEngineException("Unsupported PerformActionPolicy: " + _policy);
        }
    }

    private void perform(String reason, RBData data) throws RBEngineException {
        // An out-of-schedule call returns before counting, so a PerformOnceOnly action skipped
        // here can still perform on a later TT once the schedule comes back.
        if (!_inSchedule) {
            if (DEBUG) {
                Log.debug(CNAME, MsgId.MSG_ID_03, "Action " + getTreePath() + " not performed, out of schedule " + getSchedule());
            }
            return;
        }
        // The count and time are updated before the action is attempted, so an action that throws
        // below still counts against its policy.
        _performCount++;
        _lastPerformTime = System.currentTimeMillis();

        // The parent must be a PostedConditionHandler, or this cast throws ClassCastException.
        PostedConditionHandler pch = (PostedConditionHandler) getParent();
        Hashtable localVars = (data == null) ? null : data.getHashtable();
        // Variables are resolved again on every perform, against the current rule data and the
        // parent's posted conditions, so each perform sees the values of its own transition.
        MethodInvocation mi = _rbe.resolveVariables(_action.getMethodInvocation(), this, localVars, pch);
        String microAgentName = _action.getMicroAgentName();
        String method = mi.getMethodName();

        if (microAgentName.equals(RBENGINE_MICROAGENT) && method.equals("sendAlertMessage")) {
            Object msg = firstArgument(mi);
            if (!(msg instanceof AlertMessage)) {
                throw new RBEngineException("sendAlertMessage without an alert message: " + getTreePath());
            }
            postAlert((AlertMessage) msg, localVars, pch);
        } else if (microAgentName.equals(RBENGINE_MICROAGENT) && method.equals("postCondition")) {
            Object pc = firstArgument(mi);
            if (!(pc instanceof PostedCondition)) {
                throw new RBEngineException("postCondition without a posted condition: " + getTreePath());
            }
            // posted once while the test is true; unposted when it clears
            if (_postedCondition == null) {
                _postedCondition = ((PostedCondition) pc).getName();
                pch.postCondition(_postedCondition);
            }
        } else {
            // Every other method, including other RuleBaseEngine methods, goes to the microagent
            // server without blocking the caller.
            invokeAction(microAgentName, mi);
        }
    }

    private Object firstArgument(MethodInvocation mi) {
        DataElement[] args = mi.getArguments();
        // With no arguments the result is null, which fails the instanceof checks in perform and
        // turns into an RBEngineException.
        return (args == null || args.length == 0) ? null : args[0].getValue();
    }

    /**
     * Posts the action's alert, or posts it again with its new text under the same ID.
     */
    private void postAlert(AlertMessage msg, Hashtable localVars, PostedConditionHandler pch) {
        // The alert class sets the state: high 75, medium 50, low 25; any other AlertMessage gets
        // 0.
        if (msg instanceof AlertHigh) {
            _alertState = 75;
        } else if (msg instanceof AlertMedium) {
            _alertState = 50;
        } else if (msg instanceof AlertLow) {
            _alertState = 25;
        } else {
            _alertState = 0;
        }
        _alertText = msg.getMessage();
        // Only the first alert of a true period gets a new ID and a suspender registration; later
        // posts reuse the ID, so the same alert is updated instead of a second one being raised.
        if (_alertID == 0) {
            _alertID = nextAlertID();
            _rbe.getSuspender().registerSuspendable(this, _alertID);
        }
        // While suspended, the state and text are still updated above, so resume posts the latest
        // alert.
        if (!_suspended) {
            generateAlert(_alertState, _alertText, _alertID, getDescriptor(localVars, pch));
        }
    }

    /**
     * The action's properties, their variables resolved, describe the alert.
     */
    private Hashtable getDescriptor(Hashtable localVars, PostedConditionHandler pch) {
        // Every property is copied; only String values have their variables resolved, and other
        // values go into the descriptor as they are.
        Hashtable descriptor = new Hashtable(5);
        Properties p = _action.getProperties();
        if (p != null) {
            for (Enumeration e = p.keys(); e.hasMoreElements();) {
                Object key = e.nextElement();
                Object value = p.get(key);
                if (value instanceof String) {
                    value = _rbe.resolveString((String) value, this, localVars, pch);
                }
                descriptor.put(key, value);
            }
        }
        return descriptor;
    }

    /**
     * Invokes the method on each microagent of the given name, the rule's data
     * source first when it has that name, on a thread of its own so the test
     * is not held up by the method.
     */
    private void invokeAction(final String microAgentName, final MethodInvocation mi) {
        // The path is computed on the caller's thread, while the node's lock is still held.
        final String path = getTreePath();
        new Thread(new Runnable() {
            public void run() {
                try {
                    MicroAgentID[] ids;
                    // When the data source has the action's name, only that instance is invoked,
                    // not every microagent of that name.
                    if (_source != null && _source.getName().equals(microAgentName)) {
                        ids = new MicroAgentID[] { _source };
                    } else {
                        ids = _rbe.getMicroAgentServer().getMicroAgentIDs(microAgentName);
                    }
                    // A missing microagent is only logged; the action is not retried.
                    if (ids == null || ids.length == 0) {
                        Log.error(CNAME, MsgId.MSG_ID_04, "Action " + path + ": microagent not found: " + microAgentName);
                        return;
                    }
                    // Each ID is invoked in turn. A failure returned as data is logged and the
                    // loop goes on, but a thrown MicroAgentException ends the loop and skips the
                    // remaining IDs.
                    for (int i = 0; i < ids.length; i++) {
                        MicroAgentData d = _rbe.getMicroAgentServer().invoke(ids[i], mi);
                        if (d != null && d.getData() instanceof MicroAgentException) {
                            Log.error(CNAME, MsgId.MSG_ID_05, "Action " + path + " " + microAgentName + ":" + mi.getMethodName()
                                      + " failed: " + ((MicroAgentException) d.getData()).getMessage());
                        } else if (DEBUG) {
                            Log.debug(CNAME, MsgId.MSG_ID_06, "Action " + path + " performed, returned " + (d == null ? null : d.getData()));
                        }
                    }
                } catch (MicroAgentException mae) {
                    Log.error(CNAME, MsgId.MSG_ID_05, "Action " + path + " " + microAgentName + ":" + mi.getMethodName()
                              + " failed: " + mae.getMessage());
                } catch (Throwable t) {
                    Log.error(CNAME, MsgId.MSG_ID_05, "Action " + path + " failed: " + t);
                }
            }
        }, "RBE action " + mi.getMethodName()).start();
    }

    /**
     * Clears the alert and unposts the condition this action raised.
     */
    private void clear(String reason) {
        // The ID is zeroed before the suspender deregistration, so this node no longer reports an
        // alert as out. No clear is sent while suspended, because suspend has already sent one.
        if (_alertID != 0) {
            long alertID = _alertID;
            _alertID = 0;
            _rbe.getSuspender().deregisterSuspendable(this, alertID);
            if (!_suspended) {
                generateAlertClear(alertID, reason);
            }
            _suspended = false;
        }
        // The name recorded in perform is unposted and forgotten, so the next true period can post
        // it again.
        if (_postedCondition != null) {
            ((PostedConditionHandler) getParent()).unpostCondition(_postedCondition);
            _postedCondition = null;
        }
    }

    public synchronized void removeHint(String reason) {
        // Marked removed first, so nothing run after this call posts again.
        _removed = true;
        destroyEscalationTimer();
        if (getSchedule() != null) {
            _rbe.getScheduler().deregister(this, getSchedule());
        }
        clear(reason);
        // The base class is told only after this node's timer, schedule registration, alert and
        // posted condition are released.
        super.removeHint(reason);
    }

    public synchronized void inSchedule() {
        _inSchedule = true;
    }

    public synchronized void outOfSchedule() {
        _inSchedule = false;
    }

    /**
     * Suspending the alert clears it; resume posts it again if it is still out.
     */
    public synchronized void suspend(String reason, long time) {
        // Suspending clears the alert on the console side but keeps _alertID, so a later clear
        // does not send a second clear and resume knows the alert is still out; a second suspend
        // changes nothing.
        if (_alertID != 0 && !_suspended) {
            _suspended = true;
            generateAlertClear(_alertID, reason);
        }
    }

    public synchronized void resume() {
        if (_alertID != 0 && _suspended && !_removed) {
            _suspended = false;
            // The descriptor is resolved again with no rule data, since the data of the original
            // perform is not kept.
            generateAlert(_alertState, _alertText, _alertID, getDescriptor(null, (PostedConditionHandler) getParent()));
        }
    }

    public String toString() {
        // Adds the action's microagent and name to the tree node's own description.
        return super.toString() + "(" + _action.getMicroAgentName() + ":" + _action.getName() + ")";
    }
}
