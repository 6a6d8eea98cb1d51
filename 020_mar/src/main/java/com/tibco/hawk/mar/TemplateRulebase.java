/*
 * A rulebase saved with the .hrt extension that also carries a type string. Rules given to
 * setRules or copied by clone get unique names before the base class keeps them. The type goes
 * into the XML through writeExtra and is read back through readExtra. applyVariables works on the
 * XML text and parses the result into a new TemplateRulebase.
 */
package com.tibco.hawk.mar;

import COM.TIBCO.hawk.config.rbengine.rulebase.Rule;
import COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase;
import COM.TIBCO.hawk.config.rbengine.rulebase.RulebaseException;
import COM.TIBCO.hawk.config.rbengine.rulebase.RulebaseXML;
import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import com.tibco.hawk.mar.impl.RulebaseTemplatetizer;
import com.tibco.hawk.mar.impl.TemplateRule;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

public class TemplateRulebase extends Rulebase {
	public static final String FILE_EXTENSION = ".hrt";

	/**
	 * Null until the copy constructor or readExtra sets it; getType then falls back to the first
	 * rule's type or the agent type.
	 */
	String type;

	public TemplateRulebase(Reader reader) throws RulebaseException {
		super(reader);
	}

	public TemplateRulebase(Rulebase rb, String name, Rule[] rules,
			String type) {
		super(name, rules);

		this.type = type;

		// copy the remaining settings from the source rulebase
		setSchedule(rb.getSchedule());
		setIncludedRulebases(rb.getIncludedRulebases());
		setCommands(rb.getCommands());
		setAuthor(rb.getAuthor());
		setLastModification(rb.getLastModification());
		setComment(rb.getComment());
	}

	public void setRules(Rule[] rules) {
		super.setRules(getNormalizedRules(rules,type));
	}

	private static Rule[] getNormalizedRules(Rule[] rules,
			String type) {
		RulebaseTemplatetizer rt = new RulebaseTemplatetizer();
		for (int i = 0; i < rules.length; i++) {
			// templatetize the rule...
			if (type != null && type.equals(MonitorArchive.AGENT_TYPE) == false) {
				if (rules[i] instanceof TemplateRule) {
					TemplateRule rule = (TemplateRule) rules[i];
					try {
						if (type.equals(MonitorArchive.AGENT_TYPE)) {
							rule = rt.templatetizeRule(rule,type);
						}
					} catch (Exception e) {
					}
				}
			}

			// make sure names are unique
			int x = 1;
			// Renames rule i to its data source display name plus a counter until no other rule
			// shares the name. For example, with two rules named Cpu whose display name is Disk,
			// the first becomes Disk:1 and the second is then already unique. The Rule objects are
			// renamed in place.
			while (hasUniqueName(rules, i, rules[i].getName()) == false) {
				rules[i].setName(rules[i].getDataSource().getDisplayName() + ":"
						+ x);
				x++;
			}
		}

		return rules;
	}

	protected Rule[] clone(Rule[] original) {
		Rule[] rules = new Rule[original.length];

		for (int i = 0; i < original.length; i++) {
			// Each rule is cloned first, so the renaming in getNormalizedRules changes only the
			// copies.
			rules[i] = (Rule) original[i].clone();
		}

		return getNormalizedRules(rules,type);
	}

	public Rulebase applyVariables(Properties variables) throws IOException {
		try {
			Rulebase result = null;
			RulebaseXML rbXML = new RulebaseXML(this);
			String rbString = rbXML.getXMLString();

			// The substituted text is parsed again through the Reader constructor, so the result
			// gets its type back through readExtra.
			rbString = substituteValues(rbString, variables);

			InputStreamReader isr = new InputStreamReader(
					new ByteArrayInputStream(rbString.getBytes()));

			result = new TemplateRulebase(isr);

			return result;
		} catch (Exception e) {
			// Any failure, including a parse error, reaches the caller as an IOException that
			// carries only the message.
			throw new IOException(e.getMessage());
		}
	}

	private static boolean hasUniqueName(Rule[] rules, int check, String name) {
		for (int i = 0; i < rules.length; i++) {
			if (i != check) {
				if (name.equals(rules[i].getName())) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Get the type of this Rulebase
	 */
	public String getType() {

		if (type != null) {
			return type;
		}

		Rule[] rules = getRules();

		if (rules != null && rules.length > 0 && rules[0] instanceof TemplateRule) {
			return ((TemplateRule) rules[0]).getType();
		}

		return MonitorArchive.AGENT_TYPE;
	}

	public String getFileExtension() {
		return FILE_EXTENSION;
	}

	public Object clone() {
		// Passes getType() rather than the field, so the copy keeps a type derived from the rules
		// even when this field is null.
		return new TemplateRulebase(this, getName(),
				getRules(), getType());
	}

	protected void writeExtra(XmlWriter out) throws IOException, RulebaseException {
		out.writeNodeValue("type", getType(), false);
	}

	protected void readExtra(XmlElementNode documentNode) {
		type = documentNode.getStringByTagName("type");
	}
}
