package COM.TIBCO.hawk.utilities.command;

/**
 * @memo Interface providing command parameter definition.
 *
 *       User Parameter attributes must provide a <code>getParameters()</code>
 *       method that return Parameter definitions.
 *
 *
 *    <b>Note:</b>
 *
 * @see Command
 */

public interface CommandEnabled {

   /**
    * @memo Return Parameter array.
    *
    * @return Array of defined Parameter objects.
    */
   public Parameter[] getParameters();

}
