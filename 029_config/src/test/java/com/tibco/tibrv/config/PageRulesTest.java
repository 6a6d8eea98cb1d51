/*
 * Checks three rules that page requests rest on. Query templates fill in V[name] placeholders from
 * an argument map and use up those arguments. Page parsers return matches pattern by pattern, in
 * page order, with entities decoded. An error or warning block on a page turns into a
 * ConfigurationException.
 */
package com.tibco.tibrv.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Rules the page requests rest on: query templates, page patterns and error blocks.
 */
public class PageRulesTest {

    @Test
    public void queryTemplateEncodesAndConsumesArguments() throws Exception {
        Map args = new HashMap();
        args.put("x", "p q");
        args.put("NE_y", "r:1");
        args.put("rest", "z");
        // The space in x becomes "+", while the colon in NE_y's value "r:1" stays as it is.
        assertEquals("a=p+q&b=r:1", QueryStringFactory.createQueryString("a=V[x]&b=V[NE_y]", args));
        // Of the three arguments, x and NE_y are used, so only "rest" remains.
        assertEquals("only the unused argument is left for the body", 1, args.size());
        // Without arguments, each placeholder is replaced by an empty value.
        assertEquals("a=&b=", QueryStringFactory.cleanQueryString("a=V[x]&b=V[NE_y]"));
        try {
            // A copy is passed so that the failing call cannot change args; the template names an
            // argument that is not in the map.
            QueryStringFactory.createQueryString("a=V[missing]", new HashMap(args));
            fail();
        } catch (FatalConfigurationException expected) {
        }
    }

    @Test
    public void patternsReadInPageOrderAndDecode() throws Exception {
        PageParser pp = new PageParser("<td>a&amp;b</td><td>c</td><i>d</i>", new ParserInformation[] {
                new ParserInformation("<td>([^<]*)</td>", new String[] { "v" }),
                new ParserInformation("<i>([^<]*)</i>", new String[] { "w" }) });
        // Moves to the first pattern. Each retrieveNextTokens call then gives the next match of
        // that pattern, keyed by the names given with it.
        pp.nextPattern();
        // "&amp;" in the page comes back as "&".
        assertEquals("a&b", pp.retrieveNextTokens().get("v"));
        assertEquals("c", pp.retrieveNextTokens().get("v"));
        // Null once the current pattern has no more matches; the next nextPattern call moves on to
        // the <i> pattern.
        assertNull(pp.retrieveNextTokens());
        pp.nextPattern();
        assertEquals("d", pp.retrieveNextTokens().get("w"));
    }

    @Test
    public void errorBlockBecomesException() throws Exception {
        ParserInformation[] errors = {
                new ParserInformation("<div class=\"error\"><h2>([^<]*)</h2><p>(.*?)</p></div>", new String[] { "errorTitle", "errorText" }),
                new ParserInformation("<div class=\"warning\"><h2>([^<]*)</h2><p>(.*?)</p></div>", new String[] { "errorTitle", "errorText" }) };
        // A page with neither block returns normally.
        DaemonFacade.checkForErrors(new PageParser("<p>Done</p>", errors));
        try {
            DaemonFacade.checkForErrors(new PageParser("<div class=\"error\"><h2>Error</h2><p>No <b>such</b> router</p></div>", errors));
            fail();
        } catch (ConfigurationException e) {
            // The title and the text are joined with ", ", and the <b> tags inside the text are
            // dropped.
            assertEquals("Error, No such router", e.getMessage());
        }
    }
}
