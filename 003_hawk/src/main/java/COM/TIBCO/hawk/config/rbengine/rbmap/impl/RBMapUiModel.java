/*
 * Edits a rulebase map for a user interface while keeping both sides of every link consistent.
 * Linking a rulebase to a host or group records the member on the rulebase mapping and records the
 * rulebase on the member's agent or group mapping; unlinking removes both. A host's membership in
 * a group is stored on the host's agent mapping, while a group nested in another group is stored
 * on the outer group's mapping. The update methods take a snapshot of the requested list, remove
 * all existing links, then add the snapshot back. The lookup methods return non-empty mappings or
 * names not yet used, and every String-returning edit method returns null.
 */
package COM.TIBCO.hawk.config.rbengine.rbmap.impl;

import COM.TIBCO.hawk.config.rbengine.rbmap.RBMapException;

import java.io.Reader;
import java.util.Enumeration;
import java.util.Vector;

public class RBMapUiModel extends RulebaseMap
{
    public RBMapUiModel()
    {
        super();
    }

    public RBMapUiModel(Reader reader)
    throws RBMapException
    {
        super(reader);
    }

    //--------------------------------------------------------------------------
    // Interface methods for the UI of the hosts, groups, and rulebase modules
    //--------------------------------------------------------------------------

    private Vector getNonEmptyElements( Enumeration e )
    {
        // Keeps only items whose isEmpty is false; every element must be a ListMap, or the cast
        // throws.
        Vector v = new Vector();
        while ( e.hasMoreElements() ) {
            ListMap item = (ListMap)e.nextElement();
            if ( !item.isEmpty() ) {
                v.addElement( item );
            }
        }
        return v;
    }

    public Vector getAgentMappings()
    {
        return getNonEmptyElements( getAgents().toVector().elements() );
    }

    public Vector getGroupMappings()
    {
        return getNonEmptyElements( getGroups().toVector().elements() );
    }

    public Vector getAllAgentAndGroupMappings()
    {
        // Agent mappings are kept whether they are empty or not, while only non-empty group
        // mappings are combined with them.
        Vector v = getAgents().toVector();
        return getAgents().addToVector( v, getGroupMappings() );
    }

    public Vector getRulebaseMappings()
    {
        return getNonEmptyElements( getRulebases().toVector().elements() );
    }

    public Vector getCommandMappings()
    {
        return getNonEmptyElements( getCommands().toVector().elements() );
    }

    //--------------------------------------------------------------------------
    // Host and group lookups
    //--------------------------------------------------------------------------

    /**
     * Retrieves the hosts which are not in the list of hosts
     * @param v
     * @return the list of host names
     */
    public Vector getHostListNotIn( Vector v )
    {
        AgentMapping     gmi;
        String          toAdd;
        Vector          gl = new Vector();
        boolean         found;
        Object        o;

        // Collects the agent name of each agent mapping that equals no entry of v; a null v
        // excludes nothing. For example, agents h1, h2 and h3 with v = [h2] give [h1, h3].
        for ( Enumeration eHost=getAgents().elements(); eHost.hasMoreElements(); ) {
            gmi = (AgentMapping)eHost.nextElement();
            toAdd = gmi.getAgent();
            found = false;
            if(v!=null)
            for ( Enumeration eLook=v.elements(); eLook.hasMoreElements(); ) {
                o = eLook.nextElement();
                if ( o.equals( toAdd ) ) {
                    found = true;
                    break;
                }
            }
            if ( !found ) {
                gl.addElement( toAdd );
            }
        }
        return gl;
    }

    /**
     * Retrieves the groups which are not in the list of 'groupList'
     * @param v
     * @return the list of group names
     */
    public Vector getGroupListNotIn( Vector v )
    {
        GroupMapping     gmi;
        String          toAdd;
        Vector          gl = new Vector();
        boolean         found;
        Object        o;

        // Applies the same filter to the group mappings and returns group names.
        for ( Enumeration eGroup=getGroups().elements(); eGroup.hasMoreElements(); ) {
            gmi = (GroupMapping)eGroup.nextElement();
            toAdd = gmi.getGroup();
            found = false;
            if(v!=null)
            for ( Enumeration eLook=v.elements(); eLook.hasMoreElements(); ) {
                o = eLook.nextElement();
                if ( o.equals( toAdd ) ) {
                    found = true;
                    break;
                }
            }
            if ( !found ) {
                gl.addElement( toAdd );
            }
        }
        return gl;
    }

