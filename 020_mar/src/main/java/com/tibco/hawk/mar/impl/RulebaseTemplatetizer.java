/*
 * Turns Hawk rulebases into templates for a monitor archive by rewriting adapter microagent names
 * into placeholder form and by splitting each rulebase into groups by component type. Loaded
 * rulebases pass through templatizeRulebases, then templatizeRulebase for each rulebase, then
 * templatetizeRules, which rewrites each rule's data source, tests, consequence actions and clear
 * actions. While a rule's actions are rewritten, the type of its data source is held in
 * typeUseForTemplate. The actions are checked against that type and given deployment placeholders.
 * Each group of rules becomes one TemplateRulebase, which takes its type as a name suffix unless
 * it is the agent type.
 */
package com.tibco.hawk.mar.impl;

import COM.TIBCO.hawk.config.rbengine.rulebase.ClearAction;
import COM.TIBCO.hawk.config.rbengine.rulebase.ConsequenceAction;
import COM.TIBCO.hawk.config.rbengine.rulebase.DataSource;
import COM.TIBCO.hawk.config.rbengine.rulebase.Rule;
import COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase;
import COM.TIBCO.hawk.config.rbengine.rulebase.RulebaseException;
import COM.TIBCO.hawk.config.rbengine.rulebase.Test;

import com.tibco.hawk.mar.MonitorArchive;
import com.tibco.hawk.mar.TemplateRulebase;
import com.tibco.hawk.mar.helper.MonitorArchiveLog;
import com.tibco.hawk.mar.helper.RulebaseFilter;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Instances keep per-call state in typeUseForTemplate, so one instance should templatize only one
 * rule at a time.
 */
public class RulebaseTemplatetizer {

	// Microagent names starting with this prefix are rewritten into
	// templated names.
	private static String TIBCO_ADAPTER_MA_NAME_PATTERN = 
	            "COM.TIBCO.ADAPTER";
	
    /**
     * Collects the results of every rulebase in input order. A rulebase that splits into several
     * types adds several entries, so the output can be longer than the input, and an empty input
     * gives an empty array.
     */
    Rulebase[] templatizeRulebases(Rulebase[] rulebases, 
                                   String type)
    throws RulebaseException, IOException {
        Vector result = new Vector();
        
        for (int i=0; i<rulebases.length; i++) {
            Rulebase[] templatetizeRBs = 
                    templatizeRulebase(rulebases[i], type);
            for (int x=0; x<templatetizeRBs.length; x++) {
                result.addElement(templatetizeRBs[x]);
            }
        }
        Rulebase[] templatetizeRBs = new Rulebase[result.size()];
        result.copyInto(templatetizeRBs);
        return templatetizeRBs;
    }
    
    /**
     * Builds one TemplateRulebase for each type group returned by templatetizeRules. For example,
     * a group "sap" turns rulebase "Health" into "Health-sap", a rulebase already named
     * "Health-sap" keeps its name, and the agent group keeps the plain name. The order of groups
     * follows the Hashtable, which is not fixed.
     */
    Rulebase[] templatizeRulebase(Rulebase rulebase,
                                  String type) 
    throws RulebaseException, IOException {
        Vector result = new Vector();
        Hashtable ruleGroup = templatetizeRules(rulebase.getRules(),
                                                type);
        Enumeration keys = ruleGroup.keys();
        while(keys.hasMoreElements()) {
            // The name is read again for each group, so a suffix added for an earlier group is not
            // carried into the next one.
            String rbName = rulebase.getName();
            String gn = (String)keys.nextElement();
            if (gn.equals(MonitorArchive.AGENT_TYPE)==false) {
                String append = "-"+gn;
                if (rbName.endsWith(append)==false) {
                    rbName = rbName + append;
                }
            }
            Vector v = (Vector)ruleGroup.get(gn);
            Rule[] rules = new Rule[v.size()];
            v.copyInto(rules);
            TemplateRulebase templateRulebase = new TemplateRulebase(rulebase,
                                                                     rbName,
                                                                     rules,
                                                                     gn);
            result.addElement(templateRulebase);
        }
        Rulebase[] rulebases = new TemplateRulebase[result.size()];
        result.copyInto(rulebases);
        return rulebases;
    }

