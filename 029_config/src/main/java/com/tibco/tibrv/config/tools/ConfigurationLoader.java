/*
 * Reads an XML configuration file with a validating SAX parser and hands its elements to section
 * handlers that apply them to a daemon. load checks the file, sets the removeObsolete flag on the
 * inner handler, and parses; the inner handler learns element-to-section indices from a properties
 * resource when it is constructed. When the root rendezvous element opens, it connects through the
 * owning TibrvConfigurationTool and builds the handlers that the daemon type supports, so elements
 * before that point reach no handler. Each listed element selects its section handler, nested
 * elements follow it, and each built handler gets handleEndDocument at the end. Errors print a
 * message and exit with status 1.
 */
package com.tibco.tibrv.config.tools;

import com.tibco.tibrv.config.ConfigurationException;
import com.tibco.tibrv.config.DaemonManager;
import com.tibco.tibrv.config.DaemonProxy;
import com.tibco.tibrv.config.FatalConfigurationException;
import com.tibco.tibrv.config.ParameterBase;
import com.tibco.tibrv.config.internal.Debuggable;

import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

final class ConfigurationLoader extends Debuggable {

    private InternalHandler internalHandler = new InternalHandler();
    private TibrvConfigurationTool tibrvConfigurationTool;

    public ConfigurationLoader(TibrvConfigurationTool _tibrvConfigurationTool) {
        tibrvConfigurationTool = _tibrvConfigurationTool;
    }
    
