/* Stand-in for the administration server's command-line tools: only the members this project calls. */
package com.tibco.administrator.command.tool;

/**
 * Marks a command-line tool whose exit status tells what failed.
 */
public interface ExitCode
{
}