    /**
     * Groups the templatized rules by type into a Hashtable of Vectors and keeps rule order within
     * each group, while all keeps every rule in order. A null default type becomes the agent type,
     * and non-adapter data sources then take that type.
     */
    Hashtable templatetizeRules(Rule[] rules, 
                                String defaultType)
    throws RulebaseException {
        Vector all = new Vector();
        Hashtable ruleGroup = new Hashtable();
        
        if (defaultType == null) {
            defaultType = MonitorArchive.AGENT_TYPE;
        }
        for (int i=0; i<rules.length; i++) {
            Rule rule = templatetizeRule(rules[i], 
                                         defaultType);
            if (rule == null) {
                rule = rules[i];
            }            
            
            String type = ((TemplateRule)rule).getType();
            Vector v = (Vector)ruleGroup.get(type);
            if (v==null) {
                v = new Vector();                
            }
            v.addElement(rule);
            all.addElement(rule);
            ruleGroup.put(type, v);
        }
        String combineType = null;
        Enumeration keys = ruleGroup.keys();
        // When the rules fall into exactly two groups, the agent type and one other type, they are
        // merged under the other type using all, which keeps the original order. For example,
        // rules of types agent, x, agent give one group x of three rules. Both keys are tested
        // because Hashtable order is not fixed, and two non-agent types stay split.
        if (ruleGroup.size()==2) {
            String t1 = (String)keys.nextElement();
            String t2 = (String)keys.nextElement();            
            // combine one group only
            if (t1.equals(MonitorArchive.AGENT_TYPE) || 
                t2.equals(MonitorArchive.AGENT_TYPE)) {
                if (!t1.equals(MonitorArchive.AGENT_TYPE)) {
                    combineType = t1;
                } else if (!t2.equals(MonitorArchive.AGENT_TYPE)) {
                    combineType = t2;
                }
            }
            if (combineType != null) {
                ruleGroup.remove(t1);
                ruleGroup.remove(t2);
                ruleGroup.put(combineType, all);
            }
        }
        return ruleGroup;
    }
    
    // Component type of the rule being templatized; null for hawk-agent rules.
    private String typeUseForTemplate = null; 
    
    /**
     * Templatizes the data source first and then the tests. While the tests are rewritten,
     * typeUseForTemplate holds the data source's type, or null for the agent type, so only rules
     * on a component give their actions placeholders. The field is cleared on normal return so the
     * next call starts empty.
     */
    public TemplateRule templatetizeRule(Rule rule, 
                                         String defaultType)
    throws RulebaseException {
        TemplateDataSource ds = 
            templatetizeDataSource(rule.getDataSource(),
                                   defaultType);
        if (ds==null) {
            return null;
        }
        typeUseForTemplate = ds.getType();
        if (typeUseForTemplate.equals(MonitorArchive.AGENT_TYPE)) {
            typeUseForTemplate = null;
        }
        TemplateRule templateRule = 
            new TemplateRule(rule, ds, 
                             templatetizeTests(rule.getTests()));
        typeUseForTemplate = null;
        return templateRule;
    }
    
    /**
     * Rewrites an adapter microagent name and reports its type through the one-element array type.
     * A name without the adapter prefix comes back unchanged; a null type[0] then becomes the
     * agent type, and a preset type[0] is kept. An adapter name must split on dots into 6 or 7
     * tokens, otherwise null is returned. For example, COM.TIBCO.ADAPTER.x.a.b.c gives
     * COM.TIBCO.ADAPTER.x.%%TIBCO_DOMAIN%%.%%TIBCO_DEPLOYMENT%%.%%TIBCO_COMPONENT_INSTANCE%% and
     * sets type[0] to x.
     */
    private String templatetizeMicroagentName(String maName, 
                                              String[] type) {
        if (!maName.startsWith(TIBCO_ADAPTER_MA_NAME_PATTERN)) {
            if (type != null && type.length == 1 && type[0] == null) {
                type[0] = MonitorArchive.AGENT_TYPE;
            }
            return maName;
        }
        String[] tokens = 
                tokenize(maName, ".");
                
        if (tokens.length != 6 && tokens.length != 7) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(TIBCO_ADAPTER_MA_NAME_PATTERN+".");
        sb.append(tokens[3]+".");
        sb.append("%%TIBCO_DOMAIN%%.%%TIBCO_DEPLOYMENT%%.%%TIBCO_COMPONENT_INSTANCE%%");
        
        if (type != null && type.length == 1) {
            type[0] = tokens[3];
        }
        return sb.toString();
    }

