/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.administrator;

public class AuthorizableEntityAdapter
{
}
