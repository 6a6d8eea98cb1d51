/*
 * Handles menu commands for one container component. "sendTo" and "delete" are passed to the sheet
 * of the component's cluster view frame. "editContainerName" prompts for a new name, checks it,
 * and if it passes, renames the container in the event manager, the desktop manager and the
 * component, in that order. The helpers walk the display tree model breadth-first from its root
 * and match nodes by their toString text.
 */
package COM.TIBCO.hawk.display;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

/*
 * ClusterActionListener handles the "sendTo", "editContainerName" and
 * "delete" actions for a container component.
 */
public class ClusterActionListener implements ActionListener
{
  final static String CNAME = ClusterActionListener.class.getName();
  private HawkEventManager hEventMgr;
  protected  ContainerComponent _cc = null;

  /**
   * Constructor.
   * @param hem -> HawkEventManager 
   * @param cc -> ContainerComponent
   */
  ClusterActionListener(HawkEventManager hem, ContainerComponent cc )
  {
     hEventMgr = hem;
    _cc = cc;
  }

  /**
   * action handler for menu selections
   * @param event -> ActionEvent
   */
  public void actionPerformed(ActionEvent event)
  {
    String cmd = event.getActionCommand();

    if(cmd.equals("sendTo"))
    {
        _cc.getClusterViewFrame().getAssociatedSheet().moveHost();
    }
    else if(cmd.equals("editContainerName"))
    {
      // The "Discovered" container cannot be renamed, so the handler warns and returns before any
      // prompt appears.
      if(_cc.getName().equals("Discovered"))
      {
            JOptionPane.showMessageDialog(HawkDisplay.getTopLevelFrame(), "Cannot change container Discovered's name !",
                   "Warning", JOptionPane.WARNING_MESSAGE);
        return;
      }
      Object name = JOptionPane.showInputDialog(HawkDisplay.getTopLevelFrame(),
          "Container Name", "Edit Container Dialog",
          JOptionPane.QUESTION_MESSAGE, null, null, _cc.getName());
      String cName = (String)name;
      // showInputDialog returns null when the dialog is cancelled, and then nothing changes.
      if (cName == null)
        return;

      // An empty entry goes to the final else branch. A non-empty entry goes through the checks in
      // turn, and only the first check that fails is reported.
      if(!cName.equals(""))
      {
        if(!isNameValid(cName))
        {
           JOptionPane.showMessageDialog(HawkDisplay.getTopLevelFrame(),
              "Container Name cannot be null or\nstart with a blank character.\n"+
              "Also, \"Rulebases\", \"Repositories\",\n\"Agents\" and \"Discovered\" are reserved\ncontainer names and cannot be used.","Error", JOptionPane.ERROR_MESSAGE);
        }
        // check to see if container name is unique
        else if(isNameAlreadyInList(cName))
        {
          JOptionPane.showMessageDialog(HawkDisplay.getTopLevelFrame(), "Container - "+cName+" "+
              "already in list."+"\n"+"Container Name has to be unique !", "Error", JOptionPane.ERROR_MESSAGE);
        }
        // container name may not exceed 15 characters
        else if(cName.length() > 15)
        {
          JOptionPane.showMessageDialog(HawkDisplay.getTopLevelFrame(), "Container - "+cName+"\n"+
            "is greater than 15 characters long !", "Error", JOptionPane.ERROR_MESSAGE);
        }
        else {
          // propagate the rename to the event manager and desktop manager
          String oldName = _cc.getName();
          hEventMgr.changeContainerName(oldName,cName);
          HawkDisplay.getDisplay().getDesktopManager().changeContainerName(_cc.getHawkNetworkCluster(), oldName, cName);
          _cc.setName(cName);
        }
      }
      else
      {
        JOptionPane.showMessageDialog(HawkDisplay.getTopLevelFrame(), "Null container name is not valid.", "Error", JOptionPane.ERROR_MESSAGE);
      }
    }
    else if(cmd.equals("delete"))
    {
        _cc.getClusterViewFrame().getAssociatedSheet().deleteSelectedContainers();
    }
  }
  // returns the tree node of this container if it holds no hosts
  // and no containers, otherwise null
  public  DefaultMutableTreeNode isOKToDelete()
  {
    // Only the first node whose text equals the container name decides the result. It returns that
    // node if its HawkNetworkCluster has no hosts and no containers, and null otherwise. If no
    // node matches, the result is null.
    DefaultMutableTreeNode rootTN = null;
    rootTN  = (DefaultMutableTreeNode)HawkDisplay.getTreeModel().getRoot();

    Enumeration bfe = rootTN.breadthFirstEnumeration();
    while (bfe.hasMoreElements())
    {
      DefaultMutableTreeNode tn = (DefaultMutableTreeNode)bfe.nextElement();
      if(tn.toString().equals(_cc.getName()))
      {
        HawkNetworkCluster hNc = (HawkNetworkCluster)tn.getUserObject();
        if( (hNc.getHostsList().size() == 0) && (hNc.getContainerList().size()== 0))
        { return tn;}
        else
          return null;
      }
    }// while
    return null;
  }

   /* check to see if name entered in text field is already in Tree*/
    public  boolean isNameAlreadyInList(String cname)
    {
       DefaultMutableTreeNode rootTN = null;
       rootTN  = (DefaultMutableTreeNode)HawkDisplay.getTreeModel().getRoot();
       // The enumeration includes the root node itself, so a name equal to the root's text also
       // counts as taken.
       Enumeration  bfe3 = rootTN.breadthFirstEnumeration();
       while (bfe3.hasMoreElements())
       {
          DefaultMutableTreeNode tn3 = (DefaultMutableTreeNode)bfe3.nextElement();
          if(tn3.toString().equals(cname))
          {
             return true;
          }
       }// while
       return false;
     }

     /**
      * Comparisons are case-sensitive, so "agents" passes while "Agents" is rejected. A name with
      * a trailing space is also allowed.
      */
     public boolean isNameValid(String cName) {
         //check if name is valid for container name
        if(cName == null || cName.equals("") || cName.startsWith(" ") || cName.equals("Rulebases") || cName.equals("Repositories") 
                || cName.equals("Agents") || cName.equals("Discovered")) {
            return false;
        }
        return true;
     }
}
