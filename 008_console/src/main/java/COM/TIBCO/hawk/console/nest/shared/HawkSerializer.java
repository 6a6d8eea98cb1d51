/*
 * Declares paired conversions between typed shared objects and an untyped Object form: each
 * serialize method turns a typed value into an Object, and the matching deserialize method builds
 * the typed value from such an Object. Every method may throw IOException. The interface extends
 * Serializable, so any implementation can itself go through Java serialization.
 */
package COM.TIBCO.hawk.console.nest.shared;

import java.io.IOException;
import java.io.Serializable;

/**
 * Covers nine types: AgentInitialMsg, MicroAgentStatus, MicroAgentEventMsg, AgentInstanceID,
 * MicroAgentID, RuleBaseEventMsg, AgentExpiredMsg, Alert and Clear.
 */
public interface HawkSerializer extends Serializable {
  AgentInitialMsg deserializeAgentInitialMsg(Object v) throws IOException;

  Object serializeAgentInitialMsg(AgentInitialMsg a) throws IOException;

  MicroAgentStatus deserializeMicroAgentStatus(Object v) throws IOException;

  Object serializeMicroAgentStatus(MicroAgentStatus a) throws IOException;

  MicroAgentEventMsg deserializeMicroAgentEventMsg(Object v) throws IOException;

  Object serializeMicroAgentEventMsg(MicroAgentEventMsg a) throws IOException;

  AgentInstanceID deserializeAgentInstanceID(Object v) throws IOException;

  Object serializeAgentInstanceID(AgentInstanceID a) throws IOException;

  MicroAgentID deserializeMicroAgentID(Object v) throws IOException;

  Object serializeMicroAgentID(MicroAgentID a) throws IOException;

  RuleBaseEventMsg deserializeRuleBaseEventMsg(Object v) throws IOException;

  Object serializeRuleBaseEventMsg(RuleBaseEventMsg a) throws IOException;

  AgentExpiredMsg deserializeAgentExpiredMsg(Object v) throws IOException;

  Object serializeAgentExpiredMsg(AgentExpiredMsg a) throws IOException;

  Alert deserializeAlert(Object v) throws IOException;

  Object serializeAlert(Alert a) throws IOException;

  Clear deserializeClear(Object v) throws IOException;

  Object serializeClear(Clear a) throws IOException;
}