    /**
     * Retrieves the members(hosts and groups) which are not in the list of members
     * @param v
     * @return Vector members
     */
    public Vector getMembersNotIn( Vector v )
    {
        Vector hostList = getHostListNotIn( v );
        // Groups are filtered against v as well, so a group named in v is not returned.
        Vector groupList = getGroupListNotIn( v );
        // The result lists unused host names first and unused group names after them.
        Enumeration eGroup=groupList.elements();
        while ( eGroup.hasMoreElements() ) {
            hostList.addElement(eGroup.nextElement());
        }
        return hostList;
    }

    /**
     * Retrieves the rulebases which are not in the list of rulebase
     * @param v
     * @return the list of rulebase names
     */
    public Vector getHostRuleBaseListNotIn( Vector v )
    {
        RulebaseMapping  gmi;
        String          toAdd;
        Vector          rbl = new Vector();
        Object        o;
        boolean         found;

        for ( Enumeration eGroup=getRulebases().elements(); eGroup.hasMoreElements(); ) {
            gmi = (RulebaseMapping)eGroup.nextElement();
            toAdd = gmi.getRulebase();
            found = false;
            // Unlike the host and group variants, v is enumerated here without a null check, so it
            // must be non-null.
            for ( Enumeration eLook=v.elements(); eLook.hasMoreElements(); ) {
                o = eLook.nextElement();
                if ( o.equals( toAdd ) ) {
                    found = true;
                    break;
                }
            }
            if ( !found ) {
                rbl.addElement( toAdd );
            }
        }
        return rbl;
    }

    //--------------------------------------------------------------------------
    // Groups Model
    //--------------------------------------------------------------------------
    public String addMemberToGroup( String group, String member )
    {
        // The target must be a name that isGroup accepts; anything else throws
        // IllegalArgumentException.
        if ( !isGroup( group ) ) {
            throw new IllegalArgumentException("Group name must starts with a '+'.");
        }
        AgentMapping hgi;
        // A host member is linked by adding the group to the host's own agent mapping, which is
        // created if needed; a group member is added to the outer group's mapping instead. For
        // example, ("+g", "h1") changes h1's mapping, while ("+g", "+sub") changes the mapping of
        // +g.
        if ( !isGroup( member ) ) {
            hgi = getHostGroupItem( member, true );
            hgi.addMember(group);
        } else {
            GroupMapping gmi = getGroupMemberItem( group, true );  // add '+group'
            gmi.addMember( member );
        }
        return null;
    }

    public String deleteMemberFromGroup( String group, String member )
    {
        // Clears the pair from every place either branch of addMemberToGroup could have stored it:
        // the agent and group mappings keyed by group, and the agent mapping keyed by member.
        // Mappings that are absent are skipped.
        AgentMapping  hgi = (AgentMapping)getAgents().get( group );
        if ( hgi != null ) {
            hgi.removeMember( member );
        }
        GroupMapping gmi = (GroupMapping)getGroups().get( group );
        if ( gmi != null ) {
            gmi.removeMember( member );
        }
        hgi = (AgentMapping)getAgents().get( member );
        if ( hgi != null ) {
            hgi.removeMember( group );
        }
        return null;
    }

    public String addMemberToRuleBase( String rulebase, String member )
    {
        // Creates the rulebase mapping if needed and links in both directions: the rulebase lists
        // the member, and the member's agent or group mapping lists the rulebase.
        RulebaseMapping  rbmi = getRuleBaseMemberItem( rulebase, true );
        AgentMapping hgi;
        rbmi.addMember(member);
        if ( !isGroup( member ) ) {
            hgi = getHostGroupItem( member, true );
            hgi.addRuleBase(rulebase);
        } else {
            GroupMapping gmi = getGroupMemberItem( member, true );
            gmi.addRuleBase( rulebase );
        }
        return null;
    }

