/*
 * Builds a modal dialog that lists the action method names of the first micro agent in the given
 * list and shows a MicroAgentMethodViewer for the chosen method. The constructor loads the
 * resource bundle, stores the domain and micro agents, and only then calls initialize, because
 * initialize and addMethodsListBox read all three. initialize selects the first action method and
 * fills a new container with the selection list box and the viewer's two containers. Changing the
 * list selection calls onLookupPartsListChanged, which swaps the old viewer's containers for those
 * of a new viewer. The list box, the current viewer and the container are shared through fields
 * across these steps.
 */
package com.tibco.hawk.console;

import COM.TIBCO.hawk.talon.MethodDescriptor;

import com.tibco.administrator.Console;
import com.tibco.administrator.EntityAdapter;
import com.tibco.hawkconsole.core.HawkDomain;
import com.tibco.hawkconsole.core.MicroAgent;
import com.tibco.wfc.DefaultContainer;
import com.tibco.wfc.ListBox;
import com.tibco.wfc.ModalDialog;
import com.tibco.wfc.PropertySheet;
import com.tibco.wfc.Section;
import com.tibco.wfc.listview.CollectionListModel;
import com.tibco.wfc.util.RequestManager;
import com.tibco.wfc.util.ResourceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** NetworkActionModalDialog is used to display action micro agent methods to operate
  * on a micro agent of a agent or a group of agents.
  *
  * This pops up the viewer which allows the user to select an available
  * action method, view its inputs and execute it on the selected micro
  * agent(s).
  *
  * */
public class NetworkActionModalDialog
    extends ModalDialog

