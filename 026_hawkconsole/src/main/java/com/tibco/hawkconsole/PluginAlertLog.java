package com.tibco.hawkconsole;

import com.tibco.uac.monitor.AlertLog;
import com.tibco.uac.monitor.AlertValue;
import com.tibco.uac.util.tabulardata.FilterCondition;
import com.tibco.uac.util.tabulardata.FilterConditionDefinition;
import com.tibco.uac.util.tabulardata.FilterableTabularDataSource;
import com.tibco.uac.util.tabulardata.Operator;
import com.tibco.uac.util.tabulardata.TabularDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * The Class PluginAlertLog.
 */
public class PluginAlertLog implements AlertLog,
        FilterableTabularDataSource {
    
    /** The DOMAIN filter. */
    public static String DOMAIN = PluginLabel.getString("Alert.filter.Domain.label"); //$NON-NLS-1$
    
    /** The AGENT filter. */
    public static String AGENT = PluginLabel.getString("Alert.filter.Agent.label"); //$NON-NLS-1$
    
    /** The STATE filter. */
    public static String STATE = PluginLabel.getString("Alert.filter.State.label"); //$NON-NLS-1$
    
    /** The LEVEL filter. */
    public static String LEVEL = PluginLabel.getString("Alert.filter.Level.label"); //$NON-NLS-1$
    
    /** The DEPLOYMENT filter. */
    public static String DEPLOYMENT = PluginLabel.getString("Alert.filter.Deployment.label"); //$NON-NLS-1$
    
    /** The INSTANCE filter. */
    public static String INSTANCE = PluginLabel.getString("Alert.filter.Instance.label"); //$NON-NLS-1$;
    
    /** The RULEBASE filter. */
    public static String RULEBASE = PluginLabel.getString("Alert.filter.Rulebase.label"); //$NON-NLS-1$
    
    /** The DATETIME filter. */
    public static String DATETIME = PluginLabel.getString("DateTime.label"); //$NON-NLS-1$;
    
    /** The FROM. */
    public static String FROM = PluginLabel.getString("Alert.filter.DateFrom.label"); //$NON-NLS-1$;
    
    /** The TO. */
    public static String TO = PluginLabel.getString("Alert.filter.DateTo.label"); //$NON-NLS-1$;
    
    /** The ALL. */
    public static String ALL = PluginLabel.getString("Alert.filter.group.all.option"); //$NON-NLS-1$
    
    /** The high alert state. */
    public static String AlertStateHigh = PluginLabel.getString("Alert.filter.state.high.option"); //$NON-NLS-1$
   
    /** The medium alert state. */
    public static String AlertStateMedium = PluginLabel.getString("Alert.filter.state.Medium.option"); //$NON-NLS-1$
    
    /** The low alert state. */
    public static String AlertStateLow = PluginLabel.getString("Alert.filter.state.Low.option"); //$NON-NLS-1$
    
    /** The notification alert state. */
    public static String AlertStateNotification = PluginLabel.getString("Alert.filter.state.Notification.option"); //$NON-NLS-1$
    
    /** The m col names. */
    private String[] mColNames = PluginLabel
    .getStringArray("Alert.console.table.columns"); //$NON-NLS-1$
    
    /** The cached values. */
    private Object[][] cachedValues;

    /** The m_query. */
    private String m_query;
    
    /** The m_alert manager. */
    private PluginAlertManager m_alertManager;

    //used by the modifiable state filter
    /** The Alert group all. */
    private static String AlertGroupAll = PluginLabel
    .getString("Alert.filter.group.any.option"); //$NON-NLS-1$
    
    /** The Alert group active. */
    private static String AlertGroupActive = PluginLabel
    .getString("Alert.filter.group.active.option"); //$NON-NLS-1$
    
    /** The Alert group cleared. */
    private static String AlertGroupCleared = PluginLabel
    .getString("Alert.filter.group.cleared.option"); //$NON-NLS-1$
    
    /** The s states. */
    private static String sStates[] = { AlertGroupAll, AlertGroupActive,
            AlertGroupCleared };

    /** The s levels. */
private static String[] sLevels = {AlertStateHigh, AlertStateMedium,AlertStateLow,AlertStateNotification};

    //skip apply filter flag: when set, the query is not updated by applyFilter
    /** The m_skip apply filter. */
    private boolean m_skipApplyFilter = false;

    //input values: null if the user can change them.
    /** The m_search_domain. */
    private String m_search_domain = null;
    
    /** The m_search_agent. */
    private String m_search_agent = null;
    
    /** The m_search_deployment. */
    private String m_search_deployment = null;
    
    /** The m_search_instance. */
    private String m_search_instance = null;
    
    /** The m_search_from. */
    private Date m_search_from = null;
    
    /** The m_search_to. */
    private Date m_search_to = null;
    
    /** The m_search_state. */
    private String m_search_state = null;
    
    /** The m_search_level. */
    private String m_search_level = null;
    
    /** The m_search_rulebase. */
    private String m_search_rulebase = null;

    /**
     * Instantiates a new plugin alert log.
     * 
     * @param alertManager the alert manager
     */
    public PluginAlertLog(PluginAlertManager alertManager) {
        m_alertManager = alertManager;
    }

    /**
     * Instantiates a new plugin alert log.
     * 
     * @param alertManager the alert manager
     * @param domain the domain
     * @param agent the agent
     * @param deployment the deployment
     * @param instance the instance
     */
    public PluginAlertLog(PluginAlertManager alertManager, String domain, String agent, String deployment, String instance) {
        // Preset values passed here take the place of user choices: a non-null one hides the
        // matching filter definition and is always joined to the query with AND.
        this(alertManager);
        m_search_domain = domain;
        m_search_agent = agent;
        m_search_deployment = deployment;
        m_search_instance = instance;

        //now do the search
        applyFilter(null, null, 0);
    }
    
    /**
     * Gets the alert manager.
     * 
     * @return the alert manager
     */
    public PluginAlertManager getAlertManager() {
        return m_alertManager;
    }

    /**
     * Gets the values.
     * 
     * @return the values
     */
    public Object[][] getValues() {
        return cachedValues;
    }

    /**
     * Show column in summary.
     * 
     * @param col the col
     * 
     * @return true, if show column in summary
     */
    public boolean showColumnInSummary(int col) {
        // Never
        if (col == 0) { 
        	// Column 0 is never shown in the summary view.
        	return false;
        }

        // only show the domain column when multiple domains
        if (col == 2) { 
        	// The domain column is shown only when more than one domain exists.
        	if (PluginConsole.hasMultipleDomain()) {
        		return true;
        	} else {
        		return false;
        	}
        }

        // Apart from the cases above, only columns 1 to 5 appear in the summary.
        return col < 6;
    }

    /**
     * Summary only.
     * 
     * @param col the col
     * 
     * @return true, if summary only
     */
    public boolean summaryOnly(int col) {
        // Only the last configured column is treated as summary-only.
        return col == mColNames.length - 1;
    }

    /**
     * Sets the query.
     * 
     * @param query the new query
     */
    public void setQuery(String query) {
        m_query = query;
    }

    /**
     * Gets the data set.
     * 
     * @param query the query
     * 
     * @return the data set
     */
    public TabularDataSet getDataSet(String query) {
        setQuery(query);
        return getDataSet();
    }
    
    /**
     * Gets the data set.
     * 
     * @return the data set
     */
    public TabularDataSet getDataSet() {
        if (PluginTrace.trace)
            PluginTrace.trace("PluginAlertLog", "getDataSet", "m_query: " + m_query); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return new TabularDataSet() {
            public int getRowCount() {
                // The row count reflects the last fetched values; it stays 0 until getValues has
                // run at least once.
                return (cachedValues == null) ? 0 : cachedValues.length;
            }

            public Object[][] getValues(int startRow, int endRow) {
                return getValues();
            }

            public Object[][] getValues() {
                Object[][] newValues = (Object[][]) null;
                if (m_alertManager == null){
                    newValues = new Object[0][0];
                } else {
                    // The query is read when getValues runs, not when the data set is created, so
                    // a later setQuery changes what an existing data set returns.
                    newValues = m_alertManager.queryAlerts(m_query);                
                }
                // A null result from the manager keeps the previous cached rows instead of
                // clearing them.
                if (newValues != null)
                    cachedValues = newValues;
                return cachedValues;
            }
        };
    }

    /**
     * Gets the column count.
     * 
     * @return the column count
     */
    public int getColumnCount() {
        return mColNames.length;
    }

    /**
     * Gets the column name.
     * 
     * @param col the col
     * 
     * @return the column name
     */
    public String getColumnName(int col) {
        // Columns past the configured names get fixed labels: 13 is "Dns", 14 is "IP", and any
        // other is a single space.
        if (col > mColNames.length - 1) {
            if (col == 13){
                return "Dns"; //$NON-NLS-1$
            } else if (col == 14){
                return "IP"; //$NON-NLS-1$
            } else {
                return " "; //$NON-NLS-1$
            }
        }
        return mColNames[col];
    }

    /**
     * Gets the column class.
     * 
     * @param col the col
     * 
     * @return the column class
     */
    public Class getColumnClass(int col) {
        switch (col) {
        case 0: // time
            return String.class;
        case 1:
            return Date.class;
        case 2: // domain
            return String.class;
        case 3: // cleared
            return Boolean.class;
        case 4: // severity
            return AlertValue.class;
        case 5: // level
            return String.class;
        case 6: // id
            return String.class;
        default:
            return String.class;
        }
    }
    
    /**
     * Apply filter.
     * 
     * @param requiredFilterConditions the required filter conditions
     * @param filterCoonditions the filter coonditions
     * @param matchMode the match mode
     */
    public void applyFilter(List requiredFilterConditions,
            List filterCoonditions, int matchMode) {
        //apply the given criteria to the env
        String search_domain = m_search_domain;
        String search_agent = m_search_agent;
        String search_deployment = m_search_deployment;
        String search_instance = m_search_instance;
        // Dates, state, level and rulebase start empty on every call; domain, agent, deployment
        // and instance start from their preset values.
        Date search_from = null;
        Date search_to = null;
        String search_state = null;
        String search_level = null;
        String search_rulebase = null;
        if (requiredFilterConditions != null) {
            Iterator fci = requiredFilterConditions.iterator();
            int i = 0;
            while (fci.hasNext()) {
                FilterCondition fc = (FilterCondition) fci.next();
                String fcd_name = fc.getFilterConditionDefinition().getName();
                String oper_name = fc.getOperator().getName();
                Object val = fc.getValue();
                if (val == null)
                	continue;

                if (fcd_name.equals(STATE)) {
                    search_state = val.toString();
                } else if (fcd_name.equals(DOMAIN)) {
                    search_domain = val.toString();
                    // Choosing the "all" option for domain removes the domain condition.
                    if (search_domain.equals(ALL))
                        search_domain = null;
                }
            }
        }

        StringBuffer select = new StringBuffer();
        if (filterCoonditions != null) {
            Iterator fci = filterCoonditions.iterator();
            int i = 0;
            while (fci.hasNext()) {
                FilterCondition fc = (FilterCondition) fci.next();
                String fcd_name = fc.getFilterConditionDefinition().getName();
                String oper_name = fc.getOperator().getName();
                Object val = fc.getValue();
                if (val == null)
                	continue;

                PluginTrace.debug("PluginAlertLog", "applyFilter", //$NON-NLS-1$ //$NON-NLS-2$
                        "Filter: " + fcd_name + " " + oper_name + " " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                         val + "(" + val.getClass() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                
                if (val instanceof Date) {
                    String operator = oper_name;
                    Date operand = (Date) val;
                    // A date condition whose operator is not TO is treated as a lower bound; dates
                    // are compared as epoch milliseconds, for example " date>=1000".
                    if (operator.equals(TO)) {
                        search_to = operand;
                        select
                        .append(getMatchMode(select, matchMode)
                                + " date<=" + search_to.getTime()); //$NON-NLS-1$
                    } else {
                        search_from = operand;
                        select
                        .append(getMatchMode(select, matchMode)
                                + " date>=" + search_from.getTime()); //$NON-NLS-1$
                    }                    
                } else if (fcd_name.equals(LEVEL)) {
                    search_level = val.toString();
                    // Unrecognised level labels map to 1, the same as the notification level.
                    select.append(getMatchMode(select, matchMode) + " state=" + convertAlertState(search_level)); //$NON-NLS-1$
                } else if (fcd_name.equals(AGENT)) {
                    search_agent = val.toString().trim();
                    select.append(getMatchMode(select, matchMode) + " agent=" + quote(search_agent));                     				 //$NON-NLS-1$
                } else if (fcd_name.equals(RULEBASE)) {
                    search_rulebase = val.toString().trim();
                    select.append(getMatchMode(select, matchMode) + " rulebase=" + quote(search_rulebase)); //$NON-NLS-1$
                } else if (fcd_name.equals(DEPLOYMENT)) {
                    search_deployment = val.toString().trim();
                    select.append(getMatchMode(select, matchMode) + " deployment=" + quote(search_deployment)); //$NON-NLS-1$
                } else if (fcd_name.equals(INSTANCE)) {
                    search_instance = val.toString().trim();
                    select.append(getMatchMode(select, matchMode) + " instance=" + quote(search_instance)); //$NON-NLS-1$
                }
            }
        }

        //build the filter for agent, deployment, instances
        //must be connected by "AND"
        StringBuffer preset = new StringBuffer();
        // Preset conditions are built only from the stored fields, so a user condition on the same
        // column is combined with the preset instead of replacing it.
        if (m_search_agent != null)
            preset.append("agent=" + quote(m_search_agent)); //$NON-NLS-1$
        if (m_search_deployment != null)
            preset.append(getMatchMode(preset, 0) + " deployment=" + quote(m_search_deployment)); //$NON-NLS-1$
        if (m_search_instance != null)
            preset.append(getMatchMode(preset, 0) + " instance=" + quote(m_search_instance)); //$NON-NLS-1$
        if (m_search_level != null)
            preset.append(getMatchMode(preset, 0) + " state=" + convertAlertState(m_search_level)); //$NON-NLS-1$
        if (m_search_rulebase != null)
            preset.append(getMatchMode(preset, 0) + " rulebase=" + quote(m_search_rulebase)); //$NON-NLS-1$     
        
        if (select.length() > 0) {
            if (preset.length() > 0)
                select.insert(0, "(").append(")" + getMatchMode(preset, 0) + " (" + preset.toString() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        } else if (preset.length() > 0)
            select.append(preset.toString());

        //build the filter for domain and alert state (based on the groupby condition)
        String domainAndState = ""; //$NON-NLS-1$
        if ((search_domain != null) || (search_state != null)) {
            StringBuffer required = new StringBuffer();
            if ((search_domain != null) && (search_domain.length() > 0))
                required.append(" domain=" + quote(search_domain)); //$NON-NLS-1$

            if (search_state != null) {
                String state = null;
                // The "any" state option adds no isCleared condition, so only the domain limits
                // the result.
                if (search_state.equals(AlertGroupActive))
                    state = " isCleared=0"; //$NON-NLS-1$
                else if (search_state.equals(AlertGroupCleared))
                    state = " isCleared=1"; //$NON-NLS-1$
                if ((state != null) && (state.length() > 0))
                    required.append(getMatchMode(required, 0) + state);
            }

            domainAndState = required.toString();
        }
        String filter = select.toString();
        // The final filter is "(select) AND (domain and state)"; when both parts are empty the
        // query becomes null.
        if (filter.length() != 0) {
            filter = "(" + filter + ")"; //$NON-NLS-1$ //$NON-NLS-2$
            if (domainAndState.length() != 0) {
                filter = filter +
                        getMatchMode(select, 0) +
                        "(" + domainAndState + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
        } else if (domainAndState.length() != 0) {
            filter = domainAndState;
        } else {
            filter = null;
        }
        PluginTrace.trace("PluginAlertLog", "applyFilter", "filter: " + filter); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // When the skip flag is set, the filter is still built and traced but the current query
        // stays as it was.
        if (!m_skipApplyFilter)
            setQuery(filter);
    }
    
    /**
     * Clear filter.
     */
    public void clearFilter() {
    }

    /**
     * Close.
     */
    public void close() {
    }

    /**
     * Gets the required filter conditions definitions.
     * 
     * @return the required filter conditions definitions
     */
    public List getRequiredFilterConditionsDefinitions() {
        // Required definitions are offered only for domain and state, and only when those values
        // were not preset.
        List op = Collections.singletonList(new Operator(PluginLabel
                .getString("Alert.filter.state.Operator.is")));
        List temp = new ArrayList();

        if (m_search_domain == null) {
            // domain
            List permittedValues = new ArrayList();
            Object[] v = PluginConsole.getDomains();
            // The "all" option always comes first in the domain list, ahead of the known domains.
            permittedValues.add(PluginLabel.getString("Alert.filter.group.all.option"));
            for (int i = 0; i < v.length; i++)
                permittedValues.add(v[i]);
            FilterConditionDefinition def = new FilterConditionDefinition(
                    DOMAIN, String.class, op, permittedValues);
            temp.add(def);
        }

        if (m_search_state == null) {
            // state
            List permittedValues = new ArrayList();
            for (int i = 0; i < sStates.length; i++)
                permittedValues.add(sStates[i]);
            FilterConditionDefinition def = new FilterConditionDefinition(
                    STATE, String.class, op, permittedValues);
            temp.add(def);            
        }

        return temp;
    }

    /**
     * Gets the filter conditions definitions.
     * 
     * @return the filter conditions definitions
     */
    public List getFilterConditionsDefinitions() {
        List op = Collections.singletonList(new Operator("="));
        List temp = new ArrayList();

        // The date filter is offered unless both bounds were preset.
        if ((m_search_from == null) || (m_search_to == null)) {
            // date
            List operators = new ArrayList();
            operators.add(new Operator(FROM));
            operators.add(new Operator(TO));

            FilterConditionDefinition def = 
            	new FilterConditionDefinition(DATETIME, Date.class, operators);
            temp.add(def);
        }

        if (m_search_level == null) {
            // alert level
            List permittedValues = new ArrayList();
            for(int i=0;i<sLevels.length;i++){
                permittedValues.add(sLevels[i]);
            }
            FilterConditionDefinition def = 
            	new FilterConditionDefinition(
            			LEVEL, String.class, op, permittedValues);
            temp.add(def);
        }

        if (m_search_agent == null) {
            List permittedValues = new ArrayList();
            Object[] v = m_alertManager.getAgents();
            for (int i = 0; i < v.length; i++)
                permittedValues.add(v[i]);
            FilterConditionDefinition def = 
            	new FilterConditionDefinition(
            			AGENT, String.class, op, permittedValues);
            temp.add(def);
        }

        if (m_search_rulebase == null) {
            List permittedValues = new ArrayList();
            Object[] v = m_alertManager.getRulebases();
            for (int i = 0; i < v.length; i++){
                permittedValues.add(v[i]);
            }
            FilterConditionDefinition def = 
            	new FilterConditionDefinition(
            			RULEBASE, String.class, op, permittedValues);
            temp.add(def);
        }
        
        if (m_search_deployment == null) {
            List permittedValues = new ArrayList();
            Object[] v = m_alertManager.getDeployments();
            for (int i = 0; i < v.length; i++){
                permittedValues.add(v[i]);
            }
            FilterConditionDefinition def = null;
            // With no known deployments, the definition carries no permitted values, which allows
            // free input.
            if (v.length == 0){
                def = 
                	new FilterConditionDefinition(
                			DEPLOYMENT, String.class, op);
            } else {
                def = 
                	new FilterConditionDefinition(
                			DEPLOYMENT, String.class, op, permittedValues);
            }
            temp.add(def);
        }

        if (m_search_instance == null) {
            List permittedValues = new ArrayList();
            Object[] v = m_alertManager.getInstances();
            for (int i = 0; i < v.length; i++){
                permittedValues.add(v[i]);
            }
            FilterConditionDefinition def = null;
            // Instances follow the same rule as deployments: an empty list allows free input.
            if (v.length == 0){
                def = 
                	new FilterConditionDefinition(
                			INSTANCE, String.class, op);
            } else {
                def = 
                	new FilterConditionDefinition(
                			INSTANCE, String.class, op, permittedValues);
            }
            temp.add(def);
        }

        return temp;
    }

    /**
     * Sets the filter.
     * 
     * @param filter the new filter
     */
    public void setFilter(Hashtable filter) {
        try {
            Enumeration e = filter.keys();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                // Every value must be a String; any other type raises ClassCastException, which is
                // reported as an IllegalArgumentException.
                String value = (String) filter.get(key);

                if (key.equals(DOMAIN))
                    m_search_domain = value;
                else if (key.equals(AGENT))
                    m_search_agent = value;
                else if (key.equals(LEVEL))
                    m_search_level = value;
                else if (key.equals(RULEBASE))
                    m_search_rulebase = value;
                else if (key.equals(DEPLOYMENT))
                    m_search_deployment = value;
                else if (key.equals(INSTANCE)) {
                    // Keys that match no known label are ignored.
                    m_search_instance = value;
                }
            }

            //now do the search
            applyFilter(null, null, 0);
        } catch (Exception e) {
            throw new IllegalArgumentException(
                    "Invalid filter specified: " + e.toString()); //$NON-NLS-1$
        }
    }
    
    /**
     * Gets the match mode.
     * 
     * @param select the select
     * @param matchMode the match mode
     * 
     * @return the match mode
     */
    private static String quote(String value) {
        // Single quotes are doubled, so "O'Neil" becomes 'O''Neil'; a null value raises
        // NullPointerException.
        return "'" + value.replaceAll("'", "''") + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    private String getMatchMode(StringBuffer select, int matchMode) {
        // No connector is added before the first condition; after that, matchMode 0 gives AND and
        // any other value gives OR.
        if (select.length() == 0)
            return ""; //$NON-NLS-1$
        else
            return (matchMode == 0) ? " AND " : " OR "; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Convert alert state.
     * 
     * @param state the state
     * 
     * @return the int
     */
    private int convertAlertState(String state) {
        // Levels map from high to notification as 4, 3, 2 and 1.
        if (state.equals(AlertStateHigh))
            return 4;
        else if (state.equals(AlertStateMedium))
            return 3;
        else if (state.equals(AlertStateLow))
            return 2;
        else
            return 1;
    }

		
}