    public String deleteMemberFromRuleBase( String rulebase, String member )
    {
        // Each side is unlinked independently, so a pair linked on only one side is still cleared;
        // missing mappings are skipped.
        RulebaseMapping  rbmi = (RulebaseMapping)getRulebases().get( rulebase );
        if ( rbmi != null ) {
            rbmi.removeMember( member );
        }
        if ( !isGroup( member ) ) {
            AgentMapping  hgi = (AgentMapping)getAgents().get( member );
            if ( hgi != null ) {
                hgi.removeRuleBase( rulebase );
            }
        } else {
            GroupMapping gmi = (GroupMapping)getGroups().get( member );
            if ( gmi != null ) {
                gmi.removeRuleBase( rulebase );
            }
        }
        return null;
    }
    //--------------------------------------------------------------------------
    // Host-Group Model
    //--------------------------------------------------------------------------
    public String addHostToGroups( String host, Vector groupList )
    {
        // A null list does nothing. A name in the list that isGroup rejects throws
        // IllegalArgumentException, after the groups before it have already been added.
        if ( groupList == null ) {
            return null;
        }
        Enumeration e=groupList.elements();
        while ( e.hasMoreElements() ) {
            String group = (String)e.nextElement();
            addMemberToGroup( group, host );
        }
        return null;
    }

    public String deleteHostInGroups( String host, Vector groupList )
    {
        if ( groupList == null ) {
            return null;
        }
        // Iterates over a copy because groupList may be the host's live member vector, which
        // deleteMemberFromGroup shrinks; enumerating a Vector while it shrinks would skip
        // elements.
        Enumeration e=((Vector)groupList.clone()).elements();
        while ( e.hasMoreElements() ) {
            String group = (String)e.nextElement();
            deleteMemberFromGroup( group, host );
        }
        return null;
    }

    public String updateHostWithGroups( String host, Vector groupList )
    {
        AgentMapping  hgi = getHostGroupItem( host, true );
        // groupList is copied before the deletions, which empty the host's member vector and may
        // be emptying groupList itself. The host is then re-linked to exactly the groups in the
        // copy.
        Vector              newList = (Vector)groupList.clone();
        deleteHostInGroups( host, hgi.getMembersAsVector() );
        addHostToGroups( host, newList );
        return null;
    }
    //--------------------------------------------------------------------------
    // Host-RuleBase Model
    //--------------------------------------------------------------------------
    public String addHostToRuleBases( String host, Vector ruleBaseList )
    {
        if ( ruleBaseList == null ) {
            return null;
        }
        Enumeration e=ruleBaseList.elements();
        while ( e.hasMoreElements() ) {
            String ruleBase = (String)e.nextElement();
            addMemberToRuleBase( ruleBase, host );
        }
        return null;
    }

    public String deleteHostInRuleBases( String host, Vector ruleBaseList )
    {
        if ( ruleBaseList == null ) {
            return null;
        }
        // Copies the list for the same reason as deleteHostInGroups: it may be the member's live
        // rulebase vector, which deleteMemberFromRuleBase shrinks.
        Enumeration e=((Vector)ruleBaseList.clone()).elements();
        while ( e.hasMoreElements() ) {
            String ruleBase = (String)e.nextElement();
            deleteMemberFromRuleBase( ruleBase, host );
        }
        return null;
    }

    public String updateHostWithRuleBases( String host, Vector ruleBaseList )
    {
        AgentMapping  hgi = getHostGroupItem( host, true );
        // Follows the same copy, delete, then add order as updateHostWithGroups, applied to the
        // host's rulebase links.
        Vector              newList = (Vector)ruleBaseList.clone();
        deleteHostInRuleBases( host, hgi.getRulebasesAsVector() );
        addHostToRuleBases( host, newList );
        return null;
    }

    //--------------------------------------------------------------------------
    // Group-Member Model
    //--------------------------------------------------------------------------
    public String addMembersToGroup( String group, Vector memberList )
    {
        if ( !isGroup( group ) ) {
            throw new IllegalArgumentException("Group name must starts with a '+'.");
        }
        // A null list adds nothing, but the group-name check above still applies.
        if ( memberList == null ) {
            memberList = new Vector();
        }
        Enumeration e=memberList.elements();
        while ( e.hasMoreElements() ) {
            String member = (String)e.nextElement();
            addMemberToGroup( group, member );
        }
        return null;
    }

