/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.pof.administrator.model.impl;

public class AdministratorModelImpl
{
}
