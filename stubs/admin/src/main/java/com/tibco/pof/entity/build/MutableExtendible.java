/* Stand-in for the administration server's object framework: only the members this project calls. */
package com.tibco.pof.entity.build;

import com.tibco.pof.entity.Extendible;

public interface MutableExtendible extends Extendible, MutableEntity
{
}