    public void deleteMembersInGroups( String group )
    {
        if ( !isGroup( group ) ) {
            throw new IllegalArgumentException("Group name must starts with a '+'.");
        }
        // The mapping is fetched with creation allowed, so an unknown group name briefly gets a
        // mapping that is cleared and then removed from the groups table.
        GroupMapping  gmi = getGroupMemberItem( group, true );
        deleteMembersFromGroup( group, gmi.getMembersAsVector() );
        getGroups().remove( group );
    }

    public String deleteMembersFromGroup( String group, Vector memberList )
    {
        if ( !isGroup( group ) ) {
            throw new IllegalArgumentException("Group name must starts with a '+'.");
        }
        // memberList must be non-null; the copy protects the loop when memberList is the group's
        // live member vector.
        Enumeration e=((Vector)memberList.clone()).elements();
        while ( e.hasMoreElements() ) {
            String member = (String)e.nextElement();
            deleteMemberFromGroup( group, member );
        }
        return null;
    }

    public String updateMembersInGroups( String group, Vector memberList )
    {
        if ( !isGroup( group ) ) {
            throw new IllegalArgumentException("Group name must starts with a '+'.");
        }
        if ( isAutoGroup( group ) ) {
            throw new IllegalArgumentException("Group name starts with '++' is reserved for auto group.");
        }
        GroupMapping  gmi = getGroupMemberItem( group, true );
        Vector              newList = (Vector)memberList.clone();
        // Removes one "++" entry and one occurrence of the group's own name, so the group is not
        // made a member of itself; for example, [h1, +g, ++] for +g leaves [h1].
        newList.removeElement("++");
        newList.removeElement(group);
        deleteMembersFromGroup( group, gmi.getMembersAsVector() );
        addMembersToGroup( group, newList );
        return null;
    }

    public String updateGroupWithRuleBases( String group, Vector ruleBaseList )
    {
        if ( !isGroup( group ) ) {
            throw new IllegalArgumentException("Group name must starts with a '+'.");
        }
        GroupMapping  gmi = getGroupMemberItem( group, true );
        Vector              newList = (Vector)ruleBaseList.clone();
        // A group's rulebase links go through the host-rulebase helpers, which pick the group side
        // because isGroup accepts the name.
        deleteHostInRuleBases( group, gmi.getRulebasesAsVector() );
        addHostToRuleBases( group, newList );
        return null;
    }
    //--------------------------------------------------------------------------
    // Rulebase-Member Model
    //--------------------------------------------------------------------------
    public String addMembersToRuleBase( String ruleBase, Vector memberList )
    {
        // memberList must be non-null; each member is linked in both directions through
        // addMemberToRuleBase.
        Enumeration e=memberList.elements();
        while ( e.hasMoreElements() ) {
            String member = (String)e.nextElement();
            addMemberToRuleBase( ruleBase, member );
        }
        return null;
    }

    public void deleteMembersInRuleBases( String ruleBase )
    {
        // Looks the mapping up without creating it, so an unknown rulebase changes nothing.
        RulebaseMapping  gmi = getRuleBaseMemberItem( ruleBase, false );
        if ( gmi != null ) {
            deleteMembersFromRuleBase( ruleBase, gmi.getMembersAsVector() );
            getRulebases().remove( ruleBase );
        }
    }

    public String deleteMembersFromRuleBase( String ruleBase, Vector memberList )
    {
        Enumeration e=((Vector)memberList.clone()).elements();
        while ( e.hasMoreElements() ) {
            String member = (String)e.nextElement();
            deleteMemberFromRuleBase( ruleBase, member );
        }
        return null;
    }

    public String updateMembersInRuleBases( String ruleBase, Vector memberList )
    {
        RulebaseMapping  gmi = getRuleBaseMemberItem( ruleBase, true );
        if ( gmi != null ) {
            deleteMembersFromRuleBase( ruleBase, gmi.getMembersAsVector() );
        }
        Vector newList = (Vector)memberList.clone();
        addMembersToRuleBase( ruleBase, newList );
        // The mapping is looked up again after the additions, and the rulebase entry is dropped if
        // it ended up empty; for example, an empty memberList clears the rulebase and removes it.
        gmi = (RulebaseMapping)getRulebases().get( ruleBase );
        if ( gmi.isEmpty() ) {
            getRulebases().remove( ruleBase );
        }
        return null;
    }
    //--------------------------------------------------------------------------
    // CommandMapping model
    //--------------------------------------------------------------------------
    /**
     * A new command is created, even if there is already one existing
     */
    public void addCommandItem( CommandMapping ci )
    {
        getCommands().put( ci.getName(), ci );
    }

