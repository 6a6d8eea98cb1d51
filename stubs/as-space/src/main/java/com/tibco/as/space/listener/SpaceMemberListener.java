/* Stand-in for the data-grid client library: only the members this project calls. */
package com.tibco.as.space.listener;

import com.tibco.as.space.Member;

public interface SpaceMemberListener {
  void onJoin(String spaceName, Member member, Member.DistributionRole role);

  void onLeave(String spaceName, Member member);

  void onUpdate(String spaceName, Member member, Member.DistributionRole role);
}
