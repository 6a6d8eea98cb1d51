package COM.TIBCO.hawk.display;

import java.awt.Color;
import java.util.Date;
import java.util.Hashtable;

/**
  * This class is used to count states of rule bases installed at an
  * user agent. This can be used both at server side and at client side.
  * The graphical bars are updated when an event comes.
  */
public class RuleBaseStateCount {
	static final String CNAME = RuleBaseStateCount.class.getName();

	public RuleBaseStateCount(RuleBaseID rid, int state) {
		_ruleBaseID = rid;
		// There are six slots, indexed by state number; the comments give 1 to 5 as the valid
		// states, and slot 0 is counted only by incrementCount and decrementCount.
		_stateCnt = new int[6];
		// Old state -1 means a new rule base; a state of 0 or below adds nothing.
		rbStateCountChanged(-1, state);
	}

	/**
      * Update the state counts; -1 as old or new state means no state.
      */
	protected synchronized void rbStateCountChanged(int oldState, int newState) {
		// Update the state count array. 
		// Change from one state to another state.

		if (oldState == -1) {
			// add one rule base to the case
			// state can be from 1 to 5  
			if (newState > 0)	_stateCnt[newState]++;
		}
		else if (newState == -1) 
			// remove the rule base from the old state
			_stateCnt[oldState]--;
		else {
			// move one rule base from old state to new state
			_stateCnt[oldState]--;
			// States outside 0 to 5 throw ArrayIndexOutOfBoundsException.
			_stateCnt[newState]++;
		}
		reComputeCount();
	}

	/**
	 * The input array must be at least as long as the six-slot state array.
	 */
	public synchronized void incrementCount(int[] newCnt) {
		// Accumulate counts for multiple rule bases
		for (int i = 0; i < _stateCnt.length; i++)
			_stateCnt[i] = _stateCnt[i] + newCnt[i];
		reComputeCount();
	}
	public synchronized void decrementCount(int[] newCnt) {
		// Subtract counts for multiple rule bases
		for (int i = 0; i < _stateCnt.length; i++)
			_stateCnt[i] = _stateCnt[i] - newCnt[i];
		reComputeCount();
	}

    public synchronized void reComputeCount() {
        Color[] c = StateDefines.getStateColors();

        int trueLength = 0;
        for (int ii=0; ii < _stateCnt.length; ii++) {
            if (_stateCnt[ii] > 0) trueLength++;
        }
        
		// In case that all values in stateCnt array are zero.
        _bValue = null;
        // When every count is zero the bar values stay null, and callers of getValues must handle
        // that.
        if (trueLength == 0) return;
 
        // Copy only values that are not zero
        int j = 0;
        BarValue[] newValue = new BarValue[trueLength];
        for (int i = 0; i < _stateCnt.length; i++) {
			if (_stateCnt[i] > 0) {
                // Only positive counts become bars, each with its own state's color. Example:
                // counts {0,2,0,1,0,0} give two bars, 2 and 1.
                newValue[j] = new BarValue(_stateCnt[i], c[i]);
				j++;
			}
        }
        _bValue = newValue;
    }

	/**
      * recovery for a rule base automatically starts when a rule base
      * state signal which may entail the state change was received
      */
	public void startRecovery() {
		Date now = new Date();
		_recoveryTime = now.getTime();
	}
	/**
	 * A recovery time of -1 means no recovery is in progress.
	 */
	public void endRecovery() {_recoveryTime = -1;}
	public long whenRecoveryStarted() {return _recoveryTime;}
	

	/**
	 * The live array is returned, so callers that change it change these counts without a recount.
	 */
	public int[] getStateCount() {return _stateCnt;}
    public RuleBaseID getID() {return _ruleBaseID;}
    public BarValue[] getValues() { return _bValue; }
	public int getHighestState() { return _highestState; }

	private RuleBaseID _ruleBaseID;
    private int[] _stateCnt;					// counts for different states
    private BarValue[] _bValue;				// BarValue[] rep of _stateCnt
	private int _highestState;
	private Hashtable _agentList = new Hashtable(50);
	private long _recoveryTime = -1;

}