    public void removeCommandItem( CommandMapping ci )
    {
        getCommands().remove( ci.getName() );
    }

    public CommandMapping addMemberToCommand( String command, String member )
    {
        // Creates the command mapping on demand. Unlike rulebases, commands are linked in one
        // direction only: nothing is recorded on the member's own mapping.
        CommandMapping  rbmi = getCommandMemberItem( command, true );
        rbmi.addMember( member );
        return rbmi;
    }

    public CommandMapping addMembersToCommand( String command, Vector memberList )
    {
        Enumeration e=memberList.elements();
        while ( e.hasMoreElements() ) {
            String member = (String)e.nextElement();
            addMemberToCommand( command, member );
        }
        // Reads the mapping without creating it, so an empty memberList for an unknown command
        // returns null.
        return getCommandMemberItem( command, false );
    }

    public void deleteMembersInCommand( String command )
    {
        CommandMapping  gmi = getCommandMemberItem( command, false );
        if ( gmi != null ) {
            deleteMembersFromCommand( command, gmi.getMembersAsVector() );
            getCommands().remove( command );
        }
    }

    public void deleteMembersFromCommand( String command, Vector memberList )
    {
        // memberList must be non-null; the copy protects the loop when memberList is the command's
        // live member vector.
        Enumeration e=((Vector)memberList.clone()).elements();
        while ( e.hasMoreElements() ) {
            String member = (String)e.nextElement();
            deleteMemberFromCommand( command, member );
        }
    }

    public void deleteMemberFromCommand( String command, String member )
    {
        CommandMapping rbmi = (CommandMapping)getCommands().get( command );
        if ( rbmi != null ) {
            rbmi.removeMember( member );
        }
    }

    public void updateMembersInCommands( String command, Vector memberList )
    {
        // Uses the same replace-then-prune pattern as updateMembersInRuleBases: existing members
        // are removed, the copied list is added, and an empty result drops the command.
        CommandMapping  gmi = getCommandMemberItem( command, true );
        if ( gmi != null ) {
            deleteMembersFromCommand( command, gmi.getMembersAsVector() );
        }
        Vector newList = (Vector)memberList.clone();
        addMembersToCommand( command, newList );
        gmi = (CommandMapping)getCommands().get( command );
        if ( gmi.isEmpty() ) {
            getCommands().remove( command );
        }
    }

    //--------------------------------------------------------------------------
    // Host and Groups methods
    //--------------------------------------------------------------------------
    public String addHostGroupItem( AgentMapping hgi )
    {
        // Add the name of the host or group to the group. This will create the
        // entry item for the host/group if it does not exist.
        String hostName = hgi.getAgent();
        // An agent mapping whose name is a group is converted: its rulebases move to a new
        // GroupMapping with no members, and any agent entry under that name is removed.
        if ( isGroup(hostName) ) {
            addGroupMemberItem( new GroupMapping(
                hostName, null, hgi.getRulebasesAsVector() ) );
            getAgents().remove( hostName );
        }
        else {
            // An existing agent mapping for the host is kept, not replaced, but hgi's groups and
            // rulebases are still linked onto the host through the helpers.
            if ( (AgentMapping)getAgents().get( hostName ) == null ) {
                getAgents().put( hostName, hgi );
            }
            addHostToGroups( hostName, hgi.getMembersAsVector() );
            addHostToRuleBases( hostName, hgi.getRulebasesAsVector() );
        }
        return null;
    }

    public String removeHostGroupItem( AgentMapping hgi )
    {
        // Remove the host entry and its group and rulebase links.
        String hostName = hgi.getAgent();
        // The entry is removed first, then unlinked using hgi's own lists. The delete helpers then
        // skip the missing agent entry and clear only the group and rulebase sides.
        getAgents().remove( hostName );
        deleteHostInGroups( hostName, hgi.getMembersAsVector() );
        deleteHostInRuleBases( hostName, hgi.getRulebasesAsVector() );
        return null;
    }

