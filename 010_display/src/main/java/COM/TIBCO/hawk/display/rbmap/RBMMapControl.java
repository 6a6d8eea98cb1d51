/*
 * Combo box that chooses which mapping table the rulebase map window shows: each change of
 * selection calls the matching edit method on the table provider. The six labels are constants,
 * and the constructor adds two of them as entries. Data model access goes through the action
 * manager, and the window comes from the table provider. ListActionButton is a styled toolbar
 * button with an icon and an optional text label.
 */
package COM.TIBCO.hawk.display.rbmap;

import COM.TIBCO.hawk.config.rbengine.rbmap.impl.RBMapUiModel;
import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.ui.ToolBarButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JMenuBar;
import javax.swing.SwingConstants;

public class RBMMapControl extends JComboBox
    implements ActionListener
{
    static final String CNAME = RBMMapControl.class.getName();
    static final String rulebaseMemberItem		= "Rulebases to Agents/Groups Mapping";
    static final String groupRuleBaseItem		= "Agents/Groups to Rulebases Mapping";
    static final String groupExternalCommandItem	= "Groups to External Command Mapping";
    static final String groupMemberItem			= "Groups to Agents/Groups Mapping";
    static final String hostGroupItem			= "Agents to Groups Mapping";
    static final String hostRuleBaseItem		= "Agents to Rulebases Mapping";


    private RBMTableProvider tableProvider;
    private RBMActionManager actionManager;

    public RBMMapControl(RBMTableProvider tableProvider, RBMActionManager actionManager) {

        // Adding the first entry to an empty combo box selects it, which runs selectedItemChanged
        // while tableProvider is still null; the null check there covers that case.
        addItem(groupMemberItem);
        addItem(hostGroupItem);

        this.tableProvider = tableProvider; 
        this.actionManager = actionManager;
    }


    protected RBMActionManager getActionManager() {
        return actionManager;
    }

    protected RuleBaseMapWindow getRuleBaseMapWindow() {
        return tableProvider.getRuleBaseMapWindow();
    }

    protected RBMapUiModel getRuleBaseMapDataModel()
    {
	return actionManager.getRuleBaseMapDataModel();
    }

    protected void setRuleBaseMapDataModel(RBMapUiModel rbmDM)
    {
	actionManager.setDataModel(rbmDM, false);
    }

    /**
     * Dynamically change table when combo box selection changes.
     */
    protected void selectedItemChanged() 	// override
    {
	super.selectedItemChanged();
	if (tableProvider == null) { return; }
	Object selected = getSelectedItem();

	// Identity comparison works because the entries are these same String constants; a selection
	// that matches none of them calls nothing.
	if (selected == rulebaseMemberItem) {	 tableProvider.editRuleBaseMember();    }
	else if (selected == groupRuleBaseItem){ tableProvider.editGroupRuleBase();     }
	else if (selected == groupExternalCommandItem){ tableProvider.editGroupExternalCommand();     }
	else if (selected == groupMemberItem){	 tableProvider.editGroupMember();	}
	else if (selected == hostGroupItem){	 tableProvider.editHostGroup();		}
	else if (selected == hostRuleBaseItem){	 tableProvider.editHostRuleBase();	}
    }

    public JMenuBar getMenuBar() 
    {
	// A new, empty menu bar is returned on each call.
	return new JMenuBar();
    }

    //////////////////////////////////////////////////////
    //
    //////////////////////////////////////////////////////

    protected class ListActionButton extends ToolBarButton
    {
        public ListActionButton(ImageIcon icon, ActionListener listener) {
            super(icon);
            setMargin(new Insets(5, 0, 5, 0));
            // The fixed 105 by 25 size gives every such button the same width.
            setPreferredSize(new Dimension(105, 25));
            setBackground(Color.lightGray);
            setBorder(DisplayDefines.raisedBorder);
            addActionListener(listener);
        }

        public ListActionButton(ImageIcon icon, ActionListener listener,
                                                                String toolTip) {
            this(icon, listener);
            // The tooltip text also becomes the visible label, aligned to the leading edge next to
            // the icon.
            setText(toolTip);
            setToolTipText(toolTip);
            setHorizontalAlignment(SwingConstants.LEADING);

        }

    }


}