    /**
     * Seeding type[0] with defaultType means a non-adapter data source keeps the default type,
     * while an adapter data source takes the adapter's type. The method subscription is passed on
     * unchanged.
     */
    private TemplateDataSource templatetizeDataSource(DataSource ds, 
                                                      String defaultType) {
        String[] type = new String[1];
        type[0] = defaultType;
        String maName = templatetizeMicroagentName(ds.getMicroAgentName(),
                                                   type);        
        return new TemplateDataSource(maName,
                                      ds.getMethodSubscription(),
                                      type[0]);
    }

    /**
     * Replaces each element of the given array with its templatized copy and returns that same
     * array.
     */
    private Test[] templatetizeTests(Test[] tests) 
    throws RulebaseException {
        for (int i=0; i<tests.length;i++) {
            tests[i] = templatetizeTest(tests[i]);
        }
        return tests;
    }

    /**
     * Builds a new Test from the rewritten consequence actions and copies the source's name,
     * schedule and condition policies. The clear actions are rewritten before they are set on the
     * new Test.
     */
    private Test templatetizeTest(Test source) 
    throws RulebaseException {
        Test test = 
            new Test(templatetizeActions(source.getConsequenceActions()),
                                         source.getTestExpressionOperator());
        test.setName(source.getName());
        test.setSchedule(source.getSchedule());
        
        test.setClearActions(templatetizeClearActions(source.getClearActions()));
        test.setTrueConditionPolicy(source.getTrueConditionPolicy());
        test.setClearConditionPolicy(source.getClearConditionPolicy());
        
        return test;
    }
    
    private ConsequenceAction[] templatetizeActions(ConsequenceAction[] actions) 
    throws RulebaseException {
        for (int i=0; i<actions.length;i++) {
            actions[i] = templatetizeAction(actions[i]);
        }
        return actions;
    }    
    
    /**
     * Starting type[0] at null lets templatetizeMicroagentName fill in the action's own type. If
     * the action and a component rule both use adapter microagents, their types must match. For
     * example, a rule of type x whose action uses a COM.TIBCO.ADAPTER.y name throws
     * RulebaseException.
     */
    private ConsequenceAction templatetizeAction(ConsequenceAction action) 
    throws RulebaseException {
        String[] type = new String[1];
        type[0] = null;
        
        String maName = 
            templatetizeMicroagentName(action.getMicroAgentName(),
                                       type);
        
        if (maName.startsWith(TIBCO_ADAPTER_MA_NAME_PATTERN) &&
            typeUseForTemplate != null && 
            !type[0].equals(typeUseForTemplate)) {
            log.error("Rule and consequence action use microagents of different types.");
            throw new RulebaseException("Rule and consequence action use microagents of different types.");
        }
        ConsequenceAction ca = 
             new ConsequenceAction(
                maName,
                action.getMethodInvocation());
        
        ca.setName(action.getName());
        ca.setSchedule(action.getSchedule());
        ca.setEscalationTime(action.getEscalationTime());
        // The perform-action policy is set on the new action only when the source has one.
        if (action.getPerformActionPolicy()!=null) {
            ca.setPerformActionPolicy(action.getPerformActionPolicy());
        }
        // For rules on a component, Deployment and ComponentInstance placeholders are put into the
        // action's properties, or into a new Properties when it has none. Rules of the agent type
        // keep their properties as they are.
        if (typeUseForTemplate != null) {
            log.debug("Apply type["+typeUseForTemplate+"] to action: "+
                        ca.getName());

            Properties p = action.getProperties();
            if (p == null) {
                p = new Properties();
            }
            p.put("Deployment",
                  "%%TIBCO_DEPLOYMENT%%");
            p.put("ComponentInstance",
                  "%%TIBCO_COMPONENT_INSTANCE%%");
 
            ca.setProperties(p);
        } else {
            ca.setProperties(action.getProperties());
        }
        return ca;
    }