    public String addGroupMemberItem( GroupMapping gmi )
    {
        // A group must not be listed as a member of itself
        String groupName = gmi.getGroup();
        // The rulebases are read from the incoming gmi, not from whatever mapping is stored for
        // the group.
        Vector rulebases = gmi.getRulebasesAsVector();
        AgentMapping  hgi = (AgentMapping)getAgents().get( groupName );
        // A host entry with the same name is removed along with all its links, so the name ends up
        // existing only as a group.
        if ( hgi != null ) {
            removeHostGroupItem( hgi );
        }
        // addMembersToGroup throws IllegalArgumentException if isGroup rejects groupName.
        addMembersToGroup( groupName, gmi.getMembersAsVector() );
        deleteMemberFromGroup( groupName, groupName );
        gmi = (GroupMapping)getGroups().get( groupName );
        if ( rulebases != null ) {
            addHostToRuleBases( groupName, rulebases );
        }
        return null;
    }

    public String removeGroupMemberItem( GroupMapping gmi )
    {
        String groupName = gmi.getGroup();
        AgentMapping  hgi = (AgentMapping)getAgents().get( groupName );
        if ( hgi != null ) {
            removeHostGroupItem( hgi );
        }
        // Only the member links are removed; the group's table entry and its rulebase links stay
        // in place.
        deleteMembersFromGroup( groupName, gmi.getMembersAsVector() );
        return null;
    }

    public String addRuleBaseMemberItem( RulebaseMapping gmi )
    {
        String groupName = gmi.getRulebase();
        // Stores gmi under its rulebase name, then links each listed member back to that rulebase
        // on the member's own mapping.
        getRulebases().put( groupName, gmi );
        addMembersToRuleBase( groupName, gmi.getMembersAsVector() );
        return null;
    }

    public String removeRuleBaseMemberItem( RulebaseMapping gmi )
    {
        String groupName = gmi.getRulebase();
        // The table entry is removed before unlinking, so deleteMemberFromRuleBase finds no
        // rulebase mapping and only clears the rulebase from each member's agent or group mapping.
        getRulebases().remove( groupName );
        deleteMembersFromRuleBase( groupName, gmi.getMembersAsVector() );
        return null;
    }
    //--------------------------------------------------------------------------
    // Group Module methods
    //--------------------------------------------------------------------------
    /**
     * Retrieves all rulebase names, or null if there are none
     */
    public Vector getAllRuleBaseNames()
    {
        Vector              ruleBaseList = new Vector();
        RulebaseMapping  gmi;
        String              toAdd;

        for ( Enumeration eGroup=getRulebases().elements();
            eGroup.hasMoreElements(); )
        {
            gmi = (RulebaseMapping)eGroup.nextElement();
            toAdd = gmi.getRulebase();
            ruleBaseList.addElement( toAdd );
        }
        // An empty table returns null, not an empty vector, so callers must check for null.
        if ( ruleBaseList.size() == 0 ) {
            return null;
        }
        return( ruleBaseList );
    }

    /**
     * Returns a vector of hosts and groups that have rulebase attached to them
     */
    public Vector getHostOrGroupWithRulebases()
    {
        // Groups come first, then agents; every element must be a MemberMapping, or copyInto below
        // throws ArrayStoreException.
        Vector v = getGroups().toVector();
        v = getAgents().addToVector( v );

        // Loops over an array copy so that removing entries from v does not disturb the loop.
        // Entries with no rulebases are removed; for example, [+g(rb1), h1(), h2(rb2)] leaves [+g,
        // h2].
        MemberMapping[] targetList = new MemberMapping[v.size()];
        v.copyInto( (Object[])targetList );
        for ( int i=0; i<targetList.length; i++ ) {
            MemberMapping     hostItem = targetList[i];
            if ( hostItem.getRulebasesAsVector().size() == 0 ) {
                v.removeElement(hostItem);
            }
        }
        return v;
    }

    /**
     * Returns a vector of rulebase mappings that have member attached to them
     */
    public Vector getRulebaseMemberList()
    {
        Vector v = getRulebases().toVector();
        // Uses the same array-copy loop as above and drops rulebase mappings whose member list is
        // empty.
        RulebaseMapping[] targetList = new RulebaseMapping[v.size()];
        v.copyInto( (Object[])targetList );
        for ( int i=0; i<targetList.length; i++ ) {
            RulebaseMapping     hostItem = targetList[i];
            if ( hostItem.getMembersAsVector().size() == 0 ) {
                v.removeElement(hostItem);
            }
        }
        return v;
    }
}