    void load(String file, boolean removeObsolete) {

        File f = new File(file);
        if ( !f.exists() || !f.canRead() || f.length()==0) {
            System.out.println("File '"+file+"' cannot be loaded. You must provide an existing, non-empty and readable file.");
            System.exit(1);
        }
        
        // Must be set before parsing, because the handlers built at the rendezvous element read
        // this flag once, when they are constructed.
        internalHandler.removeObsolete = removeObsolete;

        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Validation checks the document against its DTD, which resolveEntity supplies from
            // the package; violations reach error() and end the process.
            factory.setValidating(true);
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            SAXParser parser = factory.newSAXParser();
            parser.parse(f, internalHandler);
        } catch(SAXParseException spe) {
            // ConfigurationExceptions raised by handlers arrive here wrapped as SAXParseException
            // with the locator, so their line number is reported.
            printErrorAndExit(spe, "Parse error at line " + spe.getLineNumber() + ".\n");
        } catch(Throwable t) {
            printErrorAndExit(t, "Parse error.\n");
        }
    }
    
    void printErrorAndExit(Throwable e, String description) {
        if (e!=null) {
            System.out.println(description + e.getMessage());
        } else {
            System.out.println(description);
        }
        System.exit(1);        
    }

    private class InternalHandler extends DefaultHandler {

        /**
         * Indices into handlers. The properties resource maps element names to these numbers, so
         * its values must match these positions.
         */
        private final static int
        RVRD          = 0,
        SD            = 1,
        RVA           = 2,
        RVCACHE       = 3,
        SECURITY      = 4;

        private DaemonManager daemonManager;
        private DaemonProxy daemonProxy;
        private boolean removeObsolete = false;
        private Map handlersByElement;
        private XmlConfigurationHandler handlers[];
        private Locator locator = null;
        /**
         * Handler of the section currently open. It stays set through nested elements and is
         * cleared when an element that is itself listed in handlersByElement ends.
         */
        private XmlConfigurationHandler handler;
        /**
         * Text of the current element. It is cleared at each start tag, so an end tag receives
         * everything read since the latest start tag, trimmed.
         */
        private StringBuffer content;

        private InternalHandler() {
            loadProperties();
        }

        private void loadProperties() {

            handlersByElement = new HashMap();
            Properties properties = new Properties();

            try {
                properties.load(ParameterBase.getConfigurationLoaderPropertiesFile());
                String key = null;
                Object value = null;
                for (Enumeration en = properties.propertyNames(); en.hasMoreElements();) {
                    key = (String) en.nextElement();
                    value = null;
                    Integer intValue = null;
                    try {
                        // A value that is not an integer is printed and skipped, leaving that
                        // element unmapped. Any other failure, such as an unreadable resource,
                        // ends the process with "Corrupted package.".
                        intValue = new Integer(properties.getProperty(key));
                    } catch(NumberFormatException nfe) {
                        nfe.printStackTrace();
                        continue;
                    }
                    handlersByElement.put(key, intValue);
                    debug("Loaded property '" + key + "' with value '" + intValue + "'.");
                }
            } catch (Exception e) {
                debug(e);
                printErrorAndExit(null, "Corrupted package.");
            }
            
        }

        private void createProxy() {

            // startElement may already have copied the root element's url attribute into the tool,
            // so that URL is in place when connectToDaemon runs.
            daemonManager = tibrvConfigurationTool.connectToDaemon();

            daemonProxy = daemonManager.getDaemonProxy();

            initHandlers();
        }

        private void initHandlers() {
            try {
                handlers = new XmlConfigurationHandler[5];
                // the daemon type code selects which handlers are active
                switch (daemonManager.getDaemonType()) {
                // Every known type gets a security handler; RVSRD combines the RVRD and SD
                // handlers.
                case DaemonManager.RVRD:
                    handlers[RVRD] = new RvrdConfigurationHandler(daemonProxy, removeObsolete);
                    handlers[SECURITY] = new SecurityConfigurationHandler(daemonProxy, removeObsolete);
                    break;
                case DaemonManager.RVSD:
                    handlers[SD] = new SdConfigurationHandler(daemonProxy, removeObsolete);
                    handlers[SECURITY] = new SecurityConfigurationHandler(daemonProxy, removeObsolete);
                    break;
                case DaemonManager.RVSRD:
                    handlers[RVRD] = new RvrdConfigurationHandler(daemonProxy, removeObsolete);
                    handlers[SD] = new SdConfigurationHandler(daemonProxy, removeObsolete);
                    handlers[SECURITY] = new SecurityConfigurationHandler(daemonProxy, removeObsolete);
                    break;
                case DaemonManager.RVA:
                    handlers[RVA] = new RvaConfigurationHandler(daemonProxy, removeObsolete);
                    handlers[SECURITY] = new SecurityConfigurationHandler(daemonProxy, removeObsolete);
                    break;
                case DaemonManager.RVCACHE:
                    handlers[RVCACHE] = new RvcacheConfigurationHandler(daemonProxy, removeObsolete);
                    handlers[SECURITY] = new SecurityConfigurationHandler(daemonProxy, removeObsolete);
                    break;
                // An unknown type leaves every slot null, so elements are parsed and validated but
                // nothing is applied.
                default:
                    for (int i=0;i<handlers.length;i++) {
                        handlers[i] = null;
                    }
                    break;
                }
            } catch (ConfigurationException e) {
                // A ConfigurationException here means the daemon type could not be read. Other
                // runtime failures are logged and passed on to the parser.
                printErrorAndExit(e, "Failed to determine daemon type: ");
            } catch (RuntimeException re) {
                debug(re);
                throw re;
            }
        }

        public void setDocumentLocator(Locator value) {
            locator = value;
        }

        public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
            // Either of these two system identifiers is served from the packaged rv.dtd. Returning
            // null for any other identifier lets the parser resolve it in its default way.
            if ("http://www.tibco.com/dtd/rv".equals(systemId) ||
                "http://www.rv.tibco.com/dtd/rv".equals(systemId)) {
                try {
                    InputStream in = ParameterBase.locatePropertiesFile("rv.dtd");
                    if (in != null) {
                        return new InputSource(in);
                    }
                    throw new FatalConfigurationException("This software package is corrupted, files are missing or not valid.");
                } catch(FatalConfigurationException fce) {
                    printErrorAndExit(fce, "Failed to locate DTD: ");
                }
            }
            return null;
        }

        public void startDocument() throws SAXException {
            handler = null;
            content = new StringBuffer();
        }

        public void startElement(String uri, String localName, String qName, Attributes attributes)
        throws SAXException {
            if ("rendezvous".equals(qName)) {

                // A -url given on the command line wins over the url attribute of the root
                // element.
                if (tibrvConfigurationTool.getBaseUrl() == null) {
                    String value = attributes.getValue("url");
                    if (value!=null) {
                        tibrvConfigurationTool.setBaseUrl(value);
                    }
                }
                
                createProxy();

                // The root element itself is never passed to a section handler and does not reset
                // content.
                return;
            }

            content.setLength(0);
            Integer type = null;
            // Only elements listed in the properties switch handlers; an unlisted element keeps
            // the handler of its enclosing section. For a listed element whose section has no
            // handler on this daemon, handler becomes null and the element is skipped.
            if ( (type = (Integer)handlersByElement.get(qName)) != null) {
                handler = handlers[type.intValue()];
            }

            if (handler != null) {
                try {
                    handler.handleStartElement(qName, attributes);
                } catch (ConfigurationException ce) {
                    debug(ce);
                    throw new SAXParseException(ce.getMessage(), locator);
                } catch (Exception e) {
                    debug(e);
                    throw new SAXException(e);
                }
            }
        }

        public void characters(char[] ch, int start, int length) throws SAXException {
            if (handler != null) {
                content.append(ch, start, length);
            }
        }

        public void endElement(String uri, String localName, String qName) throws SAXException {

            if (handler!=null) {
                try {
                    handler.handleEndElement(qName, content.toString().trim());
                } catch (ConfigurationException ce) {
                    debug(ce);
                    throw new SAXParseException(ce.getMessage(), locator, ce);
                } catch (Exception e) {
                    debug(e);
                    throw new SAXException(e);
                }

                // Leaving a listed element closes its section, so text and elements after it go
                // unhandled until the next listed element.
                if ( handlersByElement.get(qName)!=null ) {
                    handler = null;
                }
            }
        }

        public void endDocument() throws SAXException {
            try {
                // Handlers are finished in index order: RVRD, SD, RVA, RVCACHE, then SECURITY.
                for (int i=0;i<handlers.length;i++) {
                    if (handlers[i]!=null) {
                        handlers[i].handleEndDocument();
                    }
                }
            } catch (ConfigurationException ce) {
                debug(ce);
                throw new SAXException(ce);
            } catch (Exception e) {
                debug(e);
                throw new SAXException(e);
            }
        }

        /**
         * Validation errors and fatal errors both end the process at once, reporting the line
         * number, instead of letting parsing continue.
         */
        public void error(SAXParseException exception) throws SAXException {
            printErrorAndExit(exception, "Parse error at line " + exception.getLineNumber() + ".\n");
        }

        public void fatalError(SAXParseException exception) throws SAXException {
            printErrorAndExit(exception, "Parse error at line " + exception.getLineNumber() + ".\n");
        }
    }
}