    private ClearAction[] templatetizeClearActions(ClearAction[] actions) 
    throws RulebaseException {
        for (int i=0; i<actions.length;i++) {
            actions[i] = templatetizeClearAction(actions[i]);
        }
        return actions;
    }    
    
    /**
     * Applies the same type check and property handling as templatetizeAction to a clear action.
     * Besides the method invocation, it copies only the name and schedule.
     */
    private ClearAction templatetizeClearAction(ClearAction clearAction) 
    throws RulebaseException {
        String[] type = new String[1];
        type[0] = null;
        
        String maName = 
            templatetizeMicroagentName(clearAction.getMicroAgentName(),
                                       type);        
        
        if (maName.startsWith(TIBCO_ADAPTER_MA_NAME_PATTERN) &&
            typeUseForTemplate != null && 
            !type[0].equals(typeUseForTemplate)) {
            log.error("Rule and clear action use microagents of different types.");
            throw new RulebaseException("Rule and clear action use microagents of different types.");
        }
        ClearAction ca = 
             new ClearAction(
                 maName, 
                 clearAction.getMethodInvocation());
        
        ca.setName(clearAction.getName());
        ca.setSchedule(clearAction.getSchedule());
        
        if (typeUseForTemplate != null) {
                log.debug("Apply type["+typeUseForTemplate+"] to action: "+
                        ca.getName());

            Properties p = clearAction.getProperties();
            if (p == null) {
                p = new Properties();
            }
            p.put("Deployment",
                  "%%TIBCO_DEPLOYMENT%%");
            p.put("ComponentInstance",
                  "%%TIBCO_COMPONENT_INSTANCE%%");
 
            ca.setProperties(p);
        } else {
            ca.setProperties(clearAction.getProperties());
        }
        return ca;
    }
    
    /**
     * Splits on any of the delimiter characters. StringTokenizer drops empty tokens, so a.b..c
     * gives three tokens, and a null input gives an empty array.
     */
    private String[] tokenize(String input, String delim) {
        if (input == null) {
            return new String[0];
        }
        Vector v = new Vector();
        StringTokenizer tokenizer = new StringTokenizer(input, delim);
        while(tokenizer.hasMoreTokens()) {
            v.addElement(tokenizer.nextToken());
        }
        String[] tokens = new String[v.size()];
        for(int i=0; i<tokens.length; i++) {
            tokens[i] = (String) v.elementAt(i);
        }
        return tokens;
    }

    void writeRulebases(String filePath) 
    throws RulebaseException, IOException {
    }

    /**
     * Parses each file in the directory that RulebaseFilter accepts; a path that is not a
     * directory gives an empty array. The first file that fails to parse ends the whole load with
     * its exception.
     */
    protected Rulebase[] loadRulebases(String path) 
    throws RulebaseException, IOException {
        File directory = new File(path);
        if (directory.isDirectory()) {
            File[] files = directory.listFiles(new RulebaseFilter());
            Rulebase[] rulebases = new Rulebase[files.length];
            for (int i=0; i<rulebases.length; i++) {
                rulebases[i] = load(files[i]);
            }
            return rulebases;
        } else {
            return new Rulebase[0];
        }
    }

    protected Rulebase load(File file) 
    throws RulebaseException, IOException {
        FileReader reader = new FileReader(file);
        return new Rulebase(reader);
    }

    protected Rulebase load(String filename) 
    throws RulebaseException, IOException { 	   
    	FileReader reader = new FileReader(filename);    	
        return new Rulebase(reader);
    }
    
    /**
     * Writes the rulebase as XML to a file named from its name plus its file extension, resolved
     * against the working directory.
     */
    protected void save(Rulebase rbiRulebase) 
    throws RulebaseException, IOException {
    	FileWriter writer = new FileWriter(rbiRulebase.getName()+
                                       rbiRulebase.getFileExtension());
    	rbiRulebase.toXML(writer);
    	writer.close();
    }
    
    /**
     * A single log shared by all instances, used for the type-mismatch errors and the debug
     * messages about placeholders.
     */
    private static MonitorArchiveLog log = MonitorArchiveLog.getInstance();    
}
