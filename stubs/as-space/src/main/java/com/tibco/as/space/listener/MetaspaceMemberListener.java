/* Stand-in for the data-grid client library: only the members this project calls. */
package com.tibco.as.space.listener;

import com.tibco.as.space.Member;

public interface MetaspaceMemberListener {
  void onJoin(Member member, Member.ManagementRole role);

  void onLeave(Member member);

  void onUpdate(Member member, Member.ManagementRole role);
}
