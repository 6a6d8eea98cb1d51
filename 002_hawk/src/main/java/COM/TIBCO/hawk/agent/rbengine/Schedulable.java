/*
 * Callbacks that a scheduler uses to start and stop an object's activity.
 */
package COM.TIBCO.hawk.agent.rbengine;

public interface Schedulable {
 public void inSchedule() throws RBEngineException; 
 public void outOfSchedule(); 
}
