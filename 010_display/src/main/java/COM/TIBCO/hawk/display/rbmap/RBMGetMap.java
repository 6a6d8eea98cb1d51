package COM.TIBCO.hawk.display.rbmap;

import COM.TIBCO.hawk.config.rbengine.RBEConfigObjectException;
import COM.TIBCO.hawk.config.rbengine.rbmap.RBMapXML;
import COM.TIBCO.hawk.config.rbengine.rbmap.impl.RBMapUiModel;
import COM.TIBCO.hawk.display.HawkDisplay;
import COM.TIBCO.hawk.display.HawkHostNode;
import COM.TIBCO.hawk.display.RepositoryComponent;
import COM.TIBCO.hawk.display.ShowMessageDialog;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.TabularData;

import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Thread for getting the rulebase map from an Agent
 */
public class RBMGetMap extends Thread {
   static final String CNAME = RBMGetMap.class.getName();
   
   private RuleBaseMapWindow _ruleBaseMapWindow;
   private HawkHostNode _hhn;
   private RepositoryComponent _repositoryComp;

   /**Constructor
    * @param ruleBaseMapWindow    The Rulebase Map Window.
    * @param hostOrRepository     The HawkHostNode from which to get the rulebase
    *                             map or the RepositoryComponent that the RuleBase
    *                             is defined for. If it is a HawkHostNode, the
    *                             rulebase map will be downloaded from the
    *                             RuleBaseEngine running on that Agent. If it is a
    *                             RepositoryComponent, the rulebase map will be downloaded
    *                             from the Repository running on the repository's host.
    */
   public RBMGetMap(RuleBaseMapWindow ruleBaseMapWindow, Object hostOrRepository) {

      _ruleBaseMapWindow = ruleBaseMapWindow;
      
      // Anything that is not a RepositoryComponent is cast to HawkHostNode, so any other type
      // fails here with a ClassCastException.
      if (hostOrRepository instanceof RepositoryComponent) {
         _repositoryComp = (RepositoryComponent)hostOrRepository;
         _hhn = _repositoryComp.getHawkHostNode();
      }
      else {
         _hhn = (HawkHostNode)hostOrRepository;
      }

      // The thread starts itself once every field is assigned, so run() never sees a half-built
      // object; callers must not call start() again.
      this.start();
   }

   /**
    * Downloads a rulebase map from RuleBaseEngine or Repository microagent
    * and passes it, along with the rulebase names, to the rulebase map window.
    */
   public void run() {
      _ruleBaseMapWindow.getStatusArea().writeText("Retrieving RuleBaseMap...");
      _ruleBaseMapWindow.getStatusArea().startProgressBar(true);
      RBMapUiModel ruleBaseMapXML = null;
      MicroAgentID maid = null;
      // A repository source is queried through the Repository microagent on its host; a host
      // source goes through the RuleBaseEngine microagent.
      if (_repositoryComp != null) {
         maid = _hhn.getMicroAgentID(RuleBaseMapWindow.REPOSITORY_MICROAGENT_NAME);
      }
      else {
         maid = _hhn.getMicroAgentID(RuleBaseMapWindow.RULEBASEENGINE_MICROAGENT_NAME);
      }
      try {
         if (maid == null) {
            if (_repositoryComp != null) {
               throw new MicroAgentException("MicroAgent 'COM.TIBCO.hawk.microagent.Repository' not found!");
            }
            else {
               throw new MicroAgentException("MicroAgent 'COM.TIBCO.hawk.microagent.RuleBaseEngine' not found!");
            }
         }
         MethodInvocation mi = new MethodInvocation("getRBMap", null);
         MicroAgentData mad = _hhn.invoke(maid, mi);
         // The map is parsed only for 3.1 and 4.x agents; older agents fall through to the
         // exception below and get the error dialog.
         if (_hhn.is31Agent() || _hhn.is4XAgent()) {
            RBMapXML rbMapXML = (RBMapXML)mad.getData();
            ruleBaseMapXML = new RBMapUiModel(rbMapXML.getXMLReader());
            _ruleBaseMapWindow.onRulebaseMapRetrieved(ruleBaseMapXML);
         }
         else {
            throw new RBEConfigObjectException("Only 3.1 and above agents are supported in this version.");
         }
      }
      catch (Exception exc) {
         _ruleBaseMapWindow.getStatusArea().stopProgressBar();
         TopLevelFrame frame = _ruleBaseMapWindow.getFrame();
         HawkDisplay.getDisplay().getDesktopManager().closeSessionWindow(frame);
         frame.dispose();
         ShowMessageDialog smd = new ShowMessageDialog(HawkDisplay.getTopLevelFrame(),
                 "Unable to retrieve rulebase map from " + _hhn.getName() + ".\n" +
                 exc.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);

         (new Thread(smd)).start();

         return;
      }
      try {
         _ruleBaseMapWindow.getStatusArea().writeText("Retrieving rulebase names...");
         MethodInvocation mi = new MethodInvocation("getRuleBaseNames", null);
         MicroAgentData mad = _hhn.invoke(maid, mi);

         TabularData tabData = (TabularData)mad.getData();
         if (tabData != null) {
            Vector ruleBases = null;
            DataElement[][] elements = tabData.getAllDataElements();
            if (elements != null && elements.length > 0) {
               ruleBases = new Vector(elements.length);

               for (int i = 0; i < elements.length; i++) {
                  // Only the first column of each row is used as the rulebase name.
                  ruleBases.addElement(elements[i][0].getValue());
               }
            }
            // When the table is empty or null, the window is not called at all, not even with an
            // empty list.
            if (ruleBases != null) {
              _ruleBaseMapWindow.onRuleBaseNamesRetrieved(ruleBases);
            }
         }
      }
      catch (Exception exc) {
         exc.printStackTrace();
      }


      // Reached on success and after a failed name lookup, so the progress bar always stops.
      _ruleBaseMapWindow.getStatusArea().stopProgressBar();
   }
}
