/*
 * Extends the rule base event message with an RB_UPDATED type (5), which is exempt from the base
 * class validation; that validation rejects any type outside 1 to 4. The copy constructor rebuilds
 * a message from another message's getters.
 */
package COM.TIBCO.hawk.console.nest.shared;

import java.lang.reflect.Field;

public class RuleBaseEventExtendedMsg extends RuleBaseEventMsg {
    
    private static final long serialVersionUID = -2678529924094267262L;
    public static final int RB_UPDATED = 5;

    public RuleBaseEventExtendedMsg(AgentInstanceID aiid, int type, RuleBaseStatus[] table, RuleBaseStatus rb,
                                    int rbeState, Alert alert, Clear clear) {
        super(aiid, type, table, rb, rbeState, alert, clear);
    }

    public RuleBaseEventExtendedMsg(RuleBaseEventMsg m){
        super(m.getAgentInstanceID(), m.getType(), m.getRuleBaseStatusTable(),
                m.getRuleBaseStatus(), m.getRuleBaseEngineState(), m.getAlert(),
                m.getClear());
    }

    
    protected void checkParams() {
        try {
            // The type field is private in the superclass; read it reflectively
            Field typeField = getClass().getSuperclass().getDeclaredField("type");
            typeField.setAccessible(true);
            int type = typeField.getInt(this);
            
            // Only RB_UPDATED skips the checks, so such a message may carry a null table, rule
            // base or instance ID. The superclass constructor calls this method after it assigns
            // type, so the value read here is already set.
            if (type != RB_UPDATED){
                super.checkParams();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

}