{

    /**
     * An array of all the relevant micro agents for the selected agents.
     *
     * We assume that selected agents have a common set of micro agents, as in
     * the case of selecting agents with the same selected micro agent in the
     * micro agent hierarchy.
     */
    ArrayList m_microAgents;

    /**
     * The currently selected method name.
     */
    String m_methodSelected = null;

    /**
     * The current method Viewer for the selected method.
     */
    MicroAgentMethodViewer m_methodViewer = null;

     /**
      * The list box containing the available action method names.
      */
    ListBox m_methodsListBox = null;

    /**
     * Domain handed to every MicroAgentMethodViewer this dialog creates.
     */
    HawkDomain m_domain;

    /**
     * Dialog content; initialize creates a new one on each call, and the selection handler removes
     * and adds viewer containers in it.
     */
    DefaultContainer m_defaultContainer;

    /**
     * Loaded in the constructor before initialize, since every caption and section label below is
     * read from it.
     */
    private ResourceBundle m_bundle = null;


    /**
     * Does nothing; the dialog builds its content from the constructor through initialize instead.
     */
    protected void init(final EntityAdapter entity, final Console console,
                        final int i)
    {


    }

    /**
     * Both fields must be set before initialize, which reads the first micro agent and passes the
     * domain to the viewer.
     */
    protected NetworkActionModalDialog(HawkDomain domain,ArrayList microAgents)
    {
        super();

         m_bundle = ResourceManager.getResourceBundle(this, "com.tibco.hawk.console.Resources");
         setCaption( m_bundle.getString("NetworkActionModalDialog.Caption.label"));
        m_domain = domain;
        m_microAgents = microAgents;
        initialize();
    }

    public void initialize()
    {
      // A fresh container on each call means refresh rebuilds the content instead of appending a
      // second copy to the old one.
      m_defaultContainer = new DefaultContainer(1);


      // Requires a non-empty list; get(0) throws on an empty one before addMethodsListBox could
      // return null.
      MicroAgent ma = (MicroAgent) m_microAgents.get(0);
      m_defaultContainer.setCaption(ma.getDisplayName());
      // The first action method starts out selected, which matches index 0 set on the list box; a
      // micro agent with no action methods makes get(0) throw.
      MethodDescriptor methodDescriptor = (MethodDescriptor) ma.getActionMethods().get(0);
      m_methodSelected = methodDescriptor.getName();
      addContainerContents(methodDescriptor);
      setDialogContent(m_defaultContainer);
      setAvailableButtons(4);
    }


    /**
     * Puts the method list box in a property sheet inside a section, then adds the viewer's
     * invocation container and info container in that order below it.
     */
    public void addContainerContents(MethodDescriptor md)
    {
        // Stored in the field because onLookupPartsListChanged reads the selection from this box.
        m_methodsListBox = addMethodsListBox();

        Section methodSelectionSection = new Section(m_bundle.getString("NetworkActionModalDialog.Section.MethodSelection.label"));
        PropertySheet methodSelectionPropertySheet = new PropertySheet(true);
        methodSelectionSection.setSectionContent(methodSelectionPropertySheet);
        m_defaultContainer.add(methodSelectionSection);
        methodSelectionPropertySheet.add(m_methodsListBox);

        // The viewer gets the full micro agent list, not only the first entry, together with the
        // given descriptor.
        m_methodViewer = new MicroAgentMethodViewer(m_domain,m_microAgents, md,this,m_bundle.getString("NetworkActionModalDialog.Section.MethodViewer.Parameter.label"));
        m_defaultContainer.add(m_methodViewer.getMethodInvocationContainer());
        m_defaultContainer.add(m_methodViewer.getMethodInfoContainer());
    }

    /**
     * Rebuilds all content, so the selection returns to the first action method and any new viewer
     * replaces the current one.
     */
    public void refresh()
    {
        initialize();
    }


    /**
     * Names come in the order of getActionMethods, so a list box index maps to the descriptor at
     * the same position.
     */
    protected ArrayList getActionMethodNames(MicroAgent ma)
    {
        ArrayList list = new ArrayList();
        List actionMethods = ma.getActionMethods();
        Iterator iter = actionMethods.iterator();
        while(iter.hasNext())
        {
            MethodDescriptor md = (MethodDescriptor)iter.next();
            list.add(md.getName());
        }
        return list;
    }


    public ListBox addMethodsListBox()
    {
        ListBox methodsListBox = null;
        // With no micro agents no list box is made and null is returned.
        if(m_microAgents.size() > 0)
        {
            MicroAgent ma = (MicroAgent) m_microAgents.get(0);
            ArrayList methods = getActionMethodNames(ma);
            methodsListBox =
                new ListBox(new CollectionListModel(methods));

            methodsListBox.setHeight(1);
            // Index 0 matches the descriptor initialize picked, keeping the list and the viewer in
            // step at first display.
            methodsListBox.setSelectedIndex(0);


            // Every selection change is routed to onLookupPartsListChanged with the request
            // RequestManager reports as current.
            methodsListBox.getSelectionModel().addListSelectionListener(
                new ListSelectionListener()
                {
                    public void valueChanged( ListSelectionEvent event)
                    {
                        onLookupPartsListChanged(RequestManager.getCurrentRequest());
                    }
                });

             methodsListBox.setCaption(m_bundle.getString("NetworkActionModalDialog.Section.MethodSelection.MethodsListBox.label"));

        }
        return methodsListBox;
    }


     /**
      * Linear search by name over the action methods; the first match wins when names repeat, and
      * null is returned when none matches.
      */
     protected MethodDescriptor getMethodDescriptor(MicroAgent ma, String methodName)
     {
            MethodDescriptor retVal = null;

      Iterator iter = ma.getActionMethods().iterator();
            while (iter.hasNext())
            {
                MethodDescriptor md = (MethodDescriptor) iter.next();
                if(md.getName().equals(methodName))
                {
                   retVal = md;
                   break;
                }
            }

         return retVal;

     }

     /**
      * Reads the chosen name by the selected index, then replaces the viewer with one for that
      * method.
      */
     protected void onLookupPartsListChanged(final HttpServletRequest req)
     {
         int partIndex = m_methodsListBox.getSelectedIndex();
         String methodChoosen = (String) m_methodsListBox.getModel().getElementAt(partIndex);
         m_methodSelected = methodChoosen;

         // The old viewer's containers are removed before the new ones are added; otherwise each
         // selection change would leave another viewer in the dialog.
         m_defaultContainer.removeComponent(m_methodViewer.getMethodInvocationContainer());
         m_defaultContainer.removeComponent( m_methodViewer.getMethodInfoContainer());



         // The descriptor is looked up on the first micro agent only, relying on the selected
         // micro agents sharing one method set.
         MicroAgent ma = (MicroAgent) m_microAgents.get(0);
         MethodDescriptor md = getMethodDescriptor(ma,methodChoosen);
         m_methodViewer = new MicroAgentMethodViewer(m_domain,m_microAgents, md,this,m_bundle.getString("NetworkActionModalDialog.Section.MethodViewer.Parameter.label"));
         m_defaultContainer.add(m_methodViewer.getMethodInvocationContainer());
         m_defaultContainer.add(m_methodViewer.getMethodInfoContainer());


     }



        /**
         * Adds only a new method list box to the given container, with no section or viewer; it
         * also replaces m_methodsListBox, so later selection events read this box.
         */
        public void addContainerContents(DefaultContainer container)
        {
           m_methodsListBox = addMethodsListBox();
            container.add(m_methodsListBox);
        }



}
